/*
 * Keeps a book's assignments as one persistent list and converts it to and from the
 * AssignmentTableContainer that the client panel edits. getPanelData builds a container grouped by
 * dimension type, dimension name and category. setPanelData rebuilds the whole list from the
 * container the client returns. Taxonomy changes reach the table through methods that drop, rename
 * or unpin assignments, matching each target against DOM nodes by prefixed identifier or element
 * id. The list lives in persistent field 12 and is read and written through the transaction's
 * change manager. The XML constructor reads back the children that fillXMLElement2 writes, each
 * tagged by whether it is a field assignment.
 */
package com.calnolio.lib.grouprep1_imdb;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.identifiable.database.model.IdentifiableUtil;
import com.calnolio.identifiable.database.model.util.usage.UsageOwner;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lib.grouprep1_shared.NodeIDs;
import com.calnolio.lib.grouprep1_shared.container.TaxonomyWorkspaceType;
import com.calnolio.lib.grouprep1_shared.container.assignmentTable.DimensionType;
import com.calnolio.lib.grouprep1_shared.container.assignmentTable.ReportUnitAssignment;
import com.calnolio.lib.grouprep1_shared.treedatanodes.InstanceDocumentAssignmentTableTreeDataNode;
import com.calnolio.lib.grouprep1_shared.treedatanodes.TaxonomyElementTreeDataNode;
import com.calnolio.lisa.util.Resources;
import com.calnolio.sarah.database.model.tree.config.AddableChildrenConfig;
import com.calnolio.sarah.database.model.util.CopyContext;
import com.calnolio.sarah.database.model.util.HierarchyElement;
import com.calnolio.sarah.shared.misc.DPSectionJavaClassNameInfo;
import com.calnolio.summa.shared.container.assignmentTable.AssignmentEntry;
import com.calnolio.summa.shared.container.assignmentTable.AssignmentTableContainer;
import com.calnolio.summa.shared.container.assignmentTable.CategoryContainer;
import com.calnolio.summa.shared.container.assignmentTable.DOMAssignment;
import com.calnolio.summa.shared.container.assignmentTable.DimensionContainer;
import com.calnolio.summa.shared.container.assignmentTable.FieldAssignment;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.persistent.collections.PersistentArrayList;
import ln.imdb.persistent.collections.PersistentList;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.modeling.node.NodeID;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

/**
 * Assignment table of a collection: maps the source values of imported data to the taxonomy's
 * fields, dimension elements and table columns, and to report units. Each mapping is a
 * {@link PersistentAssignment} (a {@link PersistentFieldAssignment} for fields, which may fix the
 * partner) of a dimension type, a dimension name and a category.
 */
public class InstanceDocumentAssignmentTable extends AbstractTaxonomyElement implements UsageOwner, DefaultObjectGraphMember
{
	/**
	 * Backing slot for persistent field 12. Code reads the list through getAssignments, so it gets
	 * the value the transaction's change manager holds. The _ln_ accessors hand this raw field to
	 * the persistence layer.
	 */
	private PersistentList<PersistentAssignment> assignments;

	/**
	 * Relative to the first own field; readField and writeField add 12.
	 */
	private static int ASSIGNMENTS_INDEX = 0;
	private static int RESERVED_INDEX = 1;

	/**
	 * Starts with an empty list; nothing else is assigned until the client sends a container.
	 */
	public InstanceDocumentAssignmentTable(TaxonomyWorkspaceType workspaceType)
	{
		super(workspaceType);
		Transaction txn = Transaction.current();
		// Every constructor that builds a table writes the list before using it, because
		// getAssignments casts whatever the field holds and the loops below call add on it.
		writeField(new PersistentArrayList<PersistentAssignment>(), ASSIGNMENTS_INDEX, txn);
		setSymbol(Symbol.ASSIGNMENTTABLE_16);
		setRowFormatID(Resources.FORMAT_CONTENT_BLUE);
	}

	/**
	 * Reads the "Assignment" and "FieldAssignment" children that fillXMLElement2 writes.
	 */
	public InstanceDocumentAssignmentTable(LNElement element)
	{
		super(element);
		Transaction txn = Transaction.current();
		writeField(new PersistentArrayList<PersistentAssignment>(), ASSIGNMENTS_INDEX, txn);
		// Children with other names are ignored, and the order in the element becomes the list
		// order, which createAssignmentTableContainer later walks.
		for (LNElement child : element.getChildren())
		{
			if (child.getName().equals("FieldAssignment"))
			{
				getAssignments().add(new PersistentFieldAssignment(child));
			}
			else if (child.getName().equals("Assignment"))
			{
				getAssignments().add(new PersistentAssignment(child));
			}
		}
	}

