/*
 * Builds the table model for merging concept values. The given rows and a fresh empty concept row
 * go to the shared merge list model, together with a column list built here. The number of columns
 * depends on how many dimensions are passed.
 */
package com.calnolio.lib.grouprep1_client.editdialog.merge;

import com.calnolio.common.dom.taxonomy.elements.DimensionElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

class ConceptMergeEditorModel extends AbstractMergeListEditorModel<ConceptMergeRow> {

	ConceptMergeEditorModel(@NotNull List<ConceptMergeRow> rows, Set<DimensionElement> dimensions,
                            String language, String fallbackLanguage) {
		// The dimension set is copied into a list, so the dimension columns follow the set's
		// iteration order.
		super(rows, new ConceptMergeRow.EmptyConceptMergeRow(),
				createColumns(new ArrayList<>(dimensions), language, fallbackLanguage));
	}

	private static List<MergeColumns.MergeColumn<ConceptMergeRow>> createColumns(List<DimensionElement> dimensions,
	                                                                String language, String fallbackLanguage) {
		List<MergeColumns.MergeColumn<ConceptMergeRow>> columns = new ArrayList<>();
		columns.add(new MergeColumns.IndexColumn<>());
		columns.add(new MergeColumns.CubeColumn(language, fallbackLanguage));
		columns.add(new MergeColumns.FieldColumn(language, fallbackLanguage));
		// Adds one column per dimension. For example, two dimensions give 3 + 2 + 5 = 10 columns
		// in all.
		for (DimensionElement dimension : dimensions) {
			columns.add(new MergeColumns.DimensionColumn(dimension, language, fallbackLanguage));
		}
		columns.add(new MergeColumns.InputTypeColumn<>());
		columns.add(new MergeColumns.NewValueFromColumn<>(false));
		columns.add(new MergeColumns.NewValueColumn(language, fallbackLanguage));
		columns.add(new MergeColumns.OwnValueColumn(language, fallbackLanguage));
		columns.add(new MergeColumns.AcceptColumn<>());
		return columns;
	}
}
