/*
 * Runs the multi-step data import dialog: it builds the dialog, shows one ImportDialogStage at a
 * time in its panel, and moves between stages when back, next or cancel is pressed. Construction
 * takes a read lock on the view's script node and a shared lock on the parent collection. Both
 * locks are released before the import runs on commit, or when the stage chain ends. Each stage
 * supplies its main panel and a ButtonConfiguration that showStage applies to the shared buttons.
 * When a transition yields no stage, updateStage finishes the chain, releases the locks, closes
 * the dialog and disposes the data provider.
 */
package com.calnolio.lib.grouprep1_client.importdialog;

import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lib.grouprep1_shared.container.TaxonomyWorkspaceType;
import com.calnolio.lib.grouprep1_shared.treedatanodes.InstanceDocumentAssignmentTableTreeDataNode;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNButton;
import com.calnolio.lisa.widgets.LNPanel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.layout.HorizontalFormFlowLayout;
import com.calnolio.lisa.widgets.processlogger.ui.ProcessLoggerDetailsButton;
import com.calnolio.lisa.widgets.processlogger.ui.ProcessLoggerExecutionPanel;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.Lock;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.TreeServlet;
import com.calnolio.sarah.shared.misc.SarahPermissions;
import com.calnolio.summa.shared.SummaKeys;
import com.calnolio.summa.shared.communication.servlet.imdb.ScriptNodeServlet;
import com.calnolio.summa.shared.container.assignmentTable.AssignmentTableContainer;
import com.calnolio.summa.shared.etl.fsa.ScriptContainer;

import java.util.Optional;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.permission.Permission;
import ln.imdb.util.LockingException;
import ln.ui_data.geom.Size;
import ln.ui_x.XWindow;
import ln.ui_x.dialog.DialogBuilder;
import ln.ui_x.dialog.XDialog;

import org.jetbrains.annotations.NotNull;

public final class ImportDialogCreator {
    /**
     * Passed with the stage's main panel to setRowToCrunchIfNecessary in showStage.
     */
    private static final int CRUNCH_ROW_LIMIT = 50;
    private final DOMVariableDataProvider dataProvider;
    private final LNPanel panel = new LNPanel();
    private final LNButton backButton = new LNButton(UIText.DE("Zur\u00fcck"));
    private final LNButton nextButton = new LNButton(UIText.DE("Weiter"));
    private final LNButton cancelButton = new LNButton(UIText.DE("Abbrechen"));
    /**
     * Gets the log panel through getExecutionPanel and takes packDialog as its second callback;
     * the constructor hides it at first.
     */
    private final ProcessLoggerDetailsButton detailsButton = new ProcessLoggerDetailsButton(this::getExecutionPanel, this::packDialog);
    /**
     * The stage on screen; it is null once the chain has ended, and cancelStage then does nothing.
     */
    private ImportDialogStage currentStage;
    private final UIContext uiContext;
    private final ImportDialogCreator.ImportContextProvider contextProvider;
    private final ScriptContainer scriptContainer;
    private final IdentifiableView view;
    private final long sourceObjectId;
    private final TaxonomyWorkspaceType workspaceType;
    /**
     * Shared lock on the parent collection, taken in the constructor and released by
     * unlockParentCollection.
     */
    private final Lock lock = new Lock(SummaKeys.Constants.LockType.SHOW_IMPORT.toString());
    
