/*
 * Builds and shows the dialog that hosts a DOM dashboard for editing the instance document of one
 * reporting unit. showDialog first constructs the creator, which reads the IC adjustment flag and
 * document state from the server, configures the dashboard and registers as listener on the shared
 * data model. It then builds the dialog with close, cancel and focus hooks, and buildLayout adds
 * the toolbar, user actions and tabbed pane before the dialog is shown. Edits and state changes
 * made by other users arrive as data-model events and lead to a merge of imported changes or a
 * state message. A merge dialog waits in mergeDialogCreator and a state change in
 * pendingStateChange until a matching window has focus, and closing unregisters the listener and
 * kills the dashboard and all user actions.
 */
package com.calnolio.lib.grouprep1_client;

import com.calnolio.common.dom.base.DefaultDOMDialogContent;
import com.calnolio.common.dom.base.DialogCallback;
import com.calnolio.common.dom.dashboard.elements.AbstractUIRootNode;
import com.calnolio.common.dom.dashboard.elements.DashboardComponentElement;
import com.calnolio.common.dom.dashboard.widgets.DOMDashboardTarget;
import com.calnolio.common.dom.dashboard.widgets.DefaultDOMDashboardTargetPanel;
import com.calnolio.common.dom.taxonomy.elements.Taxonomy;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.RuleManager;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lib.grouprep1_client.editdialog.merge.InstanceDocumentMergeDataHandler;
import com.calnolio.lib.grouprep1_client.editdialog.merge.InstanceDocumentMergeDialogCreator;
import com.calnolio.lib.grouprep1_client.reconciliation.ReconciliationUserActions;
import com.calnolio.lib.grouprep1_client.useraction.show.ShowInstanceDocumentEditorUserAction;
import com.calnolio.lib.grouprep1_shared.container.SummaInstanceDocumentValueManager;
import com.calnolio.lib.grouprep1_shared.container.TaxonomyWorkspaceType;
import com.calnolio.lib.grouprep1_shared.container.ValueManagerCreationContainer;
import com.calnolio.lib.grouprep1_shared.datamodel.InstanceDocumentDelegatingDataModelGenerator;
import com.calnolio.lib.grouprep1_shared.datamodel.instancedocument.InstanceDocumentChangesContainer;
import com.calnolio.lib.grouprep1_shared.datamodel.instancedocument.InstanceDocumentDataModel;
import com.calnolio.lib.grouprep1_shared.datamodel.instancedocument.InstanceDocumentDataModelEvent;
import com.calnolio.lib.grouprep1_shared.servlet.imdb.InstanceDocumentCollectionServlet;
import com.calnolio.lib.grouprep1_shared.servlet.imdb.InstanceDocumentEditorServlet;
import com.calnolio.lib.grouprep1_shared.treedatanodes.InstanceDocumentTreeDataNode;
import com.calnolio.lisa.application.viewconfig.DialogBoundsConfig;
import com.calnolio.lisa.applicationframe.context.DetailPanelContext;
import com.calnolio.lisa.applicationframe.toolbar.ToolBar;
import com.calnolio.lisa.applicationframe.toolbar.ToolBarPanel;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.ui.UIController;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNButton;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.dialogs.pleasewait.PleaseWaitFactory;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.layout.HorizontalFormFlowLayout;
import com.calnolio.lisa.widgets.menu.LNMenuBar;
import com.calnolio.lisa.widgets.tabbedpane.DefaultLNTabbedPaneModel;
import com.calnolio.lisa.widgets.tabbedpane.LNTabbedPane;
import com.calnolio.lisa.widgets.tabbedpane.LNTabbedSectionPane;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;
import com.calnolio.lisa.widgets.util.XFreeSwingUtilities;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.datamodel.DataModelAccess;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.datamodel.DataModelEvent;
import com.calnolio.sarah.shared.datamodel.DataModelListener;
import com.calnolio.summa.shared.SummaKeys;

import java.awt.Component;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import javax.swing.FocusManager;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.identifier.OID;
import ln.base_data.other.Symbol;
import ln.base_data.text.Name;
import ln.base_util.Tuple;
import ln.base_util.Util;
import ln.ui_x.XWindow;
import ln.ui_x.dialog.XOKCancelDialog;
import ln.ui_x.optionpane.Answer;

import org.jetbrains.annotations.NotNull;

