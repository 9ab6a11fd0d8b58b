// Stand-in for the host platform: only what this project calls.
package com.calnolio.identifiable.database.model.util.usage;

import java.util.Set;

/** An object that uses others. */
public interface ElementUser {

    Set<UsageOwner> getUsedObjects();
}
