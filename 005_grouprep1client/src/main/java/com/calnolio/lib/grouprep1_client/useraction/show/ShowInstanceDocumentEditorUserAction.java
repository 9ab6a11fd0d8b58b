/*
 * Runs one editing session for a report unit. doExecute loads the taxonomy, the unit's load data
 * and values, works out whether the editor is read-only from the unit and collection states and
 * from taking the lock, and opens the editor with this action as its holder and as the factory of
 * its tool actions. The fields doExecute fills (parentCollection, taxonomy, valueManager,
 * readOnly) are read by the create methods and the inner classes, which are therefore only usable
 * once the editor is shown. The single Lock is shared by the save on OK, the IC-data toggle and
 * the reconciliation, and EditorCallback releases it however the dialog closes.
 */
package com.calnolio.lib.grouprep1_client.useraction.show;

import com.calnolio.common.dom.base.DialogCallback;
import com.calnolio.common.dom.base.node.AbstractDOMRootNode;
import com.calnolio.common.dom.base.node.DOMLanguage;
import com.calnolio.common.dom.dashboard.widgets.DOMDashboardTarget;
import com.calnolio.common.dom.dashboard.widgets.DefaultDOMDashboardTargetPanel;
import com.calnolio.common.dom.dashboard.elements.DashboardComponentElement;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.Taxonomy;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.RuleManager;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lib.grouprep1_client.DocumentationUserAction;
import com.calnolio.lib.grouprep1_client.InstanceDocumentEditorDialogCreator;
import com.calnolio.lib.grouprep1_client.InstanceDocumentEditorUserAction;
import com.calnolio.lib.grouprep1_client.ShowRulesUserAction;
import com.calnolio.lib.grouprep1_client.reconciliation.ReconciliationUserActions;
import com.calnolio.lib.grouprep1_client.useraction.TaxonomyUserActionUtil;
import com.calnolio.lib.grouprep1_shared.container.LoadDataContainer;
import com.calnolio.lib.grouprep1_shared.container.SummaInstanceDocumentValueManager;
import com.calnolio.lib.grouprep1_shared.container.TaxonomyWorkspaceType;
import com.calnolio.lib.grouprep1_shared.servlet.imdb.InstanceDocumentEditorServlet;
import com.calnolio.lib.grouprep1_shared.servlet.imdb.TaxonomyElementUploadServlet;
import com.calnolio.lib.grouprep1_shared.treedatanodes.InstanceDocumentTreeDataNode;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.tabbedpane.PopupManager;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.Lock;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.client.useraction.ClientUserAction;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.summa.shared.SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.InstanceDocumentCollectionState;
import com.calnolio.summa.shared.SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.InstanceDocumentState;
import com.calnolio.summa.shared.communication.servlet.imdb.ReportBookWriteFactsServlet;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JComponent;

import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIText;
import ln.imdb.util.LockingException;
import ln.ui_x.XWindow;
import ln.ui_x.dialog.XDialog;

import org.jetbrains.annotations.Nullable;

/**
 * Opens the editor of a report unit's values (the instance document): reads the taxonomy of its
 * collection and its values, locks it for editing while its data collection is open, and shows the
 * editor with its actions (milestones, IC data collected, reconciliation, rules, documentation).
 * OK saves the values. Dialogs opened from the editor register here, so they repaint with it.
 */
public class ShowInstanceDocumentEditorUserAction extends ClientUserAction implements SubDialogHolder {

    private final InstanceDocumentTreeDataNode reportUnit;
    private final TaxonomyWorkspaceType workspaceType;
    @Nullable
    private final ConceptElement focusElement;
    /**
     * The short constructor passes a consumer that does nothing.
     */
    private final Consumer<DefaultDOMDashboardTargetPanel> configureDashboardPanel;
    private final long treeOID;
    private final List<SubDialog> subDialogs = new ArrayList<>();
    /**
     * One lock per action instance; it is held from lockReportUnit until the editor closes and is
     * passed to the writing servlets so that their calls run under it.
     */
    private final Lock lock = new Lock();

