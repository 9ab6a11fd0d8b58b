/*
 * Fixed selection rules for the collection selection field, one per config type. checkSelection
 * lets null through when nullable is set and otherwise hands the node to the type's own check.
 */
package com.calnolio.lib.grouprep1_client.widgets;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.selection.SelectionException;

import ln.base_data.i18n.UIText;

public class InstanceDocumentCollectionSelectionFieldConfig {

	/**
	 * Each constant shown here is nullable, so checkSelection accepts a null target for all of
	 * them.
	 */
	public static final InstanceDocumentCollectionSelectionFieldConfig INSTANCE_DOCUMENT_COLLECTION_OR_NULL =
			new InstanceDocumentCollectionSelectionFieldConfig(InstanceDocumentCollectionSelectionFieldConfigType.INSTANCE_DOCUMENT_COLLECTION, true);

	public static final InstanceDocumentCollectionSelectionFieldConfig E_BALANCE_INSTANCE_DOCUMENT_COLLECTION_OR_NULL =
			new InstanceDocumentCollectionSelectionFieldConfig(InstanceDocumentCollectionSelectionFieldConfigType.E_BALANCE_INSTANCE_DOCUMENT_COLLECTION, true);

	public static final InstanceDocumentCollectionSelectionFieldConfig INSTANCE_DOCUMENT_OR_NULL =
			new InstanceDocumentCollectionSelectionFieldConfig(InstanceDocumentCollectionSelectionFieldConfigType.INSTANCE_DOCUMENT, true);

	public static final InstanceDocumentCollectionSelectionFieldConfig INSTANCE_DOCUMENT_OR_FOLDER_OR_NULL =
			new InstanceDocumentCollectionSelectionFieldConfig(InstanceDocumentCollectionSelectionFieldConfigType.INSTANCE_DOCUMENT_OR_FOLDER_OR_NULL, true);

	public static final InstanceDocumentCollectionSelectionFieldConfig E_BALANCE_INSTANCE_DOCUMENT_OR_NULL =
			new InstanceDocumentCollectionSelectionFieldConfig(InstanceDocumentCollectionSelectionFieldConfigType.E_BALANCE_INSTANCE_DOCUMENT, true);

	private final InstanceDocumentCollectionSelectionFieldConfigType type;
	private final boolean nullable;

	private InstanceDocumentCollectionSelectionFieldConfig(InstanceDocumentCollectionSelectionFieldConfigType type, boolean nullable) {
		this.type = type;
		this.nullable = nullable;
	}

	public InstanceDocumentCollectionSelectionFieldConfigType getType() {
		return type;
	}

	/**
	 * A null target fails only when nullable is false. A non-null target is always checked by the
	 * type's own checkSelection, whatever nullable is.
	 */
	public void checkSelection(TreeDataNode target) throws SelectionException {
		if(target == null) {
			if(!nullable) {
				throw new SelectionException(UIText.DE("Bitte treffen Sie eine Auswahl!"));
			}
		}
		else {
			type.checkSelection(target);
		}
	}

}