    /**
     * Entry point. It builds the creator, which may throw LockingException before any dialog
     * exists, then wires commit to runThenUnlock and closing to cancelStage. The first stage is an
     * ImportProgressStage and is laid out into the panel before the dialog is shown. A NIL size
     * sets no minimum size.
     */
    public static void showDialog(TaxonomyWorkspaceType workspaceType, UIContext uiContext, ImportDialogCreator.ImportContextProvider contextProvider, ScriptContainer scriptContainer, DOMVariableDataProvider dataProvider, long docDefinitionId, IdentifiableView view, long sourceObjectId, @NotNull Size size) throws LockingException {
        ImportDialogCreator dialogCreator = new ImportDialogCreator(workspaceType, uiContext, contextProvider, scriptContainer, dataProvider, view, sourceObjectId);
        DialogBuilder builder = DialogBuilder.forSimple(uiContext)
            .owner(uiContext.getXWindow())
            .title(UIText.DE("Daten importieren"))
            .onCommit(dialogCreator::runThenUnlock)
            .onClose(dialogCreator::cancelStage)
            .content(dialogCreator.panel);
        
        if (!size.isNIL()) builder.minimumSize(size.width, size.height);
        
        XDialog dialog = builder.create();
        dialogCreator.currentStage = new ImportProgressStage(view, uiContext, dialogCreator);
        dialogCreator.showStage(dialogCreator.currentStage);
        dialog.show();
    }
    
    private ImportDialogCreator(TaxonomyWorkspaceType workspaceType, UIContext uiContext, ImportDialogCreator.ImportContextProvider contextProvider, ScriptContainer scriptContainer, DOMVariableDataProvider dataProvider, IdentifiableView view, long sourceObjectId) throws LockingException {
        this.uiContext = uiContext;
        this.workspaceType = workspaceType;
        this.contextProvider = contextProvider;
        this.scriptContainer = scriptContainer;
        this.dataProvider = dataProvider;
        this.view = view;
        this.sourceObjectId = sourceObjectId;
        // Read lock first; if the shared lock below throws, the finally block releases the read
        // lock again, so a failed construction does not keep it.
        this.acquireReadLock();
        boolean sharedLocked = false;
        try {
            this.lock.lockSharedObject(this.contextProvider.getParentCollection().getObjectID());
            sharedLocked = true;
        } finally {
            if (!sharedLocked) this.releaseReadLock();
        }
        // Hidden until showStage finds a progress stage whose log panel asks for it through the
        // visibility callback.
        this.detailsButton.setVisible(false);
        this.backButton.addActionListener((e) -> {
            this.goBack();
        });
        this.nextButton.addActionListener((e) -> {
            this.advanceStage();
        });
        this.cancelButton.addActionListener((e) -> {
            this.cancelStage();
        });
    }
    
    public UIContext getUIContext() {
        return this.uiContext;
    }
    
    /**
     * Only valid once the panel sits inside the dialog built by showDialog; the assert states that
     * the window is an XDialog.
     */
    XDialog getDialog() {
        XWindow xWindow = this.panel.getXWindow();
        assert xWindow instanceof XDialog;
        
        return (XDialog) xWindow;
    }
    
    void refreshStage() {
        this.showStage(this.currentStage);
    }
    
    DOMVariableDataProvider getDataProvider() {
        return this.dataProvider;
    }
    
    ImportContextProvider getContextProvider() {
        return this.contextProvider;
    }
    
    ScriptContainer getScriptContainer() {
        return this.scriptContainer;
    }
    
    long getSourceObjectId() {
        return this.sourceObjectId;
    }
    
    /**
     * Checks the tree permission of the source object against the current SecurityManager.
     */
    boolean hasPermission() {
        Permission permission = SarahPermissions.TreePermissions.create(this.sourceObjectId, true);
        return com.calnolio.permission.SecurityManager.current().hasPermission(permission);
    }
    
    TaxonomyWorkspaceType getWorkspaceType() {
        return this.workspaceType;
    }
    
    /**
     * The tree of the parent collection, whose report units the dimension providers offer (the
     * same OID the panels of the book's elements keep as "keyTreeOID"). 0 where it cannot be read;
     * the error is shown.
     */
    long getDimensionContext() {
        try {
            return ServletAccess.get(TreeServlet.class).readTreeOID(this.contextProvider.getParentCollection().getObjectID());
        } catch (ServerAccessException e) {
            ServerAccessUIUtil.showErrorMessage(this.uiContext, e);
            return 0L;
        }
    }
    
    /**
     * The locks are released first, so the import itself runs without the read lock or the shared
     * collection lock held by this dialog.
     */
    private void runThenUnlock(Runnable importProcess) {
        this.releaseReadLock();
        this.unlockParentCollection();
        importProcess.run();
    }
    
