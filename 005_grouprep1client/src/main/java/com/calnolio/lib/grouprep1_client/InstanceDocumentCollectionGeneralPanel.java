/*
 * Builds the general page of the wizard that creates an instance document collection: a task-type
 * chooser, an ERiC-version row and, in dialog mode, a template section. All state lives in a
 * PanelModel under string keys such as "keyTaskType", "useTemplate" and "templateReportUnit".
 * setPanelModel binds the widgets to those keys, registers listeners and writes template defaults.
 * activate and deactivate then start and stop the fields, and activate reads the model, so it
 * relies on a model having been bound. Changes to the task type and to the template checkboxes
 * flow back through model listeners that toggle which rows are visible.
 */
package com.calnolio.lib.grouprep1_client;

import com.calnolio.lib.grouprep1_shared.container.TaxonomyWorkspaceType;
import com.calnolio.lib.grouprep1_shared.container.ValueOrDetailInformationContainer.ValueOrDetailInformationEnum;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.panelwidgets.PanelComboBoxModel;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.combobox.PreferredSizePopupSizeController;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.summa.shared.SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.TaskType;
import com.calnolio.ui_scaling.dto.UIScaleContext;

import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.List;

import ln.base_data.i18n.UIText;
import ln.base_util.Util;

import org.jetbrains.annotations.Nullable;

/**
 * "Allgemein"-Panel for the New Wizard for instance document collections.
 */
public class InstanceDocumentCollectionGeneralPanel extends DefaultTaxonomyConfigurationGeneralPanel {

	/**
	 * Item list comes from getTaskTypes, first in the constructor and again in every activate;
	 * setPanelModel binds the selection to "keyTaskType".
	 */
	private final PanelComboBoxModel taskTypeModel = new PanelComboBoxModel();
	private final ListSelectionField taskTypeField = new ListSelectionField(taskTypeModel);

	private final PanelCheckBox useTemplateCheckBox = new PanelCheckBox(UIText.DE("Vorlage verwenden"));
	private final LNLabel templateComponentsLabel = LNLabel
			.createCaption(UIText.DE("Welche Bestandteile der Vorlage sollen übernommen werden?"));
	/**
	 * Created only when fromModel is false; every use sits behind a !fromModel check or in
	 * templateListener, which is registered only in that mode.
	 */
	private InstanceDocumentCollectionSelectionPanel selectionPanel;

	private final PanelCheckBox reportUnitCheckBox = new PanelCheckBox(UIText.DE("Berichtseinheiten"));
	private final PanelComboBoxModel reportUnitDataModel = new PanelComboBoxModel();
	private final ListSelectionField reportUnitDataField = new ListSelectionField(reportUnitDataModel);
	private final PanelCheckBox assignmentTablesCheckBox = new PanelCheckBox(UIText.DE("Zuordnungstabellen"));
	private final PanelCheckBox dataSourcesCheckBox = new PanelCheckBox(UIText.DE("Datenquellen"));

	/**
	 * Non-null only for an E-Balance workspace or in fromModel mode; the uses in activate,
	 * deactivate and setPanelModel are guarded so they reach it only in those cases.
	 */
	private EricVersionPanel ericVersionPanel = null;
	private final LNLabel ericVersionLabel = LNLabel.createCaption(UIText.DE("ERiC-Version:"));

	/**
	 * True drops the template section and makes activate take the workspace type from the panel
	 * model instead of the constructor argument.
	 */
	private final boolean fromModel;
	/**
	 * Decides the E-Balance behaviour in activate, deactivate and the task-type listener, so it
	 * can change after construction in fromModel mode.
	 */
	private TaxonomyWorkspaceType activeWorkspaceType;

	/**
	 * property change listener for changes of the checkboxes "use template" and "report units" to show and hide the
	 * selected settings
	 */
	private final PropertyChangeListener templateListener = event -> {

		// One listener serves two keys, so it branches on the property name.
		if (event.getPropertyName().equals("templateReportUnit")) {
			// When the report unit is deselected, clear its data; otherwise default to copying it without values.
			if(Util.equals(event.getNewValue(), Boolean.valueOf(false))) {
				getPanelModel().set("templateReportUnitData", null);
			} else {
				getPanelModel().set("templateReportUnitData", ValueOrDetailInformationEnum.WITHOUT_VALUES);
			}
			// Runs after the data value is written because the data field's visibility depends on
			// "templateReportUnit".
			updateTemplateVisibility();
		} else if (event.getPropertyName().equals("useTemplate")) {
			updateTemplateVisibility();
			// Turning the template off hides the section and restores the defaults, so turning it
			// on again starts with no collection and all components selected.
			if (event.getNewValue().equals(Boolean.FALSE)) {
				resetTemplateDefaults();
			}
		}
	};

	/**
	 * Dialog mode: the workspace type is fixed and the template section is built.
	 */
	public static InstanceDocumentCollectionGeneralPanel createForDialog(final UIContext uIContext,
			final TaxonomyWorkspaceType workspaceType) {
		return new InstanceDocumentCollectionGeneralPanel(uIContext, false, workspaceType);
	}

