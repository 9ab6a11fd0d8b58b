package com.calnolio.lib.grouprep1_imdb;

import com.calnolio.changeevent.database.model.ChangeEventService;
import com.calnolio.changeevent.server.ChangeEventParameter;
import com.calnolio.identifiable.server.model.XMLClassNameConverter;
import com.calnolio.lib.grouprep1_shared.container.TaxonomyWorkspaceType;
import com.calnolio.sarah.database.model.changeevent.util.parameter.ParentParameter;
import com.calnolio.sarah.database.model.tree.Node;
import com.calnolio.sarah.shared.misc.DPSectionJavaClassNameInfo;

import java.util.Map;

import ln.base_reflection.ReflectionUtil;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Common base class for all "standard" folders in the taxonomy.
 * 
 */
public abstract class AbstractTaxonomyFolder
	extends AbstractTaxonomyElement
	implements DefaultObjectGraphMember
{
	private static int instanceCounter = 0;

	protected AbstractTaxonomyFolder(TaxonomyWorkspaceType containerType)
	{
		super (containerType);
	}

	/**
	 * Constructor for legacy XML syntax.
	 */
	protected AbstractTaxonomyFolder(LNElement element)
	{
		super (element);
		loadLegacyChildren(element);
	}

	protected AbstractTaxonomyFolder(AbstractTaxonomyFolder original)
	{
		super (original);
	}

	/**
	 * Checked with checkMoveChildIsAllowed instead of the add check. It uses the same insert path,
	 * so the child is detached from its current parent first.
	 */
	public final void moveChildToIndex(AbstractTaxonomyElement child, int index)
	{
		checkMoveChildIsAllowed(child);

		insertChildAt(child, index);
	}

	/**
	 * Adds the specified child element at the end of the children collection.
	 * 
	 * @param child The object to be inserted
	 */
	public final void addChild(AbstractTaxonomyElement child)
	{
		checkAddChildIsAllowed(child);
		doAddChild(child);
	}

	/**
	 * Inserts the specified element at the specified position in the list of children.
	 * 
	 * @param child The object to be inserted
	 * @param index The index where the object is to be inserted
	 */
	public final void addChildToIndex(AbstractTaxonomyElement child, int index)
	{
		checkAddChildIsAllowed(child);

		insertChildAt(child, index);
	}

	/**
	 * @return A map with the data to be put in the server-client communication
	 *         environment.
	 */
	@Override
	@NotNull
	public Map<String, Object> getPanelData()
	{
		Map<String, Object> panelData = super.getPanelData();

		// The root folder's general properties cannot be edited.
		panelData.put("isFolderGeneralPropertiesEditable", !isRoot());
		panelData.put("folderChildrenReport", createChildrenReport());
		panelData.put("folderElementHelpID", null);
		panelData.put("attributableDimensionType", "");
		
		return panelData;
	}

	/**
     * Checks if the element is copyable.
     * 
	 * A folder is not allowed to be copied if:
	 * <ul>
	 * <li>its parent is an instance document collection</li>
	 * </ul>
	 * 
	 */
	public boolean isCopyable()
	{
		return !(getParent() instanceof InstanceDocumentCollection);
	}

	/**
	 * Hook for checking that all children are copyable; does nothing by default.
	 */
	protected void checkChildrenCopyable()
	{
	}

	/**
	 * Checks if a child is accepted by this element type. Called by addChild
	 * and addChildToIndex.
	 */
	protected abstract void checkAddChildIsAllowed(AbstractTaxonomyElement child);

	protected abstract void checkMoveChildIsAllowed(AbstractTaxonomyElement child);

	protected DPSectionJavaClassNameInfo getDPSectionJavaClassNames()
	{
		return DPSectionJavaClassNameInfo.create(new String[] {"com.calnolio.sarah.client.sections.folder.FolderDPSection"});
	}

	/**
	 * Appends without running checkAddChildIsAllowed. The position is the number of sortable
	 * children.
	 */
	protected void doAddChild(AbstractTaxonomyElement child)
	{
		insertChildAt(child, getSortableChildren().size());
	}

	boolean isParentDocumentCollection()
	{
		return getParent() instanceof InstanceDocumentCollection;
	}

	/**
	 * A child that already has a parent is first removed from it. Every insert creates change
	 * event 1010 with this folder as the new parent.
	 */
	private void insertChildAt(AbstractTaxonomyElement child, int index)
	{
		Node oldParent = child.getParent();
		boolean isImport = (oldParent != null);

		Transaction.current().setContext(child, "oldParent", oldParent);

		// Recorded before removeChild, while getParent still returns the old parent. It is null
		// for a child that had no parent.
		if (isImport)
		{
			// This handles moving a child within this folder to the end. With 3 children and index
			// 3, removal leaves 2, so the child goes in at 2.
			if (oldParent == this && index == this.getChildCount())
				index = index-1;
			
			oldParent.removeChild(child);
		}

		addHierarchyElementChild(index, child);
		
		ChangeEventService.get().create(child, child, 1010, new ChangeEventParameter[] {new ParentParameter(this)});
	}

	/**
	 * Support for legacy XML export and client model import. Children in old structures
	 * are modeled as subnodes ("TaxonomyElement") and require an element class name
	 * as the only attribute.
	 */
	private void loadLegacyChildren(LNElement element) 
	{
		// This runs inside the constructor, so subclass fields are not yet initialised when
		// legacyTargetFolder is called. Without the LEGACY attribute no children are read.
		if (!XMLUtil.containsAttribute(element, "LEGACY"))
		{
			return;
		}

		AbstractTaxonomyFolder target = legacyTargetFolder(element);
		for (int i=0; i < element.getChildren("TaxonomyElement").size(); ++i) 
		{
			LNElement child = (LNElement) element.getChildren("TaxonomyElement").get(i);
			String type = XMLUtil.getString(child, "classname");
			Object[] args = new Object[] { child };
			try {
				// Inserting at position i keeps the XML order. Any failure to resolve or
				// instantiate the class aborts construction as a RuntimeException.
				target.addHierarchyElementChild(i, (AbstractTaxonomyElement) ReflectionUtil.newInstanceForClassName(XMLClassNameConverter.convertIfConvertable(type), args));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Returns the folder a class-specific implementation decides to add children to.
	 * 
	 * Default implementation returns this folder.
	 * @param element 
	 */
	AbstractTaxonomyFolder legacyTargetFolder(LNElement element) 
	{
		return this;
	}

	public AbstractTaxonomyFolder(LogConstructorElement c) { super(c); }

	public AbstractTaxonomyFolder(InstanceConstructorElement c) { super(c); }

} // class AbstractTaxonomyFolder

// EOF
