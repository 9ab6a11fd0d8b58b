/*
 * Specializes the output-to-input mapping table so that the input column is edited through a
 * drop-down list. The list holds the column names of the section model's "inputData" entry, read
 * when the model is built. The output and input columns get the German labels Ausgabe and Eingabe.
 */
package com.calnolio.lib.grouprep1_shared.etl;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.script.elements.ColumnMetaData;
import com.calnolio.common.dom.script.sections.pipeline.transformers.OutputToInputMappingListEditorModel;
import com.calnolio.common.dom.script.util.InternalScriptUtil;
import com.calnolio.lisa.widgets.combobox.DefaultLNComboBoxModel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

public class MappingListEditorModel extends OutputToInputMappingListEditorModel {


    /**
     * Cloned from the factory format, so installing the drop-down editor changes only this copy.
     */
    private LNCellFormat inputFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();

    private ListSelectionField selectionField = new ListSelectionField();

    public MappingListEditorModel(DOMUIContext uiContext, DOMDPSectionModel dpSectionModel, String parameterName) {
        super(uiContext, dpSectionModel, parameterName, LNTableCellType.NO_COPY_PASTE_SUPPORTED);

        inputFormat.setCellEditor(selectionField);
        // The cast assumes "inputData" holds ColumnMetaData; any other non-null value throws
        // ClassCastException here.
        DefaultLNComboBoxModel<String> model = new DefaultLNComboBoxModel<>(InternalScriptUtil.getColumnNames((ColumnMetaData) dpSectionModel.get("inputData")));

        selectionField.setModel(model);
    }

    @Override
    protected LNCellFormat getInputFormat() {
        return inputFormat;
    }

    @Override
    protected Data getOutputColumnLabelName() {
        return UIText.DE("Ausgabe");
    }

    @Override
    protected Data getInputColumnLabelName() {
        return UIText.DE("Eingabe");
    }
}
