/*
 * Holds the state of the assignment table detail panel, working in one of two ways. A container
 * handed in from outside is edited in memory and restored from a clone on abort; otherwise the
 * container is read from the server for the current node and written back on commit.
 * getDPSectionMode decides access from the task context first, then the readOnly flag, then the
 * superclass. Dimension managers are created on first use per parent collection and cached, so
 * every panel asking for the same collection gets the same manager.
 */
package com.calnolio.lib.grouprep1_client.assignmentTable;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lib.grouprep1_client.AbstractTaxonomyDPSectionModel;
import com.calnolio.lib.grouprep1_shared.servlet.imdb.InstanceDocumentCollectionServlet;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.lisa.applicationframe.section.detailpanel.LoadDataException;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.summa.shared.communication.servlet.imdb.TaxonomyConfigurationServlet;
import com.calnolio.summa.shared.container.assignmentTable.AssignmentTableContainer;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Model for the assignment table detail panel.
 */
public class AssignmentTableDPSectionModel extends AbstractTaxonomyDPSectionModel {

  /**
   * Model key for the partner column toggle state; loadData resets it to false, and
   * DataSourcePanel both reads it and writes it.
   */
  static String partnerButtonKey = "partnerButton";

  @Nullable
  private AssignmentTableContainer container;

  /**
   * Snapshot cloned when the container is set and again after each commit; aborts restore a fresh
   * clone of it, so the snapshot itself is never edited.
   */
  @Nullable

  private AssignmentTableContainer savedContainer;

  /**
   * Cache keyed by the model's "parentCollection" value; this class only ever adds entries and
   * never removes them.
   */
  private Map<IdentifiableView, DimensionManager> dimensionManagers = new HashMap<IdentifiableView, DimensionManager>();

  private boolean readOnly = false;

  private boolean showInsideImportDialog = false;


  @Override
  public DPSectionModel.DPSectionMode getDPSectionMode() {
    // A task context overrides the readOnly flag: only the task node's read-only state decides the
    // mode.
    if (this.hasTaskContext()) {
      return this.taskableContext.isReadOnlyTaskNode() ?DPSectionMode.READ_ACCESS : DPSectionMode.WRITE_ACCESS;
    }
    if (readOnly) {
      return DPSectionModel.DPSectionMode.READ_ACCESS;
    } else {
      return super.getDPSectionMode();
    }
  }

  @Override
  public void set(String key,
                  Object value) {
    super.set(key, value);
    // Only the missing-assignment link key causes an extra property change here, on top of what
    // super.set does.
    if (isMissingAssignmentLinkKey(key)) {
      firePropertyChange(key);
    }
  }

  public void activate() {
    this.getDimensionManager().setCurrentExplorerNode(this.getCurrentExplorerNode());
  }

  @Override
  public void loadData() throws LoadDataException {
    super.loadData();
    // A supplied container takes priority, and the server is asked only when none was set; if the
    // server read fails, null is stored after the error is shown.
    if (container != null) {
      this.set("assignmentTableContainer", container);
    } else {
      this.set("assignmentTableContainer", this.loadAssignmentTableContainer());
    }
    this.set(partnerButtonKey, false);
    // Cleared last so that the load itself leaves the change flag false.
    this.propHasChanged().set(false);
  }

  /**
   * @param container the container to be displayed. The detail panel will then only contain this container, not attempt
   *                  to read one.
   */
  public void setAssignmentTableContainer(AssignmentTableContainer container) {
    // Expects a non-null container, since createClone is called on it at once.
    this.container = container;
    this.savedContainer = container.createClone();
  }

  /**
   * @param readOnly whether the model is constrained to read-only access.
   */
  public void setReadOnly(boolean readOnly) {
    this.readOnly = readOnly;
  }

  @Override
  protected boolean doCommitChanges() {
    // With a supplied container nothing is sent to the server; the commit only releases the locks
    // and keeps the edits in memory.
    if (container != null) {
      this.getLock().unlockAllObjects();
    } else {
      try {
        // The servlet is obtained with the model's lock; on failure the error is shown and false
        // is returned, leaving savedContainer as it was.
        TaxonomyConfigurationServlet tcServlet = ServletAccess.get(TaxonomyConfigurationServlet.class, this.getLock(), true);
        tcServlet.updateByAssignmentTableContainer(node.getObjectID(), getMap());
      } catch (ServerAccessException e) {
        ServerAccessUIUtil.showErrorMessage(context, e);
        return false;
      }
    }

    // Refreshing the snapshot makes a later abort return to the committed state, not to the state
    // at set time.
    savedContainer = container == null ? null : container.createClone();
    return true;
  }

  @Override
  protected void doAbortChanges() {
    if (container == null) {
      this.set("assignmentTableContainer", this.loadAssignmentTableContainer());
    } else {
      // Restores a clone rather than the snapshot itself, so repeated aborts still have an
      // untouched copy to fall back on.
      container = savedContainer == null ? null : savedContainer.createClone();
      this.set("assignmentTableContainer", container);
    }
    this.firePropertyChange("assignmentTableContainer");
    super.doAbortChanges();
  }

  /**
   * Expects "parentCollection" and "keyTreeOID" to be set in the model; the manager is built from
   * the taxonomy OID and the collection's object ID.
   */
  DimensionManager getDimensionManager() {
    IdentifiableView parentCollection = (IdentifiableView) get("parentCollection");
    DimensionManager result = dimensionManagers.get(parentCollection);
    if (result == null) {
      Long taxonomyOID = (Long) get("keyTreeOID");
      result = new DimensionManager(taxonomyOID, parentCollection.getObjectID());
      // A new manager is activated and pointed at the current explorer node before it is cached;
      // activate() on the model later updates only the manager for the current collection.
      result.activate();
      result.setCurrentExplorerNode(this.getCurrentExplorerNode());
      dimensionManagers.put(parentCollection, result);
    }
    return result;
  }


  public void setIsShownInsideImportDialog(boolean b) {
    this.showInsideImportDialog = b;
  }

  boolean isShownInsideImportDialog() {
    return showInsideImportDialog;
  }

  private AssignmentTableContainer loadAssignmentTableContainer() {
    try {
      // Returns null after showing the error, so callers find null under
      // "assignmentTableContainer".
      return ServletAccess.get(InstanceDocumentCollectionServlet.class).readAssignmentTableContainer(node.getObjectID());
    } catch (ServerAccessException e) {
      ServerAccessUIUtil.showErrorMessage(context, e);
      return null;
    }
  }

  private boolean isMissingAssignmentLinkKey(String key) {
    return key.equals("missingAssignmentHyperLinkPressed");
  }
}
