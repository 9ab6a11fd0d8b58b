/*
 * Keeps two transactional fields, a workspace type and a symbol, on every element of the tree, on
 * top of the fields that Node keeps. All reads and writes of those fields go through the current
 * Transaction's change manager by way of readField and writeField. The _ln_ accessors expose the
 * same two slots by absolute index and pass lower indices on to Node. The constructors fill both
 * fields from arguments, from XML written by fillXMLElement2, or from an original. Tree views,
 * template copies and host copies are left to abstract do-methods that subclasses implement.
 */
package com.calnolio.lib.grouprep1_imdb;

import com.calnolio.identifiable.database.model.listener.PersistentListenerSubject;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lib.grouprep1_shared.container.TaxonomyWorkspaceType;
import com.calnolio.lisa.doc.html.MediaBlock;
import com.calnolio.lisa.report.SimpleTableReport;
import com.calnolio.sarah.database.model.tree.Node;
import com.calnolio.sarah.database.model.util.CopyContext;
import com.calnolio.sarah.database.model.util.HierarchyElement;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_encode.Encodings;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Common base class of every element of an instance document collection's tree: the collection,
 * its folders, report units, data sources and assignment tables.
 * <p>
 * Persistent fields 0 to 9 belong to {@link Node}; this class adds the workspace type (10) and the
 * symbol (11), so subclasses number their own fields from 12.
 */
public abstract class AbstractTaxonomyElement extends Node implements PersistentListenerSubject, DefaultObjectGraphMember
{
	/**
	 * Backing slot for absolute field 10; only the _ln_ accessors touch it directly, while
	 * getWorkspaceType reads it through the transaction.
	 */
	private TaxonomyWorkspaceType workspaceType;

	/**
	 * Backing slot for absolute field 11; it holds Symbol.NIL unless a symbol is given, decoded or
	 * copied.
	 */
	private Symbol symbol;

	/**
	 * These indices are relative to the first own field; readField and writeField add 10, so
	 * WORKSPACE_TYPE_INDEX maps to absolute field 10. The name "workspaceType" is the key of the
	 * collection index of the TaxonomyManager.
	 */
	private static int WORKSPACE_TYPE_INDEX = 0;
	private static int SYMBOL_INDEX = 1;
	private static int RESERVED_INDEX = 2;

	protected AbstractTaxonomyElement(TaxonomyWorkspaceType workspaceType)
	{
		super();
		Transaction txn = Transaction.current();
		// Both own fields are written under the same transaction, with the symbol starting as
		// Symbol.NIL rather than null.
		writeField(workspaceType, WORKSPACE_TYPE_INDEX, txn);
		writeField(Symbol.NIL, SYMBOL_INDEX, txn);
	}

	/**
	 * Reads the attributes written by fillXMLElement2; a missing symbol or row format keeps the
	 * defaults.
	 */
	protected AbstractTaxonomyElement(LNElement element)
	{
		super(element);
		Transaction txn = Transaction.current();
		// The attribute must hold the exact constant name that fillXMLElement2 writes with name(),
		// or valueOf throws IllegalArgumentException.
		writeField(TaxonomyWorkspaceType.valueOf(XMLUtil.getString(element, "workspaceType")), WORKSPACE_TYPE_INDEX, txn);
		writeField(XMLUtil.containsAttribute(element, "symbol") ? Encodings.decodeFromXML(XMLUtil.getString(element, "symbol")) : Symbol.NIL,
				SYMBOL_INDEX, txn);
		if (XMLUtil.containsAttribute(element, "rowFormatID"))
		{
			setRowFormatID(XMLUtil.getInteger(element, "rowFormatID"));
		}
	}

	/**
	 * Copy constructor: the copy gets the original's workspace type, name, symbol and row format,
	 * but no parent and no children. The name is set without firing, because subclasses derive
	 * their name from fields that are not set yet.
	 */
	protected AbstractTaxonomyElement(AbstractTaxonomyElement original)
	{
		super();
		Transaction txn = Transaction.current();
		// Both fields are read from the original under the same transaction that then writes them
		// to the copy.
		writeField(original.readField(WORKSPACE_TYPE_INDEX, txn), WORKSPACE_TYPE_INDEX, txn);
		writeField(original.readField(SYMBOL_INDEX, txn), SYMBOL_INDEX, txn);
		setNameWithoutFiring(original.getNameData());
		setRowFormatID(original.getRowFormatID());
	}

	/**
	 * Unlike the other constructors, this one and the next write neither own field; they only pass
	 * the element on to Node.
	 */
	public AbstractTaxonomyElement(LogConstructorElement element)
	{
		super(element);
	}

