/*
 * Turns one import mapping table into export rows, one row per column block. Each block starts
 * with a call to processNextColumnBlock, which clears the three mapping columns and fills them
 * from the next prepared mapping; hasNextColumnBlock decides whether another block follows. The
 * mappings are built once, on first use, from the table's assignment container. Field and
 * dimension element targets are resolved to taxonomy identifiers through a single taxonomy cache.
 * All blocks then share one iterator, so a writer instance walks its table only once.
 */
package com.calnolio.lib.grouprep1_servlet.model.structureio.columnhandler;

import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElementElement;
import com.calnolio.lib.grouprep1_imdb.InstanceDocumentAssignmentTable;
import com.calnolio.lib.grouprep1_imdb.InstanceDocumentUtil;
import com.calnolio.lib.grouprep1_shared.container.TaxonomyCache;
import com.calnolio.lib.grouprep1_shared.container.assignmentTable.DimensionType;
import com.calnolio.summa.servlet.model.structureio.columnhandler.ElementColumnWriter;
import com.calnolio.summa.servlet.model.structureio.read.RowOutputHandler;
import com.calnolio.summa.shared.container.assignmentTable.AssignmentEntry;
import com.calnolio.summa.shared.container.assignmentTable.DimensionContainer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import ln.base_data.other.UUID;

/**
 * Writes the mappings of an import mapping table, one per column block, in the columns that
 * ReportBookAssignmentTableColumnHandler reads: Source_Name, Target_Dimension_ID ("Field",
 * "ReportUnit" or the dimension's identifier) and Target_Element_ID (the field's or dimension
 * element's identifier, or the report unit's ID). The first block is always produced; further
 * blocks only with the mappings column, while mappings are left. For example, 3 mappings give 3
 * rows, the first with the table's own values.
 */
public class ReportBookAssignmentTableColumnWriter extends ElementColumnWriter<InstanceDocumentAssignmentTable> {

	private static final String SOURCE_NAME = "Source_Name";
	private static final String TARGET_DIMENSION_ID = "Target_Dimension_ID";
	private static final String TARGET_ELEMENT_ID = "Target_Element_ID";

	/**
	 * When false, only one block is produced and getMappings is never called: hasNextColumnBlock
	 * short-circuits before it, and processNextColumnBlock skips the fill.
	 */
	private final boolean hasMappingsColumn;
	/**
	 * Makes sure at least one block is produced even when a table has no mappings.
	 */
	private boolean firstBlockPending = true;
	/**
	 * Null until getMappings first runs; after that the same iterator is returned, so a mapping
	 * taken by one block is gone for all later checks.
	 */
	private Iterator<String[]> mappings;

	public ReportBookAssignmentTableColumnWriter(InstanceDocumentAssignmentTable element, boolean hasMappingsColumn) {
		super(element);
		this.hasMappingsColumn = hasMappingsColumn;
	}

	@Override
	protected boolean hasNextColumnBlock() {
		// Example: with the mappings column and 2 mappings, this is true before block 1 (pending),
		// true before block 2 (one mapping left), and false after it, giving 2 blocks; with no
		// mappings it is true only once, giving one empty block.
		return firstBlockPending || hasMappingsColumn && getMappings().hasNext();
	}

	@Override
	protected void clearColumnValues(RowOutputHandler outputHandler) {
		// Clears every cell, so a block that finds no mapping leaves them empty instead of keeping
		// the previous block's values.
		for (String columnName : Arrays.asList(SOURCE_NAME, TARGET_DIMENSION_ID, TARGET_ELEMENT_ID)) {
			outputHandler.clearValue(columnName);
		}
	}

	@Override
	protected void fillStaticValuesOnce(RowOutputHandler outputHandler) {
		// the table has no values of its own beyond the structure columns
	}

