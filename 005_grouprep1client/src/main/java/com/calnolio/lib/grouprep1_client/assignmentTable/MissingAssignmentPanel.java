/*
 * Lists each dimension of the assignment table that still has unassigned elements, showing its
 * name and a red link with the count. Clicking a link stores that dimension's container in the
 * section model under missingAssignmentHyperLinkPressed. The list is rebuilt from the model's
 * assignmentTableContainer at construction and, while registerListeners is in effect, on every
 * assignmentTableChanged or assignmentTableContainer event. When no dimension has gaps, a
 * completion label is shown instead.
 */
package com.calnolio.lib.grouprep1_client.assignmentTable;

import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.summa.shared.container.assignmentTable.AssignmentTableContainer;
import com.calnolio.summa.shared.container.assignmentTable.DimensionContainer;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ln.base_data.i18n.UIText;

public class MissingAssignmentPanel extends FormPanel {

   private final DPSectionModel dpSectionModel;
   private final List<LNHyperlink> hyperlinks = new ArrayList<>();
   private final LNLabel noAssignmentsLabel = new LNLabel(UIText.DE("Die Zuordnungen sind vollständig."));
   private final InnerFormPanel innerPanel = new InnerFormPanel();
   /**
    * Skips the rebuild while the model holds no container, because rebuildHyperlinks reads it
    * without a null check.
    */
   private final PropertyChangeListener propertyChangeListener = new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent e) {
         if (MissingAssignmentPanel.this.dpSectionModel.get("assignmentTableContainer") != null) {
            rebuildHyperlinks();
         }
      }
   };

   /**
    * Builds immediately from the model, so the container must already be set when the panel is
    * created.
    */
   public MissingAssignmentPanel(DPSectionModel dpSectionModel) {
      super(UIText.DE("Fehlende Zuordnungen"), true);
      this.dpSectionModel = dpSectionModel;
      this.buildLayout();
      this.rebuildHyperlinks();
   }

   public void setUsable(boolean usable) {
      super.setUsable(usable);
      Iterator iterator = this.hyperlinks.iterator();

      while(iterator.hasNext()) {
         LNHyperlink hyperlink = (LNHyperlink)iterator.next();
         hyperlink.setUsable(true);
      }

   }

   /**
    * Must be paired with unregisterListeners, since the same listener instance is added for both
    * property names.
    */
   void registerListeners() {
      this.dpSectionModel.getPropertyChangeFacade().addPropertyChangeListener("assignmentTableChanged", this.propertyChangeListener);
      this.dpSectionModel.getPropertyChangeFacade().addPropertyChangeListener("assignmentTableContainer", this.propertyChangeListener);
   }

   void unregisterListeners() {
      this.dpSectionModel.getPropertyChangeFacade().removePropertyChangeListener("assignmentTableChanged", this.propertyChangeListener);
      this.dpSectionModel.getPropertyChangeFacade().removePropertyChangeListener("assignmentTableContainer", this.propertyChangeListener);
   }

   private void buildLayout() {
      FormLayout layout = FormLayout.createDefault(this);
      layout.add(0, 0, this.innerPanel, FormLayout.CENTER);
      layout.addRowToFillIfSpaceAvailable(0);
      layout.addColumnToFillIfSpaceAvailable(0);
   }

   /**
    * Discards the old links and components first so a rebuild keeps no stale entries. The row
    * counter tracks dimensions with gaps: if two of five dimensions lack assignments, rows 0 and 1
    * each get a caption in column 0 and a link in column 1; with none, row stays 0 and the label
    * takes row 0.
    */
   private void rebuildHyperlinks() {
      this.hyperlinks.clear();
      this.innerPanel.removeAll();
      FormLayout layout = FormLayout.createDefault(this.innerPanel);
      AssignmentTableContainer container = (AssignmentTableContainer)this.dpSectionModel.get("assignmentTableContainer");
      int row = 0;

      for(Iterator iterator = container.getDimensionContainerList().iterator(); iterator.hasNext(); ) {
         DimensionContainer dimensionContainer = (DimensionContainer)iterator.next();
         if(dimensionContainer.countNotAssigned() > 0) {
            layout.add(0, row, LNLabel.createCaption(UIText.textDE("%1:").param("%1", dimensionContainer.getName()).build()));
            LNHyperlink hyperlink = this.createHyperlink(dimensionContainer);
            this.hyperlinks.add(hyperlink);
            hyperlink.setUsable(true);
            layout.add(1, row, hyperlink);
            ++row;
         }
      }

      if(row == 0) {
         layout.add(0, 0, this.noAssignmentsLabel);
      }

   }

   /**
    * The count is above zero here, and more than one picks the plural text: 3 shows as "3
    * Elemente", 1 as "1 Element".
    */
   private LNHyperlink createHyperlink(final DimensionContainer dimensionContainer) {
      int size = dimensionContainer.countNotAssigned();
      UIText description = UIText.iif(size > 1).thenDE("%1 Elemente").otherwise("%1 Element").param("%1", size).build();
      LNHyperlink hyperlink = new LNHyperlink(description);
      hyperlink.addActionListener(event -> dpSectionModel.set("missingAssignmentHyperLinkPressed", dimensionContainer));
      hyperlink.setUnarmedForeground(LookAndFeel.COLOR_FOREGROUND_RED);
      return hyperlink;
   }


}
