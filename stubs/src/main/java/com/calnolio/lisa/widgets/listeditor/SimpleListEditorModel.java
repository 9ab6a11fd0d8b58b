// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.listeditor;

import java.util.List;

import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import ln.base_data.Data;

/** One column over a given list. */
public class SimpleListEditorModel<T> extends AbstractListEditorModel<T> {

    private final List<T> list;
    private final Data columnLabel;
    private final LNCellFormat cellFormat;

    public SimpleListEditorModel(List<T> list, Data columnLabel, LNCellFormat cellFormat, LNTableCellType cellType) {
        super(0, cellType);
        this.list = list;
        this.columnLabel = columnLabel;
        this.cellFormat = cellFormat == null ? LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat() : cellFormat;
    }

    @Override
    protected List<T> getList() {
        return list;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void insertRow(int row, Object masterValue) {
        list.add(row, (T) masterValue);
        fireModelChanged();
    }

    @Override
    public Object getValue(int row, int column) {
        return list.get(row);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void setValue(int row, int column, Object value) {
        list.set(row, (T) value);
        fireModelChanged();
    }

    @Override
    public LNCellFormat getCellFormat(int row, int column) {
        return cellFormat;
    }

    @Override
    public Data getColumnLabel(int column, int level) {
        return columnLabel;
    }
}
