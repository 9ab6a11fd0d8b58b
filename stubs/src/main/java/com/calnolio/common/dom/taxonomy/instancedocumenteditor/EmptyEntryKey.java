// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.instancedocumenteditor;

import com.calnolio.common.dom.taxonomy.elements.table.TableColumnElement;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.InstanceDocumentValueEntry;

/** Names a value that is not stored: the key carries the entry itself. */
public class EmptyEntryKey extends ValueKey {

    private final InstanceDocumentValueEntry entry;
    private final TableColumnElement column;

    public EmptyEntryKey(InstanceDocumentValueEntry entry, TableColumnElement column) {
        this.entry = entry;
        this.column = column;
    }

    public InstanceDocumentValueEntry getEntry() {
        return entry;
    }

    public TableColumnElement getColumn() {
        return column;
    }
}
