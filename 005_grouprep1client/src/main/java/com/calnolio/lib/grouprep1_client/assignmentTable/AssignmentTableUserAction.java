/*
 * Menu action that opens the assignment table detail panel for a node in a modal dialog of 1000 by
 * 700. The constructor folds three conditions into one readOnly flag. createMenuItem marks
 * admin-only items with a lock icon and a tooltip. On execute, an inner controller configures the
 * section model before it is shown: a task node gets a taskable context carrying readOnly, and an
 * instance document node gets the readOnly flag directly. The same flag decides whether the dialog
 * starts in edit mode.
 */
package com.calnolio.lib.grouprep1_client.assignmentTable;

import com.calnolio.lib.grouprep1_shared.treedatanodes.InstanceDocumentAssignmentTableTreeDataNode;
import com.calnolio.lib.grouprep1_shared.treedatanodes.InstanceDocumentTreeDataNode;
import com.calnolio.lisa.applicationframe.DefaultDetailPanelController;
import com.calnolio.lisa.applicationframe.context.DetailPanelContext;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.lisa.panelwidgets.DetailPanelDialogCreator;
import com.calnolio.sarah.client.task.widgets.TaskableViewContext;
import com.calnolio.sarah.client.useraction.ClientUserAction;
import com.calnolio.sarah.shared.datamodel.task.TaskTreeDataNode;
import com.calnolio.summa.shared.SummaKeys;
import com.calnolio.ui_scaling.dto.UIScaleContext;

import java.awt.event.ActionEvent;

import javax.swing.JMenuItem;

import ln.base_data.Data;
import ln.base_data.IconService;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_locale.BaseLocaleManager;

import org.jetbrains.annotations.NotNull;

/**
 * Clients can use this user action to offer the display of an {@link AssignmentTableDPSection} in a read-only or open version.
 */

public class AssignmentTableUserAction extends ClientUserAction {

  private final DetailPanelContext context;
  private final InstanceDocumentAssignmentTableTreeDataNode node;
  private final boolean readOnly;
  private final boolean editingAdminOnly;

  public AssignmentTableUserAction(DetailPanelContext context,
                                   @NotNull Data name,
                                   InstanceDocumentAssignmentTableTreeDataNode node,
                                   SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.InstanceDocumentState state,
                                   boolean editingAdminOnly,
                                   boolean forceReadOnly) {
    super(context, name, Symbol.ASSIGNMENTTABLE_16);
    this.context = context;
    this.node = node;
    // Example: state OPEN, not forced, editingAdminOnly true gives readOnly true; the panel is
    // editable only when the state is OPEN and both flags are false.
    this.readOnly = forceReadOnly
        || state != SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.InstanceDocumentState.OPEN
        || editingAdminOnly;
    this.editingAdminOnly = editingAdminOnly;
  }

  @Override
  public JMenuItem createMenuItem(UIScaleContext uiContext) {
    JMenuItem result = super.createMenuItem(uiContext);
    // For admin-only editing the tooltip is translated with the current data format context, and
    // the icon stacks the assignment table symbol with a small lock.
    if (editingAdminOnly) {
      result.setToolTipText(AssignmentTableDPSection.EDITING_ONLY_VIA_ADMIN.translate(BaseLocaleManager.getDataFormatContext())
                                .stringValue());
      Symbol assignmentTableForAdmin = Symbol.createCascadingSymbol(new Symbol[]{Symbol.ASSIGNMENTTABLE_16, Symbol.SMALL_LOCK_16});
      result.setIcon(IconService.get().createIcon(assignmentTableForAdmin));
    }
    return result;
  }

  @Override
  protected void doExecute(ActionEvent e) {
    Data name = UIText.DE("Zuordnungen");
    // The dialog has no parent component; the builder receives the context's window, view config,
    // the configuring controller and the node, and !readOnly also goes in as the final dialog
    // argument.
    DetailPanelDialogCreator.showDialog(null,
                                        new DetailPanelDialogCreator.Config.ConfigBuilder(context.getXWindow(), context, context.getAppFrameViewConfig(),
                                                                 new DetailPanelConfigurator(AssignmentTableDPSection
                                                                         .class),
                                                                 node, name).modal(true).enterEditModeOnStart(!readOnly)
                                            .buildConfig(), context,
                                        DetailPanelDialogCreator.DialogSizeConfig.withSize(1000, 700), !readOnly);
  }

  /**
   * Offers access to an Assignment Table detail panel with further configuration.
   */
  private final class DetailPanelConfigurator extends DefaultDetailPanelController {

    private DetailPanelConfigurator(Class sectionClass) {
      super(sectionClass);
    }

    @Override
    public void configureDPSectionModel(DPSectionModel model,
                                        boolean readAccess) {

      // The explorer node of the action's own context picks the branch; any other node type leaves
      // the model unconfigured, so its default mode applies.
      Object explorerNode = AssignmentTableUserAction.this.context.getCurrentExplorerNode();
      if (explorerNode instanceof TaskTreeDataNode) {
        TaskTreeDataNode taskNode = (TaskTreeDataNode) explorerNode;
        // The cast relies on the model belonging to the AssignmentTableDPSection class that the
        // controller was built with.
        AssignmentTableDPSectionModel assignmentModel = (AssignmentTableDPSectionModel) model;
        // In the model, a task context takes priority over the readOnly flag, so this branch does
        // not set the flag.
        assignmentModel.setTaskableContext(new TaskableViewContext(taskNode.getObjectID(), AssignmentTableUserAction.this.readOnly));
      } else if (explorerNode instanceof InstanceDocumentTreeDataNode) {
        AssignmentTableDPSectionModel assignmentModel = (AssignmentTableDPSectionModel) model;
        assignmentModel.setReadOnly(AssignmentTableUserAction.this.readOnly);
      }
    }
  }
}
