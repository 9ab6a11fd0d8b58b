/*
 * Builds the detail-panel section for the report book load-values transformer. In detail-panel
 * mode it adds three tabs: the value-load configuration tab, an input/fixed-output tab and a debug
 * tab. The configuration tab binds each widget to a key of the shared DOMDPSectionModel, so edits
 * go straight into the model rather than into fields of the tab. The dimension toggle and the
 * dimension count are kept consistent through the model's "dimensionCount" value. The column
 * mapping panel re-syncs whenever the model's "valueRowColumns" list changes.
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
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.panelwidgets.PanelNaturalFormattedNumberField;
import com.calnolio.lisa.util.NaturalFormattedNumber;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.button.LNCheckBox;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.scroll.LNScrollPane;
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

/**
 * Detail panel {@code DOMDPSection} for handling of the {@link ReportBookLoadValuesTransformerElement}.
 */
public class ReportBookLoadValuesTransformerElementDPSection extends DefaultDOMDPSection {

	/**
	 * Tab holding the dimension settings, the detail checkboxes and the output-to-input column
	 * mapping; its constructor wires model bindings and listeners first, then builds the layout.
	 */
	private static class ValueLoadConfigTab extends ConfigurationDPSectionTab {

		private final LNCheckBox dimensionToggle = new LNCheckBox();
		/**
		 * Starts at 0 and is limited by the range arguments 0.0 and 50.0; its value is read and
		 * written through the model key "dimensionCount".
		 */
		private final PanelNaturalFormattedNumberField dimensionCountField =
				new PanelNaturalFormattedNumberField(new NaturalFormattedNumber(0L, true), 0.0, 50.0);
		/**
		 * Holds the "Anzahl" caption and the count field; it is shown only while the dimension
		 * toggle is checked.
		 */
		private final InnerFormPanel dimensionPanel = new InnerFormPanel();
		private final PanelCheckBox itemDetailsCheckBox = new PanelCheckBox(UIText.DE("Einzelposten"));
		private final PanelCheckBox accountDetailsCheckBox = new PanelCheckBox(UIText.DE("Kontennachweis"));
		private final PanelCheckBox accountShareholderDetailsCheckBox = new PanelCheckBox(UIText.DE("Konto je Gesellschafterschlüssel"));
		private final PanelCheckBox tcValuesDetailsCheckBox = new PanelCheckBox(UIText.DE("Wert je TW"));
		private final PanelCheckBox tcValuesAccountDetailsCheckBox = new PanelCheckBox(UIText.DE("Kontennachweis je TW"));
		private final PanelCheckBox postingDetailsCheckBox = new PanelCheckBox(UIText.DE("Einzelbeleg mit Kontennachweis"));
		/**
		 * Assigned in the constructor because its anonymous subclass reads from the section model
		 * passed there.
		 */
		private final OutputToInputMappingPanel mappingPanel;

		private ValueLoadConfigTab(DOMUIContext context, DOMDPSectionModel dpSectionModel) {
			super(true);
			// The model keys used here match the configuration field names of
			// ReportBookTransformerElement, such as dimensionCount and hasItemDetails.
			this.dimensionCountField.setModelAndKey(dpSectionModel, "dimensionCount");

			this.itemDetailsCheckBox.setModelAndKey(dpSectionModel, "hasItemDetails");
			this.postingDetailsCheckBox.setModelAndKey(dpSectionModel, "hasPostingDetails");
			this.tcValuesDetailsCheckBox.setModelAndKey(dpSectionModel, "hasTCValuesDetails");
			this.accountDetailsCheckBox.setModelAndKey(dpSectionModel, "hasAccountDetails");
			this.accountShareholderDetailsCheckBox.setModelAndKey(dpSectionModel, "hasAccountWithShareholderIDDetails");
			this.tcValuesAccountDetailsCheckBox.setModelAndKey(dpSectionModel, "hasTCValuesAndAccountDetails");

			// The overrides give the panel no headline, take the input columns from the model's
			// "inputData" and the mapping rows from "valueRowColumns"; both values are cast
			// unchecked, so the model must hold those types under these keys.
			this.mappingPanel = new OutputToInputMappingPanel(new MappingListEditorModel(context, dpSectionModel,
					                                                                             "valueRowColumns"), true,
					OutputToInputMappingPanel.HeaderOrientation.NONE) {

				@Override
				protected Data getHeadline() {
					return Text.NIL;
				}

				@Override
				protected ColumnMetaData getInputMetaData() {
					return (ColumnMetaData)dpSectionModel.get("inputData");
				}

				@Override
				protected List<? extends OutputToInputMapping> getOutputToInputMappingList() {
					return (List<? extends OutputToInputMapping>)dpSectionModel.get("valueRowColumns");
				}
			};
			// Initial sync so the panel shows the current mapping list before any change event
			// arrives.
			this.mappingPanel.syncWithSimpleTableReport();

			// Without this listener, a replaced "valueRowColumns" list would leave the panel
			// showing the old rows.
			dpSectionModel.getPropertyChangeFacade().addPropertyChangeListener("valueRowColumns", new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					ValueLoadConfigTab.this.mappingPanel.syncWithSimpleTableReport();
				}
			});