/**
 * Serves both as the dialog content and as listener on the instance-document data model; listening
 * starts in the constructor and ends in disposeResources when the dialog closes.
 */
public final class InstanceDocumentEditorDialogCreator extends DefaultDOMDialogContent<UIContext> implements DataModelListener {
    private final DefaultDOMDashboardTargetPanel dashboardPanel;
    private final SummaInstanceDocumentValueManager valueManager;
    private final InstanceDocumentTreeDataNode reportingUnitNode;
    private final List<InstanceDocumentEditorUserAction> userActions = new ArrayList<>();
    private final Taxonomy taxonomy;
    private final InstanceDocumentDataModel dataModel;
    private final boolean editable;
    private final TaxonomyWorkspaceType workspaceType;
    /**
     * Read once in the constructor; stays false if the server read fails.
     */
    private boolean icDataAdjustmentCompleted;
    /**
     * Non-null only while a merge dialog waits to be shown; showPendingMergeDialog clears it.
     * While it is set, further edit events start no merge and state messages are deferred.
     */
    private InstanceDocumentMergeDialogCreator mergeDialogCreator;
    private ReconciliationUserActions.ShowReconciliationUserAction reconciliationAction;
    /**
     * Set by buildLayout; mergeImportedChanges compares the focused window with its delegate to
     * decide whether to show a merge at once.
     */
    private XOKCancelDialog dialog;
    /**
     * A state change that arrived while a merge was pending; handleFocusGained replays it once no
     * merge is pending, and showStateChangeMessage clears it.
     */
    private Tuple<SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.InstanceDocumentState, Name> pendingStateChange;
    /**
     * Starts with the server value and is overwritten by each CHANGED event carrying a new state;
     * onCancel offers to save only while it is OPEN, so it stays null and the prompt is skipped if
     * the server read fails.
     */
    private SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.InstanceDocumentState instanceDocumentState;

    /**
     * Order matters: the creator must exist before the dialog, whose hooks point at it, and
     * buildLayout needs the created dialog, so layout is built before show. The cancel button is
     * visible only when editable and there is no default button.
     */
    public static void showDialog(XWindow parentWindow, UIContext context, @NotNull SummaInstanceDocumentValueManager valueManager,
                                  ShowInstanceDocumentEditorUserAction action, DialogCallback<UIContext> onCloseCallback, AbstractUIRootNode taxonomy,
                                  DashboardComponentElement documentationElement, @NotNull UIText title,
                                  @NotNull InstanceDocumentTreeDataNode reportingUnitNode, boolean editable,
                                  Consumer<DefaultDOMDashboardTargetPanel> configureDashboardPanel, TaxonomyWorkspaceType workspaceType) {
        InstanceDocumentEditorDialogCreator creator = new InstanceDocumentEditorDialogCreator(context, workspaceType, valueManager,
                onCloseCallback, taxonomy, documentationElement, editable, configureDashboardPanel, reportingUnitNode);
        // The hooks tie the dialog lifecycle to this object: close disposes resources, cancel may
        // prompt for saving, and focus gain shows deferred merges and state messages.
        XOKCancelDialog dialog = creator.getBuilder(parentWindow, context, title, DialogBoundsConfig.Type.DOMDialog, creator)
                .minimumSize(1024, 768)
                .defaultButton(null)
                .cancelButtonVisible(editable)
                .onClose(creator::handleClose)
                .onCancel(creator::onCancel)
                .onFocusGained(creator::handleFocusGained)
                .create();
        creator.buildLayout(action, reportingUnitNode.getNameData(), dialog, workspaceType);
        dialog.show();
    }

