/*
 * Base for one radio-button choice among the automatic assignment modes; a subclass names its
 * mode, sets up its own controls in doInitUI and may return extra components to show under the
 * button. initUI must run once after construction: it registers the change listener before
 * doInitUI, then stacks the button and each extra component into successive rows of one column.
 * updateConfig writes the chosen mode into the wizard config as its entry filter.
 */
package com.calnolio.lib.grouprep1_client.assignmentTable.autoassignment;

import com.calnolio.lib.grouprep1_client.assignmentTable.DimensionManager;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.button.LNRadioButton;
import com.calnolio.lisa.widgets.layout.FormLayout;

import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.NotNull;

abstract class AutoAssignmentOptionPanel extends InnerFormPanel {

	private final LNRadioButton radioButton = new LNRadioButton();
	private final DimensionManager dimensionManager;

	protected AutoAssignmentOptionPanel(@NotNull DimensionManager dimensionManager) {
		this.dimensionManager = dimensionManager;
	}

	protected abstract void doInitUI();

	@NotNull
	protected abstract AutoAssignmentMode getAutoAssignmentOption();

	protected void updateConfig(AutomaticAssignmentWizardConfig config) {
		config.setEntryFilter(getAutoAssignmentOption());
	}

	protected abstract void optionSelectedStateChanged(boolean selected);

	@NotNull
	protected List<JComponent> createAdditionalComponents() {
		return Collections.emptyList();
	}

	@NotNull
	protected final LNRadioButton getRadioButton() {
		return radioButton;
	}

	protected final boolean isSelected() {
		return radioButton.isSelected();
	}

	/**
	 * Swing fires change events on arm, press and rollover as well as selection, so
	 * optionSelectedStateChanged can be called repeatedly with the same value.
	 */
	private final ChangeListener changeListener = new ChangeListener() {
		@Override
		public void stateChanged(ChangeEvent e) {
			optionSelectedStateChanged(radioButton.isSelected());
		}
	};

	@NotNull
	protected final DimensionManager getDimensionManager() {
		return dimensionManager;
	}

	protected final void initUI() {
		radioButton.addChangeListener(changeListener);

		doInitUI();

		FormLayout formLayout = FormLayout.createEmbeddedDefault(this);
		// The button takes row 0 and each extra component the next row, so two extras land in rows
		// 1 and 2.
		int y = 0;
		formLayout.add(y++, 0, radioButton);

		for (JComponent additionalComponent : createAdditionalComponents()) {
			formLayout.add(y++, 0, additionalComponent);
		}
	}

}
