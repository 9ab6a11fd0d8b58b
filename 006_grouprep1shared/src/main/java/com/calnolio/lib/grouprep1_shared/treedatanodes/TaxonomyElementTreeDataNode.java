/*
 * Models one node of a taxonomy workspace tree, tagged with a workspace type and one of seven
 * element kinds. It can copy itself and can veto pastes. stripToTreeDataNode builds a fresh node
 * from the same id, name, delegate class, workspace type, path and kind, then copies the symbol,
 * row format and change-event protocol settings; strip returns that copy. getPasteVeto acts only
 * when this node is an instance document folder. If any pasted view is an instance document node
 * with value entries, it asks the user to confirm with a yes/no dialog.
 */
package com.calnolio.lib.grouprep1_shared.treedatanodes;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lib.grouprep1_shared.container.TaxonomyWorkspaceType;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.LNOptionPane;

import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.text.NameData;
import ln.base_data.uri.URIPath;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TaxonomyElementTreeDataNode extends TreeDataNode {

	public static enum Type {
		COLLECTION,
		INSTANCE_DOCUMENT_FOLDER,
		ASSIGNMENT_TABLE_FOLDER,
		DATA_SOURCE_FOLDER,
		INSTANCE_DOCUMENT,
		ASSIGNMENT_TABLE,
		DATA_SOURCE
	}

	private final TaxonomyWorkspaceType workspaceType;
	private final Type type;

	public TaxonomyElementTreeDataNode(long objectID, @NotNull NameData data, @Nullable String delegateClass,
	                                   TaxonomyWorkspaceType workspaceType, URIPath path, Type type) {
		super(objectID, data, delegateClass, path);
		this.workspaceType = workspaceType;
		this.type = type;
	}

	/**
	 * The copy holds only what this base node stores; the instance document subclass overrides
	 * this to carry its own fields.
	 */
	public TreeDataNode stripToTreeDataNode() {
		final TaxonomyElementTreeDataNode node = new TaxonomyElementTreeDataNode(getObjectID(),
		                                                                         getNameData(),
		                                                                         getDelegateClass(),
		                                                                         workspaceType,
		                                                                         getUriPath(),
		                                                                         getType());

		// Symbol and row format are not constructor arguments, so they are set after creation;
		// otherwise the copy would lack them.
		node.setSymbol(getSymbol());
		node.setRowFormatID( getRowFormatID() );

		// The protocol OID and owner class are copied only while the protocol is enabled, and a
		// null owner class name is left unset on the copy.
		if (this.isShowChangeEventProtocolEnabled()) {
			node.setShowChangeEventProtocolEnabled();
			node.setShowChangeEventProtocolOID(this.getChangeEventProtocolOID());
			if (this.getChangeEventOwnerClassName() != null)
				node.setChangeEventOwnerClassName(this.getChangeEventOwnerClassName());
		}
		return node;
	}

	public IdentifiableView strip() {
		return stripToTreeDataNode();
	}

	/**
	 * Returns true to block the paste. Views that are not instance document nodes never trigger
	 * the dialog, so pasting only such views is never vetoed.
	 */
	public boolean getPasteVeto(UIContext context, IdentifiableView[] views) {
		// only pastes into instance document folders can be vetoed
		if (this.type != Type.INSTANCE_DOCUMENT_FOLDER) {
			return false;
		}

		// ask for confirmation if any of the instance documents has value entries
		if (anyViewHasValueEntries(views)) {

			// The message is chosen by selection size. With one view it speaks of the marked unit;
			// with several it says at least one of them has begun data entry.
			if (views.length == 1) {

				boolean canExecuteAction = LNOptionPane.showYesNoDialog(context.getUiContainer(),
				                                                        UIText.DE("Bitte bestätigen"),
				                                                        UITextBlock.DE("Die markierte Berichtseinheit hat bereits mit der Datenerfassung begonnen.\n" +
				                                                           "Ein Verschieben kann zu Datenverlust führen, wenn individuelle Schreibschutzkonfigurationen für Berichtseinheiten definiert sind.\n" +
				                                                           "Möchten Sie fortfahren?"));
				// The veto is the negated dialog result. For example, with two pasted documents
				// where one has entries, the plural message shows and the negated answer is
				// returned.
				return !canExecuteAction;
			}

			else {
				boolean canExecuteAction = LNOptionPane.showYesNoDialog(context.getUiContainer(),
				                                                        UIText.DE("Bitte bestätigen"),
				                                                        UITextBlock.DE("Mindestens eine der markierten Berichtseinheiten hat bereits mit der Datenerfassung begonnen.\n" +
				                                                           "Ein Verschieben kann zu Datenverlust führen, wenn individuelle Schreibschutzkonfigurationen für Berichtseinheiten definiert sind.\n" +
				                                                           "Möchten Sie fortfahren?"));
				return !canExecuteAction;
			}
		}
		return false;
	}

	public TaxonomyWorkspaceType getWorkspaceType() {
		return workspaceType;
	}

	public Type getType() {
		return type;
	}


	/**
	 * Checks whether any of the instance documents has any value entries.
	 *
	 * @param views array of instanceDocuments
	 * @return true when any value entry
	 */
	private boolean anyViewHasValueEntries(IdentifiableView[] views) {
		// Stops at the first instance document node with entries, and an empty array yields false.
		for (final IdentifiableView view : views) {
			if (view instanceof InstanceDocumentTreeDataNode) {
				if (((InstanceDocumentTreeDataNode) view).containsAnyValueEntries()) {
					return true;
				}
			}
		}
		return false;
	}
}