    /**
     * The taxonomy argument is cast to Taxonomy, so callers must pass a Taxonomy instance.
     */
    private InstanceDocumentEditorDialogCreator(UIContext context, TaxonomyWorkspaceType workspaceType,
                                                @NotNull SummaInstanceDocumentValueManager valueManager,
                                                DialogCallback<UIContext> onCloseCallback, AbstractUIRootNode taxonomy,
                                                DashboardComponentElement documentationElement,
                                                boolean editable,
                                                Consumer<DefaultDOMDashboardTargetPanel> configureDashboardPanel,
                                                @NotNull InstanceDocumentTreeDataNode reportingUnitNode) {
        super(context, onCloseCallback);
        this.workspaceType = workspaceType;
        this.valueManager = valueManager;
        this.editable = editable;
        this.taxonomy = (Taxonomy) taxonomy;
        this.reportingUnitNode = reportingUnitNode;

        // The dashboard gets the OID of the node selected in the current section, or null when
        // that section's context is not a detail panel on an identifiable node.
        dashboardPanel = new DefaultDOMDashboardTargetPanel(context, new DefaultDOMDashboardTargetPanel.DefaultPanelConfig(taxonomy, null, currentNodeOid()));

        // Both reads share one try block: if the first read fails, the state read and the context
        // property are skipped, leaving the flag false and the state null.
        try {
            InstanceDocumentCollectionServlet servlet = ServletAccess.get(InstanceDocumentCollectionServlet.class);
            icDataAdjustmentCompleted = servlet.readIsICDataAdjustmentCompleted(reportingUnitNode.getParentCollectionOID());
            instanceDocumentState = servlet.readInstanceDocumentState(reportingUnitNode.getObjectID());

            // True only when IC adjustment is completed and the value manager reports
            // isNoPartnerValueChangeableBeyondDueDate.
            dashboardPanel.addDashboardContextProperty(
                    "keyIsICDataCompletedAndPartnerValueChangeable",
                    icDataAdjustmentCompleted && valueManager.isNoPartnerValueChangeableBeyondDueDate()
            );
        } catch (ServerAccessException ex) {
            ServerAccessUIUtil.showErrorMessage(context, ex);
        }

        // Added outside the try block, so the dashboard always receives the value manager even
        // when the server reads fail.
        dashboardPanel.addDashboardContextProperty("keyValueManager", valueManager);

        // Entscheidet über das anzuzeigende Tab
        dashboardPanel.setCurrentNode(documentationElement, false, DefaultDOMDashboardTargetPanel.ComponentFocus.STANDARD);
        // A non-editable editor gets an unusable dashboard.
        dashboardPanel.setUsable(editable);

        // The caller's hook runs after the editor's own properties, node and usability are set, so
        // it sees the panel in its configured state.
        configureDashboardPanel.accept(dashboardPanel);

        // The listener is registered only after the data model is fetched, because
        // dataModelChanged reads changes from it.
        dataModel = DataModelAccess.get(InstanceDocumentDelegatingDataModelGenerator.class);
        registerDataModelListener();
    }

    /**
     * Reacts only to instance-document events of two action types: data edited starts a merge
     * check, document changed updates the state; all other events are ignored.
     */
    @Override
    public void dataModelChanged(DataModelEvent event) {
        if (event instanceof InstanceDocumentDataModelEvent) {
            byte actionType = event.getActionType();
            if (actionType == InstanceDocumentDataModelEvent.INSTANCE_DOCUMENT_DATA_EDITED) {
                // While a merge dialog is still pending, further edit events start no new merge.
                if (mergeDialogCreator == null) {
                    InstanceDocumentChangesContainer changesContainer = dataModel.getInstanceDocumentChanges(OID.valueOf(reportingUnitNode.getObjectID()));
                    Name userName = changesContainer.getChangingUser();
                    UIContext context = getContext();

                    // Merges imports, and non-empty changes made by a user other than the one
                    // logged in here. Example: an edit event from another user starts a merge,
                    // while an event caused by this user's own edits does nothing.
                    if (changesContainer.isImport() || (!changesContainer.isEmpty() && !userName.equals(context.getUiContainer().getUsername()))) {
                        // Runs the merge under a please-wait message that names the changing user.
                        PleaseWaitFactory.showIfNecessary(context,
                                UIText.textDE("Importiere Daten von Benutzer '%1'...")
                                        .param("%1", userName)
                                        .build(),
                                () -> mergeImportedChanges(context, changesContainer)
                        );
                    }
                }
            } else if (actionType == InstanceDocumentDataModelEvent.INSTANCE_DOCUMENT_CHANGED && editable) {
                // Reached only for editable editors; read-only ones ignore state changes.
                InstanceDocumentChangesContainer changesContainer = dataModel.getInstanceDocumentChanges(OID.valueOf(reportingUnitNode.getObjectID()));
                SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.InstanceDocumentState newState = changesContainer.getNewState();
                Name userName = changesContainer.getChangingUser();
                if (newState != null) {
                    // The state is updated at once even when the message is deferred, so onCancel
                    // already sees the new state.
                    instanceDocumentState = newState;
                    if (mergeDialogCreator == null) {
                        showStateChangeMessage(newState, userName);
                    } else {
                        pendingStateChange = new Tuple<>(newState, userName);
                    }
                }
            }
        }
    }