    private void configureButton(LNButton button, @NotNull Data text, boolean visible, boolean enabled) {
        button.setText(text);
        button.setVisible(visible);
        button.setEnabled(enabled);
    }
    
    /**
     * Null for any other stage type; this is what the details button receives from its supplier.
     */
    private ProcessLoggerExecutionPanel getExecutionPanel() {
        return this.currentStage instanceof ImportProgressStage ? ((ImportProgressStage)this.currentStage).getLogPanel() : null;
    }
    
    /**
     * Server failure becomes a LockingException, so showDialog callers handle one exception type.
     */
    private void acquireReadLock() throws LockingException {
        try {
            ((ScriptNodeServlet) ServletAccess.get(ScriptNodeServlet.class)).createScriptNodeReadLock(this.view.getObjectID());
        } catch (ServerAccessException e) {
            throw new LockingException(e);
        }
    }
    
    /**
     * Errors are only shown, never thrown, so teardown in updateStage and runThenUnlock carries
     * on.
     */
    private void releaseReadLock() {
        try {
            ((ScriptNodeServlet) ServletAccess.get(ScriptNodeServlet.class)).deleteScriptNodeReadLock(this.view.getObjectID());
        } catch (ServerAccessException e) {
            ServerAccessUIUtil.showErrorMessage(this.uiContext, e);
        }
    }
    
    private void unlockParentCollection() {
        long parentCollectionId = this.contextProvider.getParentCollection().getObjectID();
        this.lock.unlockSharedObject(parentCollectionId);
    }
    
    private void applyButtonConfiguration(ButtonConfiguration buttonConfiguration) {
        this.configureButton(this.backButton, buttonConfiguration.getBackButtonName(), buttonConfiguration.isBackButtonVisible(), buttonConfiguration.isBackButtonEnabled());
        this.configureButton(this.nextButton, buttonConfiguration.getNextButtonName(), buttonConfiguration.isNextButtonVisible(), buttonConfiguration.isNextButtonEnabled());
        this.configureButton(this.cancelButton, buttonConfiguration.getCancelButtonName(), buttonConfiguration.isCancelButtonVisible(), buttonConfiguration.isCancelButtonEnabled());
    }
    
    private void packDialog() {
        Optional.ofNullable(LNSwingUtilities.getXDialogAncestorOrNull(this.panel)).ifPresent(XWindow::pack);
    }
    
