/*
 * Checks the task-management settings of an instance-document collection section before its
 * changes are committed. If a check fails, it shows an error dialog and returns false, so the
 * commit is blocked. loadData caches the task type from the section data. doCommitChanges runs
 * validateTaskManagement first, which checks the collect task container and its milestones, then
 * the approve and send containers the task type calls for. Last, it asks the server whether report
 * units that were already approved or sent forbid the chosen task type. Every value is read from
 * the model's keyed data through get.
 */
package com.calnolio.lib.grouprep1_client;

import com.calnolio.lib.grouprep1_shared.container.InstanceDocumentCollectionTaskContainer;
import com.calnolio.lib.grouprep1_shared.container.InstanceDocumentCollectionTaskContainerWithMediaDocumentSupport;
import com.calnolio.lib.grouprep1_shared.servlet.imdb.InstanceDocumentCollectionServlet;
import com.calnolio.lisa.applicationframe.section.detailpanel.LoadDataException;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.summa.shared.SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection;
import com.calnolio.summa.shared.SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.TaskType;

import java.util.List;

import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;

public abstract class AbstractInstanceDocumentCollectionDPSectionModel extends AbstractTaxonomyDPSectionModel{

   /**
    * Task type as it stood at load time. validateTaskType uses it only for the display name in the
    * collect-only error, while the rule itself is checked against the value read again at commit.
    */
   private TaxonomyConfigurationDPSection.TaskType taskType;

   @Override
   public void loadData() throws LoadDataException {
     super.loadData();
     taskType = (TaxonomyConfigurationDPSection.TaskType)get("keyTaskType");
   }

   @Override
   protected boolean doCommitChanges() {
     // Validation runs before the superclass commit, so the commit happens only when every check
     // passes; a failing check leaves the data uncommitted after exactly one dialog.
     if(!validateTaskManagement())
       return false;
     return super.doCommitChanges();
   }

   private boolean validateTaskManagement() {
     boolean activateTaskManagement = (boolean) get("keyActivateTaskManagement");
     // With task management switched off, none of the task, milestone or server checks apply and
     // the commit goes ahead.
     if(!activateTaskManagement)
       return true;

     if(!validateTaskContainer((InstanceDocumentCollectionTaskContainer) get("keyDataCollectionTaskContainer")))
       return false;

     // Milestones come from the same collect container as the previous check, cast to the
     // media-document-supporting subtype that carries the milestone list.
     if(!validateMileStones(((InstanceDocumentCollectionTaskContainerWithMediaDocumentSupport) get("keyDataCollectionTaskContainer")).getMilestoneContainer()))
       return false;

     TaskType taskType = (TaskType)get("keyTaskType");

     // CollectAndApprove and CollectAndApproveAndSend both need a valid approve container; only
     // CollectAndApproveAndSend also needs a send container. For example, CollectAndApprove checks
     // the collect and approve containers but skips the send one.
     boolean approve = taskType.equals(TaxonomyConfigurationDPSection.TaskType.CollectAndApprove) || taskType.equals(TaxonomyConfigurationDPSection.TaskType.CollectAndApproveAndSend);
     if(approve) {
       if(!validateTaskContainer((InstanceDocumentCollectionTaskContainer) get("keyApproveTaskContainer")))
         return false;
     }

     boolean send = taskType.equals(TaxonomyConfigurationDPSection.TaskType.CollectAndApproveAndSend);
     if(send) {
       if(!validateTaskContainer((InstanceDocumentCollectionTaskContainer) get("keySendTaskContainer")))
         return false;
     }

     // The server round trips happen only after all local container and milestone checks have
     // passed.
     return validateTaskType(taskType);
   }

   /**
    * Stops at the first milestone whose date is null or NIL and names that milestone in the
    * dialog; an empty list passes.
    */
   protected boolean validateMileStones(List<InstanceDocumentCollectionTaskContainerWithMediaDocumentSupport.TaskMilestoneContainer> milestoneContainers) {
     for(InstanceDocumentCollectionTaskContainerWithMediaDocumentSupport.TaskMilestoneContainer container : milestoneContainers) {
       if(container.getDate() == null || container.getDate().isNIL()) {
         LNOptionPane.showErrorMessage(
             context.getXWindow(),
             UIText.DE("Speichern"),
             UIText.textDE("Bitte wählen Sie den Zeitpunkt für das Ende des Meilensteins '%1'!")
                 .param("%1", UIName.GLOBAL(container.getName()))
                 .build());
         return false;
       }
     }
     return true;
   }