	public AbstractTaxonomyElement(InstanceConstructorElement element)
	{
		super(element);
	}

	public TaxonomyWorkspaceType getWorkspaceType()
	{
		Transaction txn = Transaction.current();
		return (TaxonomyWorkspaceType) readField(WORKSPACE_TYPE_INDEX, txn);
	}

	@Override
	@NotNull
	public Symbol getSymbol()
	{
		Transaction txn = Transaction.current();
		return (Symbol) readField(SYMBOL_INDEX, txn);
	}

	public void setSymbol(@NotNull Symbol symbol)
	{
		Transaction txn = Transaction.current();
		writeField(symbol, SYMBOL_INDEX, txn);
		// The constructors write the symbol silently, whereas this setter also schedules a model
		// edit event after the write.
		scheduleModelEditEvent();
	}

	/**
	 * The OID of the collection above this element, 0 for an element outside any collection.
	 */
	public long getParentCollectionOID()
	{
		// hasParentCollection guards the call to getParentCollection, so getObjectID is only asked
		// of a collection that exists.
		return InstanceDocumentUtil.hasParentCollection(this) ? InstanceDocumentUtil.getParentCollection(this).getObjectID() : 0L;
	}

	/**
	 * Adds the workspace type and the OID of the collection's tree to the node's panel data.
	 */
	@Override
	@NotNull
	public Map<String, Object> getPanelData()
	{
		Map<String, Object> panelData = super.getPanelData();
		panelData.put("taxonomyWorkspaceType", getWorkspaceType());
		// Falls back to 0 in the same way as getParentCollectionOID when no collection is above
		// this element.
		panelData.put("keyTreeOID", InstanceDocumentUtil.hasParentCollection(this) ? InstanceDocumentUtil.getParentCollection(this).getTreeOID() : 0L);
		return panelData;
	}

	/**
	 * The view of this element as a tree row, with its symbol and row format.
	 */
	@Override
	public TreeDataNode createIdentifiableView()
	{
		TreeDataNode node = doCreateTreeDataNode();
		// The subclass builds the bare node first; the symbol and row format set here afterwards
		// overwrite any values it gave. A row format ID of 3, for example, is passed as "3".
		node.setSymbol(getSymbol());
		node.setRowFormatID(String.valueOf(getRowFormatID()));
		return node;
	}

	protected abstract TreeDataNode doCreateTreeDataNode();

	/**
	 * The host copies a node through newInstance; every element creates its copy in
	 * doNewInstance.
	 */
	@Override
	protected final HierarchyElement newInstance(CopyContext copyContext)
	{
		// Because newInstance is final, doNewInstance is the only hook through which a subclass
		// can shape a host copy.
		return doNewInstance(copyContext);
	}

	protected abstract HierarchyElement doNewInstance(CopyContext copyContext);

	/**
	 * Copies this element, and for folders everything below it, into targetParent, for a
	 * collection created from a template.
	 */
	public AbstractTaxonomyElement createTemplateCopy(AbstractTaxonomyFolder targetParent, CopyContext copyContext)
	{
		// Unlike newInstance, this method takes the target folder explicitly; the result of
		// doCreateTemplateCopy is returned unchanged.
		return doCreateTemplateCopy(targetParent, copyContext);
	}

	protected abstract AbstractTaxonomyElement doCreateTemplateCopy(AbstractTaxonomyFolder targetParent, CopyContext copyContext);

	/**
	 * Why this element cannot be killed; only asked when isKillAllowed refuses.
	 */
	List<MediaBlock> getMediaBlocks()
	{
		// The base element gives no reasons, so getNotKillableHTMLMessage yields an empty Optional
		// unless a subclass overrides this method.
		return Collections.emptyList();
	}

	@Override
	protected Optional<List<MediaBlock>> getNotKillableHTMLMessage()
	{
		List<MediaBlock> blocks = getMediaBlocks();
		// An empty list becomes Optional.empty, so callers get no message at all rather than an
		// empty one.
		return blocks.isEmpty() ? Optional.empty() : Optional.of(blocks);
	}

	/**
	 * An element joins the tree of its new parent.
	 */
	@Override
	protected void setParent(HierarchyElement parent)
	{
		super.setParent(parent);
		// The tree is taken only from a Node parent that already has one; with any other parent,
		// including null, the element keeps its current tree.
		if (parent instanceof Node && ((Node) parent).getTree() != null)
		{
			setTree(((Node) parent).getTree());
		}
	}

	@Override
	public void fireListenerModified()
	{
		super.fireListenerModified();
	}

	@Override
	public void scheduleModelEditEvent()
	{
		super.scheduleModelEditEvent();
	}

