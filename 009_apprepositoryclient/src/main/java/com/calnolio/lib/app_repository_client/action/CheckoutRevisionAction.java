package com.calnolio.lib.app_repository_client.action;

import com.calnolio.common.ide.RevisionID;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSection;

/**
 * An {@link AbstractShowAppDesignerAction} to check out a specific revision
 * (does not lock the repository node) and open it in the app designer.
 */
public class CheckoutRevisionAction extends AbstractShowAppDesignerAction {

	/**
	 * The id of the revision to open
	 */
	private final RevisionID revisionID;
	
	/**
	 * Constructor. 
	 * @param section must not be null, see also {@link AbstractRepositoryAction#AbstractRepositoryAction(DPSection)}
	 * @param revisionID the id of the revision to open
	 */
	public CheckoutRevisionAction(DPSection section, RevisionID revisionID) {
		// false means no lock is taken and the frame is created with persistent set to false.
		super(section, false);
		this.revisionID = revisionID;
	}
	
	@Override
	protected RevisionID getRevisionID() {
		// This is returned as given. A NIL revision number makes execute open nothing.
		return this.revisionID;
	}
	
}
