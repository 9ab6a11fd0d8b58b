// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.instancedocumenteditor;

import java.io.Serializable;

/** Names a value of an instance document: of a concept (FieldKey) or of a table cell. */
public abstract class ValueKey implements Serializable {
}