    /**
     * Shows an information message for COLLECTED, where saving is blocked until collection is
     * reopened, or for OPEN, where saving is possible again; other states show nothing.
     */
    private void showStateChangeMessage(
            SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.InstanceDocumentState newState,
            Name userName) {
        if (newState == SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.InstanceDocumentState.COLLECTED) {
            LNOptionPane.showInformationMessage(getContext().getUiContainer(),
                    UIText.DE("Datenerfassung beendet"),
                    UIText.textDE("Der Benutzer '%1' hat die Datenerfassung beendet. Bitte beachten Sie, dass Sie Ihre " +
                            "\u00c4nderungen erst speichern k\u00f6nnen, nachdem die Datenerfassung erneut ge\u00f6ffnet wurde.")
                            .param("%1", userName)
                            .build()
            );
        } else if (newState == SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.InstanceDocumentState.OPEN) {
            LNOptionPane.showInformationMessage(getContext().getUiContainer(),
                    UIText.DE("Datenerfassung erneut ge\u00f6ffnet"),
                    UIText.textDE("Der Benutzer '%1' hat die Datenerfassung erneut ge\u00f6ffnet. Solange die Datenerfassung " +
                            "ge\u00f6ffnet ist, k\u00f6nnen Sie ggf. durchgef\u00fchrte \u00c4nderungen speichern.")
                            .param("%1", userName)
                            .build()
            );
        }
        // Cleared for every state, so a replayed change is shown only once.
        pendingStateChange = null;
    }

    public SummaInstanceDocumentValueManager getValueManager() {
        return valueManager;
    }

    public Taxonomy getTaxonomy() {
        return taxonomy;
    }

    public InstanceDocumentTreeDataNode getReportingUnit() {
        return reportingUnitNode;
    }

    @Override
    protected void onCancel(Runnable defaultAction) {
        // Commits pending UI edits first, so containsChangesToPersist also sees values still held
        // in editors.
        LNSwingUtilities.commitChanges(getRootPanel());
        // Asks about saving only when the editor is editable, holds unsaved changes and the
        // document state is OPEN.
        if (editable && valueManager.containsChangesToPersist() && instanceDocumentState == SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.InstanceDocumentState.OPEN) {
            // Wenn der Fokus gerade auf Abbrechen ist, dann spart man sich einen Dialog
            XOKCancelDialog dialog = (XOKCancelDialog) LNSwingUtilities.getXDialogAncestor(getRootPanel());
            // If the cancel button itself has focus, the question is skipped and the default
            // cancel runs.
            if (!dialog.getCancelButton().isFocusOwner()) {
                Answer answer = LNOptionPane.showYesNoCancelDialog(getRootPanel().getXWindowOrNull(),
                        UIText.DE("Beenden (DE:Schlie" + '\u00DF' + "en)"), UIText.DE("M\u00f6chten Sie die \u00c4nderungen speichern?"));
                // CANCEL keeps the dialog open, YES commits the dialog instead of cancelling, and
                // NO falls through to the default cancel.
                if (answer == Answer.CANCEL) {
                    return;
                }
                if (answer == Answer.YES) {
                    LNSwingUtilities.getXDialogAncestor(getRootPanel()).commit();
                    return;
                }
            }
        }
        super.onCancel(defaultAction);
    }

    private void registerDataModelListener() {
        DataModelAccess.addDataModelListener(dataModel, this);
    }

    private void unregisterDataModelListener() {
        DataModelAccess.removeDataModelListener(dataModel, this);
    }

    /**
     * Close hook; all cleanup is in disposeResources.
     */
    private void handleClose() {
        disposeResources();
    }

    /**
     * The merge dialog is shown first; because showPendingMergeDialog clears mergeDialogCreator, a
     * deferred state message follows in the same focus event.
     */
    private void handleFocusGained() {
        showPendingMergeDialog();
        if (pendingStateChange != null && mergeDialogCreator == null) {
            showStateChangeMessage(pendingStateChange.getElement1(), pendingStateChange.getElement2());
        }
    }

