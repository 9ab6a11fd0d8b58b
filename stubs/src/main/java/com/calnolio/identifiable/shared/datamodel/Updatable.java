// Stand-in for the host platform: only what this project calls.
package com.calnolio.identifiable.shared.datamodel;

/** Takes over the state of another instance of the same kind. */
public interface Updatable {

    void updateBy(Updatable updatable);
}
