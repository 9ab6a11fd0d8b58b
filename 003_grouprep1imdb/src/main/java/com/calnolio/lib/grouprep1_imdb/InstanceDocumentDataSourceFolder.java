/*
 * Tree folder in a taxonomy workspace that may hold instance document data sources, separators and
 * nested folders of its own kind. Most behaviour splits on isParentDocumentCollection. Directly
 * under the collection it acts as the fixed root folder, with the German name "Datenquellen", a
 * bold row format and general properties not editable in the panel. It can then be killed only
 * while the whole tree is being killed, and it can never be cut. Adding children is refused while
 * the parent collection is closed, moving children is never checked, and link nodes can never be
 * added.
 */
package com.calnolio.lib.grouprep1_imdb;

import com.calnolio.identifiable.database.model.IdentifiableUtil;
import com.calnolio.identifiable.server.modelaccess.IllegalUserActionException;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lib.grouprep1_shared.NodeIDs;
import com.calnolio.lib.grouprep1_shared.container.TaxonomyWorkspaceType;
import com.calnolio.lib.grouprep1_shared.treedatanodes.TaxonomyElementTreeDataNode;
import com.calnolio.lisa.doc.html.MediaBlock;
import com.calnolio.lisa.util.Resources;
import com.calnolio.sarah.database.model.tree.LinkNode;
import com.calnolio.sarah.database.model.tree.Node;
import com.calnolio.sarah.database.model.tree.config.AddableChildrenConfig;
import com.calnolio.sarah.database.model.util.CopyContext;
import com.calnolio.sarah.database.model.util.HierarchyElement;
import com.calnolio.summa.shared.SummaKeys;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Symbol;
import ln.base_data.text.NameData;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.modeling.node.NodeID;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

public class InstanceDocumentDataSourceFolder extends AbstractTaxonomyFolder implements DefaultObjectGraphMember {
	private static int sequence = 0;

	/**
	 * New folders get the folder icon and standard row format. For the root folder getRowFormatID
	 * overrides this with the bold format.
	 */
	public InstanceDocumentDataSourceFolder(TaxonomyWorkspaceType workspace) {
		super(workspace);
		setSymbol(Symbol.FOLDER_16);
		setRowFormatID(Resources.FORMAT_FOLDER_4_STANDARD);
	}

	public InstanceDocumentDataSourceFolder(LNElement element) {
		super(element);
	}

	public InstanceDocumentDataSourceFolder(InstanceDocumentDataSourceFolder base) {
		super(base);
	}

	@Override
	public NodeID getNodeID() {
		return NodeIDs.INSTANCE_DOCUMENT_DATA_SOURCE_FOLDER;
	}

	/**
	 * Only a folder nested inside another folder of this type may be cut. The root folder, whose
	 * parent is the collection, always stays in place.
	 */
	@Override
	public boolean isCuttable() {
		if (!super.isCuttable()) {
			return false;
		}
		return getParent() instanceof InstanceDocumentDataSourceFolder;
	}

	/**
	 * Children may be data sources, separators or nested folders of this type.
	 */
	protected AddableChildrenConfig getAddableChildrenConfig() {
		return AddableChildrenConfig
			.of(new NodeID[]{NodeIDs.INSTANCE_DOCUMENT_DATA_SOURCE,
				com.calnolio.sarah.shared.workspace.NodeIDs.SEPARATOR_MARKER,
				NodeIDs.INSTANCE_DOCUMENT_DATA_SOURCE_FOLDER});
	}

	@Override
	protected InstanceDocumentDataSourceFolder doNewInstance(CopyContext c) {
		return new InstanceDocumentDataSourceFolder(this);
	}

	/**
	 * The copy is attached to the parent before its children are copied, so each child's
	 * createTemplateCopy adds itself under the new copy. Nested folders recurse through this same
	 * method.
	 */
	@Override
	public AbstractTaxonomyElement doCreateTemplateCopy(AbstractTaxonomyFolder parent, CopyContext c) {
		InstanceDocumentDataSourceFolder copy = doNewInstance(c);
		parent.addChild(copy);
		for (HierarchyElement he : getSortableChildren()) {
			((AbstractTaxonomyElement)he).createTemplateCopy(copy, c);
		}
		return copy;
	}

	@Override
	public String getNameAsString() {
		// Goes through getNameData so the root folder shows its fixed name rather than a stored
		// one.
		return DisplayDataFormatContextManager.toDisplayString(getNameData());
	}

	@NotNull
	@Override
	public NameData getNameData() {
		if (isParentDocumentCollection()) {
			return UIName.DE("Datenquellen");
		} else {
			return super.getNameData();
		}
	}

	@NotNull
	@Override
	public Map<String, Object> getPanelData() {
		Map<String, Object> result = super.getPanelData();
		// False for the root folder, true for nested ones.
		result.put("isFolderGeneralPropertiesEditable", !isParentDocumentCollection());
		return result;
	}

	@Override
	public int getRowFormatID() {
		if (isParentDocumentCollection()) {
			return Resources.FORMAT_FOLDER_4_STANDARD_BOLD;
		} else {
			return super.getRowFormatID();
		}
	}

	@Override
	protected void checkAddChildIsAllowed(AbstractTaxonomyElement child) {
		// When the owning collection is closed, any add is refused with a user-facing error. The
		// message names the collection type by whether the workspace is group reporting.
		InstanceDocumentCollection collection = InstanceDocumentUtil.getParentCollection(this);
		if (collection.getDocumentCollectionState()
			== SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.InstanceDocumentCollectionState.Closed) {
			final UIName collectionName =
				getWorkspaceType().isGroupReporting() ? UIName.DE("Datenerfassungsmappe") : UIName.DE("E-Bilanzmappe");
			throw new IllegalUserActionException(
				UIText.textDE("Die Aktion kann nicht durchgeführt werden, da die %1 geschlossen ist!")
					.param("%1", collectionName)
					.build());
		}
	}

	/**
	 * Moving children is allowed without any check, even when the collection is closed.
	 */
	@Override
	protected void checkMoveChildIsAllowed(AbstractTaxonomyElement child) {

	}

	@Override
	protected boolean isKillAllowed() {
		// The fixed root folder goes only with its collection.
		return !isParentDocumentCollection() || isTreeKillingInProgress();
	}

	@Override
	protected boolean isChildAddable(Node childType) {
		// Link nodes are rejected before the superclass rules are asked. Any other type is allowed
		// only if the superclass allows it.
		if (childType instanceof LinkNode) {
			return false;
		} else {
			if (!super.isChildAddable(childType)) {
				return false;
			}
		}
		return true;
	}

	@Override
	protected TreeDataNode doCreateTreeDataNode() {
		// Tree node typed as a data source folder, carrying the current name data, so the root
		// shows its fixed name here too.
		return new TaxonomyElementTreeDataNode(getObjectID(), getNameData(), getClass().getName(), getWorkspaceType(),
			IdentifiableUtil.getURIPath(this), TaxonomyElementTreeDataNode.Type.DATA_SOURCE_FOLDER);
	}

	@Override
	List<MediaBlock> getMediaBlocks() {
		// This folder contributes no media blocks.
		return Collections.emptyList();
	}
}
