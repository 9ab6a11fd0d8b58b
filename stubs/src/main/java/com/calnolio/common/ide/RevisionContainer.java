// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.ide;

import java.io.Serializable;

public class RevisionContainer implements Serializable {
}
