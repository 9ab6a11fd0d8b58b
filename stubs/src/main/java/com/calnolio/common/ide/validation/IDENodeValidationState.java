// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.ide.validation;

public enum IDENodeValidationState {
    VALID, INVALID_VERSION, ERROR
}
