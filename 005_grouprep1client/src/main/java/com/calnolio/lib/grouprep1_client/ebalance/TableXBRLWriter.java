/*
 * Writes the rows of a taxonomy table as nested XML elements. writeTable opens one element named
 * after the table per row. Column identifiers are split on "/" and merged into a tree of
 * ColumnNode objects, so columns that share a leading segment share one wrapper element. Leaf
 * nodes hand the value for their column and row to the entry writer, together with a
 * ColumnValueEntryInfo describing the column. A table with no rows is written only when it is the
 * shareholder table, and then once with empty entries built from each column's data type.
 */
package com.calnolio.lib.grouprep1_client.ebalance;

import com.calnolio.common.dom.taxonomy.elements.EnumElement;
import com.calnolio.common.dom.taxonomy.elements.TableElement;
import com.calnolio.common.dom.taxonomy.elements.Taxonomy;
import com.calnolio.common.dom.taxonomy.elements.ValueEntryElement;
import com.calnolio.common.dom.taxonomy.elements.enums.ColumnType;
import com.calnolio.common.dom.taxonomy.elements.enums.DataType;
import com.calnolio.common.dom.taxonomy.elements.enums.DebitCreditEnum;
import com.calnolio.common.dom.taxonomy.elements.enums.PeriodTypeEnum;
import com.calnolio.common.dom.taxonomy.elements.table.TableColumnElement;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.EmptyEntryKey;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentEditorUtil;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.ValueKey;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.DecimalValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.InstanceDocumentValueEntry;
import com.calnolio.lisa.util.FormattedNumber;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

class TableXBRLWriter {

	/**
	 * Separates the segments of a column identifier; each segment becomes one level of nested XML
	 * element.
	 */
	static final String SEPARATOR = "/";

	/**
	 * Table identifiers that are still written, as one row of empty entries, when they hold no
	 * rows.
	 */
	private static final List<String> SHAREHOLDER_IDS = Arrays.asList("genInfo.company.id.shareholder");
	/**
	 * Leaf segment identifiers whose empty cells are written with a substitute decimal entry
	 * instead of the stored one.
	 */
	private static final List<String> SHARE_DIVIDE_KEYS = Arrays.asList(
			"genInfo.company.id.shareholder.ShareDivideKey.numerator",
			"genInfo.company.id.shareholder.ShareDivideKey.denominator");

	private final InstanceDocumentValueManager valueManager;

	private final InstanceDocumentValueEntryXBRLWriter entryWriter;

	TableXBRLWriter(InstanceDocumentValueManager valueManager, InstanceDocumentValueEntryXBRLWriter entryWriter) {
		this.valueManager = valueManager;
		this.entryWriter = entryWriter;
	}

	void writeTable(XMLStreamWriter writer, TableElement table) throws XMLStreamException, InstanceDocumentXBRLWriterException {
		// The row count comes from the value manager, not from the table element, and rows are
		// written in index order from 0.
		final int rowCount = valueManager.read().getRowCount(table);
		if (rowCount == 0) {
			// Any other table without rows writes nothing at all.
			if(SHAREHOLDER_IDS.contains(table.getIdentifier())) {
				writeEmptyTable(writer, table);
			}
		} else {
			// Insertion order is kept, so wrapper elements follow the order in which their first
			// column is iterated. buildNodes may return a node that is already in the set, and
			// adding it again is a no-op because ColumnNode keeps identity equality.
			final Set<ColumnNode> columnNodes = new LinkedHashSet<>();
			for (Iterator<TableColumnElement> it = table.getColumnIterator(); it.hasNext(); ) {
				columnNodes.add(buildNodes(table, it.next(), columnNodes));
			}
			for (int i = 0; i < rowCount; i++) {
				writer.writeStartElement(table.getNamespaceElement().getNamespace(), table.getIdentifier());
				for (ColumnNode node : columnNodes) {
					node.writeXBRL(writer, i);
				}
				writer.writeEndElement();
			}
		}
	}