	/**
	 * Model mode: the ERiC row is always built and the workspace type is read from the model on
	 * activate.
	 */
	static InstanceDocumentCollectionGeneralPanel createFromModel(final UIContext uIContext,
			final TaxonomyWorkspaceType workspaceType) {
		return new InstanceDocumentCollectionGeneralPanel(uIContext, true, workspaceType);
	}

	private InstanceDocumentCollectionGeneralPanel(final UIContext uIContext, final boolean fromModel,
			final TaxonomyWorkspaceType workspaceType) {
		super(uIContext, fromModel, workspaceType);
		this.fromModel = fromModel;
		activeWorkspaceType = workspaceType;

		addGeneralPanelRow(UIText.DE("Prozessschritte:"), FormAlignment.LABEL_WEST, taskTypeField,
				FormAlignment.WEST);

		// In fromModel mode the real workspace type is known only at activate and may turn out to
		// be E-Balance, so the ERiC row is built up front.
		final boolean requiresEric = workspaceType.isEBalance() || fromModel;
		if (requiresEric) {
			this.ericVersionPanel = new EricVersionPanel(uIContext);
			addGeneralPanelRow(ericVersionLabel, FormAlignment.LABEL_WEST, ericVersionPanel, FormAlignment.WEST);
			// Starts visible only for E-Balance; applyTaskType later narrows it to the
			// CollectAndApproveAndSend task type.
			setEricVersionVisible(workspaceType.isEBalance());
		}
		taskTypeModel.setItemList(getTaskTypes(workspaceType));


		if (!fromModel) {
			selectionPanel = new InstanceDocumentCollectionSelectionPanel(uIContext, workspaceType);
			reportUnitDataModel
					.setItemList(ValueOrDetailInformationEnum.values());
			// Two-column grid: checkboxes in column 0, the selection panel and data field in
			// column 1; the caption and the last two checkboxes span both columns across rows 1, 3
			// and 4.
			final InnerFormPanel panel = new InnerFormPanel();
			final FormLayout lay = FormLayout.createEmbeddedDefault(panel);
			lay.add(0, 0, useTemplateCheckBox);
			lay.add(1, 0, selectionPanel);
			lay.add(0, 1, 2, 1, templateComponentsLabel);
			lay.add(0, 2, reportUnitCheckBox);
			lay.add(1, 2, reportUnitDataField);
			lay.add(0, 3, 2, 1, assignmentTablesCheckBox);
			lay.add(0, 4, 2, 1, dataSourcesCheckBox);
			addGeneralPanelSpannedRow(panel, FormAlignment.BOTH_FILL);
		}
	}

	@Override
	public void uiScaleContextChanged(final UIScaleContext context) {
		super.uiScaleContextChanged(context);
		if (!fromModel) {
			// After rescaling, each checkbox takes the height of its column-1 neighbour so the
			// rows stay aligned.
			reportUnitCheckBox.setMinimumHeightLike(reportUnitDataField);
			useTemplateCheckBox.setMinimumHeightLike(selectionPanel);
		}
	}

	@Override
	@Nullable
	public HelpID getHelpID() {
		// Uses the constructor's workspace type: E_BALANCE and GROUP_REPORTING each get their own
		// help page, and any other type gets null.
		return getWorkspaceType() == TaxonomyWorkspaceType.E_BALANCE
				? HelpID.create("NewInstanceDocumentCollectionEBalance")
				: getWorkspaceType() == TaxonomyWorkspaceType.GROUP_REPORTING
						? HelpID.create("NewInstanceDocumentCollection") : null;
	}

	@Override
	public void activate() {
		activeWorkspaceType = fromModel ? getPanelModel().get("taxonomyWorkspaceType")
				: activeWorkspaceType;
		// Rebuilt because the workspace type may have changed; E-Balance adds a third option,
		// CollectAndApproveAndSend.
		taskTypeModel.setItemList(getTaskTypes(activeWorkspaceType));
		taskTypeField.setModel(taskTypeModel);
		taskTypeField.activate();
		taskTypeField.setPopupSizeController(new PreferredSizePopupSizeController(taskTypeField));
		if (!fromModel) {
			reportUnitDataField.activate();
			updateTemplateVisibility();
		}
		// Applies the stored task type so the ERiC row matches the saved selection when the page
		// opens.
		if (activeWorkspaceType.isEBalance()) {
			ericVersionPanel.startListening();
			applyTaskType(getPanelModel().<TaskType>get("keyTaskType"));
		}
	}

	@Override
	public void deactivate() {
		taskTypeField.deactivate();
		if (!fromModel) {
			reportUnitDataField.deactivate();
		}
		// Mirrors activate: stops ERiC listening and hides the row.
		if (activeWorkspaceType.isEBalance()) {
			ericVersionPanel.stopListening();
			setEricVersionVisible(false);
		}
	}