	/**
	 * The copy holds copies of the original's assignments.
	 */
	public InstanceDocumentAssignmentTable(InstanceDocumentAssignmentTable original)
	{
		super(original);
		Transaction txn = Transaction.current();
		writeField(new PersistentArrayList<PersistentAssignment>(), ASSIGNMENTS_INDEX, txn);
		for (PersistentAssignment assignment : original.getAssignments())
		{
			// Each entry is copied through createCopy, so the copy's list holds no entries of the
			// original's list.
			getAssignments().add(assignment.createCopy());
		}
	}

	/**
	 * Unlike the other constructors, this one and the next write no empty list; the assignments
	 * field holds whatever the persistence layer sets through _ln_setFieldValue.
	 */
	public InstanceDocumentAssignmentTable(LogConstructorElement element)
	{
		super(element);
	}

	public InstanceDocumentAssignmentTable(InstanceConstructorElement element)
	{
		super(element);
	}

	@Override
	public NodeID getNodeID()
	{
		return NodeIDs.INSTANCE_DOCUMENT_ASSIGNMENT_TABLE;
	}

	/**
	 * The number of assignments the table holds.
	 */
	public int getAssignmentCount()
	{
		return getAssignments().size();
	}

	/**
	 * Whether assignment tables may be placed below the element: below assignment table folders only.
	 */
	public static boolean isNewParentSuitable(AbstractTaxonomyElement element)
	{
		return InstanceDocumentAssignmentTableFolder.isNewParentSuitable(element);
	}

	@SuppressWarnings("unchecked")
	private PersistentList<PersistentAssignment> getAssignments()
	{
		// Unchecked cast; ASSIGNMENTS_INDEX 0 becomes field 12 inside readField.
		return (PersistentList<PersistentAssignment>) readField(ASSIGNMENTS_INDEX, Transaction.current());
	}

	/**
	 * The table as the client edits it. Report units are assigned with report unit assignments,
	 * fields with field assignments, everything else with DOM assignments.
	 */
	public AssignmentTableContainer createAssignmentTableContainer()
	{
		AssignmentTableContainer container = new AssignmentTableContainer();
		for (PersistentAssignment assignment : getAssignments())
		{
			AssignmentEntry entry;
			// The report unit test comes first, so a PersistentFieldAssignment whose dimension
			// type is REPORTUNIT still becomes a ReportUnitAssignment, and its fixed partner is
			// not passed to the container.
			if (assignment.getDimensionType().equals(DimensionType.REPORTUNIT.name()))
			{
				entry = new ReportUnitAssignment(assignment.getSourceName(), assignment.getTargetName());
			}
			else if (assignment instanceof PersistentFieldAssignment)
			{
				entry = new FieldAssignment(assignment.getSourceName(), assignment.getTargetName(), ((PersistentFieldAssignment) assignment).getFixedPartnerUUID());
			}
			else
			{
				entry = new DOMAssignment(assignment.getSourceName(), assignment.getTargetName());
			}
			// The getOrCreate calls group the flat list: two assignments with the same dimension
			// type, dimension name and category end up in one category container.
			container.getOrCreateDimensionContainer(assignment.getDimensionType(), assignment.getDimensionName())
					.getOrCreateCategoryContainer(assignment.getCategoryName()).addOrUpdateAssignmentEntry(entry);
		}
		return container;
	}

	/**
	 * Replaces the assignments with the container's; a field entry keeps its fixed partner.
	 */
	public void updateByAssignmentTableContainer(AssignmentTableContainer container)
	{
		PersistentList<PersistentAssignment> list = getAssignments();
		// The list is cleared and rebuilt, so entries missing from the container are dropped; an
		// empty container leaves the table empty.
		list.clear();
		for (DimensionContainer dimension : container.getDimensionContainerList())
		{
			for (CategoryContainer category : dimension.getCategoryContainers())
			{
				for (AssignmentEntry entry : category.getAssignmentEntries())
				{
					// Keeps a missing target as null instead of turning it into a string.
					String target = entry.getTarget() == null ? null : entry.getTarget().toString();
					// Every entry of a TAXONOMY_FIELD dimension is stored as a field assignment,
					// even when the client sent a DOMAssignment; such an entry gets a null fixed
					// partner and is later written as "FieldAssignment".
					if (entry instanceof FieldAssignment || dimension.getDimensionType().equals(DimensionType.TAXONOMY_FIELD.name()))
					{
						list.add(new PersistentFieldAssignment(dimension.getName(), dimension.getDimensionType(), category.getName(), entry.getSource(), target,
								entry instanceof FieldAssignment ? ((FieldAssignment) entry).getFixedPartnerAssignment() : null));
					}
					else
					{
						list.add(new PersistentAssignment(dimension.getName(), dimension.getDimensionType(), category.getName(), entry.getSource(), target));
					}
				}
			}
		}
		// Listeners and the model edit event fire once, after the whole list is rebuilt, so they
		// never see a partial table.
		fireListenerModified();
		scheduleModelEditEvent();
	}