	private void writeEmptyTable(XMLStreamWriter writer, TableElement table) throws XMLStreamException, InstanceDocumentXBRLWriterException {
		final Set<ColumnNode> columnNodes = new LinkedHashSet<>();
		for (Iterator<TableColumnElement> it = table.getColumnIterator(); it.hasNext(); ) {
			columnNodes.add(buildNodes(table, it.next(), columnNodes));
		}
		writer.writeStartElement(table.getNamespaceElement().getNamespace(), table.getIdentifier());
		for (ColumnNode node : columnNodes) {
			// There is no stored row, so each node gets a fresh entry of its column's data type
			// and decimals wrapped in an EmptyEntryKey. For a wrapper node, the entry is built
			// from the column that first created it, and the same key is passed down to every leaf
			// below it.
			InstanceDocumentValueEntry valueEntry = InstanceDocumentEditorUtil.createValueEntryFromDataType(node.getColumnElement().getDataType(), 
					InstanceDocumentEditorUtil.getDecimals(valueManager, node.getColumnElement()));
			node.writeXBRL(writer, new EmptyEntryKey(valueEntry, node.getColumnElement()));
		}
		writer.writeEndElement();
	}

	/**
	 * Searches only the given level of the tree and never adds to the set; the caller adds the
	 * node. The column is stored only when a node is created, so a node shared by several columns
	 * keeps the first one.
	 */
	private ColumnNode findOrCreateNode(Set<ColumnNode> columnNodes, TableElement table,
										String identifier, TableColumnElement column) {
		for (ColumnNode node : columnNodes) {
			if (node.getIdentifier().equals(identifier)) {
				return node;
			}
		}
		return new ColumnNode(identifier, table.getNamespaceElement().getNamespace(), column, table);
	}

	private ColumnNode buildNodes(TableElement table, TableColumnElement column, Set<ColumnNode> columnNodes) {
		String identifier = column.getIdentifier();
		// Example: "a/b" splits into ["a","b"]. An identifier without "/" yields one segment, so
		// the column becomes a single leaf node with no wrapper element.
		String[] split = identifier.split(SEPARATOR);
		// The segments are copied into a mutable list because buildNodeChain removes items from
		// its front.
		List<String> splitted = new ArrayList<>();
		Collections.addAll(splitted, split);
		return buildNodeChain(table, column, splitted, columnNodes);
	}

	/**
	 * Consumes pItems front to back, one tree level per call. For ["a","b"] with an existing node
	 * "a": "a" is found in columnNodes, and the call recurses with ["b"] into a's children. There
	 * it finds or creates "b", whose own recursion returns null on the now empty list, and "a"
	 * then adds "b". Returns the node for the first segment so the caller can add it at its own
	 * level.
	 */
	private ColumnNode buildNodeChain(TableElement table, TableColumnElement column, List<String> pItems,
									  Set<ColumnNode> columnNodes) {
		if (pItems.isEmpty()) {
			return null;
		}
		String item = pItems.remove(0);
		ColumnNode node = findOrCreateNode(columnNodes, table, item, column);
		ColumnNode newNode = buildNodeChain(table, column, pItems, node.getChildren());
		node.addChild(newNode);
		return node;
	}

	private class ColumnNode {

		private final Set<ColumnNode> children = new LinkedHashSet<>();
		private final String identifier;
		private final String namespace;
		private final TableColumnElement columnElement;
		private final TableElement tableElement;

		private ColumnNode(String identifier, String namespace, TableColumnElement column, TableElement table) {
			this.identifier = identifier;
			this.namespace = namespace;
			this.columnElement = column;
			this.tableElement = table;
		}

		public void addChild(ColumnNode node) {
			if (node != null) {
				children.add(node);
			}
		}

		public String getIdentifier() {
			return identifier;
		}

		public Set<ColumnNode> getChildren() {
			return children;
		}

		public TableColumnElement getColumnElement() {
			return columnElement;
		}

