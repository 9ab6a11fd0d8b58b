// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.shared.datamodel.app;

/** Where a program's blueprint comes from. */
public enum BlueprintSource {
    NEW_REPOSITORY
}
