package com.calnolio.lib.app_repository_client.action;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lib.app_repository_client.chipbase.RepositoryDPSection;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSection;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.dialogs.LNExceptionDialogCreator;
import com.calnolio.sarah.client.communication.framework.servlet.Lock;
import com.calnolio.sarah.client.view.DefaultDPSectionModel;

import ln.base_data.Data;
import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIText;
import ln.imdb.util.LockingException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base class for Actions to communicate with a repository
 */
public abstract class AbstractRepositoryAction {

	/**
	 * The UIContext
	 */
	private final UIContext context;

	/**
	 * The section the action is executed in
	 */
	private final DPSection section;

	/**
	 * The repository the action refers to
	 */
	@NotNull
	private final IdentifiableView repositoryNode;

	/**
	 * Constructs a new instance.
	 * 
	 * @param section
	 *            The section the action is executed in, must not be null
	 */
	protected AbstractRepositoryAction(DPSection section) {
		this.section = section;
		this.context = section.getDetailPanelContext();
		// The assert is checked only when assertions are enabled. Otherwise a section that is not
		// a RepositoryDPSection passes through unchecked.
		assert section instanceof RepositoryDPSection;
		// The repository node is resolved once, at construction. Later changes to the explorer
		// selection do not affect an action that already exists.
		this.repositoryNode = DefaultDPSectionModel
				.getCurrentExplorerNode((IdentifiableView) section.getDetailPanelContext().getCurrentExplorerNode());
	}

	/**
	 * Executes this action
	 */
	public abstract void execute();

	/**
	 * Returns the {@link UIContext}.
	 * 
	 * @return The {@link UIContext}, not null
	 */
	@NotNull
	public UIContext getContext() {
		return context;
	}

	/**
	 * Returns the {@link IdentifiableView} of the repository this Action refers
	 * to.
	 * 
	 * @return The {@link IdentifiableView}, not null
	 */
	@NotNull
	public IdentifiableView getRepositoryNode() {
		return repositoryNode;
	}

	/**
	 * Returns the {@link DPSectionModel} of this Actions {@link #section}.
	 * 
	 * @return The {@link DPSectionModel}
	 */
	public DPSectionModel getDPSectionModel() {
		return section.getDPSectionModel();
	}

	public DPSection getDpSection() {
		return section;
	}

	/**
	 * Locks the Repository referred to by this Action.
	 * <p>
	 * If locking failed, an Error message will be shown.
	 * 
	 * @return The {@link Lock} to lock the {@link #repositoryNode} or null, if
	 *         the locking failed.
	 */
	@Nullable
	Lock lockRepositoryNode() {
		// Each call creates its own Lock. The caller owns it and must hand it back to
		// unlockRepositoryNode.
		Lock lock = new Lock();
		try {
			lock.lockObject(repositoryNode.getObjectID());
			return lock;
		} catch (LockingException e) {
			// The failure is reported to the user here, so callers only test for null and do not
			// show another message.
			LNExceptionDialogCreator.newDialog(context).withTitle(UIText.DE("Locking fehlgeschlagen!"))
					.withMessage(LNException.getMessageDataFrom(e)).withThrowable(e).show();
		}
		return null;
	}
	
	/**
	 * Same as {@link #lockRepositoryNode()}.
	 * 
	 * @return The {@link Lock} to lock the {@link #repositoryNode} or null, if
	 *         the locking failed.
	 */
	Lock lockRepositoryNodeSafely() {
		// This behaves like lockRepositoryNode: a new Lock on success, or null after the error
		// dialog.
		Lock lock = new Lock();
		try {
			lock.lockObject(repositoryNode.getObjectID());
			return lock;
		} catch (LockingException e) {
			LNExceptionDialogCreator.newDialog(context).withTitle(UIText.DE("Locking fehlgeschlagen!"))
					.withMessage(LNException.getMessageDataFrom(e)).withThrowable(e).show();
		}
		return null;
	}
	
	/**
	 * Unlocks the Repository referred to by this Action.
	 * 
	 * @param lock see {@link #lockRepositoryNode()}
	 */
	void unlockRepositoryNode(@Nullable Lock lock) {
		// This accepts null and locks that no longer hold the node, so callers may call it
		// unconditionally, for example in a finally block.
		unlockIfHeld(repositoryNode.getObjectID(), lock);
	}
	
	void showErrorWithException(@NotNull Data title, Throwable t) {
		showErrorMessage(title, LNException.getMessageDataFrom(t));
	}
	
	void showErrorMessage(@NotNull Data title, @NotNull Data message) {
		LNOptionPane.showErrorMessage(context.getXWindow(), title, message);
	}
	
	private void unlockIfHeld(long repository, @Nullable Lock lock) {
		// The isHoldingLock check skips the unlock when the lock was never taken or was already
		// released, for example by unlockAllObjects.
		if (lock != null && lock.isHoldingLock(repository)) {
			lock.unlockObject(repository);
		}
	}
}
