// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.container;

import java.io.Serializable;

/** Conflicting changes of an instance document. */
public class ConflictContainer implements Serializable {
}
