/*
 * Base class for one page of the import dialog. Stages form a backward chain through
 * previousStage, and a new stage inherits its predecessor's dashboard and main panel unless it
 * sets its own. ImportDialogCreator asks the current stage for its panel, its button
 * configuration, its next stage and its cancel result. finishStage walks the chain so that every
 * stage can clean up in onLeave.
 */
package com.calnolio.lib.grouprep1_client.importdialog;

import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.lib.grouprep1_shared.servlet.imdb.InstanceDocumentCollectionServlet;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.LNPanel;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.summa.client.sections.script.ScriptDashboard;
import com.calnolio.summa.shared.container.assignmentTable.AssignmentTableContainer;

import ln.base_data.i18n.UIText;
import ln.ui_x.optionpane.Answer;

import org.jetbrains.annotations.Nullable;

abstract class ImportDialogStage {
    private ScriptDashboard dashboard;
    private LNPanel mainPanel;
    private final ImportDialogStage previousStage;
    private final ImportDialogCreator dialogCreator;
    private ButtonConfiguration buttonConfiguration;
    
    ImportDialogStage(ImportDialogCreator dialogCreator) {
        this(dialogCreator, null);
    }
    
    /**
     * Copies the predecessor's dashboard and main panel, so a following stage can reuse the same
     * screen area.
     */
    ImportDialogStage(ImportDialogCreator dialogCreator, ImportDialogStage previousStage) {
        this.previousStage = previousStage;
        this.dialogCreator = dialogCreator;
        if (previousStage != null) {
            this.dashboard = previousStage.dashboard;
            this.mainPanel = previousStage.mainPanel;
        }
    }
    
    abstract @Nullable AssignmentImportSession getAssignmentSaver();
    
    public final DOMVariableDataProvider getDataProvider() {
        return this.dialogCreator.getDataProvider();
    }
    
    public final AssignmentTableContainer getAssignmentTableContainer() {
        return this.dialogCreator.getContextProvider().getAssignmentTableContainer();
    }
    
    /**
     * Null ends the dialog in ImportDialogCreator.updateStage; a subclass returns a stage to keep
     * the dialog open.
     */
    public ImportDialogStage cancel() {
        return null;
    }
    
    public abstract ImportDialogStage createNextStage();
    
    ImportDialogCreator getDialogCreator() {
        return this.dialogCreator;
    }
    
    public LNPanel getMainPanel() {
        return this.mainPanel;
    }
    
    void setMainPanel(LNPanel mainPanel) {
        this.mainPanel = mainPanel;
    }
    
    ButtonConfiguration getButtonConfiguration() {
        return this.buttonConfiguration;
    }
    
    void setButtonConfiguration(ButtonConfiguration buttonConfiguration) {
        this.buttonConfiguration = buttonConfiguration;
    }
    
    final void refreshDialog() {
        this.dialogCreator.refreshStage();
    }
    
    /**
     * Hook called when the user goes back from this stage and when the chain is finished; empty by
     * default.
     */
    void onLeave() {
    }
    
    /**
     * Recursive: for a chain A, B, C, calling it on C runs onLeave on C, B and A in that order.
     */
    final void finishStage() {
        this.onLeave();
        if (this.previousStage != null) this.previousStage.finishStage();
    }
    
    ImportDialogStage getPreviousStage() {
        return this.previousStage;
    }
    
    /**
     * Returns true only when the user picks Cancel, which tells the caller to stay. Without a
     * session, or without changes, nothing is asked and false is returned. Yes writes the
     * session's changes into the instance document's assignment table. No rereads the saved
     * container from the server and replaces the edited one in the context provider. A server
     * error is shown without a parent window.
     */
    boolean confirmAssignmentSave() {
        AssignmentImportSession assignmentSaver = this.getAssignmentSaver();
        if (assignmentSaver != null && assignmentSaver.isDirty()) {
            ImportDialogCreator dialogCreator = this.getDialogCreator();
            Answer answer = LNOptionPane.showYesNoCancelDialog(dialogCreator.getDialog(), UIText.DE("\u00c4nderungen \u00fcbernehmen"), UIText.DE("Sollen die \u00c4nderungen an der Zuordnungstabelle \u00fcbernommen werden?"));
            if (answer == Answer.YES) {
                assignmentSaver.updateInstanceDocument(dialogCreator.getUIContext(), dialogCreator.getContextProvider().getAssignmentTable());
            } else if (answer == Answer.NO) {
                try {
                    dialogCreator.getContextProvider().setAssignmentTableContainer(((InstanceDocumentCollectionServlet) ServletAccess.get(InstanceDocumentCollectionServlet.class)).readAssignmentTableContainer(dialogCreator.getContextProvider().getAssignmentTable().getObjectID()));
                } catch (ServerAccessException e) {
                    ServerAccessUIUtil.showErrorMessage(null, e);
                }
            } else if (answer == Answer.CANCEL) {
                return true;
            }
        }
        
        return false;
    }
}
