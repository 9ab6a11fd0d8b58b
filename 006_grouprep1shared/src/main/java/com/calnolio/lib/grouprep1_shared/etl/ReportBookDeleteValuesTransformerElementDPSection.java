/*
 * Builds the detail-panel section for the delete-values transformer. Its main tab edits two model
 * properties: "dimensionCount", set through a number field that a checkbox shows or hides, and
 * "deleteRowColumns", edited through an output-to-input mapping panel. The tab reads the current
 * values from the shared DOMDPSectionModel when it is built and writes edits back to it. It also
 * re-syncs the mapping panel whenever the model reports a change to "deleteRowColumns". The outer
 * section adds this tab in front of the standard input/output and debug tabs, and only in
 * detail-panel mode.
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
import com.calnolio.lisa.panelwidgets.PanelNaturalFormattedNumberField;
import com.calnolio.lisa.util.NaturalFormattedNumber;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.button.LNCheckBox;
import com.calnolio.lisa.widgets.combobox.DefaultLNComboBoxModel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.scroll.LNScrollPane;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.ui_scaling.dto.UIScaleContext;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.BorderFactory;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;

public class ReportBookDeleteValuesTransformerElementDPSection extends DefaultDOMDPSection {
    /**
     * Configuration tab whose checkbox, count field and mapping panel are all created and wired in
     * the constructor, so every widget exists before buildLayout places it.
     */
    private static class DeleteValuesTab extends ConfigurationDPSectionTab {
        /**
         * Cloned so that installing the column selector as cell editor changes this tab's own
         * format object rather than the shared factory constant.
         */
        private LNCellFormat cellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
        /**
         * Combo-box editor whose choices come from the input column names taken from "inputData"
         * at construction time.
         */
        private ListSelectionField columnSelector = new ListSelectionField();
        private final LNCheckBox dimensionCheckBox;
        /**
         * Bound to the model key "dimensionCount" with a natural-number minimum of 0 and a range
         * of 0 to 50.
         */
        private final PanelNaturalFormattedNumberField dimensionCountField;
        /**
         * Holds the caption and count field; the checkbox state decides whether it is visible.
         */
        private final InnerFormPanel dimensionPanel;
        private final OutputToInputMappingPanel mappingPanel;

        private DeleteValuesTab(DOMUIContext context, DOMDPSectionModel dpSectionModel) {
            super(true);
            this.cellFormat.setCellEditor(this.columnSelector);
            this.dimensionCheckBox = new LNCheckBox();
            // Lower bound for the count field, the same zero value the checkbox listener writes
            // back when the box is unchecked.
            NaturalFormattedNumber minVal = new NaturalFormattedNumber(0L, true);
            this.dimensionCountField = new PanelNaturalFormattedNumberField(minVal, 0.0D, 50.0D);

            this.dimensionPanel = new InnerFormPanel();
            ColumnMetaData columns = (ColumnMetaData) dpSectionModel.get("inputData");
            DefaultLNComboBoxModel columnModel = new DefaultLNComboBoxModel(
                    InternalScriptUtil.getColumnNames(columns));
            this.columnSelector.setModel(columnModel);
            
            // Binding happens before the checkbox reads "dimensionCount", so the field and the
            // checkbox start from the same model value.
            this.dimensionCountField.setModelAndKey(dpSectionModel, "dimensionCount");

            this.mappingPanel =
                new OutputToInputMappingPanel(new MappingListEditorModel(context, dpSectionModel, "deleteRowColumns") {},
                    true, OutputToInputMappingPanel.HeaderOrientation.NONE) {
                        protected Data getHeadline() {
                            return Text.NIL;
                        }

                        // Looked up again on each call, so the panel sees the current input
                        // columns rather than the ones present at construction.
                        protected ColumnMetaData getInputMetaData() {
                            return (ColumnMetaData) dpSectionModel.get("inputData");
                        }

                        protected List<? extends OutputToInputMapping> getOutputToInputMappingList() {
                            return (List<? extends OutputToInputMapping>) dpSectionModel.get("deleteRowColumns");
                        }
                    };
            // Initial sync so the panel reflects the mappings already in the model before the
            // first change event arrives.
            this.mappingPanel.syncWithSimpleTableReport();
            // Keeps the panel in step when "deleteRowColumns" is changed from outside this tab.
            dpSectionModel.getPropertyChangeFacade().addPropertyChangeListener("deleteRowColumns", new PropertyChangeListener() {
                        @Override
                        public void propertyChange(PropertyChangeEvent evt) {
                            ReportBookDeleteValuesTransformerElementDPSection.DeleteValuesTab.this.mappingPanel.syncWithSimpleTableReport();
                        }
                    });
            // The checkbox starts out derived from the stored count: a count of 3 selects it, a
            // count of 0 leaves it unselected.
            Number count = (Number) dpSectionModel.get("dimensionCount");
            this.dimensionCheckBox.setSelected((count.intValue() > 0));
            this.dimensionCheckBox.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            // unchecking resets the dimension count to zero
                            if (!ReportBookDeleteValuesTransformerElementDPSection.DeleteValuesTab.this.dimensionCheckBox.isSelected()) {
                                dpSectionModel.set("dimensionCount", new NaturalFormattedNumber(0L, true));
                            }

                            // Runs on both check and uncheck, so the count panel appears as soon
                            // as the box is ticked and is hidden again when it is cleared.
                            ReportBookDeleteValuesTransformerElementDPSection.DeleteValuesTab.this.updateDimensionVisibility();
                        }
                    });

            buildLayout();
            // The action listener fires only on user clicks, so this call applies the initial
            // checkbox state to the panel once the layout exists.
            updateDimensionVisibility();
        }


        protected void kill() {}


        /**
         * Stacks the dimension form in row 0 and the mapping form in row 1 inside a scroll pane.
         * Row 1 takes the extra space and is the row that shrinks first when space runs short.
         */
        private void buildLayout() {
            FormLayout dimLayout = FormLayout.createEmbeddedDefault(this.dimensionPanel);
            dimLayout.add(0, 0, LNLabel.createCaption(UIText.DE("Anzahl:")),
                    FormAlignment.LABEL_WEST);
            dimLayout.add(1, 0, this.dimensionCountField);

            FormPanel dimensionForm = new FormPanel(UIText.DE("Konfiguration"), true);
            dimensionForm.add(0, 0, LNLabel.createCaption(UIText.DE("Dimensionen:")),
                    FormAlignment.LABEL_WEST);
            // The checkbox and the count panel share one horizontal cell, so hiding the panel
            // leaves the checkbox alone on that line.
            dimensionForm.add(1, 0, InnerFormPanel.createWithHorizontalEmbeddedDefault(new Component[] {this.dimensionCheckBox, this.dimensionPanel}));


            FormPanel mappingForm = new FormPanel(UIText.DE("Zuordnung"), true);
            mappingForm.add(0, 0, this.mappingPanel, FormAlignment.BOTH_FILL);

            InnerFormPanel contentPanel = new InnerFormPanel();
            FormLayout contentLayout = FormLayout.createEmbeddedDefault(contentPanel);
            contentLayout.add(0, 0, dimensionForm, FormAlignment.BOTH_FILL);
            contentLayout.add(0, 1, mappingForm, FormAlignment.BOTH_FILL);
            contentLayout.addColumnToFillIfSpaceAvailable(0);
            contentLayout.addRowToFillIfSpaceAvailable(1);
            contentLayout.setRowToCrunchIfNecessary(mappingForm, 100);

            LNScrollPane pane = LNScrollPane.create(contentPanel);
            pane.setViewportBorder(BorderFactory.createEmptyBorder());

            add(0, 0, pane, FormAlignment.BOTH_FILL);
            addRowToFillIfSpaceAvailable(0);
            addColToFillIfSpaceAvailable(0);
        }

        @Override
        public void uiScaleContextChanged(UIScaleContext uiScaleContext) {
            super.uiScaleContextChanged(uiScaleContext);
            // Re-applied on every scale change so that the checkbox keeps the same minimum height
            // as the count field next to it.
            this.dimensionCheckBox.setMinimumHeightLike(this.dimensionCountField);
        }

        private void updateDimensionVisibility() {
            this.dimensionPanel.setVisible(this.dimensionCheckBox.isSelected());
        }
    }

    /**
     * Each insertTab(0, …) puts its tab at the front, so the final order is DeleteValuesTab,
     * InputFixedOutputTab, DebugTab. This happens only when the mode is a detail-panel section;
     * the help ID is set in every mode.
     */
    public ReportBookDeleteValuesTransformerElementDPSection(DOMUIContext context, DOMDPSectionModel dpSectionModel, DOMGUIController.Mode mode, DOMGUIController.Options... options) {
        super(context, dpSectionModel, mode, options);
        if (mode.isDPSection()) {
            insertTab(0, new DebugTab(dpSectionModel));
            insertTab(0, new InputFixedOutputTab(dpSectionModel, context));
            insertTab(0, new ReportBookDeleteValuesTransformerElementDPSection.DeleteValuesTab(context, dpSectionModel));
        }
        updateHelpID(HelpID.create("ScriptDesigner.AccountingUnit.DeleteValuesTransformer"));
    }
}
