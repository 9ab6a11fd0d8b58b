// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.script.sections.pipeline.transformers;

import java.util.List;

import javax.swing.table.AbstractTableModel;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.script.elements.transformers.OutputToInputMapping;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import ln.base_data.Data;

/** The table of a mapping list: one row per output column, with the input column it reads. */
public abstract class OutputToInputMappingListEditorModel extends AbstractTableModel {

    private final DOMDPSectionModel dpSectionModel;
    private final String parameterName;

    protected OutputToInputMappingListEditorModel(DOMUIContext context, DOMDPSectionModel dpSectionModel, String parameterName, LNTableCellType cellType) {
        this.dpSectionModel = dpSectionModel;
        this.parameterName = parameterName;
    }

    protected abstract LNCellFormat getInputFormat();

    protected abstract Data getOutputColumnLabelName();

    protected abstract Data getInputColumnLabelName();

    @SuppressWarnings("unchecked")
    private List<OutputToInputMapping> mappings() {
        return (List<OutputToInputMapping>) dpSectionModel.get(parameterName);
    }

    @Override
    public int getRowCount() {
        return mappings() == null ? 0 : mappings().size();
    }

    @Override
    public int getColumnCount() {
        return 2;
    }

    @Override
    public String getColumnName(int column) {
        return String.valueOf(column == 0 ? getOutputColumnLabelName() : getInputColumnLabelName());
    }

    @Override
    public Object getValueAt(int row, int column) {
        OutputToInputMapping mapping = mappings().get(row);
        return column == 0 ? mapping.getOutputColumn() : mapping.getInputColumn();
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return column == 1;
    }

    /** A new input column is stored in the mapping, and the model is told that the list changed. */
    @Override
    public void setValueAt(Object value, int row, int column) {
        List<OutputToInputMapping> mappings = mappings();
        mappings.get(row).setInputColumn(value == null || value.toString().isEmpty() ? null : value.toString());
        dpSectionModel.set(parameterName, mappings);
        fireTableRowsUpdated(row, row);
    }
}
