// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.instancedocumenteditor;

import java.io.Serializable;

/** A message of a reconciliation chat. */
public class ReconciliationChatMessageEntryContainer implements Serializable {
}
