/*
 * Base row of the merge tables. It has a fixed index, name and optional source, plus a merge
 * decision that starts as NOT_SELECTED. The decision is the only state changed after construction,
 * through setDecision from the accept column.
 */
package com.calnolio.lib.grouprep1_client.editdialog.merge;

import ln.base_data.i18n.UIText;
import ln.base_data.text.Name;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class MergeRow {

	enum MergeDecision {
		NOT_SELECTED,
		ACCEPT,
		DECLINE
	}

	enum ValueSource {

		MANUAL(UIText.DE("Manuell")),
		IMPORT(UIText.DE("Import"));

		private final UIText label;

		ValueSource(UIText label) {
			this.label = label;
		}

		UIText getLabel() {
			return label;
		}
	}

	private final int index;
	private final Name name;
	private MergeDecision decision;
	private final @Nullable ValueSource source;

	MergeRow(int index, @Nullable ValueSource source, @NotNull Name name) {
		this.decision = MergeDecision.NOT_SELECTED;
		this.index = index;
		this.name = name;
		this.source = source;
	}

	int getIndex() {
		return index;
	}

	@Nullable ValueSource getSource() {
		return source;
	}

	Name getName() {
		return name;
	}

	MergeDecision getDecision() {
		return decision;
	}

	void setDecision(MergeDecision decision) {
		this.decision = decision;
	}
}
