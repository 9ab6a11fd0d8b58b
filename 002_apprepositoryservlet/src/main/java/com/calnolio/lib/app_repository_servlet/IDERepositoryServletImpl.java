/*
 * Exposes the IDE's repository operations to clients: importing an uploaded program file, creating
 * repositories and branches, pushing, updating, reverting and saving revisions, and reading
 * revisions, modules, dependencies and user settings. Most methods resolve node IDs through
 * IdentifiableManager.current() and hand the real work to RepositoryNode or BranchNode. In those
 * methods an IdentifiableNotFoundException becomes a ServerAccessException. The upload import
 * instead reports its failures inside the returned IDECommitResult. The class declares no fields,
 * so state lives in the looked-up nodes and, for the upload, in the client session.
 */
package com.calnolio.lib.app_repository_servlet;

import com.calnolio.common.ide.ModuleContainer;
import com.calnolio.common.ide.ModuleDependencyNode;
import com.calnolio.common.ide.RevisionContainer;
import com.calnolio.common.ide.RevisionID;
import com.calnolio.common.ide.io.IDECommitResult;
import com.calnolio.common.ide.io.IDEFileFormatException;
import com.calnolio.common.ide.io.IDESerializationUtil;
import com.calnolio.common.ide.io.IDESerializedTree;
import com.calnolio.common.ide.nodes.structure.ProjectNode;
import com.calnolio.common.ide.util.IDEFileUtil;
import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.server.modelaccess.IdentifiableNotFoundException;
import com.calnolio.lib.app_repository_imdb.ide.BranchNode;
import com.calnolio.lib.app_repository_imdb.ide.RepositoryNode;
import com.calnolio.lib.app_repository_shared.IDERepositoryServlet;
import com.calnolio.lisa.license.legacy.LicenseException;
import com.calnolio.sarah.database.model.tree.FolderNode;
import com.calnolio.sarah.database.model.tree.Node;
import com.calnolio.sarah.server.file.io.UploadFile;
import com.calnolio.sarah.server.session.CalnoLioClientSession;
import com.calnolio.sarah.server.session.SessionManager;
import com.calnolio.sarah.servlet.communication.framework.AbstractIMDBServlet;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_data.text.VarChar;

import org.jetbrains.annotations.NotNull;

