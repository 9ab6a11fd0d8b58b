/*
 * Wraps calls to the repository, apps and lock servlets for the repository client UI, as static
 * methods on a class that cannot be instantiated. Each method gets a servlet proxy from
 * ServletAccess and makes one call. Failures are handled in one of four ways: shown in the
 * UIContext and rethrown, shown and replaced by an empty list, shown only in an option-pane
 * dialog, or passed to the caller with no dialog. Saving runs in a fixed order: apply pending UI
 * edits, reject trees with nodes invalid for the target version, ask for a commit comment,
 * serialize the tree, send it, then report any error code in the result.
 */
package com.calnolio.lib.app_repository_client;

import com.calnolio.common.ide.ModuleContainer;
import com.calnolio.common.ide.ModuleDependencyNode;
import com.calnolio.common.ide.RevisionContainer;
import com.calnolio.common.ide.RevisionID;
import com.calnolio.common.ide.io.IDECommitResult;
import com.calnolio.common.ide.io.IDESerializationUtil;
import com.calnolio.common.ide.io.IDESerializedTree;
import com.calnolio.common.ide.io.IDEVersion;
import com.calnolio.common.ide.nodes.structure.IDERootNode;
import com.calnolio.common.ide.validation.NodeManager;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lib.app_repository_client.chipbase.RepositoryCommitDialogCreator;
import com.calnolio.lib.app_repository_shared.IDERepositoryServlet;
import com.calnolio.lisa.applicationframe.UIContainer;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.Lock;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.AppsServlet;
import com.calnolio.sarah.shared.communication.servlet.imdb.LockServlet;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_data.text.VarChar;
import ln.base_data.time.point.DateTime;
import ln.ui_x.XComponent;

/**
 * Server communication layer for the repository client. <br>
 * <br>
 */
public class RepositoryAccessor {

	/**
	 * Throwing here blocks instances even through reflection, so every member is used statically.
	 */
	private RepositoryAccessor() {
		throw new AssertionError();
	}

	/**
	 * Reads the saved user settings of the given executable.
	 *
	 * @return map with all key/value pairs
	 */

	public static Map<String, Object> getUserSettings(final UIContext context, final IdentifiableView executable)
			throws ServerAccessException {
		// The error is shown in the given context and then rethrown, so callers get an exception
		// that has already been displayed.
		try {
			final IDERepositoryServlet servlet = ServletAccess.get(IDERepositoryServlet.class);
			return servlet.readUserSettings(executable.getObjectID());
		} catch (final ServerAccessException e) {
			ServerAccessUIUtil.showErrorMessage(context, e);
			throw e;
		}
	}

	public static void saveUserSettings(final long assetId, final Map<String, Object> userSettings, final Lock lock) throws ServerAccessException {
		try {
			final IDERepositoryServlet servlet;
			
			// Without a lock a plain servlet proxy is used; otherwise the lock is passed to
			// ServletAccess together with a false flag.
			if(lock == null) {
				servlet = ServletAccess.get(IDERepositoryServlet.class);
			}
			else {
				servlet = ServletAccess.get(IDERepositoryServlet.class, lock, false);				
			}
			
			servlet.executeWritingSaveUserSettings(assetId, userSettings);
		} catch (ServerAccessException e) {
			// No dialog is shown here; the caller receives the same exception.
			throw rethrowable(e);
		}
	}

	/**
	 * There is no try block, so failures reach the caller without any dialog, unlike most read
	 * methods here.
	 */
	public static boolean isLockHeld(final long assetId) throws ServerAccessException {
		final LockServlet servlet = ServletAccess.get(LockServlet.class);
		return servlet.readIsLockHeld(assetId);
	}

	/**
	 * Executes a pull of the given modules at the given revision on the server.
	 */
	public static void pull(final UIContainer container, final IdentifiableView assetId,
			final RevisionID revisionID, final Set<ModuleContainer> modules, final Name packageName,
			final long lockGID) {
		// Failures only produce an error dialog; the method returns void, so the caller cannot
		// tell whether the pull succeeded.
		try {
			final IDERepositoryServlet servlet = ServletAccess.get(IDERepositoryServlet.class);
			servlet.executeWritingPull(assetId.getObjectID(), revisionID, modules, packageName, lockGID);

		} catch (ServerAccessException e) {
			LNOptionPane.showErrorMessage(container, UIText.DE("Fehler beim Pull"), LNException.getMessageDataFrom(e));
		}
	}

