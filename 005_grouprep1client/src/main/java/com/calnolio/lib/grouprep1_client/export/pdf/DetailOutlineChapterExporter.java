/*
 * Builds one PDF chapter for a cube: a heading with the cube's name followed by a single table.
 * The table is filled by walking the cube's DOM subtree depth first. It gets a row for each
 * concept that passes the export filter and for each concept folder, and nesting depth sets the
 * indentation. Under concept rows, detail-outline rows follow the concept's outline kind:
 * calculated values for percent single items, display values with optional debit/credit for other
 * single items, and one entry per account child for the account and single-document kinds.
 */
package com.calnolio.lib.grouprep1_client.export.pdf;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.ConceptFolderElement;
import com.calnolio.common.dom.taxonomy.elements.CubeElement;
import com.calnolio.common.dom.taxonomy.elements.enums.DataType;
import com.calnolio.common.dom.taxonomy.elements.enums.DetailOutlineEnum;
import com.calnolio.common.dom.taxonomy.elements.enums.FieldType;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.FieldKey;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.additionalchildren.AccountChildKey;
import com.calnolio.lib.grouprep1_shared.container.DetailOutlineExportOption;
import com.calnolio.lisa.doc.html.ChapterBlock;
import com.calnolio.lisa.doc.html.MediaBlock;
import com.calnolio.lisa.doc.html.MediaContent;
import com.calnolio.lisa.doc.html.TableBlock;
import com.calnolio.lisa.doc.html.TableRowBlock;
import com.calnolio.lisa.doc.html.TextContent;
import com.calnolio.lisa.util.print.PDFPrintProperties;

import java.util.Collections;
import java.util.List;

class DetailOutlineChapterExporter extends DetailOutlineRowExporter {
	/**
	 * Created once per exporter and shared by every row-adding helper below, which all append to
	 * it.
	 */
	private final TableBlock table = createTable();
	private final boolean pageBreak;
	private final PDFPrintProperties pageProperties;

	DetailOutlineChapterExporter(CubeElement cube, InstanceDocumentValueManager valueManager, boolean exportNullValues,
								 DetailOutlineExportOption detailOutlineOption, boolean pageBreak,
								 PDFPrintProperties pageProperties) {
		// The current instance document is passed as null; nothing in this exporter reads it.
		super(cube, null, valueManager, exportNullValues, detailOutlineOption);
		this.pageBreak = pageBreak;
		this.pageProperties = pageProperties;
	}

	@Override
	List<MediaBlock> buildBlocks() {
		// The table is initialised before any rows are added, and it gets its page size only after
		// all rows exist, just before it is attached to the chapter.
		DimensionTableBuilder.initTable(table);
		addRows();
		ChapterBlock result = new ChapterBlock(pageBreak, pageProperties, new MediaContent[]{new TextContent(getCube().toString())});
		table.setElementPageSize(pageProperties);
		result.addBlock(table);
		return Collections.<MediaBlock>singletonList(result);
	}

	private void addRows() {
		// The cube itself gets no row; its direct children start at tree level 0.
		for (AbstractDOMNode child : getCube().getChildren()) {
			addNodeRows(child, 0);
		}
	}

	private void addNodeRows(AbstractDOMNode node, int treeLevel) {
		// A concept rejected by exportRow gets no row, but the loop below still visits its
		// children. For example, a concept inside a folder that sits directly under the cube is at
		// level 1.
		if (node instanceof ConceptElement && exportRow((ConceptElement) node)) {
			addConceptRow((ConceptElement) node, treeLevel);
		} else if (node instanceof ConceptFolderElement) {
			addFolderRow((ConceptFolderElement) node, treeLevel);
		}
		// Nodes that are neither concepts nor folders add no row, yet their descendants are still
		// visited one level deeper.
		for (AbstractDOMNode child : node.getChildren()) {
			addNodeRows(child, treeLevel + 1);
		}
	}

	private void addConceptRow(ConceptElement element, int treeLevel) {
		TableRowBlock row = addRow(table);
		addNameBlock(row, element.toString(), treeLevel, TextStyle.STRONG);
		addValueEntryBlock(row, InstanceDocumentValueManager.createFieldKey(element), TextStyle.STRONG);

		// Detail outlines are left out when the option is NONE, and they are also left out for
		// POSITION fields.
		if (getDetailOutlineShowType() != DetailOutlineExportOption.NONE && element.getFieldType() != FieldType.POSITION) {
			// export detail outlines
			FieldKey key = InstanceDocumentValueManager.createFieldKey(element);
			addDetailOutline(element, key, treeLevel);
		}
	}

	private void addFolderRow(ConceptFolderElement element, int treeLevel) {
		TableRowBlock row = addRow(table);
		addNameBlock(row, element.toString(), treeLevel, TextStyle.STRONG);
		// Two empty cells pad the folder row to the three cells that the detail rows use.
		addEmptyBlock(row);
		addEmptyBlock(row);
	}

