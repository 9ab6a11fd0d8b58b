/*
 * Makes a task project folder remove itself once it has no children left. Removing a child from an
 * empty folder only schedules the folder on a single runner per database access. After the access,
 * the runner kills each queued folder that is still not deleted and still empty. The folder also
 * returns a fixed node ID and a present but empty message list. It reorders its children by
 * detaching them and appending them again.
 */
package com.calnolio.lib.grouprep1_imdb;

import com.calnolio.lib.grouprep1_shared.NodeIDs;
import com.calnolio.lisa.doc.html.MediaBlock;
import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.sarah.database.model.task.TaskProjectFolder;
import com.calnolio.sarah.database.model.tree.Node;
import com.calnolio.sarah.database.model.util.HierarchyElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import ln.base_data.text.NameData;
import ln.imdb.DatabaseAccess;
import ln.imdb.PostDatabaseAccessRunner;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.modeling.node.NodeID;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

public class InstanceDocumentTaskFolder extends TaskProjectFolder implements DefaultObjectGraphMember
{
  /**
   * Collects the folders to check during one database access. It is registered with the access
   * under runnerKey.
   */
  private static final class KillEmptyTaskFoldersRunner implements PostDatabaseAccessRunner
  {
    private static final String runnerKey = "KillEmptyTaskFoldersPostDatabaseAccessRunner";

    private static void scheduleKill(InstanceDocumentTaskFolder folder)
    {
      DatabaseAccess access = DatabaseAccess.current();

      // An existing runner is looked up first, so every removal in the same access feeds one
      // shared queue.
      KillEmptyTaskFoldersRunner runner = (KillEmptyTaskFoldersRunner)access.getPostDatabaseAccessRunner(runnerKey);

      if (runner == null) {
          runner = new KillEmptyTaskFoldersRunner();
          access.addPostDatabaseAccessRunner(runnerKey, runner);
        }

      runner.enqueue(folder);
    }

    private final List<InstanceDocumentTaskFolder> folders = new ArrayList<InstanceDocumentTaskFolder>();

    @Override
    public void run()
    {
      ModelRoot modelRoot = ModelRoot.current();

      // The folders are checked again when the runner runs, because a queued folder may have been
      // deleted or given new children after it was scheduled; such folders are left alone.
      while (!folders.isEmpty()) {
          InstanceDocumentTaskFolder taskFolder = folders.remove(0);
          if (!taskFolder.isDeleted(modelRoot))
              if (taskFolder.getChildCount() == 0)
                  taskFolder.kill();
        }
    }

    private void enqueue(InstanceDocumentTaskFolder folder)
    {
      folders.add(folder);
    }
  }

  public InstanceDocumentTaskFolder(@NotNull NameData nameData)
  {
    super(nameData);
  }

  public InstanceDocumentTaskFolder(LNElement xmlElement)
  {
    super(xmlElement);
  }

  @Override
  protected void doRemoveHierarchyChild(HierarchyElement tree)
  {
    super.doRemoveHierarchyChild(tree);

    // The kill is deferred rather than done here, so the empty folder survives until the current
    // database access ends.
    if (getChildCount() == 0) {
        KillEmptyTaskFoldersRunner.scheduleKill(this);
      }
  }

  protected Optional<List<MediaBlock>> getNotKillableHTMLMessageAsDependent()
  {
    return Optional.of(Collections.emptyList());
  }

  @Override
  public NodeID getNodeID()
  {
    return NodeIDs.INSTANCE_DOCUMENT_TASK_FOLDER;
  }

  @Override
  public boolean sort(List ordered)
  {
    // The ordered list must have the same size as the children and contain every child, otherwise
    // an IllegalArgumentException is thrown before anything is changed.
    if (ordered.size() != getChildCount())
        throw new IllegalArgumentException("Differing Length!");

    for (int i = 0; i < getChildCount(); i++)
        if (!ordered.contains(getChild(i)))
            throw new IllegalArgumentException("Differing Members!");

    // all but the first element are removed and appended again in the given order
    for (int i = 1; i < ordered.size(); i++)
        removeChild((Node) ordered.get(i));

    // With children A,B,C and ordered C,A,B, removing A and B leaves C, and appending A then B
    // yields C,A,B.
    for (int i = 1; i < ordered.size(); i++)
        addChild((Node) ordered.get(i));

    return true;
  }

  public InstanceDocumentTaskFolder(LogConstructorElement element)
  {
    super(element);
  }

  public InstanceDocumentTaskFolder(InstanceConstructorElement element)
  {
    super(element);
  }
}
