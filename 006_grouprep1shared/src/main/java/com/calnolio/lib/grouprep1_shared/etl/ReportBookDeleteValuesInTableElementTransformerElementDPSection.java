/*
 * Builds the detail panel section for the table-value delete transformer. In detail-panel mode it
 * puts three tabs in front of any the base section has. The private mapping tab shows the
 * transformer's delete-row-columns list in an output-to-input mapping panel whose input choices
 * come from the section model's "inputData" column metadata. The panel reads its rows from the
 * model property registered by the transformer's edit controller and resyncs whenever that
 * property fires a change. A help ID is attached in every mode.
 */
package com.calnolio.lib.grouprep1_shared.etl;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DefaultDOMDPSection;
import com.calnolio.common.dom.script.elements.ColumnMetaData;
import com.calnolio.common.dom.script.elements.transformers.OutputToInputMapping;
import com.calnolio.common.dom.script.sections.ConfigurationDPSectionTab;
import com.calnolio.common.dom.script.sections.pipeline.DebugTab;
import com.calnolio.common.dom.script.sections.pipeline.InputFixedOutputTab;
import com.calnolio.common.dom.script.sections.pipeline.transformers.OutputToInputMappingPanel;
import com.calnolio.common.dom.script.util.InternalScriptUtil;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.combobox.DefaultLNComboBoxModel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.scroll.LNScrollPane;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;

import java.util.List;

import javax.swing.BorderFactory;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;

public class ReportBookDeleteValuesInTableElementTransformerElementDPSection extends DefaultDOMDPSection {

    public ReportBookDeleteValuesInTableElementTransformerElementDPSection(DOMUIContext domuiContext, DOMDPSectionModel domdpSectionModel, DOMGUIController.Mode mode, DOMGUIController.Options... options) {
        super(domuiContext, domdpSectionModel, mode, options);

        // Each tab is inserted at index 0, so the last one inserted comes first: the final order
        // is Mapping, InputFixedOutput, Debug, then the existing tabs.
        if (mode.isDPSection()) {
            insertTab(0, new DebugTab(domdpSectionModel));
            insertTab(0, new InputFixedOutputTab(domdpSectionModel, domuiContext));
            insertTab(0, new MappingTab(domuiContext, domdpSectionModel));
        }

        updateHelpID(HelpID.create("ScriptDesigner.AccountingUnit.DeleteValuesInTableTransformer"));
    }

    /**
     * Tab that holds the mapping editor inside a scrollable form.
     */
    private static class MappingTab extends ConfigurationDPSectionTab {

        /**
         * Cloned from the shared factory format; it receives its own list-selection editor in the
         * constructor.
         */
        private LNCellFormat cellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
        private ListSelectionField selectionField = new ListSelectionField();

        private final OutputToInputMappingPanel mappingPanel;

        private MappingTab(DOMUIContext uiContext, DOMDPSectionModel dpSectionModel) {
            super(true);

            cellFormat.setCellEditor(selectionField);
            // Input column names fill the drop-down; a non-ColumnMetaData value under "inputData"
            // throws ClassCastException.
            DefaultLNComboBoxModel<String> model = new DefaultLNComboBoxModel<>(InternalScriptUtil.getColumnNames((ColumnMetaData) dpSectionModel.get("inputData")));

            selectionField.setModel(model);
            // Anonymous subclass with an empty body, bound to the transformer's delete-row-columns
            // property name.
            MappingListEditorModel listEditorModel = new MappingListEditorModel(uiContext, dpSectionModel, ReportBookDeleteValuesInTableElementTransformerElement.ReportBookDeleteValuesInTableElementEditController.DELETE_ROW_COLUMNS) {

            };
            // The overrides supply an empty headline and read both the input metadata and the
            // mapping rows straight from the section model on each call, so the panel always sees
            // the model's current values.
            mappingPanel = new OutputToInputMappingPanel(listEditorModel, true, OutputToInputMappingPanel.HeaderOrientation.NONE) {

                @Override
                protected Data getHeadline() {
                    return Text.NIL;
                }

                @Override
                protected ColumnMetaData getInputMetaData() {
                    return (ColumnMetaData) dpSectionModel.get("inputData");
                }

                @Override
                protected List<? extends OutputToInputMapping> getOutputToInputMappingList() {
                    return (List<? extends OutputToInputMapping>) dpSectionModel.get(ReportBookDeleteValuesInTableElementTransformerElement.ReportBookDeleteValuesInTableElementEditController.DELETE_ROW_COLUMNS);
                }
            };
            // The first sync fills the table with the current rows before any change event
            // arrives.
            mappingPanel.syncWithSimpleTableReport();

            // Keeps the table in step with every later change to the delete-row-columns property.
            dpSectionModel.getPropertyChangeFacade().addPropertyChangeListener(ReportBookDeleteValuesInTableElementTransformerElement.ReportBookDeleteValuesInTableElementEditController.DELETE_ROW_COLUMNS,
                    event -> mappingPanel.syncWithSimpleTableReport());
            layoutComponents();
        }

        @Override
        protected void kill() { }

        /**
         * Places the titled mapping panel in an inner form at row 1 and lets column 0 and row 1
         * take spare space. The panel's row may shrink when space runs short. The whole form is
         * wrapped in a scroll pane that fills this tab.
         */
        private void layoutComponents() {
            FormPanel mappingFormPanel = new FormPanel(UIText.DE("Zuordnung"), true);
            mappingFormPanel.add(0, 0, mappingPanel, FormAlignment.BOTH_FILL);

            InnerFormPanel innerPanel = new InnerFormPanel();
            FormLayout form = FormLayout.createEmbeddedDefault(innerPanel);

            form.add(0, 1, mappingFormPanel, FormAlignment.BOTH_FILL);

            form.addColumnToFillIfSpaceAvailable(0);
            form.addRowToFillIfSpaceAvailable(1);
            form.setRowToCrunchIfNecessary(mappingFormPanel, 100);

            LNScrollPane scrollable = LNScrollPane.create(innerPanel);
            // An empty viewport border keeps the scroll pane from drawing a frame around the form.
            scrollable.setViewportBorder(BorderFactory.createEmptyBorder());

            add(0, 0, scrollable, FormAlignment.BOTH_FILL);

            addRowToFillIfSpaceAvailable(0);
            addColToFillIfSpaceAvailable(0);
        }
    }
}
