// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.script.sections.pipeline.transformers;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import com.calnolio.common.dom.script.elements.ColumnMetaData;
import com.calnolio.common.dom.script.elements.transformers.OutputToInputMapping;

import ln.base_data.Data;

/** Edits the mappings of a pipeline step in a table. */
public abstract class OutputToInputMappingPanel extends JPanel {

    private final OutputToInputMappingListEditorModel model;

    protected OutputToInputMappingPanel(OutputToInputMappingListEditorModel model, boolean editable, HeaderOrientation headerOrientation) {
        super(new BorderLayout());
        this.model = model;
        JTable table = new JTable(model);
        table.setEnabled(editable);
        // the input column is picked from the format's list where it offers one
        if (model.getInputFormat().getCellEditor() instanceof JComboBox) {
            table.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor((JComboBox<?>) model.getInputFormat().getCellEditor()));
        }
        if (headerOrientation == HeaderOrientation.NONE) {
            table.setTableHeader(null);
        }
        add(new JScrollPane(table), BorderLayout.CENTER);
    }

    protected abstract Data getHeadline();

    protected abstract ColumnMetaData getInputMetaData();

    protected abstract List<? extends OutputToInputMapping> getOutputToInputMappingList();

    /** Shows the current mappings again. */
    public void syncWithSimpleTableReport() {
        model.fireTableDataChanged();
    }

    public enum HeaderOrientation {
        NONE, TOP
    }
}