	/**
	 * One row per sortable child: its view and symbol.
	 */
	protected SimpleTableReport createChildrenReport()
	{
		SimpleTableReport report = new SimpleTableReport();
		// There is a single Name column, and each row's value pairs the child's view with its
		// symbol.
		report.addColumn((byte) 1, new Data[] { UIText.DE("Name") }, false);
		for (HierarchyElement child : getSortableChildren())
		{
			SimpleTableReport.Row row = report.addRow();
			// Every sortable child is cast to Node; a child of any other HierarchyElement type
			// would throw ClassCastException.
			Node childNode = (Node) child;
			row.addValue(childNode.createIdentifiableView(), childNode.getSymbol(), null);
		}
		return report;
	}

	@Override
	protected void fillXMLElement2(LNElement element)
	{
		Transaction txn = Transaction.current();
		super.fillXMLElement2(element);
		element.setAttribute("name", getNameData().encode());
		// The workspace type is written by constant name and the symbol through Encodings,
		// matching what the LNElement constructor decodes.
		element.setAttribute("workspaceType", XMLUtil.toString(((TaxonomyWorkspaceType) readField(WORKSPACE_TYPE_INDEX, txn)).name()));
		element.setAttribute("symbol", Encodings.encodeToXML((Symbol) readField(SYMBOL_INDEX, txn)));
		element.setAttribute("rowFormatID", XMLUtil.toString(getRowFormatID()));
	}

	/**
	 * Absolute indices: below 10 go to Node, 10 and 11 are the own fields, and anything higher
	 * throws.
	 */
	@Override
	public Object _ln_getFieldValue(int fieldIndex)
	{
		if (fieldIndex < 10)
		{
			return super._ln_getFieldValue(fieldIndex);
		}
		// For example, index 11 gives 11 - 10 = 1, the symbol, while 12 gives 2 and reaches the
		// default case, which throws.
		switch (fieldIndex - 10)
		{
			case 0:
				return this.workspaceType;
			case 1:
				return this.symbol;
			default:
				throw new IllegalStateException("wrong index: " + fieldIndex);
		}
	}

	@Override
	public void _ln_setFieldValue(int fieldIndex, Object value)
	{
		if (fieldIndex < 10)
		{
			super._ln_setFieldValue(fieldIndex, value);
			return;
		}
		switch (fieldIndex - 10)
		{
			case 0:
				// Values are stored as given; a value of the wrong type fails at the cast with
				// ClassCastException.
				this.workspaceType = (TaxonomyWorkspaceType) value;
				return;
			case 1:
				this.symbol = (Symbol) value;
				return;
			default:
				throw new IllegalStateException("wrong index: " + fieldIndex);
		}
	}

	/**
	 * 10 Node fields plus the 2 own fields.
	 */
	@Override
	public int _ln_getFieldCount()
	{
		return 12;
	}

	@Override
	public String _ln_getFieldName(int fieldIndex)
	{
		if (fieldIndex < 10)
		{
			return super._ln_getFieldName(fieldIndex);
		}
		switch (fieldIndex - 10)
		{
			// These names are what the persistence layer sees for absolute fields 10 and 11.
			case 0:
				return "workspaceType";
			case 1:
				return "symbol";
			default:
				throw new IllegalStateException("wrong index: " + fieldIndex);
		}
	}

	@Override
	public boolean _ln_isSwappedField(int fieldIndex)
	{
		if (fieldIndex < 10)
		{
			return super._ln_isSwappedField(fieldIndex);
		}
		switch (fieldIndex - 10)
		{
			// Neither own field is flagged as swapped; only indices above 11 throw.
			case 0:
			case 1:
				return false;
			default:
				throw new IllegalStateException("wrong index: " + fieldIndex);
		}
	}

	// Own persistent fields follow the 10 fields of Node.
	private Object readField(int idx, Transaction txn)
	{
		// The fixed offset turns a relative index into an absolute one; SYMBOL_INDEX 1, for
		// example, becomes field 11, the same slot _ln_getFieldValue serves.
		return this._ln_getChangeManager(txn).getFieldValue(this, idx + 10, txn);
	}

	private void writeField(Object value, int idx, Transaction txn)
	{
		this._ln_getChangeManager(txn).setFieldValue(this, idx + 10, value, txn);
	}

	private Object readSwapField(int idx, Transaction txn)
	{
		return txn.readSwapData(this, idx + super._ln_getFieldCount());
	}

	private void writeSwapField(Object value, int idx, Transaction txn)
	{
		txn.writeSwapData(this, idx + super._ln_getFieldCount(), (Data) value);
	}
} // class AbstractTaxonomyElement

// EOF
