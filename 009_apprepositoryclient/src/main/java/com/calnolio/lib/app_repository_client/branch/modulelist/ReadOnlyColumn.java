/*
 * A boolean "read-only" column for module rows. It reads and writes the row's isReadOnly Bool. The
 * constructor flag decides whether the column can be edited at all. For ModuleContainerWrapper
 * rows, a wrapped module that is itself read-only also blocks editing.
 */
package com.calnolio.lib.app_repository_client.branch.modulelist;

import com.calnolio.common.ide.ModuleContainer;
import com.calnolio.common.ide.ModuleContainerWrapper;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.field.datafield.DataFieldCellFormatFactory;
import com.calnolio.lisa.widgets.listeditor.Column;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;

public class ReadOnlyColumn<T extends ModuleContainer> implements Column<T> {

    private final UIContext context;
    /**
     * Fixed per instance; when false, every row gets the non-editable format.
     */
    private final boolean editable;


    public ReadOnlyColumn(UIContext context, boolean editable) {
        this.context = context;
        this.editable = editable;
    }

    @Override
    public Object getValue(T row, int columIndex) {
        return row.isReadOnly();
    }

    @Override
    public boolean updateRowObject(T row, Object value, int columIndex) {
        // The assert only runs when assertions are enabled; otherwise updates go through even with
        // editable=false.
        assert this.editable;
        // A cleared cell (null) counts as FALSE, so clearing a read-only module makes it writable.
        Bool newBool = value == null ? Bool.FALSE : (Bool) value;
        // Reports whether the value changed: a row at TRUE updated with TRUE returns false, while
        // a row at FALSE updated with null also returns false.
        boolean hasChanged = !row.isReadOnly().equals(newBool);
        row.setReadOnly(newBool);
        return hasChanged;
    }

    @Override
    public LNCellFormat getCellFormat(T row) {
        if (isEditableFor(row)) {
            return DataFieldCellFormatFactory.getCellFormat(context, Bool.TYPE);
        } else {
            return DataFieldCellFormatFactory.getNonEditableCellFormat(UserDefinedDataType.valueOf(Bool.TYPE));
        }
    }

    @Override
    public Data getColumnLabel(int columnIndex) {
        return UIText.DE("Schreibgeschützt");
    }

    @Override
    public LNTableCellType getCellType(T container) {
        return LNTableCellType.NO_COPY_PASTE_SUPPORTED;
    }

    private boolean isEditableFor(T row) {
        // Rows that are not wrappers are editable whenever the flag is set. A wrapper is editable
        // only while its wrapped container's own isReadOnly is false.
        return this.editable && (!(row instanceof ModuleContainerWrapper) ||
                ((ModuleContainerWrapper) row).getWrappedContainer().isReadOnly().isFalse());
    }
}
