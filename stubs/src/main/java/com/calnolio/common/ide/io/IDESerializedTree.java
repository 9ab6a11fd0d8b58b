// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.ide.io;

import java.io.Serializable;

public class IDESerializedTree implements Serializable {
}