    /**
     * Reads the imported value-manager container from the server and matches it against the local
     * value manager; only conflicts create a merge dialog, otherwise nothing further happens here.
     */
    private void mergeImportedChanges(UIContext context, InstanceDocumentChangesContainer changesContainer) {
        try {
            InstanceDocumentEditorServlet servlet = ServletAccess.get(InstanceDocumentEditorServlet.class);
            ValueManagerCreationContainer importedValueManagerContainer = servlet.readValueManagerContainer(reportingUnitNode.getObjectID());
            InstanceDocumentMergeDataHandler dataHandler = new InstanceDocumentMergeDataHandler(changesContainer, importedValueManagerContainer, valueManager);
            if (dataHandler.containsConflictEntries()) {
                mergeDialogCreator = new InstanceDocumentMergeDialogCreator(context, this, dataHandler);
                // The merge is shown at once only when focus is in this editor's dialog or, in
                // group reporting, in the open reconciliation dialog; otherwise it waits for the
                // next focus gain or the reconciliation action's callback.
                Component focusOwner = FocusManager.getCurrentManager().getFocusOwner();
                Window focusedWindow = focusOwner != null ? XFreeSwingUtilities.getFrameOrDialogAncestorOrNull(focusOwner) : null;
                if (Util.equals(focusedWindow, dialog.getDelegate())) {
                    showPendingMergeDialog();
            } else if (workspaceType.isGroupReporting() &&
                    reconciliationAction.getXDialog() != null &&
                    Util.equals(focusedWindow, reconciliationAction.getXDialog().getDelegate())) {
                    showPendingMergeDialog();
                }
            }
        } catch (ServerAccessException ex) {
            ServerAccessUIUtil.showErrorMessage(context, ex);
        }
    }

    /**
     * Shows the waiting merge dialog at most once and then clears it.
     */
    private void showPendingMergeDialog() {
        if (mergeDialogCreator != null) {
            mergeDialogCreator.showDialog(reportingUnitNode.getNameData());
            mergeDialogCreator = null;
        }
    }

    /**
     * Unregisters first, so no event reaches the editor while the dashboard and actions are being
     * killed.
     */
    private void disposeResources() {
        unregisterDataModelListener();
        dashboardPanel.kill();
        userActions.forEach(InstanceDocumentEditorUserAction::kill);
    }

    private String currentNodeOid() {
        // Example: a detail-panel context whose explorer node is an IdentifiableView with object
        // ID 42 yields "42".
        UIContext detailPanelContext = UIController.getInstance().getCurrentUIContainer().getSectionManager().getCurrentSection().getUIContext();
        if (detailPanelContext instanceof DetailPanelContext && ((DetailPanelContext) detailPanelContext).getCurrentExplorerNode() instanceof IdentifiableView) {
            return String.valueOf(((IdentifiableView) ((DetailPanelContext) detailPanelContext).getCurrentExplorerNode()).getObjectID());
        } else {
            return null;
        }
    }

