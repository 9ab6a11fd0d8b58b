/*
 * Option panel for one fixed auto-assignment mode: the mode given at construction labels the radio
 * button with its description and is what gets reported to the config, and selection changes need
 * no reaction.
 */
package com.calnolio.lib.grouprep1_client.assignmentTable.autoassignment;

import com.calnolio.lib.grouprep1_client.assignmentTable.DimensionManager;

import org.jetbrains.annotations.NotNull;

class FixedAutoAssignmentOptionPanel extends AutoAssignmentOptionPanel {

	private final AutoAssignmentMode option;

	FixedAutoAssignmentOptionPanel(@NotNull AutoAssignmentMode option, @NotNull DimensionManager dimensionManager) {
		super(dimensionManager);
		this.option = option;
	}

	@Override
	protected void doInitUI() {
		getRadioButton().setText(option.getDescription());
	}

	@Override
	protected void optionSelectedStateChanged(boolean selected) {}

	@Override
	protected @NotNull final AutoAssignmentMode getAutoAssignmentOption() {
		return option;
	}

}