	/**
	 * A target names a taxonomy node by its identifier with prefix, or by its id.
	 */
	private static boolean names(String target, Object node)
	{
		// A null target or a node that is not an AbstractDOMNode never matches, so such nodes in a
		// removal set remove nothing.
		if (target == null || !(node instanceof AbstractDOMNode))
		{
			return false;
		}
		AbstractDOMNode domNode = (AbstractDOMNode) node;
		// Three spellings count as the same node: prefix plus identifier joined without a
		// separator (prefix "ns:" and identifier "Revenue" give "ns:Revenue"), the encoded element
		// id, or its string value.
		return target.equals(domNode.getIdentifierPrefix() + domNode.getIdentifier()) || target.equals(domNode.getElementID().encode())
				|| target.equals(domNode.getElementID().stringValue());
	}

	/**
	 * Removes the assignments of the dimension type whose target is one of the nodes.
	 */
	public void removeDeprecatedElements(DimensionType dimensionType, Set<?> deprecatedNodes)
	{
		// The dimension type is stored as the enum's name, so it is compared with
		// dimensionType.name(); an assignment is removed only when both its type matches and its
		// target names one of the nodes.
		getAssignments().removeIf(a -> a.getDimensionType().equals(dimensionType.name())
				&& deprecatedNodes.stream().anyMatch(node -> names(a.getTargetName(), node)));
	}

	/**
	 * Field assignments to concepts that lost the partner dimension lose their fixed partner.
	 */
	public void updatePartnerDimensionConcepts(Set<ConceptElement> concepts)
	{
		for (PersistentAssignment assignment : getAssignments())
		{
			// Only field assignments are affected and their dimension type is not checked; the
			// assignment stays and only its fixed partner is cleared.
			if (assignment instanceof PersistentFieldAssignment && concepts.stream().anyMatch(c -> names(assignment.getTargetName(), c)))
			{
				((PersistentFieldAssignment) assignment).setFixedPartnerUUID(null);
			}
		}
	}

	/**
	 * Dimension assignments follow the renamed dimensions: old identifier to new.
	 */
	public void updateDimensionIdentifiers(Map<String, String> changedIdentifiers)
	{
		for (PersistentAssignment assignment : getAssignments())
		{
			// The lookup ignores the dimension type, so every assignment whose dimension name is a
			// key is renamed; with {"dimA" → "dimB"}, all "dimA" assignments become "dimB".
			// String.valueOf turns a null name into the key "null".
			String newIdentifier = changedIdentifiers.get(String.valueOf(assignment.getDimensionName()));
			if (newIdentifier != null)
			{
				assignment.setDimensionName(Text.valueOf(newIdentifier));
			}
		}
	}

	/**
	 * Removes the assignments to deprecated columns and renames the tables that changed their
	 * identifier.
	 */
	public void updateTableColumns(DimensionType dimensionType, Set<?> deprecatedColumns, Map<String, String> changedTableIdentifiers)
	{
		// Removal runs before renaming and matches the deprecated columns against targets, not
		// against dimension names.
		removeDeprecatedElements(dimensionType, deprecatedColumns);
		for (PersistentAssignment assignment : getAssignments())
		{
			if (assignment.getDimensionType().equals(dimensionType.name()))
			{
				// Unlike updateDimensionIdentifiers, only assignments of the given dimension type
				// are renamed here.
				String newIdentifier = changedTableIdentifiers.get(String.valueOf(assignment.getDimensionName()));
				if (newIdentifier != null)
				{
					assignment.setDimensionName(Text.valueOf(newIdentifier));
				}
			}
		}
	}

	@Override
	@NotNull
	public Map<String, Object> getPanelData()
	{
		Map<String, Object> panelData = super.getPanelData();
		// The table must lie inside a collection, because the collection's view and state are read
		// below without a null check.
		InstanceDocumentCollection collection = InstanceDocumentUtil.getParentCollection(this);
		panelData.put("assignmentTableContainer", createAssignmentTableContainer());
		panelData.put("parentCollection", collection.createIdentifiableView());
		panelData.put("parentCollectionState", collection.getDocumentCollectionState());
		return panelData;
	}

