/*
 * Builds the detail-panel section for the table-load transformer. Its single configuration tab is
 * an output-to-input mapping panel bound to the model property "valueRowColumns", with input
 * columns taken from "inputData". The panel is synced once when built and again whenever the model
 * fires a change for "valueRowColumns". The section places this tab in front of the standard
 * input/output and debug tabs when it is shown as a detail panel.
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
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.scroll.LNScrollPane;

import java.beans.PropertyChangeEvent;
import java.util.List;

import javax.swing.BorderFactory;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;

public class ReportBookLoadValuesInTableElementTransformerElementDPSection
    extends DefaultDOMDPSection
{
    private static class ValueRowColumnsTab
        extends ConfigurationDPSectionTab
    {
        /**
         * Created once in the constructor and re-synced by the property-change listener for the
         * life of the tab.
         */
        private final OutputToInputMappingPanel mappingPanel;

        private ValueRowColumnsTab(DOMUIContext uiContext, final DOMDPSectionModel dpSectionModel)
        {
            super(true);
            this.mappingPanel =
                new OutputToInputMappingPanel(new MappingListEditorModel(uiContext, dpSectionModel, "valueRowColumns"),
                                              true,
                                              OutputToInputMappingPanel.HeaderOrientation.NONE)
                {
                    protected Data getHeadline()
                    {
                        return Text.NIL;
                    }

                    protected ColumnMetaData getInputMetaData()
                    {
                        // Fetched on each call, so changes to the input columns are picked up
                        // without rebuilding the panel.
                        return (ColumnMetaData) dpSectionModel.get("inputData");
                    }

                    protected List<? extends OutputToInputMapping> getOutputToInputMappingList()
                    {
                        // Reads the list edited through the element's "valueRowColumns" edit
                        // operation.
                        return (List<? extends OutputToInputMapping>) dpSectionModel.get("valueRowColumns");
                    }
                };
            // Initial sync so that mappings already present appear before any change event.
            this.mappingPanel.syncWithSimpleTableReport();
            dpSectionModel.getPropertyChangeFacade()
                       .addPropertyChangeListener("valueRowColumns", (PropertyChangeEvent evt) ->
            {
                ReportBookLoadValuesInTableElementTransformerElementDPSection.ValueRowColumnsTab.this.mappingPanel.syncWithSimpleTableReport();
            });

            buildLayout();
        }

        protected void kill() {}

        /**
         * Places the mapping form in row 1 of a scroll pane. Row 1 both fills the spare height and
         * is crunched first, so the mapping table takes the available space.
         */
        private void buildLayout()
        {
            FormPanel mappingForm = new FormPanel(UIText.DE("Zuordnung"), true);
            mappingForm.add(0, 0, this.mappingPanel, FormAlignment.BOTH_FILL);

            InnerFormPanel contentPanel = new InnerFormPanel();
            FormLayout contentLayout = FormLayout.createEmbeddedDefault(contentPanel);
            contentLayout.add(0, 1, mappingForm, FormAlignment.BOTH_FILL);
            contentLayout.addColumnToFillIfSpaceAvailable(0);
            contentLayout.addRowToFillIfSpaceAvailable(1);
            contentLayout.setRowToCrunchIfNecessary(mappingForm, 100);

            LNScrollPane pane = LNScrollPane.create(contentPanel);
            // An empty viewport border keeps the scroll pane from drawing an extra frame around
            // the form panel.
            pane.setViewportBorder(BorderFactory.createEmptyBorder());

            add(0, 0, pane, FormAlignment.BOTH_FILL);
            addRowToFillIfSpaceAvailable(0);
            addColToFillIfSpaceAvailable(0);
        }
    }

    public ReportBookLoadValuesInTableElementTransformerElementDPSection(DOMUIContext uiContext, DOMDPSectionModel dpSectionModel, DOMGUIController.Mode mode, DOMGUIController.Options... options)
    {
        super(uiContext, dpSectionModel, mode, options);
        // Tabs are added only in detail-panel mode. Because each one is inserted at index 0, the
        // final order is ValueRowColumnsTab, InputFixedOutputTab, DebugTab.
        if (mode.isDPSection())
        {
            insertTab(0, new DebugTab(dpSectionModel));
            insertTab(0, new InputFixedOutputTab(dpSectionModel, uiContext));
            insertTab(0, new ValueRowColumnsTab(uiContext, dpSectionModel));
        }
        // Applied in every mode, including those where no tabs are added.
        updateHelpID(HelpID.create("ScriptDesigner.AccountingUnit.InsertValuesInTableTransformer"));
    }
}