	private void addDetailOutline(ConceptElement element, FieldKey key, int treeLevel) {
		// The percent check must come first: a percent single-item concept shows calculated values
		// instead of display values. Each branch re-resolves the concept from the key through the
		// taxonomy cache. Outline kinds not listed here add no detail rows.
		if (key.getConceptElement(getValueManager().getTaxonomyCache()).getDataType() == DataType.PERCENT &&
				key.getConceptElement(getValueManager().getTaxonomyCache()).getDetailOutline()
						== DetailOutlineEnum.SINGLE_ITEM) {
			addCalculatedDetails(key, treeLevel);
		} else if (key.getConceptElement(getValueManager().getTaxonomyCache()).getDetailOutline()
				== DetailOutlineEnum.SINGLE_ITEM) {
			addSingleItemDetails(key, element, treeLevel);
		} else if (key.getConceptElement(getValueManager().getTaxonomyCache()).getDetailOutline()
				== DetailOutlineEnum.ACCOUNTS_WITH_SHAREHOLDER_ID ||
				key.getConceptElement(getValueManager().getTaxonomyCache()).getDetailOutline()
						== DetailOutlineEnum.ACCOUNTS ||
				key.getConceptElement(getValueManager().getTaxonomyCache()).getDetailOutline()
						== DetailOutlineEnum.ACCOUNTS_TRANSACTION ||
				key.getConceptElement(getValueManager().getTaxonomyCache()).getDetailOutline()
						== DetailOutlineEnum.SINGLE_DOCUMENT) {
			addAccountDetails(key, treeLevel);
		}
	}

	private void addSingleItemDetails(FieldKey key, ConceptElement element, int treeLevel) {
		// Detail rows are indexed from 0 to count minus 1, and a count of 0 adds nothing. For
		// example, a count of 3 gives keys with indices 0, 1 and 2, all sharing the concept UUID
		// and dimension key.
		int detailCount = getValueManager().read().getDetailOutlineRowCount(key);
		for (int i = 0; i < detailCount; i++) {
			FieldKey outlineKey = InstanceDocumentValueManager.createFieldKey(key.getConceptElementUUID(), key
					.getDimensionKey(), i);
			// Empty detail rows are skipped unless null values are exported.
			if (isExportNullValues() || !getValueManager().read().isEmpty(outlineKey)) {
				TableRowBlock outlineRow = addRow(table);
				addNameBlock(outlineRow, getValueManager().read().getDetailText(outlineKey), treeLevel + 1, TextStyle
						.ITALIC);
				addObjectBlock(outlineRow, getValueManager().read().getDisplayValue(outlineKey), TextStyle.NORMAL, true);
				// The third cell holds debit/credit only for concepts with the debit/credit
				// look-and-feel; otherwise an empty cell keeps the row at three cells.
				if (element.getDebitCreditConf().isDebitCreditLookAndFeel()) {
					addObjectBlock(outlineRow, getValueManager().read().getDebitCredit(outlineKey), TextStyle.NORMAL,
							false);
				} else {
					addEmptyBlock(outlineRow);
				}
			}
		}
	}

	private void addCalculatedDetails(FieldKey key, int treeLevel) {
		int detailCount = getValueManager().read().getDetailOutlineRowCount(key);
		for (int i = 0; i < detailCount; i++) {
			FieldKey outlineKey = InstanceDocumentValueManager.createFieldKey(key.getConceptElementUUID(), key
					.getDimensionKey(), i);
			if (isExportNullValues() || !getValueManager().read().isEmpty(outlineKey)) {
				TableRowBlock outlineRow = addRow(table);
				addNameBlock(outlineRow, getValueManager().read().getDetailText(outlineKey), treeLevel + 1, TextStyle
						.ITALIC);
				// Shows the calculation value rather than the display value, and the third cell is
				// always empty.
				addObjectBlock(outlineRow, getValueManager().read().getCalculationValue(outlineKey), TextStyle
						.NORMAL, true);
				addEmptyBlock(outlineRow);
			}
		}
	}

	private void addAccountDetails(FieldKey key, int treeLevel) {
		// Builds one key per account child from the concept UUID, the child key and the dimension
		// key. The filter uses containsValue, whereas the single-item branches use isEmpty.
		for (AccountChildKey child : getValueManager().read().getAccountChildKeys(key)) {
			FieldKey outlineKey = InstanceDocumentValueManager.createFieldKey(key.getConceptElementUUID(), child, key
					.getDimensionKey());
			if (isExportNullValues() || getValueManager().containsValue(outlineKey)) {
				TableRowBlock outlineRow = addRow(table);
				// The child's unique key is the label, indented one level below its concept.
				addNameBlock(outlineRow, child.getUniqueKey(), treeLevel + 1, TextStyle.ITALIC);
				addValueEntryBlock(outlineRow, outlineKey, TextStyle.NORMAL);
			}
		}
	}
}
