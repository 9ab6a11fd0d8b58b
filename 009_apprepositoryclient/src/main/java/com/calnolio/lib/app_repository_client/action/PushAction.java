/*
 * Pushes the repository node's changes under a comment from the user. execute first asks for that
 * comment, prefilled with a text naming the node, then locks the node. It then sends the push
 * through the repository servlet under that lock and passes the commit result to the shared result
 * handling.
 */
package com.calnolio.lib.app_repository_client.action;

import com.calnolio.common.ide.io.IDECommitResult;
import com.calnolio.lib.app_repository_client.RepositoryAccessor;
import com.calnolio.lib.app_repository_shared.IDERepositoryServlet;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSection;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.communication.framework.servlet.Lock;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;

import java.security.AccessController;
import java.security.PrivilegedAction;

import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.text.VarChar;
import ln.base_data.time.point.DateTime;

/**
 * Implements the push operation on a repository node.
 */
public class PushAction extends BranchRepositoryAction {

	public PushAction(DPSection section) {
		super(section, UIText.DE("Fehler beim Push"));
	}

	@Override
	public void execute() {
		
		// show comment dialog        
		String comment = RepositoryAccessor.queryComment(getContext(), getRepositoryNode(),
				getSarahAccessBridge().getUserName(),
				DateTime.now(),
				String.format("PUSH from %s",
						DisplayDataFormatContextManager.toDisplayString(getRepositoryNode().getNameData())));
		
		// A null comment ends the action before any lock is taken.
		if(comment!=null) {
			Lock lock = lockRepositoryNodeSafely();
			
			// A null lock means locking failed and its error dialog was already shown.
			if(lock!=null) {
				// A server failure inside the call releases all locks and shows an error, leaving
				// result null, which handleResult ignores.
				IDECommitResult result = executeServletAccess(lock, () -> {
					return ((IDERepositoryServlet) ServletAccess.get(IDERepositoryServlet.class, lock, true)).executeWritingPush(
							getRepositoryNode().getObjectID(), VarChar.valueOf(comment));
				});
				
				handleResult(result);
			}
			
		}
		

	}

	/**
	 * The bridge is fetched inside doPrivileged so the lookup runs with this class's own
	 * permissions.
	 */
	private static SarahAccessBridge getSarahAccessBridge() {
		return AccessController.doPrivileged((PrivilegedAction<SarahAccessBridge>) SarahAccessBridge::getInstance);
	}

}