    /**
     * These four are null or false until doExecute has set them from the server's data.
     */
    private IdentifiableView parentCollection;
    private Taxonomy taxonomy;
    private SummaInstanceDocumentValueManager valueManager;
    /**
     * True when the unit or collection is not open or the lock could not be taken; it disables
     * saving and the IC toggle and is passed on to the value manager.
     */
    private boolean readOnly;

    /**
     * Opens the editor without a focus field and without extra panel configuration.
     */
    public ShowInstanceDocumentEditorUserAction(UIContext context, InstanceDocumentTreeDataNode reportUnit, TaxonomyWorkspaceType workspaceType, long treeOID) {
        this(context, reportUnit, workspaceType, null, panel -> {
        }, treeOID);
    }

    /**
     * The editor starts on the given field; the consumer configures its dashboard panel once the
     * standard properties are set.
     */
    public ShowInstanceDocumentEditorUserAction(UIContext context, InstanceDocumentTreeDataNode reportUnit, TaxonomyWorkspaceType workspaceType,
                                                @Nullable ConceptElement focusElement, Consumer<DefaultDOMDashboardTargetPanel> configureDashboardPanel,
                                                long treeOID) {
        super(context, UIText.DE("Daten bearbeiten"));
        this.reportUnit = reportUnit;
        this.workspaceType = workspaceType;
        this.focusElement = focusElement;
        this.configureDashboardPanel = configureDashboardPanel;
        this.treeOID = treeOID;
    }

    @Override
    protected void doExecute(@Nullable ActionEvent e) {
        UIContext context = getUIContext();
        long collectionOID = reportUnit.getParentCollectionOID();
        taxonomy = TaxonomyUserActionUtil.getTaxonomy(context, collectionOID, workspaceType);
        if (taxonomy == null) {
            // the failure was shown by getTaxonomy
            return;
        }
        try {
            LoadDataContainer loadData = ServletAccess.get(InstanceDocumentEditorServlet.class).readLoadDataContainer(reportUnit.getObjectID());
            parentCollection = loadData.getParentCollection();
            boolean open = loadData.getInstanceDocumentState() == InstanceDocumentState.OPEN && loadData.getCollectionState() == InstanceDocumentCollectionState.Open;
            // The operator short-circuits: lockReportUnit runs only when both the unit and its
            // collection are open, so a closed one opens read-only without a lock attempt or
            // message, and an open one becomes read-only only if locking fails.
            readOnly = !open || !lockReportUnit();
            valueManager = TaxonomyUserActionUtil.createValueManager(context, reportUnit, taxonomy, readOnly, true);
        } catch (ServerAccessException ex) {
            // A failure after locking would otherwise leave the unit locked, because the editor
            // and its callback, which normally release the lock, are never shown.
            lock.unlockAllObjects();
            ServerAccessUIUtil.showErrorMessage(context, ex);
            return;
        }
        // Editing is offered only when not read-only; this action is passed as holder so the
        // editor can call the create methods below, and the title fills %1 with the unit's name.
        InstanceDocumentEditorDialogCreator.showDialog(context.getXWindow(), context, valueManager, this, new EditorCallback(), taxonomy,
                focusElement, UIText.textDE("Daten bearbeiten - %1").param("%1", reportUnit.getNameData()).build(), reportUnit, !readOnly,
                configureDashboardPanel, workspaceType);
    }

    /**
     * False where another user edits the report unit; the editor then only shows the values.
     */
    private boolean lockReportUnit() {
        try {
            // On success the lock stays held past this method, until EditorCallback or the failure
            // path in doExecute releases it.
            lock.lockObject(reportUnit.getObjectID());
            return true;
        } catch (LockingException ex) {
            // The refusal is shown as information rather than as an error because the editor still
            // opens, read-only.
            LNOptionPane.showInformationMessage(getUIContext().getUiContainer(), getName(), LNException.getMessageDataFrom(ex));
            return false;
        }
    }

