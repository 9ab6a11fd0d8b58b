/*
 * Tree node for a taxonomy element that also holds a flag, set once at construction, saying
 * whether only an administrator may edit it. Every other argument, including the element kind
 * chosen by the caller, is passed straight to the base taxonomy node.
 */
package com.calnolio.lib.grouprep1_shared.treedatanodes;

import com.calnolio.lib.grouprep1_shared.container.TaxonomyWorkspaceType;

import ln.base_data.text.NameData;
import ln.base_data.uri.URIPath;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class InstanceDocumentAssignmentTableTreeDataNode extends TaxonomyElementTreeDataNode {

	private final boolean onlyEditableByAdmin;

	public InstanceDocumentAssignmentTableTreeDataNode(long objectID, @NotNull NameData data, @Nullable String delegateClass,
	                                                   TaxonomyWorkspaceType workspaceType, URIPath path, Type type,
	                                                   boolean onlyEditableByAdmin) {
		super(objectID, data, delegateClass, workspaceType, path, type);
		this.onlyEditableByAdmin = onlyEditableByAdmin;
	}

	public boolean isOnlyEditableByAdmin() {
		return onlyEditableByAdmin;
	}
}