	@Override
	protected void processNextColumnBlock(RowOutputHandler outputHandler) throws RowOutputHandler.OutputRowFilteredException {
		// Checked before the pending flag is reset, so the first block always passes.
		if (!hasNextColumnBlock()) {
			throw new NoSuchElementException("snh: iterator has no elements.");
		}
		firstBlockPending = false;
		clearColumnValues(outputHandler);
		// Checked again because the first block is produced even without a mappings column or any
		// mapping; such a block keeps the cleared cells.
		if (hasMappingsColumn && getMappings().hasNext()) {
			String[] mapping = getMappings().next();
			outputHandler.setValue(SOURCE_NAME, mapping[0]);
			outputHandler.setValue(TARGET_DIMENSION_ID, mapping[1]);
			outputHandler.setValue(TARGET_ELEMENT_ID, mapping[2]);
		}
	}

	/**
	 * The mappings of the kinds the import reads (fields, report units, taxonomy dimensions), read
	 * once from the table's container.
	 */
	private Iterator<String[]> getMappings() {
		if (mappings == null) {
			List<String[]> rows = new ArrayList<>();
			// Loaded only when the first field or dimension entry with a target needs it, so
			// tables with only report unit mappings never load it.
			TaxonomyCache taxonomyCache = null;
			for (DimensionContainer dimensionContainer : getElement().createAssignmentTableContainer().getDimensionContainerList()) {
				String dimensionType = dimensionContainer.getDimensionType();
				boolean isField = DimensionType.TAXONOMY_FIELD.name().equals(dimensionType);
				boolean isReportUnit = DimensionType.REPORTUNIT.name().equals(dimensionType);
				if (!isField && !isReportUnit && !DimensionType.TAXONOMY_DIMENSION.name().equals(dimensionType)) {
					continue;
				}
				// The container's name is both the exported dimension ID and the key that
				// dimensionElementIdentifier uses to find the dimension.
				String dimensionId = isField ? "Field" : isReportUnit ? "ReportUnit" : String.valueOf(dimensionContainer.getName());
				// The method reference serves as an Iterable, so the loop gets its iterator from
				// getAllAssignmentEntries.
				for (AssignmentEntry entry : (Iterable<AssignmentEntry>) dimensionContainer::getAllAssignmentEntries) {
					String target = null;
					// An entry without a target, or with one that does not resolve, still gives a
					// row, with a null Target_Element_ID.
					if (entry.getTarget() != null) {
						if (isReportUnit) {
							target = String.valueOf(entry.getTarget());
						} else {
							if (taxonomyCache == null) {
								taxonomyCache = InstanceDocumentUtil.getParentCollection(getElement()).getOrLoadTaxonomyCache();
							}
							target = isField ? fieldIdentifier(taxonomyCache, entry.getTarget()) : dimensionElementIdentifier(taxonomyCache, dimensionId, entry.getTarget());
						}
					}
					rows.add(new String[] {entry.getSource(), dimensionId, target});
				}
			}
			// Rows keep container order and, within a container, entry order; the blocks are
			// written in this order.
			mappings = rows.iterator();
		}
		return mappings;
	}

	private static String fieldIdentifier(TaxonomyCache taxonomyCache, Object target) {
		// The target's text form is parsed as a UUID and looked up among the input fields; an
		// unknown field gives null.
		ConceptElement concept = taxonomyCache.getInputFieldElementCacheMap().get(UUID.fromString(String.valueOf(target)));
		return concept == null ? null : concept.getIdentifier();
	}

	private static String dimensionElementIdentifier(TaxonomyCache taxonomyCache, String dimensionId, Object target) {
		// Linear scan over the available elements, comparing each encoded element ID with the
		// target's text form; the first match wins, and a missing dimension or element gives null.
		DimensionElement dimension = taxonomyCache.getDimensionRootElement().findDimensionElement(dimensionId);
		if (dimension != null) {
			for (DimensionElementElement element : dimension.createAvailableDimensionElementElementList()) {
				if (element.getElementID().encode().equals(String.valueOf(target))) {
					return element.getIdentifier();
				}
			}
		}
		return null;
	}
}