	/**
	 * Creates a new revision on the server from an uploaded file identified by its key.
	 */

	public static void createByUploadKey(final UIContainer container, final String uploadKey,
			final String fileName, final long parentFolderNodeID) {
		try {
			final IDERepositoryServlet servlet = ServletAccess.get(IDERepositoryServlet.class);
			final IDECommitResult result = servlet.createByUploadKey(uploadKey, fileName, parentFolderNodeID);
			// An exception thrown while reporting the result is rethrown into the outer catch and
			// shown as an upload error dialog.
			try {
				// An error in the commit result is reported to the user but not thrown; on success
				// nothing is shown.
				if (result.hasError()) {
					showCommitError(container, UIText.DE("Fehler beim Einspielen der Programmdatei."), result);
				}
			} catch (ServerAccessException e) {
				throw rethrowable(e);
			}
		} catch (ServerAccessException e) {
			LNOptionPane.showErrorMessage(container, UIText.DE("Fehler beim Einspielen der Programmdatei."),
					LNException.getMessageDataFrom(e));
		}
	}

	/*
	 * ==============================================================
	 */
	/* methods for the communication with the repository servlet */

	/**
	 * @return the latest revision id at the server
	 * @throws ServerAccessException if communication failed
	 */
	public static RevisionID getHeadRevisionID(final UIContext context, final IdentifiableView executable)
			throws ServerAccessException {
		// getHeadRevisionContainer has already shown any error, so an exception reaching the
		// caller here has been displayed once.
		return getHeadRevisionContainer(context, executable).getRevisionID();
	}

	/**
	 * Reads all executable sources.
	 */
	public static List<IdentifiableView> readRepositories(final UIContext context) {
		try {
			final AppsServlet servlet = ServletAccess.get(AppsServlet.class);
			return servlet.readExecutableSources();
		} catch (ServerAccessException e) {
			ServerAccessUIUtil.showErrorMessage(context, e);
			// An empty list is returned both when there are no executable sources and after a
			// failed call that has been shown to the user.
			return Collections.emptyList();
		}
	}

	/**
	 * @return the modules of the repository at the given revision, or an empty list on error
	 */

	public static List<ModuleContainer> getModulesByRepository(final UIContext context,
			final IdentifiableView repository, final RevisionID revisionID) {
		try {
			final IDERepositoryServlet servlet = ServletAccess.get(IDERepositoryServlet.class);
			return servlet.readModules(repository.getObjectID(), revisionID);
		} catch (ServerAccessException e) {
			ServerAccessUIUtil.showErrorMessage(context, e);
			return Collections.emptyList();
		}
	}

	/**
	 *
	 * @return all module definitions a specific repository depends on
	 */

	public static Collection<ModuleDependencyNode> getModuleDependencies(final UIContext context,
			final IdentifiableView sourceID, final RevisionID revisionID) {

		try {
			final IDERepositoryServlet servlet = ServletAccess.get(IDERepositoryServlet.class);
			return servlet.readModuleDependencies(sourceID.getObjectID(), revisionID);
		} catch (ServerAccessException e) {
			ServerAccessUIUtil.showErrorMessage(context, e);
			return Collections.emptyList();
		}
	}

	/**
	 * @return the revision containers of the repository, or an empty list on error
	 */
	public static List<RevisionContainer> getRevisionsOfRepository(final UIContext context,
			final IdentifiableView executable) {
		try {
			final IDERepositoryServlet servlet = ServletAccess.get(IDERepositoryServlet.class);
			return servlet.readRevisionContainers(executable.getObjectID());
		} catch (ServerAccessException e) {
			ServerAccessUIUtil.showErrorMessage(context, e);
			return Collections.emptyList();
		}
	}

