package com.calnolio.lib.grouprep1_shared.treedatanodes;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.identifiable.shared.datamodel.Updatable;
import com.calnolio.lib.grouprep1_shared.container.TaxonomyWorkspaceType;
import com.calnolio.lisa.locale.ModelLocaleManager;

import ln.base_data.Data;
import ln.base_data.locale.DataFormatContext;
import ln.base_data.text.NameData;
import ln.base_data.uri.URIPath;
import ln.base_locale.BaseLocaleManager;

import org.jetbrains.annotations.NotNull;

/**
 * Tree node whose type is always INSTANCE_DOCUMENT. Its displayed name is translated when a
 * referenced object ID is set.
 */
public class InstanceDocumentTreeDataNode extends TaxonomyElementTreeDataNode {

	/**
	 * object id used to translate the name of this node, -1 when none is set
	 */
	private long referencedObjectID = -1L;

	/**
	 * whether the referenced instanceDocument contains any value entries
	 */
	private boolean valueEntries;

	/**
	 * name of the collection the instanceDocument belongs to
	 */
	private final NameData parentCollectionName;


	/**
	 * OID of collection the instanceDocument belongs to
	 */
	private final long parentCollectionOID;


	public InstanceDocumentTreeDataNode(long objectID, long parentCollectionOID, @NotNull NameData data,
	                                    @NotNull NameData parentCollectionName,
	                                    String delegateClass, TaxonomyWorkspaceType workspaceType,
	                                    URIPath path, boolean valueEntries) {
		super(objectID, data, delegateClass, workspaceType, path, Type.INSTANCE_DOCUMENT);
		this.parentCollectionOID = parentCollectionOID;
		this.parentCollectionName = parentCollectionName;
		this.valueEntries = valueEntries;
	}

	/**
	 * Until this is called the plain name is shown. Passing -1 turns translation off again.
	 */
	public void setReferencedObjectID(long referencedObjectID) {
		this.referencedObjectID = referencedObjectID;
	}

	public long getParentCollectionOID() {
		return parentCollectionOID;
	}

	/**
	 * Returns the localized name of this {@link InstanceDocumentTreeDataNode}.
	 *
	 * @see #localizeName(DataFormatContext)
	 */
	public @NotNull Data toData(@NotNull DataFormatContext context) {
		return localizeName(context);
	}

	/**
	 * Uses the default data format context, so every caller of getNameData gets the translated
	 * name when a reference is set.
	 */
	@Override
	public @NotNull NameData getNameData() {
		return localizeName(BaseLocaleManager.getDataFormatContext());
	}

	/**
	 * Returns the name translated for the referenced object ID.
	 *
	 * @param context the format context to use for localization.
	 * @return the translated name, or the plain name when no referenced object ID is set.
	 */
	private @NotNull NameData localizeName(@NotNull DataFormatContext context) {
		// -1 is the only "no reference" value; any other ID, including 0, goes through
		// translation.
		if (referencedObjectID == -1L) {
			return super.getNameData();
		} else {
			return ModelLocaleManager.getInstance().translate(referencedObjectID, super.getNameData(), context);
		}
	}

	/**
	 * Only another InstanceDocumentTreeDataNode supplies the reference and value-entries flag.
	 * Other updatables leave both unchanged. The parent collection fields are final and never take
	 * part in an update.
	 */
	@Override
	public void updateBy(Updatable updatable) {
		super.updateBy(updatable);

		if (updatable instanceof InstanceDocumentTreeDataNode) {
			InstanceDocumentTreeDataNode data = (InstanceDocumentTreeDataNode) updatable;
			this.referencedObjectID = data.referencedObjectID;
			this.valueEntries = data.valueEntries;
		}
	}

	@Override
	public TreeDataNode stripToTreeDataNode() {
		// The copy is built from the already localized name. Because it also keeps the reference,
		// it is translated again whenever its name is read.
		final InstanceDocumentTreeDataNode node = new InstanceDocumentTreeDataNode(getObjectID(), parentCollectionOID,
		                                                                           this.getNameData(),
		                                                                           parentCollectionName,
		                                                                           getDelegateClass(),
		                                                                           getWorkspaceType(), getUriPath(), valueEntries);
		// The reference is not a constructor argument, so it has to be copied after construction.
		node.referencedObjectID = this.referencedObjectID;
		return node;
	}

	@Override
	public IdentifiableView strip() {
		return stripToTreeDataNode();
	}

	/**
	 * Returns the name of the collection this instanceDocument belongs to.
	 *
	 * @return name of the collection this instanceDocument belongs to
	 */
	public NameData getParentCollectionName() {
		return parentCollectionName;
	}

	/**
	 * Returns the valueEntries boolean, to determine whether a user is allowed to move the instance document or not.
	 *
	 * @return true when the referenced instance document contains any value entries.
	 */
	public boolean containsAnyValueEntries() {
		return this.valueEntries;
	}

	/**
	 * Returns the reference object ID of this InstanceDocumentTreeDataNode
	 *
	 * @return the referenced object ID, or -1 when none is set
	 */
	public long getReferencedObjectID() {
		return referencedObjectID;
	}
}