    public IdentifiableView getParentCollection() {
        return parentCollection;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public long getTreeOID() {
        return treeOID;
    }

    /**
     * Reads taxonomy and valueManager as doExecute set them, so it is meant to be called only from
     * the open editor.
     */
    public ShowRulesUserAction createShowRulesUserAction(UIContext context, XWindow window, DOMDashboardTarget target, RuleManager ruleManager) {
        return new ShowRulesUserAction(context, window, taxonomy, valueManager, ruleManager, reportUnit.getNameData(), "Taxonomy.Rules", target, this);
    }

    public ReconciliationUserActions.ShowReconciliationUserAction createReconciliationUserAction(UIContext context, XWindow parent,
                                                                                                AbstractDOMRootNode modelRootNode, DOMDashboardTarget target,
                                                                                                boolean isReadOnly, Runnable onCloseRunnable) {
        // The reconciliation gets this action's lock, so its writes run under the same lock as the
        // editor's save; the model root node is cast to Taxonomy and must be one.
        return new ReconciliationUserActions.ShowReconciliationUserAction(context, parent, reportUnit, parentCollection, (Taxonomy) modelRootNode,
                valueManager, target, isReadOnly, lock, onCloseRunnable, this);
    }

    public InstanceDocumentEditorUserAction createICDataCollectedUserAction(UIContext context, DOMDashboardTarget target) {
        return new ICDataCollectedUserAction(context, target);
    }

    public DocumentationUserAction createDocumentationUserAction(XWindow parent, UIContext context, DOMDashboardTarget target, String groupName) {
        return new DocumentationUserAction(context, parent, taxonomy, valueManager, reportUnit.getNameData(), groupName, target, this);
    }

    /**
     * Actions left of the editor's tab: the choice of the taxonomy's language.
     */
    public List<InstanceDocumentEditorUserAction> createAdditionalUserActions(UIContext context, DOMDashboardTarget target) {
        return Collections.singletonList(new ShowLanguageOptionsDropDownMenuUserAction(context, taxonomy, target, this));
    }

    @Override
    public void addSubDialog(SubDialog subDialog) {
        subDialogs.add(subDialog);
    }

    @Override
    public void removeSubDialog(SubDialog subDialog) {
        subDialogs.remove(subDialog);
    }

    @Override
    public void repaintSubDialogs() {
        // Repaints from a copy of the list, so a dialog may register or unregister while the loop
        // runs without disturbing it.
        new ArrayList<>(subDialogs).forEach(SubDialog::repaintDialog);
    }

    /**
     * OK saves the changed values; the lock is given back however the editor closes.
     */
    private final class EditorCallback implements DialogCallback<UIContext> {

        @Override
        public void dialogCanceled() {
            // Cancel writes nothing and only gives the lock back.
            lock.unlockAllObjects();
        }

        @Override
        public void dialogCommitted() {
            // Saving already happened in canCommit, so committing only gives the lock back.
            lock.unlockAllObjects();
        }

        @Override
        public boolean canCommit(UIContext context) {
            // With nothing to save, because the editor is read-only or nothing changed, the dialog
            // may close at once.
            if (readOnly || !valueManager.containsChangesToPersist()) {
                return true;
            }
            try {
                // The upload servlet is obtained with the held lock, so the write runs under the
                // editor's lock.
                ServerAccessUIUtil.executeServerAccessLambdaDisplayingPleaseWaitDialog(context, UIText.DE("Speichern..."),
                        () -> ServletAccess.get(TaxonomyElementUploadServlet.class, lock, true)
                                .executeWritingSaveInstanceDocumentData(reportUnit.getObjectID(),
                                        valueManager.createContainerWithValueEntriesForPersistence(true), true));
                // Changes are cleared only after a successful save; on failure they stay, and
                // returning false keeps the dialog open for another try.
                valueManager.clearChanges();
                return true;
            } catch (ServerAccessException ex) {
                ServerAccessUIUtil.showErrorMessage(context, ex);
                return false;
            }
        }
    }

    /**
     * Marks the report unit's IC data as collected, or as open again, on the server (its partners'
     * reconciliations show its values only while it is collected) and in the editor.
     */
    private final class ICDataCollectedUserAction extends InstanceDocumentEditorUserAction {

        private ICDataCollectedUserAction(UIContext context, DOMDashboardTarget target) {
            // Shown as a check box holding the current flag; it is disabled in a read-only editor,
            // where no lock is held for the write.
            super(context, UIText.DE("IC-Daten erfasst"), target, ShowInstanceDocumentEditorUserAction.this);
            setCheckBox(true);
            setSelected(valueManager.isICDataCollected());
            setEnabled(!readOnly);
        }

        @Override
        protected XDialog doExecuteFinal(ActionEvent e) {
            // Toggles: the new value is the opposite of the value manager's current flag, so true
            // becomes false and false becomes true.
            boolean collected = !valueManager.isICDataCollected();
            try {
                // Written under the editor's lock, and the server is written first, so a failure
                // returns before the value manager is touched.
                ServletAccess.get(ReportBookWriteFactsServlet.class, lock, true).executeWritingIsICDataCollected(reportUnit.getObjectID(), collected);
            } catch (ServerAccessException ex) {
                ServerAccessUIUtil.showErrorMessage(getUIContext(), ex);
                return null;
            }
            // Only after the server has accepted the change are the value manager and the check
            // box brought in line with it.
            valueManager.setICDataCollected(collected);
            setSelected(collected);
            return null;
        }

        /**
         * Value edits do not bear on this toggle, so the notification is ignored.
         */
        @Override
        public void valueChanged(String elementID, ln.base_data.other.UUID valueID) {
        }

        @Override
        protected void kill() {
            removeThisFromParentsSubDialogs();
        }

        @Override
        public AbstractButton getToolbarButton() {
            return createToolbarButton();
        }
    }

    /**
     * Shows the languages of the taxonomy below the button; the chosen one becomes the taxonomy's
     * selected language and the editor shows it.
     */
    public static class ShowLanguageOptionsDropDownMenuUserAction extends InstanceDocumentEditorUserAction {

        private final Taxonomy taxonomy;

        public ShowLanguageOptionsDropDownMenuUserAction(UIContext context, Taxonomy taxonomy, @Nullable DOMDashboardTarget target,
                                                         @Nullable SubDialogHolder holder) {
            super(context, UIText.DE("Sprache"), target, holder);
            this.taxonomy = taxonomy;
        }

        @Override
        protected XDialog doExecuteFinal(ActionEvent e) {
            UserActionList languages = new UserActionList();
            // One check-box entry per available language, ticked for the selected one; each
            // entry's action calls selectLanguage with its own language.
            for (DOMLanguage language : taxonomy.getAvailableLanguages()) {
                ClientUserAction choice = new ClientUserAction(getUIContext(), UIText.GLOBAL(language.getLongName())) {
                    @Override
                    protected void doExecute(ActionEvent event) {
                        selectLanguage(language);
                    }
                };
                choice.setCheckBox(true);
                choice.setSelected(language.equals(taxonomy.getSelectedLanguage()));
                languages.add(choice);
            }
            // The popup opens just below the component that fired the event; without a component
            // source it is shown at offset 0,0 with a null component.
            JComponent source = e != null && e.getSource() instanceof JComponent ? (JComponent) e.getSource() : null;
            PopupManager.showPopup(languages, source, 0, source == null ? 0 : source.getHeight(), false);
            return null;
        }

        /** Makes the language the taxonomy's selected one and shows it. */
        void selectLanguage(DOMLanguage language) {
            // The app frame's view config is handed to the taxonomy together with the language.
            taxonomy.setSelectedLanguage(language, getUIContext().getAppFrameViewConfig());
            updateTargetPanel();
        }

        /**
         * Shows the dashboard's current node again, now in the selected language.
         */
        protected void updateTargetPanel() {
            DOMDashboardTarget target = getDashboardTarget();
            // Only a DefaultDOMDashboardTargetPanel is refreshed; any other target, or none, is
            // left as it is.
            if (target instanceof DefaultDOMDashboardTargetPanel) {
                DefaultDOMDashboardTargetPanel panel = (DefaultDOMDashboardTargetPanel) target;
                // Setting the panel's current node to itself, with false and the standard focus,
                // makes it render again in the new language.
                panel.setCurrentNode((DashboardComponentElement) panel.getCurrentNode(), false, DefaultDOMDashboardTargetPanel.ComponentFocus.STANDARD);
            }
        }

        @Override
        public void valueChanged(String elementID, ln.base_data.other.UUID valueID) {
        }

        @Override
        protected void kill() {
            removeThisFromParentsSubDialogs();
        }

        @Override
        public AbstractButton getToolbarButton() {
            return createToolbarButton();
        }
    }
}