   /**
    * Checks the project folder, then the start day, then the end day, and reports only the first
    * gap it finds. The message names the task by its process type.
    */
   private boolean validateTaskContainer(InstanceDocumentCollectionTaskContainer taskContainer) {
     UIName processType = taskContainer.getProcessType().getNameData();

     if(taskContainer.getTaskProjectFolder() == null) {
       LNOptionPane.showErrorMessage(
           context.getXWindow(),
           UIText.DE("Speichern"),
           UIText.textDE("Bitte wählen Sie einen Projektordner für die Aufgabe '%1' aus!")
               .param("%1", processType)
               .build());
       return false;
     }
     if(taskContainer.getStartDay().isNIL()) {
       LNOptionPane.showErrorMessage(
           context.getXWindow(),
           UIText.DE("Speichern"),
           UIText.textDE("Bitte wählen Sie den Zeitpunkt für den Beginn der Aufgabe '%1' aus!")
               .param("%1", processType)
               .build());
       return false;
     }
     if(taskContainer.getEndDay().isNIL()) {
       LNOptionPane.showErrorMessage(
           context.getXWindow(),
           UIText.DE("Speichern"),
           UIText.textDE("Bitte wählen Sie den Zeitpunkt für das Ende der Aufgabe '%1' aus!")
               .param("%1", processType)
               .build());
       return false;
     }
     return true;
   }


   /**
    * First rule: a plain Collect type is refused once any report unit was approved. Second rule:
    * any type other than CollectAndApproveAndSend is refused once any unit was sent. Because of
    * short-circuiting, the approved query runs only for Collect. For example, CollectAndApprove
    * with a unit already sent fails the second rule, and the message names the send step.
    */
   private boolean validateTaskType(TaskType taskType) {

     if(taskType == TaskType.Collect && hasApprovedReportUnits()) {
       LNOptionPane.showErrorMessage(
           context.getXWindow(),
           UIText.DE("Speichern"),
           UIText.textDE("Da bereits eine Berichtseinheit dieser Datenerfassungsmappe freigegeben wurde, kann der Prozessschritt '%1' nicht deaktiviert werden!")
           .param("%1", this.taskType.getDisplayName())
           .build());
       return false;
     }

     else if(taskType != TaskType.CollectAndApproveAndSend && hasSentReportUnits()) {
       LNOptionPane.showErrorMessage(
           context.getXWindow(),
           UIText.DE("Speichern"),
           UIText.textDE("Da bereits eine Berichtseinheit dieser Datenerfassungsmappe versendet wurde, kann der Prozessschritt '%1' nicht deaktiviert werden!")
               .param("%1", TaskType.CollectAndApproveAndSend.getDisplayName())
               .build());
       return false;
     }

     return true;
   }

   /**
    * Queries the server with the object ID of the resolved current explorer node. On
    * ServerAccessException it shows the error and returns false, so a failed query does not block
    * the commit.
    */
   private boolean hasApprovedReportUnits() {
     boolean hasApprovedDataReportUnits = false;
     try {
       hasApprovedDataReportUnits =  ((InstanceDocumentCollectionServlet) ServletAccess.get(InstanceDocumentCollectionServlet.class)).executeReadingCheckIfAnyReportUnitIsApproved(getCurrentExplorerNode().getObjectID());
     } catch (ServerAccessException e) {
       ServerAccessUIUtil.showErrorMessage(context, e);
     }
     return hasApprovedDataReportUnits;
   }

   /**
    * Same pattern as the approved check: a server failure is shown to the user and counts as
    * "nothing sent".
    */
   private boolean hasSentReportUnits() {
     boolean hasSentReportUnits = false;
     try {
       hasSentReportUnits =  ((InstanceDocumentCollectionServlet) ServletAccess.get(InstanceDocumentCollectionServlet.class)).executeReadingCheckIfAnyReportUnitIsSend(getCurrentExplorerNode().getObjectID());
     } catch (ServerAccessException e) {
       ServerAccessUIUtil.showErrorMessage(context, e);
     }
     return hasSentReportUnits;
   }
}