    /**
     * Rebuilds the whole panel for the stage: the buttons are relabelled from its configuration,
     * the details button is wired or hidden, and the main panel is placed above a button row. In
     * that row column 0 takes free space, which pushes back, next and cancel to the east in that
     * order.
     */
    private void showStage(ImportDialogStage stage) {
        LNPanel mainPanel = stage.getMainPanel();
        this.applyButtonConfiguration(stage.getButtonConfiguration());
        this.panel.removeAll();
        FormLayout ownerFormLayout = FormLayout.createDefault(this.panel);
        if (stage instanceof ImportProgressStage) {
            ImportProgressStage detailsStage = (ImportProgressStage)stage;
            detailsStage.getLogPanel().setDetailButtonVisibilityCallback(this.detailsButton::setVisible);
            // When the stage hides the back button, the details are collapsed and hidden too.
            if (!stage.getButtonConfiguration().isBackButtonVisible()) {
                this.detailsButton.expand(false);
                this.detailsButton.setVisible(false);
            }
        } else {
            this.detailsButton.setVisible(false);
        }
        
        InnerFormPanel buttonContainer = new InnerFormPanel();
        FormLayout buttonContainerFormLayout = FormLayout.createEmbeddedDefault(buttonContainer);
        InnerFormPanel buttonInformationArea = new InnerFormPanel();
        HorizontalFormFlowLayout detailButtonFormFlowLayout = HorizontalFormFlowLayout.createEmbeddedDefault(buttonInformationArea);
        detailButtonFormFlowLayout.addColumn(this.detailsButton);
        buttonContainerFormLayout.add(0, 0, new InnerFormPanel(), FormAlignment.HORIZONTAL_FILL);
        buttonContainerFormLayout.add(0, 0, buttonInformationArea, FormAlignment.HORIZONTAL_FILL);
        buttonContainerFormLayout.add(1, 0, this.backButton, FormAlignment.EAST);
        buttonContainerFormLayout.add(2, 0, this.nextButton, FormAlignment.EAST);
        buttonContainerFormLayout.add(3, 0, this.cancelButton, FormAlignment.EAST);
        buttonContainerFormLayout.addColumnToFillIfSpaceAvailable(0);
        InnerFormPanel mainPanelContainer = new InnerFormPanel();
        FormLayout mainPanelFormLayout = FormLayout.createEmbeddedDefault(mainPanelContainer);
        mainPanelFormLayout.add(0, 0, mainPanel, FormAlignment.BOTH_FILL);
        mainPanelFormLayout.add(0, 1, buttonContainer, FormAlignment.HORIZONTAL_FILL);
        // The main panel row may be crunched; row 0 and column 0 then take any spare space, so the
        // stage content grows with the dialog.
        mainPanelFormLayout.setRowToCrunchIfNecessary(mainPanel, CRUNCH_ROW_LIMIT);
        mainPanelFormLayout.addColumnToFillIfSpaceAvailable(0);
        mainPanelFormLayout.addRowToFillIfSpaceAvailable(0);
        ownerFormLayout.add(0, 0, mainPanelContainer, FormAlignment.BOTH_FILL);
        ownerFormLayout.addRowToFillIfSpaceAvailable(mainPanelContainer);
        ownerFormLayout.addColumnToFillIfSpaceAvailable(0);
        LNSwingUtilities.validateAndRepaint(this.panel);
    }
    
    /**
     * createNextStage may return null, which updateStage treats as the end of the dialog.
     */
    private void advanceStage() {
        ImportDialogStage previousStage = this.currentStage;
        this.currentStage = this.currentStage.createNextStage();
        this.updateStage(previousStage);
    }
    
    /**
     * onLeave runs on the current stage before switching; on the first stage getPreviousStage is
     * null, so going back closes the dialog.
     */
    private void goBack() {
        ImportDialogStage previousStage = this.currentStage;
        previousStage.onLeave();
        this.currentStage = this.currentStage.getPreviousStage();
        this.updateStage(previousStage);
    }
    
    /**
     * The default cancel of a stage returns null, which closes the dialog; a stage may override it
     * and return another stage instead.
     */
    private void cancelStage() {
        if (this.currentStage != null) {
            ImportDialogStage previousStage = this.currentStage;
            this.currentStage = this.currentStage.cancel();
            this.updateStage(previousStage);
        }
    }
    
    /**
     * stage is the one just left. With a new current stage, that stage is laid out and the window
     * is repacked and recentred on its owner. With none, finishStage calls onLeave along the whole
     * chain from stage back to the first. Then the locks are released, the dialog is cancelled and
     * the data provider is disposed.
     */
    private void updateStage(ImportDialogStage stage) {
        if (this.currentStage != null) {
            this.showStage(this.currentStage);
            Optional.ofNullable(this.panel.getXWindowOrNull()).ifPresent((window) -> {
                window.pack();
                window.setLocationRelativeTo(((XDialog) window).getOwner());
            });
        } else {
            stage.finishStage();
            this.releaseReadLock();
            this.unlockParentCollection();
            LNSwingUtilities.getXDialogAncestor(this.panel).cancel();
            this.dataProvider.dispose();
        }
    }
    
    /**
     * Supplies the objects the import works on; the parent collection's object id is used for
     * locking and for reading the dimension context tree.
     */
    public interface ImportContextProvider {
        IdentifiableView getParentCollection();
        
        IdentifiableView getInstanceDocument();
        
        InstanceDocumentAssignmentTableTreeDataNode getAssignmentTable();
        
        AssignmentTableContainer getAssignmentTableContainer();
        
        void setAssignmentTableContainer(AssignmentTableContainer assignmentTableContainer);
        
        TaxonomyWorkspaceType getWorkspaceType();
    }
}
