package com.calnolio.lib.app_repository_client.action;

import com.calnolio.common.ide.IDEUserSettings;
import com.calnolio.common.ide.RevisionID;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.io.IDECheckout;
import com.calnolio.common.ide.io.IDESerializationUtil;
import com.calnolio.common.ide.nodes.structure.IDERootNode;
import com.calnolio.lib.app_repository_client.RepositoryAccessor;
import com.calnolio.lib.app_repository_client.chipbase.EditorFrame;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSection;
import com.calnolio.lisa.widgets.dialogs.pleasewait.PleaseWaitFactory;
import com.calnolio.sarah.client.apps.ExecutableProgramAccessor;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.Lock;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.summa.client.sections.project.SummaIDEExternalAccessManager;

import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.function.Supplier;

import ln.base_data.i18n.UIText;

/**
 * Base class for {@link AbstractRepositoryAction}s that check out a revision of
 * the repository and open it in the editor.
 */
public abstract class AbstractShowAppDesignerAction extends AbstractRepositoryAction {
	/**
	 * Whether this Action locks the Repository
	 */
	private final boolean locking;

	/**
	 * Constructs a new instance.
	 * 
	 * @param section
	 *            see {@link AbstractRepositoryAction#AbstractRepositoryAction(DPSection)}
	 * @param locking
	 *            true, if this Action locks the Repository, false otherwise.
	 */
	public AbstractShowAppDesignerAction(DPSection section, boolean locking) {
		super(section);
		this.locking = locking;
	}

	@Override
	public final void execute() {
		// Subclasses return a RevisionID whose revision number is NIL to mean that nothing should
		// be opened.
		final RevisionID revID = getRevisionID();

		if (!revID.getRevisionNumber().isNIL()) {
			checkoutRevision(revID);
		}
	}
	
	/**
	 * Returns the ID of the revision which is to be checked out and shown.
	 * 
	 * @return The ID, not null. If the revision number of the returned
	 *         RevisionID is NIL, no Application will be started.
	 */
	protected abstract RevisionID getRevisionID();

	/**
	 * Checks out the given revision.
	 * 
	 * @param rev
	 *            The {@link RevisionID} of the revision to check out
	 */
	private void checkoutRevision(RevisionID rev) {

		EditorFrame frm = null;
		Lock lock = null;
		try {

			// The lock is only taken when locking is true. If it fails, the error is already
			// shown, so the method just returns. Without locking, lock stays null.
			if (locking && (lock = lockRepositoryNode()) == null) {
				return;
			}
			try {
				// This is an effectively final copy, so the lambdas below can capture it.
				final Lock l = lock;
				// The frame evaluates the supplier later. It yields false without locking, and the
				// && keeps the null lock from being dereferenced. With locking, it reports whether
				// the lock is still held at that moment.
				frm = createEditorFrame(rev, locking, () -> locking && l.isHoldingLock(getRepositoryNode().getObjectID()));

				try {
					frm.setLock(lock);
					if (locking) {
						// Once this listener is registered, the open frame owns the lock and
						// releases it when it closes.
						frm.getFrame().addClosedListener(() -> unlockRepositoryNode(l));
					}
				} catch (ServerAccessException e) {
					// This rethrows into the outer catch, which shows the server access error.
					throw passThrough(e);
				}

				frm.getFrame().show();

			} catch (ServerAccessException e) {
				ServerAccessUIUtil.showErrorMessage(getContext(), e);
			} catch (ExecutionException e) {
				showErrorWithException(UIText.DE("Fehler beim Checkout"), e);
			}
		} catch (Throwable t) {
			if (locking && frm == null) {
				unlockRepositoryNode(lock);
			}
			throw t;
		}

		// When a handled error left no frame, nobody else will release the lock, so it is released
		// here.
		if (locking && frm == null) {
			unlockRepositoryNode(lock);
		}
	}

	/**
	 * Checks out the given revision and creates an editor frame for it.
	 * 
	 * @param rev
	 *            The revision to check out
	 * @param persistent
	 *            passed on to the {@link EditorFrame}
	 * @param locked
	 *            tells whether the repository node is currently locked
	 * @return The created {@link EditorFrame}
	 * @throws ServerAccessException
	 * @throws ExecutionException
	 */
	private EditorFrame createEditorFrame(RevisionID rev, boolean persistent, Supplier<Boolean> locked)
			throws ServerAccessException, ExecutionException {
		final IDECheckout checkout = ExecutableProgramAccessor.readCheckout(getContext(), getRepositoryNode(),
				rev);
		final SummaIDEExternalAccessManager externalAccessManager = SummaIDEExternalAccessManager
				.createForEditor();
		// The serialized tree is deserialized while the loading text "Elemente werden geladen..."
		// is shown.
		final IDERootNode root = (IDERootNode) PleaseWaitFactory.showIfNecessary(getContext(),
				UIText.DE("Elemente werden geladen..."), () -> loadRootNode(externalAccessManager, checkout));
		
		final Map userSettings = RepositoryAccessor.getUserSettings(getContext(), getRepositoryNode());
		
		return new EditorFrame(getContext(), getRepositoryNode(), rev, getRepositoryNode().getNameData(), root,
				externalAccessManager, new IDEUserSettings(userSettings), persistent, locked);
	}

	private IDERootNode loadRootNode(IDEExternalAccessManager ea, IDECheckout checkout) {
		IDERootNode root = (IDERootNode) IDESerializationUtil.createTree(checkout.getSerializedTree(), null);

		// The root's node resolver comes from the same access manager that is passed to the
		// EditorFrame.
		root.setNodeResolver(ea.getNodeResolver());
		return root;
	}

	private static ServerAccessException passThrough(ServerAccessException e) {
		return e;
	}
}
