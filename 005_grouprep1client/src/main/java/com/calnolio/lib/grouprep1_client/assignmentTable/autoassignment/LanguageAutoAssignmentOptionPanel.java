/*
 * Option panel for the EQUAL_NAME_I18N mode that adds a language caption and choice list below its
 * radio button. doInitUI fills the list from the dimension manager's available languages and
 * preselects the manager's selected language. updateConfig writes the chosen language next to the
 * mode. The language controls are usable only while the button is selected, and visible only when
 * it is selected and more than one language exists.
 */
package com.calnolio.lib.grouprep1_client.assignmentTable.autoassignment;

import com.calnolio.common.dom.base.node.DOMLanguage;
import com.calnolio.lib.grouprep1_client.assignmentTable.DimensionManager;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.combobox.DefaultLNComboBoxModel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

class LanguageAutoAssignmentOptionPanel extends FixedAutoAssignmentOptionPanel {

	public LanguageAutoAssignmentOptionPanel(@NotNull DimensionManager dimensionManager) {
		super(AutoAssignmentMode.EQUAL_NAME_I18N, dimensionManager);
	}

	/**
	 * These fields are set only after the super constructor returns, so they are ready when initUI
	 * later calls doInitUI and createAdditionalComponents.
	 */
	private final LNLabel languageLabel = LNLabel.createCaption(UIText.DE("Sprache:"));
	private final ListSelectionField languageField = new ListSelectionField();
	private final DefaultLNComboBoxModel<DOMLanguage> languageModel = new DefaultLNComboBoxModel<>();

	@Override
	protected void doInitUI() {
		super.doInitUI();

		languageModel.setItemList(getDimensionManager().getAvailableLanguages());

		languageField.setModel(languageModel);
		languageField.activate();

		languageModel.setSelectedItem(getDimensionManager().getSelectedLanguage());

		// Matches the button height to the language field so the rows line up when the field is
		// shown.
		getRadioButton().setMinimumHeightLike(languageField);

		// Do update on EdT after all additional components are initialized.
		LNSwingUtilities.invokeLater(() -> {
			updateVisibility();
		});
	}

	@Override
	protected void optionSelectedStateChanged(boolean selected) {
		super.optionSelectedStateChanged(selected);

		languageField.setUsable(selected);
		updateVisibility();
	}

	@Override
	protected void updateConfig(AutomaticAssignmentWizardConfig config) {
		super.updateConfig(config);

		// The cast relies on the model holding only DOMLanguage items, as filled in doInitUI.
		config.setLanguage((DOMLanguage) languageModel.getSelectedItem());
	}

	@Override
	@NotNull
	protected List<JComponent> createAdditionalComponents() {
		// Builds a new list on each call by initialising an anonymous ArrayList subclass; the
		// label comes first so it sits in the row above the field.
		return new ArrayList<JComponent>() {
			{
				add(languageLabel);
				add(languageField);
			}
		};
	}

	private void updateVisibility() {
		// With only one available language the controls stay hidden even while selected, since
		// there is nothing to choose.
		boolean visible = getDimensionManager().getAvailableLanguages().size() > 1 && getRadioButton().isSelected();
		languageLabel.setVisible(visible);
		languageField.setVisible(visible);
	}

}
