package com.calnolio.lib.app_repository_client.action;

import com.calnolio.common.ide.RevisionID;
import com.calnolio.lib.app_repository_client.RepositoryAccessor;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSection;
import com.calnolio.sarah.client.communication.framework.servlet.Lock;

import ln.base_data.num.Int32;
import ln.base_data.other.UUID;

/**
 * Implements the revert operation.<br>
 * This Action works on a Repository node and reverts it to the given revision-id
 * (see {@link #revisionID}).
 */
public class RevertAction extends AbstractRepositoryAction {

	/**
	 * A {@link RevisionID} pointing to the head revision of the branch
	 */
	private final RevisionID headRevisionID;

	/**
	 * The {@link RevisionID} of the revision this Action reverts to
	 */
	private final RevisionID revisionID;

	public RevertAction(DPSection section, RevisionID revisionID) {
		super(section);
		this.revisionID = revisionID;
		// Head revision and master id are read from the section model once, at construction. A
		// value of another type fails here with ClassCastException.
		Int32 headRevision = (Int32) section.getDPSectionModel().get("headRevision");
		UUID masterUUID = (UUID) section.getDPSectionModel().get("masterID");
		this.headRevisionID = new RevisionID(masterUUID, headRevision);
	}

	@Override
	public void execute() {
		Lock lock = null;
		try {
			// The revert runs only if the lock was obtained.
			if ((lock = lockRepositoryNode()) != null) {
				RepositoryAccessor.revert(getContext().getUiContainer(), getContext(), getRepositoryNode(),
						revisionID, headRevisionID);
			}
		} finally {
			// The unlock always runs, even after an exception. A null or unheld lock is ignored.
			unlockRepositoryNode(lock);
		}
	}
}
