/*
 * Table cell editor for MediaDocument values that opens the description dialog from
 * HTMLEditorDialogCreator. A read-only flag forces the dialog into Mode.READ whatever mode the
 * table requests.
 */
package com.calnolio.lib.grouprep1_client.task;

import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.complexdata.ComplexDataCellEditor;
import com.calnolio.lisa.widgets.complexdata.ComplexDataResult;
import com.calnolio.lisa.widgets.complexdata.Mode;

import ln.base_data.Data;

import org.jetbrains.annotations.NotNull;

public class HTMLEditorCellEditor extends ComplexDataCellEditor<MediaDocument> {

    /**
     * Stays false unless the two-argument constructor sets it.
     */
    private boolean readOnly = false;

    public HTMLEditorCellEditor(UIContext uiContext) {
        super(uiContext);
    }

    public HTMLEditorCellEditor(UIContext uiContext, boolean readOnly) {
        this(uiContext);
        this.readOnly = readOnly;
    }

    @Override
    public boolean isEmptyContent(Object content) {
        // Any value that is not a MediaDocument becomes null here and counts as empty, just like
        // null or a document whose isEmpty is true.
        MediaDocument mediaDocument = getValidContent(content);

        return mediaDocument== null || mediaDocument.isEmpty();
    }

    @Override
    protected ComplexDataResult<MediaDocument> showDialog(UIContext uiContext, @NotNull Data data, Mode mode, boolean isDrillDownAllowed,
                                                          MediaDocument currentContent) {
        // isEditable is always passed as true; only the mode limits editing. For example, with
        // readOnly set, a WRITE request still opens in READ.
        return HTMLEditorDialogCreator.showDialog(uiContext, true, (readOnly ? Mode.READ : mode), currentContent);
    }

    @Override
    protected MediaDocument getValidContent(Object object) {
        return (object instanceof MediaDocument) ? (MediaDocument)object : null;
    }
}
