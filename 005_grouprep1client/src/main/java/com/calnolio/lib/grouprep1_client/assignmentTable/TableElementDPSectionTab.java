/*
 * Assignment tab for table-type dimensions. Assigning writes the selected target node into the
 * shared assignment table container for every selected source entry.
 */
package com.calnolio.lib.grouprep1_client.assignmentTable;

import com.calnolio.lib.grouprep1_client.assignmentTable.provider.DimensionProvider;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.summa.shared.container.assignmentTable.AssignmentEntry;
import com.calnolio.summa.shared.container.assignmentTable.AssignmentTableContainer;
import com.calnolio.summa.shared.container.assignmentTable.DimensionContainer;

import ln.base_data.locale.DisplayDataFormatContextManager;

public class TableElementDPSectionTab extends AbstractAssignmentTableDPSectionTab
{
  TableElementDPSectionTab(UIContext uiContext, AssignmentTableDPSectionModel model, DimensionContainer dimensionContainer)
  {
    super(uiContext, model, dimensionContainer);
  }

  @Override
  protected void assignSelectedTargets()
  {
    // The provider comes from the manager's cache under the dimension name's display string, so
    // the selected tree node is mapped to a target by the provider cached for this dimension.
    DimensionProvider dataModelProvider = this.sectionModel.getDimensionManager().getOrCreateProvider(this.dimensionType, DisplayDataFormatContextManager.toDisplayString(this.dimensionName));
    AssignmentTableContainer assignmentTableContainer = (AssignmentTableContainer)this.sectionModel.get("assignmentTableContainer");

    for (AssignmentEntry sourceEntry : this.dataSourcePanel.getSelectedEntries()) {
      assignmentTableContainer.updateAssignment(this.dimensionType, this.dimensionName, this.dataSourcePanel.getSelectedCategoryName(), sourceEntry, dataModelProvider.getTarget(this.targetPanel.getSelectedNode()));
    }
    // Fired once after all entries are updated, so listeners rebuild only a single time.
    this.sectionModel.firePropertyChange("assignmentTableChanged");
  }
}