	@Override
	public void setPanelModel(final PanelModel panelModel) {
		super.setPanelModel(panelModel);
		taskTypeModel.setModelAndKey(panelModel, "keyTaskType");
		if (ericVersionPanel != null) {
			ericVersionPanel.bindModel(panelModel);
			// Registered only when the ERiC panel exists; it checks the workspace type when the
			// event fires because activate may have changed it.
			panelModel.getPropertyChangeFacade().addPropertyChangeListener("keyTaskType", evt -> {
				if (activeWorkspaceType.isEBalance()) {
					applyTaskType((TaskType) evt.getNewValue());
				}
			});
		}
		// The listener reacts only to later changes, so the current value is applied once here.
		if(activeWorkspaceType.isEBalance()) {
			applyTaskType(panelModel.<TaskType>get("keyTaskType"));
		}
		if (!fromModel) {
			selectionPanel.bindPanelModel(panelModel);
			useTemplateCheckBox.setModelAndKey(panelModel, "useTemplate");
			useTemplateCheckBox.setFonts(LookAndFeel.FONT_STANDARD, LookAndFeel.FONT_STANDARD_BOLD);
			reportUnitCheckBox.setModelAndKey(panelModel, "templateReportUnit");
			reportUnitCheckBox.setFonts(LookAndFeel.FONT_STANDARD, LookAndFeel.FONT_STANDARD_BOLD);
			reportUnitDataModel.setModelAndKey(panelModel, "templateReportUnitData");
			assignmentTablesCheckBox.setModelAndKey(panelModel, "templateAssignmentTables");
			assignmentTablesCheckBox.setFonts(LookAndFeel.FONT_STANDARD, LookAndFeel.FONT_STANDARD_BOLD);
			dataSourcesCheckBox.setModelAndKey(panelModel, "templateDataSources");
			dataSourcesCheckBox.setFonts(LookAndFeel.FONT_STANDARD, LookAndFeel.FONT_STANDARD_BOLD);

			panelModel.getPropertyChangeFacade().addPropertyChangeListener("useTemplate",
					templateListener);
			panelModel.getPropertyChangeFacade()
					.addPropertyChangeListener("templateReportUnit", templateListener);

			// Rebinding always writes the defaults: no template collection, all three components
			// selected, report unit data WITHOUT_VALUES.
			resetTemplateDefaults();
		}
	}

	/**
	 * updates the visibility to show and hide the selected settings in the checkbox panel "use template"
	 */
	private void updateTemplateVisibility() {
		// The value is unboxed by setVisible, so "useTemplate" is expected to hold a non-null
		// Boolean.
		final Boolean useTemplate = getPanelModel().get("useTemplate");
		selectionPanel.setVisible(useTemplate);
		templateComponentsLabel.setVisible(useTemplate);
		reportUnitCheckBox.setVisible(useTemplate);
		// Needs both flags; for example, with the template on and report units off, the checkbox
		// shows but its data field stays hidden.
		reportUnitDataField.setVisible(useTemplate
				&& getPanelModel().<Boolean>get("templateReportUnit"));
		dataSourcesCheckBox.setVisible(useTemplate);
		assignmentTablesCheckBox.setVisible(useTemplate);
		// Packing is deferred to the event queue so the window resizes after all visibility
		// changes are in place.
		javax.swing.SwingUtilities.invokeLater(()->getXWindow().pack());
	}

	/**
	 * resets the selected template collection and the checkbox states to their default values
	 */
	private void resetTemplateDefaults() {
		getPanelModel().set("templateCollection", null);
		getPanelModel().set("templateReportUnit", Boolean.TRUE);
		getPanelModel().set("templateReportUnitData",
				ValueOrDetailInformationEnum.WITHOUT_VALUES);
		getPanelModel().set("templateAssignmentTables", Boolean.TRUE);
		getPanelModel().set("templateDataSources", Boolean.TRUE);
	}

	/**
	 * E-Balance gets three task types, and every other workspace gets two.
	 */
	private List<TaskType> getTaskTypes(final TaxonomyWorkspaceType type) {
		if (type.isEBalance()) {
			return Arrays.asList(TaskType.Collect, TaskType.CollectAndApprove, TaskType.CollectAndApproveAndSend);
		}
		return Arrays.asList(TaskType.Collect, TaskType.CollectAndApprove);
	}

	private void applyTaskType(final TaskType taskType) {
		// Only CollectAndApproveAndSend shows the ERiC choice; any other type hides it and clears
		// the version, so switching from send to Collect drops a chosen version.
		final boolean shouldEnableEricSelection = taskType == TaskType.CollectAndApproveAndSend;
		setEricVersionVisible(shouldEnableEricSelection);

		if (!shouldEnableEricSelection) {
			ericVersionPanel.clearVersion();
		}
	}

	/**
	 * The caption and the panel always change visibility together.
	 */
	private void setEricVersionVisible(final boolean visible) {
		ericVersionPanel.setVisible(visible);
		ericVersionLabel.setVisible(visible);
	}
}