	/**
	 * Unlike the overload without a minimum revision, this one rethrows after showing the error
	 * instead of returning an empty list.
	 */
	public static List<RevisionContainer> getRevisionsOfRepository(final UIContext context, final IdentifiableView executable,
			final RevisionID pRevisionIDMin) throws ServerAccessException {
		try {
			final IDERepositoryServlet servlet = ServletAccess.get(IDERepositoryServlet.class);
			return servlet.readRevisionContainers(executable.getObjectID(), pRevisionIDMin);
		} catch (ServerAccessException e) {
			ServerAccessUIUtil.showErrorMessage(context, e);
			throw e;
		}
	}

	/**
	 * Method to get the revision of any executable.
	 *
	 * @return the last checked out revision id from the server
	 */
	public static RevisionID getLastCheckedOutRevisionID(final UIContext context, final IdentifiableView executable) throws ServerAccessException {
		try {
			final IDERepositoryServlet servlet = ServletAccess.get(IDERepositoryServlet.class);
			return servlet.readLastCheckedOutRevisionID(executable.getObjectID());
		} catch (ServerAccessException e) {
			ServerAccessUIUtil.showErrorMessage(context, e);
			throw e;
		}
	}

	/**
	 * This method stores the tree (application) content to the repository server
	 *
	 * @return the commit result returned by the server, or an empty result
	 *         if no comment was entered or the communication failed.
	 */
	public static IDECommitResult save(final XComponent rootComponent, final UIContext context,
			final IdentifiableView executable, final IDERootNode tree,
			final RevisionID lastCheckedOutRevision) {

		// Pending edits are applied first so the version check and the serialized tree include
		// values still open in editors.
		try {
			// first apply open edits
			LNSwingUtilities.commitChanges(context.getUiContainer());

			// check compatibility
			if (! checkNodeVersion(rootComponent, tree))
				return IDECommitResult.unsupportedTargetVersion();
		} catch (ServerAccessException e) {
			// A ServerAccessException from these preparation steps reaches the caller with no
			// dialog.
			throw rethrowable(e);
		}

		/* Commit */
		final String comment = promptCommitComment(context, executable, getAccessBridge().getUserName(), DateTime.now());
		// A null comment means no text was entered; then nothing is sent and an empty
		// IDECommitResult is returned.
		if (comment != null) {
			try {
				final IDERepositoryServlet servlet = ServletAccess.get(IDERepositoryServlet.class);
				// The tree is serialized for the current IDEVersion, and the last checked-out
				// revision is sent with it; WRONG_REVISION is one of the codes whose server
				// message is shown unchanged.
				final IDESerializedTree sourceCode = IDESerializationUtil.serializeTree(tree, IDEVersion.getCurrentVersion());
				final IDECommitResult result = servlet.executeWritingSave(executable.getObjectID(), sourceCode, VarChar.valueOf(comment), lastCheckedOutRevision);
				 try {
					if (result.hasError()) {
						showCommitError(rootComponent, UIText.DE("Fehler beim Speichern"), result);
					}
					// The result is returned even when it has an error, so callers must check
					// hasError themselves.
					return result;
				} catch (ServerAccessException e) {
					// This rethrow is caught by the outer catch, which shows a save error dialog
					// and falls through to the empty result.
					throw rethrowable(e);
				}

			} catch (ServerAccessException e) {
				LNOptionPane.showErrorMessage(rootComponent.getXWindowOrNull(), UIText.DE("Fehler beim Speichern"), LNException.getMessageDataFrom(e));
			}
		}
		return new IDECommitResult();
	}

