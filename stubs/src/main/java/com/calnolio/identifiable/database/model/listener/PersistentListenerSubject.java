// Stand-in for the host platform: only what this project calls.
package com.calnolio.identifiable.database.model.listener;

/** An object that persistent listeners can register with. */
public interface PersistentListenerSubject {
}
