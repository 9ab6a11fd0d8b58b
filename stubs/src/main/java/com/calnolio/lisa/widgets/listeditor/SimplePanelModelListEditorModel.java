// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.listeditor;

import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import ln.base_data.Data;

/** One column: the values of the list under a key of a panel model. */
public class SimplePanelModelListEditorModel<T> extends AbstractPanelModelListEditorModel<T> {

    private final Data columnLabel;
    private final LNCellFormat cellFormat;

    public SimplePanelModelListEditorModel(PanelModel panelModel, String key, Data columnLabel, LNCellFormat cellFormat, LNTableCellType cellType) {
        super(panelModel, 0, cellType, key);
        this.columnLabel = columnLabel;
        this.cellFormat = cellFormat == null ? LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat() : cellFormat;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void insertRow(int row, Object masterValue) {
        getList().add(row, (T) masterValue);
        fireModelChanged();
    }

    @Override
    public Object getValue(int row, int column) {
        return getList().get(row);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void setValue(int row, int column, Object value) {
        getList().set(row, (T) value);
        fireModelChanged();
    }

    @Override
    public LNCellFormat getCellFormat(int row, int column) {
        return cellFormat;
    }

    @Override
    public boolean isMasterColumnValueInsertable(Object value) {
        return !getList().contains(value);
    }

    @Override
    public Data getColumnLabel(int column, int level) {
        return columnLabel;
    }

    /** A list of the panel model's key in one column, whose cells the subclass formats. */
    public SimplePanelModelListEditorModel(PanelModel panelModel, String key, Data columnLabel, LNTableCellType cellType) {
        this(panelModel, key, columnLabel, null, cellType);
    }
}
