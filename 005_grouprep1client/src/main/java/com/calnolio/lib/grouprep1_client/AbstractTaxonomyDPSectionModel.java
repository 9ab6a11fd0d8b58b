/*
 * Section model shared by the taxonomy detail-panel sections, built on DefaultDPSectionModel. It
 * derives read or write mode from the tree permission for the OID stored under keyTreeOID. It
 * records whether a taskable context was set and seeds an empty instance-document selection on
 * load. It also resolves link nodes to their owner when handing out the current explorer node.
 */
package com.calnolio.lib.grouprep1_client;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lib.grouprep1_shared.container.InstanceDocumentToDataSourcesInfoContainer;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.lisa.applicationframe.section.detailpanel.LoadDataException;
import com.calnolio.sarah.client.task.widgets.TaskableViewContext;
import com.calnolio.sarah.client.view.DefaultDPSectionModel;
import com.calnolio.sarah.shared.misc.LinkTreeDataNode;
import com.calnolio.sarah.shared.misc.SarahPermissions;

import java.util.ArrayList;

import ln.base_data.permission.Permission;

import org.jetbrains.annotations.NotNull;

public class AbstractTaxonomyDPSectionModel extends DefaultDPSectionModel {

  private boolean taskContext;

  public DPSectionModel.DPSectionMode getDPSectionMode() {
    // Write mode only when the write permission on the tree is granted; otherwise read mode.
    return hasGroupReportWorkspaceWritePermission() ? DPSectionModel.DPSectionMode.WRITE_ACCESS : DPSectionModel.DPSectionMode.READ_ACCESS;
  }

  @Override
  public void setTaskableContext(TaskableViewContext taskableViewContext) {
    super.setTaskableContext(taskableViewContext);
    // The flag is only ever set to true here and nothing resets it.
    this.taskContext = true;
  }

  @Override
  public void loadData() throws LoadDataException {
    // After the superclass load, the instance-document list is replaced by a new empty list and
    // the all-documents flag is set to true, overriding what the superclass stored under those
    // keys.
    super.loadData();
    set("instanceDocumentList", new ArrayList<>());
    set("allInstanceDocuments", true);
  }

  @Override
  @NotNull
  public IdentifiableView getCurrentExplorerNode() {
    IdentifiableView currentExplorerNode = super.getCurrentExplorerNode();
    // a link node is resolved to the node it points to
    if(currentExplorerNode instanceof LinkTreeDataNode)
      return ((LinkTreeDataNode) currentExplorerNode).getOwner();
    
    return currentExplorerNode;
  }

  public boolean hasTaskContext() {
    return taskContext;
  }

  public boolean hasCurrentExplorerNode(){
    // Asks the context directly, so unlike getCurrentExplorerNode no link resolution happens.
    return getContext().getCurrentExplorerNode() != null;
  }

  public boolean hasGroupReportWorkspaceWritePermission() {
    // The boolean argument is true for the write check; the read check passes false. The cast
    // requires keyTreeOID to hold a Long.
    Permission permission = SarahPermissions.TreePermissions.create((Long) this.get("keyTreeOID"), true);
    return com.calnolio.permission.SecurityManager.current().hasPermission(permission);
  }

  public boolean hasGroupReportWorkspaceReadPermission() {
    Permission permission = SarahPermissions.TreePermissions.create((Long) this.get("keyTreeOID"), false);
    return com.calnolio.permission.SecurityManager.current().hasPermission(permission);
  }

  public InstanceDocumentToDataSourcesInfoContainer getDataSourceInfoContainer() {
    return (InstanceDocumentToDataSourcesInfoContainer) this.get("dataSourcesInfo");
  }
}