public class IDERepositoryServletImpl
		extends AbstractIMDBServlet
		implements IDERepositoryServlet
{

	/**
	 * Imports the file uploaded under uploadKey as a new repository inside the folder
	 * parentFolderNodeID and returns the head revision ID of that repository. The upload is taken
	 * with getAndRemoveFile, so it comes out of the session's upload manager.
	 */
	@Override
	public @NotNull IDECommitResult createByUploadKey(final String uploadKey, final String fileName, final long parentFolderNodeID) {
		// take the uploaded file out of the session's upload manager
		final CalnoLioClientSession session = (CalnoLioClientSession) SessionManager.currentSession();
		final var uploadManager = session.getUploadManager();
		final UploadFile downloadFile = uploadManager.getAndRemoveFile(uploadKey);
		// An unknown key returns an ERROR result that names the key, rather than throwing.
		if (downloadFile == null) {
			return new IDECommitResult(
				Text.safeValueOf("Upload for uploadKey '" + uploadKey + "' does not exist!"),
				IDECommitResult.ErrorCode.ERROR
			);
		} else {
			try {
				// The uploaded file is parsed into a project stub. Format, I/O and licence
				// failures here and in the following steps are caught below and returned as ERROR
				// results.
				final var projectNodeStub = IDESerializationUtil.readExecutableFromStream(new BufferedInputStream(new FileInputStream(downloadFile.getFile())));
				final ProjectNode projectNode = projectNodeStub.getProjectNode();

				// The project is serialized again at its own language level. Together with the
				// comment, this tree is the content the new RepositoryNode is built from.
				final IDESerializedTree tree = IDESerializationUtil.serializeTree(projectNode, projectNode.getLanguageLevel());
				// The commit comment is a German UI text with %1 replaced by the upload's stored
				// file name. It is rendered through the current display format context.
				final VarChar comment = VarChar.valueOf(DisplayDataFormatContextManager.toDisplayString(UIText.textDE("Eingelesen aus der Datei '%1'")
																				.param("%1", Text.valueOf(downloadFile.getFileName()))
																				.build()));

				final Node repositoryFolderNode = IdentifiableManager.current().getIdentifiableThrowRuntimeException(parentFolderNodeID);
				RepositoryNode repositoryNode = new RepositoryNode(tree, comment);

				// The repository name comes from the fileName argument with EXTENSION_LNPRG
				// removed, not from the upload's stored name used in the comment.
				repositoryNode.setName(Name.safeValueOf(IDEFileUtil.removeExtension(
						fileName,
						IDEFileUtil.EXTENSION_LNPRG
				)));
				// Attaching the named node to the folder puts the new repository into the tree
				// before its head revision is reported.
				repositoryFolderNode.addChild(repositoryNode);

				return new IDECommitResult(repositoryNode.getHeadRevision().getRevisionID());
			} catch (IDEFileFormatException e) {
				return new IDECommitResult(e.getMessageData(), IDECommitResult.ErrorCode.ERROR);
			} catch (IOException e) {
				return new IDECommitResult(LNException.getMessageDataFrom(e), IDECommitResult.ErrorCode.ERROR);
			} catch (LicenseException e) {
				// Licence failures get a fixed German message instead of the exception's own data.
				return new IDECommitResult(UIText.DE("Die gewählte Datei ist nicht lizenziert!"), IDECommitResult.ErrorCode.ERROR);
			}
		}
	}

	/**
	 * Creates a branch of the repository at revID, restricted to the given modules. The branch is
	 * named, takes over the repository's user settings as returned by getUserSettings, and is
	 * added under parentNodeID.
	 */
	@Override
	public void executeWritingPull(long repositoryNodeID, RevisionID revID, @NotNull Set<ModuleContainer> modules, Name name, long parentNodeID) throws ServerAccessException {

		try {
			Node parentNode = IdentifiableManager.current().getIdentifiable(parentNodeID);
			RepositoryNode repositoryNode = IdentifiableManager.current().getIdentifiable(repositoryNodeID);

			var customData = repositoryNode.getUserSettings();
			BranchNode branch = new BranchNode(repositoryNode, revID, modules);
			branch.setName(name);
			branch.setUserSettings(customData);

			// The branch is attached only after its name and settings are set.
			parentNode.addChild(branch);

		} catch (IdentifiableNotFoundException e) {
			throw new ServerAccessException(e);
		}
	}

	/**
	 * Pushes the branch's changes with the given comment. The commit result comes from
	 * BranchNode.push unchanged.
	 */
	@Override
	public IDECommitResult executeWritingPush(long branchNodeID, VarChar comment) throws ServerAccessException {

		try {
			BranchNode branchNode = IdentifiableManager.current().getIdentifiable(branchNodeID);

			return branchNode.push(comment);

		} catch (IdentifiableNotFoundException e) {
			throw new ServerAccessException(e);
		}
	}

	/**
	 * Updates the branch to selectedRevID for the selected modules. The changelog and the
	 * overwrite flag are passed through to BranchNode.update.
	 */
	@Override
	public IDECommitResult updateBranch(long branchNodeID, @NotNull RevisionID selectedRevID,
			@NotNull Collection<ModuleContainer> selectedModules, VarChar changelog, boolean overwrite) throws ServerAccessException {

		try {
			BranchNode branchNode = IdentifiableManager.current().getIdentifiable(branchNodeID);

			return branchNode.update(selectedRevID, selectedModules, changelog, overwrite);

		} catch (IdentifiableNotFoundException e) {
			throw new ServerAccessException(e);
		}
	}

	/**
	 * Creates an empty repository under the folder and then names it. getIdentifiable is assigned
	 * to variables of different node types across this class, so a parent ID that names something
	 * other than a FolderNode fails the assignment with ClassCastException, not
	 * ServerAccessException.
	 */
	@Override
	public void createRepository(long parentNodeID, Name name) throws ServerAccessException {

		try {
			FolderNode parentNode = IdentifiableManager.current().getIdentifiable(parentNodeID);
			RepositoryNode repositoryNode = new RepositoryNode();

			parentNode.addChild(repositoryNode);
			repositoryNode.setName(name);
		} catch (IdentifiableNotFoundException e) {
			throw new ServerAccessException(e);

		}
	}

	@Override
	public RevisionContainer readHeadRevision(long repositoryNodeID) throws ServerAccessException {

		try {
			RepositoryNode repositoryNode = IdentifiableManager.current().getIdentifiable(repositoryNodeID);

			return repositoryNode.getHeadRevision();

		} catch (IdentifiableNotFoundException e) {
			throw new ServerAccessException(e);
		}
	}

	/**
	 * Returns a new HashMap holding each user setting, with every key cast to String, so changing
	 * the returned map leaves the repository's settings object untouched. A key that is not a
	 * String throws ClassCastException.
	 */
	@Override
	public Map<String, Object> readUserSettings(long repositoryNodeID) throws ServerAccessException {

		try {
			RepositoryNode repositoryNode = IdentifiableManager.current().getIdentifiable(repositoryNodeID);

			var customData = repositoryNode.getUserSettings();
			HashMap<String, Object> result = new HashMap<>();
			customData.forEach((k, v) -> result.put((String) k, v));
			return result;

		} catch (IdentifiableNotFoundException e) {
			throw new ServerAccessException(e);
		}
	}

	/**
	 * Lists the modules stored in the given revision of the repository.
	 */
	@Override
	public List<ModuleContainer> readModules(long repositoryNodeID, @NotNull RevisionID revisionID) throws ServerAccessException {

		try {
			RepositoryNode repositoryNode = IdentifiableManager.current().getIdentifiable(repositoryNodeID);

			return repositoryNode.getModules(revisionID);

		} catch (IdentifiableNotFoundException e) {
			throw new ServerAccessException(e);
		}
	}

	/**
	 * Returns the module dependency nodes recorded for the given revision.
	 */
	@Override
	public Collection<ModuleDependencyNode> readModuleDependencies(long repositoryNodeID, @NotNull RevisionID revisionID) throws ServerAccessException {

		try {
			RepositoryNode repositoryNode = IdentifiableManager.current().getIdentifiable(repositoryNodeID);

			return repositoryNode.getModuleDependencies(revisionID);

		} catch (IdentifiableNotFoundException e) {
			throw new ServerAccessException(e);
		}
	}

	/**
	 * Returns the repository's revision containers as RepositoryNode.getRevisionContainers()
	 * provides them.
	 */
	@Override
	public List<RevisionContainer> readRevisionContainers(long repositoryNodeID)
			throws ServerAccessException {

		try {
			RepositoryNode repositoryNode = IdentifiableManager.current().getIdentifiable(repositoryNodeID);

			return repositoryNode.getRevisionContainers();

		} catch (IdentifiableNotFoundException e) {
			throw new ServerAccessException(e);
		}
	}

	/**
	 * Overload that passes selectedRevID to RepositoryNode.getRevisionContainers, which decides
	 * which containers are returned for it.
	 */
	@Override
	public List<RevisionContainer> readRevisionContainers(long repositoryNodeID, @NotNull RevisionID selectedRevID) throws ServerAccessException {

		try {
			RepositoryNode repositoryNode = IdentifiableManager.current().getIdentifiable(repositoryNodeID);

			return repositoryNode.getRevisionContainers(selectedRevID);
		} catch (IdentifiableNotFoundException e) {
			throw new ServerAccessException(e);
		}
	}

	/**
	 * Reads the revision ID the branch last checked out, as BranchNode keeps it.
	 */
	@Override
	public RevisionID readLastCheckedOutRevisionID(long branchNodeID) throws ServerAccessException {

		try {
			BranchNode branchNode = IdentifiableManager.current().getIdentifiable(branchNodeID);

			return branchNode.getLastCheckedOutRevisionID();
		} catch (IdentifiableNotFoundException e) {
			throw new ServerAccessException(e);
		}
	}

	/**
	 * Changes revisionToChange by restoring revisionToRestore with the given comment. The commit
	 * result comes from RepositoryNode.revert.
	 */
	@Override
	public IDECommitResult executeWritingRevert(long repoNodeID, @NotNull RevisionID revisionToChange, VarChar comment, @NotNull RevisionID revisionToRestore)
			throws ServerAccessException {

		try {
			RepositoryNode repositoryNode = IdentifiableManager.current().getIdentifiable(repoNodeID);

			return repositoryNode.revert(revisionToChange, comment, revisionToRestore);

		} catch (IdentifiableNotFoundException e) {
			throw new ServerAccessException(e);
		}
	}

	/**
	 * Saves a serialized tree as a new revision based on selectedRevID. The result comes from
	 * RepositoryNode.save.
	 */
	@Override
	public IDECommitResult executeWritingSave(long repositoryID, @NotNull IDESerializedTree tree, VarChar comment, @NotNull RevisionID selectedRevID) throws ServerAccessException {

		try {
			RepositoryNode repositoryNode = IdentifiableManager.current().getIdentifiable(repositoryID);

			return repositoryNode.save(tree, comment, selectedRevID);
		} catch (IdentifiableNotFoundException e) {
			throw new ServerAccessException(e);
		}
	}

	/**
	 * Replaces the repository's user settings with the given map.
	 */
	@Override
	public void executeWritingSaveUserSettings(long repositoryNodeID, Map<String, Object> userSettings) throws ServerAccessException {

		try {
			RepositoryNode repositoryNode = IdentifiableManager.current().getIdentifiable(repositoryNodeID);

			repositoryNode.setUserSettings(userSettings);
		} catch (IdentifiableNotFoundException e) {
			// Unlike the other methods, a missing repository here gives a fixed German message
			// instead of wrapping the lookup exception.
			throw new ServerAccessException(UIText.DE("Das Repository existiert nicht."));
		}
	}

}
