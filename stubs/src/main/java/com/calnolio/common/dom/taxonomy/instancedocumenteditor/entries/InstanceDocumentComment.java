// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries;

import java.io.Serializable;

/** A comment on a value of an instance document. */
public class InstanceDocumentComment implements Serializable {
}