			// Expects a non-null Number under "dimensionCount"; intValue would throw on null.
			final Number dimensionCount = (Number) dpSectionModel.get("dimensionCount");
			// The toggle starts checked exactly when the count is positive: 3 gives checked, 0
			// gives unchecked.
			this.dimensionToggle.setSelected(dimensionCount.intValue() > 0);
			this.dimensionToggle.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Unchecking writes 0 back so the model never keeps a count while the toggle
					// is off; e.g. count 4, uncheck, count becomes 0. Checking leaves the count
					// unchanged and only reveals the field.
					if (!ValueLoadConfigTab.this.dimensionToggle.isSelected()) {
						dpSectionModel.set("dimensionCount", new NaturalFormattedNumber(0L, true));
					}
					ValueLoadConfigTab.this.updateDimensionPanelVisibility();
				}
			});

			this.buildLayout();
			// Applies the initial toggle state so the count field starts hidden when the stored
			// count is 0.
			this.updateDimensionPanelVisibility();
		}

		@Override
		protected void kill() {
		}

		/**
		 * Lays out a configuration form and a mapping form stacked in one inner panel inside a
		 * scroll pane; column 0 of the configuration form holds captions and column 1 holds the
		 * widgets.
		 */
		private void buildLayout() {
			FormPanel configurationPanel = new FormPanel(UIText.DE("Konfiguration"), true);
			configurationPanel.enableToggling("configurationPanel");
			FormLayout subPanelFormLayout = FormLayout.createEmbeddedDefault(dimensionPanel);
			{
				subPanelFormLayout.add(0, 0, LNLabel.createCaption(UIText.DE("Anzahl:")), FormAlignment.LABEL_WEST);
				subPanelFormLayout.add(1, 0, this.dimensionCountField);
			}
			configurationPanel.add(0, 0, LNLabel.createCaption(UIText.DE("Dimensionen:")), FormAlignment.LABEL_WEST);
			configurationPanel.add(1, 0, InnerFormPanel.createWithHorizontalEmbeddedDefault(new Component[]{this.dimensionToggle, this.dimensionPanel}));

			configurationPanel.add(0, 1, LNLabel.createCaption(UIText.DE("Detailaufriss:")), FormAlignment.LABEL_WEST);
			configurationPanel.add(1, 1, this.itemDetailsCheckBox);
			configurationPanel.add(1, 2, this.accountDetailsCheckBox);
			configurationPanel.add(1, 3, this.tcValuesDetailsCheckBox);
			configurationPanel.add(1, 4, this.tcValuesAccountDetailsCheckBox);
			configurationPanel.add(1, 5, this.postingDetailsCheckBox);
			configurationPanel.add(1, 6, accountShareholderDetailsCheckBox);

			// Minor gaps keep detail rows 2 to 6 close together, while the block gap before row 1
			// separates the detail group from the dimension row.
			configurationPanel.setVerticalGapBefore(2, FormGap.MINOR_GAP);
			configurationPanel.setVerticalGapBefore(3, FormGap.MINOR_GAP);
			configurationPanel.setVerticalGapBefore(4, FormGap.MINOR_GAP);
			configurationPanel.setVerticalGapBefore(5, FormGap.MINOR_GAP);
			configurationPanel.setVerticalGapBefore(6, FormGap.MINOR_GAP);
			configurationPanel.setVerticalGapBefore(this.itemDetailsCheckBox, FormGap.BLOCK_GAP);


			FormPanel columnMappingPanel = new FormPanel(UIText.DE("Zuordnung"), true);
			columnMappingPanel.add(0, 0, this.mappingPanel, FormAlignment.BOTH_FILL);

			InnerFormPanel innerPanel = new InnerFormPanel();
			FormLayout formLayout = FormLayout.createEmbeddedDefault(innerPanel);
			formLayout.add(0, 0, configurationPanel, FormAlignment.BOTH_FILL);
			formLayout.add(0, 1, columnMappingPanel, FormAlignment.BOTH_FILL);

			// Only the mapping row takes extra height; the configuration form keeps its preferred
			// size.
			formLayout.addColumnToFillIfSpaceAvailable(0);
			formLayout.addRowToFillIfSpaceAvailable(1);

			// When space runs short, the mapping row is the one allowed to shrink, so the
			// configuration form stays fully visible.
			formLayout.setRowToCrunchIfNecessary(columnMappingPanel, 100);

			LNScrollPane scrollPane = LNScrollPane.create(innerPanel);
			scrollPane.setViewportBorder(BorderFactory.createEmptyBorder());
			this.add(0, 0, scrollPane, FormAlignment.BOTH_FILL);
			this.addRowToFillIfSpaceAvailable(0);
			this.addColToFillIfSpaceAvailable(0);
		}

		@Override
		public void uiScaleContextChanged(UIScaleContext uiScaleContext) {
			super.uiScaleContextChanged(uiScaleContext);
			// After a scale change the toggle copies the count field's minimum height so both sit
			// level in their shared row.
			this.dimensionToggle.setMinimumHeightLike(this.dimensionCountField);
		}

		private void updateDimensionPanelVisibility() {
			this.dimensionPanel.setVisible(this.dimensionToggle.isSelected());
		}
	}

	/**
	 * Tabs are added only in detail-panel mode; the help ID is set in every mode.
	 */
	public ReportBookLoadValuesTransformerElementDPSection(DOMUIContext context, DOMDPSectionModel model, DOMGUIController.Mode mode, DOMGUIController.Options... options) {
		super(context, model, mode, options);
		if (mode.isDPSection()) {
			// Each insert goes to index 0, so the final order is configuration tab,
			// input/fixed-output tab, debug tab.
			this.insertTab(0, new DebugTab(model));
			this.insertTab(0, new InputFixedOutputTab(model, context));
			this.insertTab(0, new ValueLoadConfigTab(context, model));
		}
		updateHelpID(HelpID.create("ScriptDesigner.AccountingUnit.InsertValuesTransformer"));
	}
}
