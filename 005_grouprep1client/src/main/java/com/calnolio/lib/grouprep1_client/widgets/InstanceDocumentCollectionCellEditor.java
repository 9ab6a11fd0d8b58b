/*
 * A table cell editor holds a Long object ID that points to a data collection, shows the
 * referenced record's display value in the cell, and opens a full-text search dialog to pick
 * another. Content may arrive as an IdentifiableView or a Long, and getValidContent reduces both
 * to the ID; null or 0 counts as empty. Painting resolves the ID through the FIDataModelAccess for
 * the helper's current category. The dialog returns the cancel flag together with an ID parsed
 * from the chosen search result's label.
 */
package com.calnolio.lib.grouprep1_client.widgets;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.complexdata.ComplexDataCellEditor;
import com.calnolio.lisa.widgets.complexdata.ComplexDataResult;
import com.calnolio.lisa.widgets.complexdata.Mode;
import com.calnolio.lisa.widgets.selectionsearch.DefaultSearchResult;
import com.calnolio.lisa.widgets.selectionsearch.SearchAndSingleSelectDialogCreator;
import com.calnolio.lisa.widgets.selectionsearch.SearchEngine;
import com.calnolio.sarah.client.search.FullTextSearchEngine;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.ui_x.dialog.XOKCancelDialog;

import calnolio.api.dashboard.fidataaccess.FICategory;
import calnolio.api.dashboard.fidataaccess.FICategoryHelper;
import calnolio.api.dashboard.fidataaccess.FIDataModelAccess;

import org.jetbrains.annotations.NotNull;

public class InstanceDocumentCollectionCellEditor<T extends Data> extends ComplexDataCellEditor<Long> {

    private final FIDataModelAccess<T> dataAccess;
    private final FICategoryHelper categoryHelper;

    public InstanceDocumentCollectionCellEditor(UIContext context, FIDataModelAccess<T> dataAccess, FICategoryHelper categoryHelper) {
        super(context);
        this.dataAccess = dataAccess;
        this.categoryHelper = categoryHelper;
    }

    /**
     * Null and 0 both mean no reference, so an IdentifiableView whose object ID is 0 is empty, as
     * is any value that is neither an IdentifiableView nor a Long.
     */
    public boolean isEmptyContent(Object value) {
        Long content = this.getValidContent(value);
        return content == null || content == 0;
    }

    /**
     * Always false for this editor, whatever the content.
     */
    public boolean isComplexDataEditor(Object content) {
        return false;
    }

    @Override
    public Object getCellPaintContent(Object content) {
        Long dataContent = getValidContent(content);
        // Falls back to the superclass painting when there is no ID or no category, because toData
        // needs both.
        if (dataContent == null || dataContent == 0 || categoryHelper.getFICategory() == null) {
            return super.getCellPaintContent(content);
        }
        T data = this.dataAccess.toData(dataContent, this.categoryHelper.getFICategory());
        return this.dataAccess.toDisplayValue(this.categoryHelper, data);
    }

    /**
     * The editor is usable exactly when the cell is editable.
     */
    protected boolean isCellEditorUsable(boolean editable) {
        return editable;
    }

    @Override
    protected ComplexDataResult<Long> showDialog(UIContext context, @NotNull Data parent, Mode mode, boolean userInitiated,
                                                 Long dataContent) {
        UIText displayName;
        // The InstanceDocumentCollection category gets one dialog name; every other category,
        // including a null one, gets the other.
        if (categoryHelper.getFICategory() == FICategory.InstanceDocumentCollection) {
            displayName = UIText.DE("Datenerfassungsmappe");
        } else {
            displayName = UIText.DE("E-Bilanzmappe");
        }
        return InstanceDocumentCollectionSearchDialog.showDialog(context, (SearchEngine) new FullTextSearchEngine(context), displayName, dataContent);
    }

    @Override
    protected Long getValidContent(Object content) {
        // Any other type, for example a String, yields null, which isEmptyContent and
        // getCellPaintContent treat as empty.
        return content instanceof IdentifiableView ? ((IdentifiableView)content).getObjectID() : content instanceof Long ? (Long)content : null;
    }

    private static class InstanceDocumentCollectionSearchDialog extends SearchAndSingleSelectDialogCreator<DefaultSearchResult> {
        public static ComplexDataResult<Long> showDialog(UIContext context, SearchEngine<DefaultSearchResult> searchEngine,
                                                             @NotNull Data parent, Long dataContent) {
            InstanceDocumentCollectionSearchDialog dialog = new InstanceDocumentCollectionSearchDialog(context, searchEngine, parent);
            // Pre-fills the search string with the current ID so the dialog opens searching for
            // the present reference.
            if (dataContent != null) {
                dialog.setData(dataContent);
            }
            XOKCancelDialog ok = dialog.getBuilder(context, SearchAndSingleSelectDialogCreator.SEARCH_DIALOG_TITLE, Mode.WRITE, true).create();
            ok.show();
            // getData is read whether or not the dialog was canceled, so callers must check the
            // cancel flag rather than the data.
            return new ComplexDataResult(ok.isCanceled(), dialog.getData());
        }

        private InstanceDocumentCollectionSearchDialog(UIContext context, SearchEngine<DefaultSearchResult> searchEngine, @NotNull Data parent) {
            super(context, searchEngine, parent, true);
        }

        @Override
        protected Long getData() {
            // No selection gives null; otherwise a label shown as "XXXXX42" yields 42, and a
            // remainder that is not a number throws NumberFormatException.
            DefaultSearchResult result = (DefaultSearchResult) super.getData();
            // the object ID follows the first five characters of the identifier label
            return result != null ? Long.parseLong(DisplayDataFormatContextManager.toDisplayString(result.getIdentifierLabel()).substring(5)) : null;
        }

        /**
         * Expects a Long and casts without checking; the search string is its decimal form, so 42
         * becomes "42".
         */
        protected void setData(Object data) {
            this.setSearchString(((Long)data).toString());
        }
    }
}
