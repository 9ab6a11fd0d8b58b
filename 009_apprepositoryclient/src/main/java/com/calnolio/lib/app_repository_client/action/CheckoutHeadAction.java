/*
 * Opens the repository's current head revision in the editor; passing true makes the base class
 * lock the repository node while the editor frame is open.
 */
package com.calnolio.lib.app_repository_client.action;

import com.calnolio.common.ide.RevisionID;
import com.calnolio.lib.app_repository_client.RepositoryAccessor;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSection;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;

import ln.base_data.i18n.UIText;

/**
 * An {@link AbstractRepositoryAction} to check out the current head revision of
 * a repository.
 */
public class CheckoutHeadAction extends AbstractShowAppDesignerAction {

	public CheckoutHeadAction(DPSection section) {
		super(section, true);
	}

	@Override
	protected RevisionID getRevisionID() {
		RevisionID result;

		try {
			result = RepositoryAccessor.getHeadRevisionID(getContext(), getRepositoryNode());
		} catch (ServerAccessException t) {
			// On a server failure the error is shown here and RevisionID.EMPTY is returned instead
			// of an exception.
			showErrorWithException(UIText.DE("Fehler beim Checkout"), t);
			result = RevisionID.EMPTY;
		}

		return result;
	}

}
