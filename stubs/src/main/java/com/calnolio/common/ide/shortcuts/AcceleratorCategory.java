// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.ide.shortcuts;

public enum AcceleratorCategory {
    GENERAL
}