		/**
		 * Leaf nodes write a value. Inner nodes write a wrapper element named by their segment and
		 * recurse into their children, in insertion order, with the same row.
		 */
		public void writeXBRL(XMLStreamWriter writer, int rowNumber) throws XMLStreamException, InstanceDocumentXBRLWriterException {
			if (children.isEmpty()) {
				boolean originalEntry = true;
				ValueKey key = valueManager.createTableKey(tableElement, getColumnElement(), rowNumber);
				// An empty share divide key cell is replaced by a decimal entry in a throwaway
				// input column. The entry is passed with originalEntry set to false.
				if (SHARE_DIVIDE_KEYS.contains(identifier) && valueManager.read().isEmpty(key)) {
					TableColumnElement shareDivideKeyColumn = new TableColumnElement(ColumnType.INPUT_COLUMN);
					shareDivideKeyColumn.getColumnContainer().setDataType(null, "keyDataType", DataType.DECIMAL_NUMBER);
					key = new EmptyEntryKey(new DecimalValueEntry(new FormattedNumber(0L, 0, false)), shareDivideKeyColumn);
					originalEntry = false;
				}
				entryWriter.writeEntryOrNil(writer, key, new ColumnValueEntryInfo(columnElement, tableElement, valueManager),
						originalEntry);
			} else {
				writer.writeStartElement(namespace, identifier);
				for (ColumnNode columnNode : children) {
					columnNode.writeXBRL(writer, rowNumber);
				}
				writer.writeEndElement();
			}
		}

		/**
		 * Variant for tables without rows: the same prepared key is written for every leaf below
		 * this node, using writeEntry instead of writeEntryOrNil.
		 */
		public void writeXBRL(XMLStreamWriter writer, ValueKey key) throws XMLStreamException, InstanceDocumentXBRLWriterException {
			if (children.isEmpty()) {
				entryWriter.writeEntry(writer, key, new ColumnValueEntryInfo(columnElement, tableElement, valueManager));
			} else {
				writer.writeStartElement(namespace, identifier);
				for (ColumnNode columnNode : children) {
					columnNode.writeXBRL(writer, key);
				}
				writer.writeEndElement();
			}
		}
	}

	/**
	 * Describes one column to the entry writer. The namespace comes from the table, most other
	 * properties come from the column, and the send flag is always SEND.
	 */
	private static class ColumnValueEntryInfo implements InstanceDocumentValueEntryXBRLWriter.ValueEntryHolder {

		private final TableColumnElement column;
		private final TableElement table;
		private final InstanceDocumentValueManager valueManager;

		private ColumnValueEntryInfo(TableColumnElement column, TableElement table, InstanceDocumentValueManager valueManager) {
			this.column = column;
			this.table = table;
			this.valueManager = valueManager;
		}

		@Override
		public String getNamespace() {
			return table.getNamespaceElement().getNamespace();
		}

		@Override
		public String getIdentifier() {
			// Takes the second "/" segment, so "parent/child" becomes "child". An identifier
			// without "/" is used whole. The delete suffix is stripped afterwards in either case.
			String identifier = column.getIdentifier();
			if (identifier.contains(SEPARATOR)) {
				identifier = identifier.split(SEPARATOR)[1];
			}
			return InstanceDocumentValueEntryXBRLWriter.ConceptElementValueEntryHolder.stripDeleteSuffix(identifier);
		}

		@Override
		public PeriodTypeEnum getPeriodType() {
			return column.getPeriodType();
		}

		@Override
		public int getDecimals() {
			// Decimals are resolved through the value manager rather than read from the column
			// alone.
			return InstanceDocumentEditorUtil.getDecimals(valueManager, column);
		}

		@Override
		public EnumElement getEnumElement() {
			return column.getEnumeration();
		}

		@Override
		public DebitCreditEnum getDebitCredit() {
			return column.getDebitCredit();
		}

		@Override
		public Taxonomy.ConsiderFieldOnSend getConsiderFieldOnSendType() {
			return Taxonomy.ConsiderFieldOnSend.SEND;
		}

		@Override
		public ValueEntryElement getValueEntryElement() {
			return column;
		}

		@Override
		public InstanceDocumentValueManager getValueManager() {
			return valueManager;
		}
	}
}
