// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.client.user;

/** Which users a user selection field offers. */
public enum UserSelectionFieldConfig {
    USER_OR_USERGROUP
}