	@Override
	public void setPanelData(Map<String, Object> panelData)
	{
		super.setPanelData(panelData);
		// The instanceof test also covers an absent key, so panel data without a container leaves
		// the assignments unchanged.
		if (panelData.get("assignmentTableContainer") instanceof AssignmentTableContainer)
		{
			updateByAssignmentTableContainer((AssignmentTableContainer) panelData.get("assignmentTableContainer"));
		}
	}

	@Override
	protected DPSectionJavaClassNameInfo getDPSectionJavaClassNames()
	{
		return DPSectionJavaClassNameInfo.create("com.calnolio.lib.grouprep1_client.assignmentTable.AssignmentTableDPSection");
	}

	@Override
	protected AddableChildrenConfig getAddableChildrenConfig()
	{
		// Assignment tables take no children.
		return AddableChildrenConfig.empty();
	}

	@Override
	protected TreeDataNode doCreateTreeDataNode()
	{
		return new InstanceDocumentAssignmentTableTreeDataNode(getObjectID(), getNameData(), getClass().getName(), getWorkspaceType(),
				IdentifiableUtil.getURIPath(this), TaxonomyElementTreeDataNode.Type.ASSIGNMENT_TABLE, false);
	}

	@Override
	protected HierarchyElement doNewInstance(CopyContext copyContext)
	{
		InstanceDocumentAssignmentTable copy = new InstanceDocumentAssignmentTable(this);
		// Records the original's object id against the copy, so later steps of the same copy can
		// find it.
		copyContext.addOldToNewContext(getObjectID(), copy);
		return copy;
	}

	@Override
	protected AbstractTaxonomyElement doCreateTemplateCopy(AbstractTaxonomyFolder targetParent, CopyContext copyContext)
	{
		InstanceDocumentAssignmentTable copy = new InstanceDocumentAssignmentTable(this);
		// Unlike doNewInstance, the template copy is attached to the target parent here before it
		// is registered.
		targetParent.doAddChild(copy);
		copyContext.addOldToNewContext(getObjectID(), copy);
		return copy;
	}

	@Override
	protected void fillXMLElement2(LNElement element)
	{
		super.fillXMLElement2(element);
		for (PersistentAssignment assignment : getAssignments())
		{
			// The tag follows the runtime class, matching the names the XML constructor dispatches
			// on.
			element.addChild(assignment.getXMLElement(assignment instanceof PersistentFieldAssignment ? "FieldAssignment" : "Assignment"));
		}
	}

	@Override
	public Object _ln_getFieldValue(int index)
	{
		// Indices 0 to 11 belong to the superclass; index 12 is the assignments list.
		if (index < 12)
		{
			return super._ln_getFieldValue(index);
		}
		switch (index - 12)
		{
			case 0:
				return assignments;
			default:
				throw new IllegalStateException("wrong index: " + index);
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public void _ln_setFieldValue(int index, Object value)
	{
		if (index < 12)
		{
			super._ln_setFieldValue(index, value);
			return;
		}
		switch (index - 12)
		{
			case 0:
				assignments = (PersistentList<PersistentAssignment>) value;
				return;
			default:
				throw new IllegalStateException("wrong index: " + index);
		}
	}

	@Override
	public int _ln_getFieldCount()
	{
		// The 12 inherited fields plus the one own field, assignments.
		return 13;
	}

	@Override
	public String _ln_getFieldName(int index)
	{
		if (index < 12)
		{
			return super._ln_getFieldName(index);
		}
		switch (index - 12)
		{
			case 0:
				return "assignments";
			default:
				throw new IllegalStateException("wrong index: " + index);
		}
	}

	@Override
	public boolean _ln_isSwappedField(int index)
	{
		if (index < 12)
		{
			return super._ln_isSwappedField(index);
		}
		if (index == 12)
		{
			// The assignments field is not swapped.
			return false;
		}
		throw new IllegalStateException("wrong index: " + index);
	}

	private Object readField(int index, Transaction txn)
	{
		// Maps the own index onto the shared numbering: ASSIGNMENTS_INDEX 0 is field 12, the slot
		// the _ln_ accessors switch on.
		return _ln_getChangeManager(txn).getFieldValue(this, index + 12, txn);
	}

	private void writeField(Object value, int index, Transaction txn)
	{
		_ln_getChangeManager(txn).setFieldValue(this, index + 12, value, txn);
	}

	private Object readSwapField(int index, Transaction txn)
	{
		return txn.readSwapData(this, index + super._ln_getFieldCount());
	}

	private void writeSwapField(Object value, int index, Transaction txn)
	{
		txn.writeSwapData(this, index + super._ln_getFieldCount(), (Data) value);
	}
}
