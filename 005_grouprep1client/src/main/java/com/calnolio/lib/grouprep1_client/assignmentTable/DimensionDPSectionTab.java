/*
 * Tab for one dimension that assigns the target chosen in the TargetPanel to the entries selected
 * in the DataSourcePanel, using the panels and dimension fields it inherits.
 */
package com.calnolio.lib.grouprep1_client.assignmentTable;

import com.calnolio.lib.grouprep1_client.assignmentTable.provider.DimensionProvider;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.summa.shared.container.assignmentTable.AssignmentEntry;
import com.calnolio.summa.shared.container.assignmentTable.AssignmentTableContainer;
import com.calnolio.summa.shared.container.assignmentTable.DimensionContainer;
import com.calnolio.summa.shared.container.assignmentTable.FieldAssignment;

import ln.base_data.locale.DisplayDataFormatContextManager;

public class DimensionDPSectionTab extends AbstractAssignmentTableDPSectionTab {


  public DimensionDPSectionTab(UIContext uiContext, AssignmentTableDPSectionModel sectionModel,
                               DimensionContainer dimensionContainer) {
    super(uiContext, sectionModel, dimensionContainer);
  }


  /**
   * Assigns the selected targets in the {@link TargetPanel} to the selected entries in the {@link DataSourcePanel}.
   */
  @Override
  protected void assignSelectedTargets() {
    // The provider is found by dimension type and display name, the same key DataSourcePanel uses,
    // through the manager cached for the parent collection.
    DimensionProvider provider = sectionModel.getDimensionManager().getOrCreateProvider(dimensionType, DisplayDataFormatContextManager.toDisplayString(dimensionName));
    AssignmentTableContainer container = (AssignmentTableContainer) sectionModel.get("assignmentTableContainer");

    // Every selected entry gets the same target, which the provider derives from the selected tree
    // node, under the category of the selected source tab.
    for (AssignmentEntry entry : dataSourcePanel.getSelectedEntries()) {
      container.updateAssignment(dimensionType, dimensionName, dataSourcePanel.getSelectedCategoryName(), entry, provider.getTarget(targetPanel.getSelectedNode()));
      // For a field assignment, the fixed partner is cleared unless the new target counts as a
      // partner dimension target.
      if (entry instanceof FieldAssignment && !DimensionManager.isPartnerDimensionTarget(sectionModel, entry, dimensionType, dimensionName)) {
        ((FieldAssignment) entry).setFixedPartnerAssignment(null);
      }
    }
    // Fired once after the loop; DataSourcePanel listens for it to recount and refresh its
    // reports.
    sectionModel.firePropertyChange("assignmentTableChanged");
  }

}