	/**
	 * Reverts the repository content of an executable to a specific revision
	 */
	public static void revert(final UIContainer container, final UIContext context,
			final IdentifiableView executable, final RevisionID headRevisionID,
			final RevisionID revertRevision) {
		// The comment dialog is prefilled with text built from headRevisionID, for example "REVERT
		// to " followed by that ID's string form.
		final String comment = queryComment(context, executable, getAccessBridge().getUserName(), DateTime.now(), //
				String.format("REVERT to %s", headRevisionID));
		if (comment != null) {
			try {
				final IDERepositoryServlet servlet = ServletAccess.get(IDERepositoryServlet.class);
				// Both the target revision and the head revision ID are sent with the comment;
				// errors in the result are reported but the method returns nothing.
				final IDECommitResult result = servlet.executeWritingRevert(executable.getObjectID(), revertRevision, VarChar.valueOf(comment), headRevisionID);
				try {
					if (result.hasError()) {
						showCommitError(container, UIText.DE("Fehler beim Speichern"), result);
					}
				} catch (ServerAccessException e) {
					throw rethrowable(e);
				}
			} catch (ServerAccessException e) {
				LNOptionPane.showErrorMessage(container, UIText.DE("Fehler beim Speichern"), LNException.getMessageDataFrom(e));
			}
		}
	}

	/**
	 * @return comment text or null
	 */
	public static String queryComment(final UIContext context, final IdentifiableView application,
			final String username, final DateTime timePoint, final String comment) {
		// A null preset opens the dialog without default text. An empty entry becomes null, so
		// callers test only for null; for example, submitting "" makes revert skip the server
		// call.
		String commitComment = ((comment != null) ?
				RepositoryCommitDialogCreator.showDialog(context, application, username, timePoint, comment) :
				RepositoryCommitDialogCreator.showDialog(context, application, username, timePoint)).getResult();
		if ("".equals(commitComment)) {
			commitComment = null;
		}
		return commitComment;
	}


	/* ********************************************
	 * private helper methods
	 */

	private static boolean checkNodeVersion(final XComponent rootComponent, final IDERootNode tree) {
		// ok is false when any node in the tree has a version not valid for the target; save then
		// returns unsupportedTargetVersion without prompting for a comment.
		boolean ok = ! NodeManager.containsNodeWithInvalidVersion(tree);
		if (!ok) {
			final UIText message = UIText.DE("Das Projekt kann nicht gespeichert werden, da es Elemente enth\u00e4lt die in der eingestellten Zielversion nicht verf\u00fcgbar sind!");
			LNOptionPane.showErrorMessage(rootComponent.getXWindowOrNull(), UIName.DE("Speichern"), message);
		}
		return ok;
	}

	/**
	 * @return comment text or null
	 */
	private static String promptCommitComment(final UIContext context,
			final IdentifiableView application, final String username, final DateTime timePoint) {
		// Same empty-to-null rule as queryComment, but the dialog has no preset text.
		String comment = RepositoryCommitDialogCreator.showDialog(context, application, username, timePoint).getResult();
		if ("".equals(comment)) {
			comment = null;
		}
		return comment;
	}

	private static void showCommitError(final XComponent rootComponent,
			final UIText title, final IDECommitResult result) {
		// ERROR and WRONG_REVISION show the server's message; any other code shows a generic text
		// with the enum constant name put in for %1.
		switch(result.getErrorCode()) {
		case ERROR:
		case WRONG_REVISION:
			LNOptionPane.showErrorMessage(rootComponent.getXWindowOrNull(), title, result.getErrorMessage());
			break;
		default:
			LNOptionPane.showErrorMessage(rootComponent.getXWindowOrNull(), title,
					UIText.textDE("Es ist ein unerwarteter Fehler aufgetreten: %1")
					.param("%1", Text.valueOf(result.getErrorCode().name())).build());
		}
	}

	private static RevisionContainer getHeadRevisionContainer(final UIContext context, final IdentifiableView executable) throws ServerAccessException {
		try {
			final IDERepositoryServlet servlet = ServletAccess.get(IDERepositoryServlet.class);
			return servlet.readHeadRevision(executable.getObjectID());
		} catch (ServerAccessException e) {
			ServerAccessUIUtil.showErrorMessage(context, e);
			throw e;
		}
	}

	private static SarahAccessBridge getAccessBridge() {
		// doPrivileged runs the singleton lookup with this class's own permissions when a security
		// manager is checking access.
		return AccessController.doPrivileged((PrivilegedAction<SarahAccessBridge>) () -> SarahAccessBridge.getInstance());
	}

	/**
	 * Returns its argument unchanged; it is used only inside throw statements.
	 */
	private static ServerAccessException rethrowable(final ServerAccessException e) {
		return e;
	}

}
