// Stand-in for the host platform: only what this project calls.
package com.calnolio.identifiable.shared.datamodel;

/** Hints that go with a change of the tree's structure. */
public enum OptionalStructureChangeHint {
    KEEP_SELECTION
}