    /**
     * Called once by showDialog before the dialog is shown; fills the root panel with a single tab
     * and hides the dialog's own buttons.
     */
    private void buildLayout(ShowInstanceDocumentEditorUserAction action, @NotNull Data title,
                             XOKCancelDialog dialog, TaxonomyWorkspaceType workspaceType) {
        // Remember Dialog
        this.dialog = dialog;

        // Toolbar
        InnerFormPanel importToolbarPanel = new InnerFormPanel();
        FormLayout formLayout = FormLayout.createEmbeddedDefault(importToolbarPanel);
        // Row 0 holds the toolbar and row 1 the dashboard; only row 1 and column 0 take extra
        // space.
        formLayout.add(0, 0, createToolBarPanel(), FormAlignment.HORIZONTAL_FILL);

        // Dashboard Panel
        formLayout.add(0, 1, dashboardPanel, FormAlignment.BOTH_FILL);
        formLayout.addRowToFillIfSpaceAvailable(1);
        formLayout.addColumnToFillIfSpaceAvailable(0);

        // MenuBar
        LNMenuBar menuBar = new LNMenuBar(dialog, getContext().getUiContainer());
        InnerFormPanel menuButtons = new InnerFormPanel();
        // Every created action is also kept in userActions, so disposeResources can kill it.
        for (InstanceDocumentEditorUserAction userAction : createUserActions(action, getContext(), dialog, dashboardPanel, workspaceType)) {
            menuButtons.add(userAction.getToolbarButton());
            userActions.add(userAction);
        }
        menuBar.setEastComponent(menuButtons);

        // Create tabbed section pane
        InnerFormPanel additionalButtonPanel = new InnerFormPanel();
        HorizontalFormFlowLayout buttonLayout = HorizontalFormFlowLayout.createForToolBarButtons(additionalButtonPanel);
        // Additional actions go in front of the tab, while the menu bar with the main actions goes
        // after it.
        for (InstanceDocumentEditorUserAction userAction : action.createAdditionalUserActions(getContext(), dashboardPanel)) {
            buttonLayout.addColumn(userAction.getToolbarButton());
            userActions.add(userAction);
        }

        DefaultLNTabbedPaneModel model = new DefaultLNTabbedPaneModel();
        model.addTab(importToolbarPanel, title);
        // A single tab, titled with the reporting unit's name, holds both the toolbar and the
        // dashboard.
        LNTabbedPane tabbedPane = LNTabbedSectionPane.createForSection(model, 1);
        tabbedPane.setAdditionalFirstComponent(additionalButtonPanel);
        tabbedPane.setAdditionalLastComponent(menuBar);

        FormLayout tabbedPaneLayout = FormLayout.createEmbeddedDefault(getRootPanel());
        tabbedPaneLayout.add(0, 0, tabbedPane, FormAlignment.BOTH_FILL);
        tabbedPaneLayout.addColumnToFillIfSpaceAvailable(0);
        tabbedPaneLayout.addRowToFillIfSpaceAvailable(0);

        // Hide Dialog Buttons
        dialog.getButtonPanel().setVisible(false);
    }

    /**
     * Builds the actions in display order: milestone, then in group reporting the
     * IC-data-collected action (only when reconciliation is active) and the reconciliation action,
     * then show rules and documentation.
     */
    private List<InstanceDocumentEditorUserAction> createUserActions(ShowInstanceDocumentEditorUserAction action,
                                                                     UIContext context, XWindow parentWindow,
                                                                     DOMDashboardTarget target, TaxonomyWorkspaceType workspaceType) {
        List<InstanceDocumentEditorUserAction> userActions = new ArrayList<>();
        ShowRulesUserAction showRulesUserAction = action.createShowRulesUserAction(context, parentWindow, target, new RuleManager(valueManager, taxonomy));
        userActions.add(showRulesUserAction.createShowMilestoneUserAction(context, target));
        String groupName = action.getParentCollection().getName();
        if (workspaceType.isGroupReporting()) {
            // Kept in a field, so mergeImportedChanges can check focus on its dialog; its callback
            // shows a pending merge.
            reconciliationAction = action.createReconciliationUserAction(context, parentWindow, taxonomy, target, action.isReadOnly(), this::showPendingMergeDialog);
            // requireNonNull throws when the taxonomy has no reconciliation root, so
            // group-reporting taxonomies need one.
            boolean showIfReconciliationIsActive = Objects.requireNonNull(taxonomy.getReconciliationRoot()).isActive();
            if (showIfReconciliationIsActive) {
                userActions.add(action.createICDataCollectedUserAction(context, target));
            }
            userActions.add(reconciliationAction);
            // The reconciliation action is always added in group reporting but is visible only
            // while reconciliation is active.
            reconciliationAction.setVisible(showIfReconciliationIsActive);
        }
        userActions.add(showRulesUserAction);
        userActions.add(action.createDocumentationUserAction(parentWindow, context, target, groupName));
        return userActions;
    }

    private ToolBarPanel createToolBarPanel() {
        ToolBar toolBar = new ToolBar();
        // The Save group is created empty here; the Import group and its button exist only for
        // editable editors.
        toolBar.getOrCreateToolBarGroup("Save");
        // An editable editor imports into its report unit; several data sources open a popup below the button.
        if (editable) {
            LNButton importButton = LNButton.createToolbarButton(UIText.DE("Daten importieren"), Symbol.SUSAPARSER_16, UIText.NIL);
            importButton.addActionListener(e -> ImportDataUserAction.openImportPopUpOrDialog(getContext(), reportingUnitNode,
                    reportingUnitNode.getParentCollectionOID(), importButton));
            toolBar.getOrCreateToolBarGroup("Import").add(importButton);
        }
        return new ToolBarPanel(toolBar);
    }
}
