/*
 * Declares the remote operations an IDE client uses on a repository branch: reading modules,
 * dependencies, revisions, the head revision and user settings, and writing through upload, pull,
 * push, branch update, revert and save. Every call except createByUploadKey takes a branch id, and
 * revisions are named by RevisionID values. Each method is tagged with an operation kind (Create,
 * Read, Update or ExecuteWriting) and a numeric MethodKey that is distinct across this interface,
 * so the two readRevisionContainers overloads carry different keys.
 */
package com.calnolio.lib.app_repository_shared;

import com.calnolio.common.ide.ModuleContainer;
import com.calnolio.common.ide.ModuleDependencyNode;
import com.calnolio.common.ide.RevisionContainer;
import com.calnolio.common.ide.RevisionID;
import com.calnolio.common.ide.io.IDECommitResult;
import com.calnolio.common.ide.io.IDESerializedTree;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.annotation.Create;
import com.calnolio.sarah.shared.communication.framework.annotation.ExecuteWriting;
import com.calnolio.sarah.shared.communication.framework.annotation.MethodKey;
import com.calnolio.sarah.shared.communication.framework.annotation.Read;
import com.calnolio.sarah.shared.communication.framework.annotation.Servlet;
import com.calnolio.sarah.shared.communication.framework.annotation.Update;
import com.calnolio.sarah.shared.communication.framework.servlet.PackagedResponseServlet;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.text.Name;
import ln.base_data.text.VarChar;

import org.jetbrains.annotations.NotNull;

@Servlet(791)
public interface IDERepositoryServlet extends PackagedResponseServlet {

  /**
   * Takes an already uploaded file by its key and file name and places it under the given parent
   * folder node, reporting the outcome as an IDECommitResult.
   */
  @Create
  @MethodKey(792)
  @NotNull
  IDECommitResult createByUploadKey(String uploadKey, String fileName, long parentFolderNodeID) throws ServerAccessException;

  /**
   * This call and readModuleDependencies both read a branch as it stood at a required, non-null
   * revision.
   */
  @Read
  @MethodKey(1848)
  List<ModuleContainer> readModules(long branchId, @NotNull RevisionID rev) throws ServerAccessException;

  @Read
  @MethodKey(1849)
  Collection<ModuleDependencyNode> readModuleDependencies(long branchId, @NotNull RevisionID rev) throws ServerAccessException;

  @ExecuteWriting
  @MethodKey(793)
  void executeWritingPull(long branchId, RevisionID rev, @NotNull Set<ModuleContainer> modules, Name user, long branchID) throws ServerAccessException;

  @ExecuteWriting
  @MethodKey(1652)
  IDECommitResult executeWritingPush(long branchId, VarChar commitMessage) throws ServerAccessException;

  /**
   * Sends the caller's head revision and full module collection with a commit message, and the
   * flag decides whether extern conflicts are resolved during the update.
   */
  @Update
  @MethodKey(1653)
  IDECommitResult updateBranch(long branchId,
                               @NotNull RevisionID headRev,
                               @NotNull Collection<ModuleContainer> modules,
                               VarChar commitMsg,
                               boolean resolveExternConflicts) throws ServerAccessException;

  @Create
  @MethodKey(1686)
  void createRepository(long branchId, Name name) throws ServerAccessException;

  @Read
  @MethodKey(1846)
  RevisionContainer readHeadRevision(long branchId) throws ServerAccessException;

  /**
   * Settings travel as a string-keyed map, and executeWritingSaveUserSettings writes back the same
   * shape.
   */
  @Read
  @MethodKey(1847)
  Map<String, Object> readUserSettings(long branchId) throws ServerAccessException;

  @ExecuteWriting
  @MethodKey(795)
  void executeWritingSaveUserSettings(long branchId, Map<String, Object> settings) throws ServerAccessException;

  @Read
  @MethodKey(1850)
  List<RevisionContainer> readRevisionContainers(long branchId) throws ServerAccessException;

  /**
   * Unlike the branch-only overload, this one also takes a non-null revision to narrow the
   * listing.
   */
  @Read
  @MethodKey(1851)
  List<RevisionContainer> readRevisionContainers(long branchId, @NotNull RevisionID revision) throws ServerAccessException;

  @Read
  @MethodKey(1852)
  RevisionID readLastCheckedOutRevisionID(long branchId) throws ServerAccessException;

  /**
   * Both the new revision id and the revision to revert are required, together with the commit
   * message.
   */
  @ExecuteWriting
  @MethodKey(1853)
  IDECommitResult executeWritingRevert(long branchId,
                                       @NotNull RevisionID newRevisionID,
                                       VarChar commitMessage,
                                       @NotNull RevisionID revisionID) throws ServerAccessException;

  @ExecuteWriting
  @MethodKey(1854)
  IDECommitResult executeWritingSave(long branchId,
                                     @NotNull IDESerializedTree tree,
                                     VarChar commitMessage,
                                     @NotNull RevisionID revisionID) throws ServerAccessException;
}
