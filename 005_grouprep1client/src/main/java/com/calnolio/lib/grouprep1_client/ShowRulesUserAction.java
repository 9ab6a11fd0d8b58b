/*
 * Builds the toolbar action that shows rule violations for an instance document. It listens to
 * value changes, recounts violations through its own RuleManager and restyles its button with the
 * count. Executing opens a rule dialog once and reuses the handle until the dialog is canceled or
 * a commit check clears it. A nested milestone action shares the outer taxonomy, rule manager and
 * dialog handle. It labels its button with the current milestone valuation and opens the same
 * dialog on that milestone's rule folder. A nested search action finds and selects matching nodes
 * in the dialog's explorer tree.
 */
package com.calnolio.lib.grouprep1_client;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.AbstractDOMRootNode;
import com.calnolio.common.dom.dashboard.widgets.DOMDashboardTarget;
import com.calnolio.common.dom.taxonomy.elements.MilestoneElement;
import com.calnolio.common.dom.taxonomy.elements.MilestoneRootElement;
import com.calnolio.common.dom.taxonomy.elements.Taxonomy;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.RuleManager;
import com.calnolio.lib.grouprep1_client.useraction.show.SubDialogHolder;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.useraction.AbstractUserAction;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.widgets.LNButton;
import com.calnolio.lisa.widgets.LNKeyStroke;
import com.calnolio.lisa.widgets.LNKeyStrokeManager;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.dialogs.LNOneInputDialogCreator;
import com.calnolio.lisa.widgets.treetable.LNTreeTableSelection;
import com.calnolio.lisa.widgets.util.LocalizedTextAndToolTipSwingAbstractButton;

import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.AbstractButton;

import jvm.ui_svg.resources.SwingIcon;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UIUnicodeData;
import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;
import ln.base_data.text.Text;
import ln.base_util.StringUtil;
import ln.base_util.Tuple;
import ln.ui_x.XWindow;
import ln.ui_x.dialog.XDialog;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Oeffnet das Dialogfenster mit allen Regeln.
 */
public class ShowRulesUserAction extends InstanceDocumentEditorUserAction {

    /**
     * Keeps the last search text and found node between calls, so Find prompts for a term and Find
     * Next continues from the node the dialog currently shows.
     */
    static class SearchAction extends AbstractUserAction {
        private static final String SEARCH_COMMAND = "actionCommandSearch";
        private static final String SEARCH_AGAIN_COMMAND = "actionCommandSearchAgain";

        private final RuleDialogCreator ruleDialogCreator;

        /**
         * Null until a term is entered, and reset to null when the prompt is canceled, so the next
         * Find Next prompts again.
         */
        private String searchText;
        private AbstractDOMNode foundNode;

        SearchAction(UIContext uiContext, RuleDialogCreator creator) {
            super(uiContext, UIText.DE("Suchen"), Symbol.FIND_24);
            setAccelerator(LNKeyStroke.FIND);
            ruleDialogCreator = creator;
        }

        protected void execute(final ActionEvent actionEvent) {
            // A missing or empty action command, as from a plain button click, counts as a fresh
            // search; the two named commands come from the accelerators registered in
            // createToolbarButton.
            if (StringUtil.isEmpty(actionEvent.getActionCommand()) || actionEvent.getActionCommand().equals(SEARCH_COMMAND)) {
                promptSearchText();
            } else if (actionEvent.getActionCommand().equals(SEARCH_AGAIN_COMMAND)) {
                searchAgain();
            } else {
                throw new RuntimeException("Unknown ActionCommand: " + actionEvent.getActionCommand());
            }
        }

        @Override
        public AbstractButton createToolbarButton() {
            final AbstractButton button = super.createToolbarButton(LNKeyStroke.getFindAndFindNextText());
            // Both keystrokes are bound on the same button with distinct action commands, which is
            // how execute tells Find from Find Next.
            LNKeyStrokeManager.addKeyAccelerator(button, LNKeyStroke.FIND, SEARCH_COMMAND, this);
            LNKeyStrokeManager.addKeyAccelerator(button, LNKeyStroke.FIND_NEXT, SEARCH_AGAIN_COMMAND, this);
            return button;
        }

        void promptSearchText() {
            final LNOneInputDialogCreator.Result result = LNOneInputDialogCreator.showDialog(getUIContext(), UIText.DE("Suchen"),
                    UIText.DE("Bitte geben Sie einen Suchbegriff an:"),
                    Text.safeValueOf(searchText), -1,
                    -1);
            // Canceling the dialog overwrites any earlier term with null.
            searchText = !result.wasDialogCanceled() ? result.getString() : null;
            if (searchText == null) {
                return;
            }
            // The term is stored lowercased and passed to findMatchingNode in that form, so the
            // default shown at the next prompt is lowercased too.
            searchText = searchText.toLowerCase();
            foundNode = ruleDialogCreator.findMatchingNode(searchText, getRootNode());
            revealSearchResult();
        }

        void searchAgain() {
            if (searchText == null) {
                promptSearchText();
                return;
            }

            // Searches from the dialog's current node, or from the root if there is none; if
            // nothing is found from there, the search is retried from the root, so Find Next wraps
            // around.
            AbstractDOMNode startNode = (AbstractDOMNode) ruleDialogCreator.getCurrentNode();
            if (startNode == null) {
                startNode = getRootNode();
            }
            foundNode = ruleDialogCreator.findMatchingNode(searchText, startNode);
            if (foundNode == null) {
                foundNode = ruleDialogCreator.findMatchingNode(searchText, getRootNode());
            }
            revealSearchResult();
        }

        /**
         * The cast assumes the explorer's view model holds AbstractDOMNode instances.
         */
        private AbstractDOMNode getRootNode() {
            return (AbstractDOMNode) ruleDialogCreator.getExplorerSection().getExplorer().getViewModel().getRoot();
        }

        private void revealSearchResult() {
            if (foundNode == null) {
                LNOptionPane.showInformationMessage(ruleDialogCreator.getExplorerSection(), UIText.DE("Suchen"),
                        UIText.textDE("Der Suchbegriff '%1' wurde nicht gefunden!").
                        param("%1", Text.valueOf(searchText)).build());
            } else {
                // The selection is the found node's tree path with column 0, applied through the
                // tree table's selection model.
                final LNTreeTableSelection selection = new LNTreeTableSelection(
                        ruleDialogCreator.getExplorerSection().getExplorer().getViewModel().getPath(foundNode), 0);
                ruleDialogCreator.getExplorerSection().getExplorer().getTreeTable().getSelectionModel().setSelection(selection, true, true);
            }
        }
    }

    /**
     * Action, die das Oeffnen des Milestone-Fenster steuert.
     */
    public class ShowMilestonesUserAction extends InstanceDocumentEditorUserAction {

        /**
         * Created lazily by getToolbarButton and refreshed on every call and on each value change
         * forwarded by the outer action.
         */
        private LocalizedTextAndToolTipSwingAbstractButton milestoneButton;

        private ShowMilestonesUserAction(String initialTitle, UIContext uiContext,
                                         DOMDashboardTarget dashboardTarget) {
            super(uiContext, UIText.GLOBAL(initialTitle), dashboardTarget);
        }

        public AbstractButton createMenuBarButton() {
            return getToolbarButton();
        }

        /**
         * Hides the button when there is no current milestone valuation. Otherwise it shows the
         * milestone label plus the valuation in red bold. For example, a 40-character label
         * becomes its first 30 characters plus "..", followed by " (" + valuation + ")".
         */
        private void refreshMilestoneButton() {
            final Tuple currentMilestone = ruleManager.getCurrentMilestoneValuation(
                    taxonomy.getChildByClassType(MilestoneRootElement.class),
                    taxonomy.getRuleRoot());
            if (currentMilestone != null) {
                milestoneButton.asAbstractButton().setVisible(true);
                if (milestoneButton.asAbstractButton() instanceof LNButton) {
                    ((LNButton) milestoneButton.asAbstractButton()).setFont(LookAndFeel.FONT_STANDARD_BOLD);
                }
                String newTitle = ((MilestoneElement) currentMilestone.getElement1())
                            .getElementName(taxonomy.getSelectedLanguage().getID(),
                                    "label");
                if (newTitle.length() > 30) {
                    newTitle = newTitle.substring(0, 30) + "..";
                }
                milestoneButton.asAbstractButton().setText(newTitle + " (" + currentMilestone.getElement2() + ")");
                milestoneButton.asAbstractButton().setForeground(LookAndFeel.COLOR_FOREGROUND_RED);
            } else {
                milestoneButton.asAbstractButton().setVisible(false);
            }
            milestoneButton.asAbstractButton().repaint();
        }

        /**
         * Value changes reach this action only through the outer action, which calls
         * refreshMilestoneButton directly.
         */
        public void valueChanged(String valueID, UUID parentTupleID) {
            // NICHTS
        }

        @Override
        protected void kill() {
            // NICHTS hier
        }

        @Override
        public AbstractButton getToolbarButton() {
            // The button is created once; every later call only refreshes its text, color and
            // visibility.
            if (milestoneButton == null) {
                milestoneButton = createDataCompatibleToolbarButton();
            }
            refreshMilestoneButton();
            return milestoneButton.asAbstractButton();
        }

        @Override
        protected XDialog doExecuteFinal(final ActionEvent e) {
            // Opens the shared rule dialog preselected on the current milestone's element ID, then
            // navigates the handle stored in the outer ruleDialog field to that milestone's rule
            // folder.
            final Tuple currentMilestone = ruleManager.getCurrentMilestoneValuation(
                    taxonomy.getChildByClassType(MilestoneRootElement.class),
                    taxonomy.getRuleRoot());

            final XDialog dialog = openRuleDialog(((MilestoneElement) currentMilestone.getElement1()).getElementID().stringValue());
            ruleDialog.navigateTo(ruleManager.getCurrentMilestoneRuleFolder(
                    taxonomy.getChildByClassType(MilestoneRootElement.class),
                    taxonomy.getRuleRoot()));

            return dialog;
        }

        @Override
        public void dialogToFront() {
            // If no dialog is open, one is first opened for the current milestone; in both cases
            // the dialog then navigates to the milestone's rule folder.
            if (ruleDialog == null) {
                    Tuple currMilestone = ruleManager.getCurrentMilestoneValuation(
                            taxonomy.getChildByClassType(MilestoneRootElement.class),
                            taxonomy.getRuleRoot());
                    openRuleDialog(((MilestoneElement) currMilestone.getElement1()).getElementID().stringValue());
            }
            ruleDialog.navigateTo(ruleManager.
                    getCurrentMilestoneRuleFolder(taxonomy.getChildByClassType(MilestoneRootElement.class), taxonomy.getRuleRoot()));
        }
    }

    private final XWindow window;
    private final Taxonomy taxonomy;
    /**
     * Built in the constructor from the value manager and taxonomy, and shared with the nested
     * milestone action and the rule dialog.
     */
    private final RuleManager ruleManager;
    private final Data data;
    private final String ruleDialogId;
    private LocalizedTextAndToolTipSwingAbstractButton toolbarButton;
    /**
     * Non-null while a rule dialog is open; openRuleDialog reuses it, and dialogCanceled and
     * canCommit clear it.
     */
    private RuleDialogCreator.RuleDialogHandle ruleDialog;
    /**
     * Set only by createShowMilestoneUserAction, and used by valueChanged and dialogCanceled, so
     * that method must run before either.
     */
    private ShowMilestonesUserAction milestonesAction;

    public ShowRulesUserAction(UIContext uiContext, XWindow window, AbstractDOMRootNode root,
                               InstanceDocumentValueManager valueManager, RuleManager ruleManager,
                               @NotNull Data data, String ruleDialogId,
                               DOMDashboardTarget dashboardTarget, SubDialogHolder subDialogHolder){

        // Uses "Regeln" as the initial title, the same text refreshToolbarButton shows when there
        // are no violations.
        this(UIText.DE("Regeln"), uiContext, window, root, valueManager, ruleManager, data, ruleDialogId, dashboardTarget, subDialogHolder);
    }

    private ShowRulesUserAction(UIText rulesButtonTitle, UIContext uiContext, XWindow window, AbstractDOMRootNode root,
                                InstanceDocumentValueManager valueManager, RuleManager ruleManager,  @NotNull Data data,
                                String ruleDialogId, DOMDashboardTarget target, SubDialogHolder subDialogHolder) {
        super(uiContext, rulesButtonTitle, target, subDialogHolder);
        this.window = window;
        // The root node is cast, so callers must pass a Taxonomy.
        this.taxonomy = (Taxonomy) root;
        this.ruleManager = new RuleManager(valueManager, this.taxonomy);
        this.data = data;
        this.ruleDialogId = ruleDialogId;
        // Registers for value changes; kill removes the listener again through the rule manager's
        // value manager.
        valueManager.addValueEntryListener(this);
    }

    public AbstractButton createMenuBarButton() {
        return getToolbarButton();
    }

    public void valueChanged(final String valueID, final UUID parentTupleID) {
        // alle regelverstoesse
        if (parentTupleID.isNIL()) {
            ruleManager.fillRuleViolationContainer(taxonomy.getRuleRoot());
        } else {
            // veraenderte regeln finden
            ruleManager.updateRuleViolationCount(parentTupleID);
        }
        // After the counts change, both buttons and any open dialog tree are refreshed so they
        // show the new totals.
        refreshToolbarButton();
        // milestone Dialog bei valuechange anpassen.
        milestonesAction.refreshMilestoneButton();
        if(ruleDialog !=null){
            ruleDialog.refreshTree();
        }
    }

    @Override
    public AbstractButton getToolbarButton() {
        if (toolbarButton == null) {
            // isntance document editor buttons
            toolbarButton = createDataCompatibleToolbarButton();
        }
        refreshToolbarButton();
        return toolbarButton.asAbstractButton();
    }

    @Override
    public void dialogCanceled() {
        super.dialogCanceled();
        // Clearing the handle makes the next execute open a new dialog, and the milestone action
        // is told the dialog is gone.
        ruleDialog = null;
        milestonesAction.dialogCanceled();
    }

    @Override
    public boolean canCommit(UIContext uiContext){
        // The handle is dropped before the inherited commit check.
        ruleDialog = null;
        return super.canCommit(uiContext);
    }

    @Override
    protected void kill() {
        // Undoes the listener registration made in the constructor.
        ruleManager.getValueManger().removeValueListener(this);
        removeThisFromParentsSubDialogs();
    }

    @Nullable
    @Override
    protected  XDialog doExecuteFinal(final ActionEvent e) {
        // Opens the dialog with no default valuation node preselected.
        return openRuleDialog(null);
    }

    private XDialog openRuleDialog(@Nullable String defaultValuationNodeID) {
        // An already open dialog is reused, so its default valuation node is set only when the
        // dialog is first created.
        if (ruleDialog == null) {
            final UIUnicodeData title = UIText.textDE("Regeln - %1").param("%1", data).build();
            ruleDialog = RuleDialogCreator.showDialog(window, title, getUIContext(), this, ruleDialogId,
                    taxonomy.getRuleRoot(), taxonomy.getChildByClassType(MilestoneRootElement.class),
                    ruleManager.getValueManger(), getDashboardTarget(), ruleManager, defaultValuationNodeID);
        }
        return ruleDialog.getDialog();
    }

    private void refreshToolbarButton() {
        // With 3 violations the button shows a warning icon, bold red text "Regeln (3)"; with 0 it
        // shows plain black "Regeln" with no icon.
        final int allRuleValuations = ruleManager.getAllRuleValuations();
        final AbstractButton button = toolbarButton.asAbstractButton();
        if (allRuleValuations > 0) {
            button.setIcon(SwingIcon.Warning_16);
            if (button instanceof LNButton) {
                ((LNButton) button).setFont(LookAndFeel.FONT_STANDARD_BOLD);
            }
            toolbarButton.setText(UIText.textDE("Regeln (%1)").param("%1", allRuleValuations).build());
            button.setForeground(LookAndFeel.COLOR_FOREGROUND_RED);
        } else {
            if (button instanceof LNButton) {
                ((LNButton) button).setFont(LookAndFeel.FONT_STANDARD);
            }
            button.setIcon(null);
            toolbarButton.setText(UIText.DE("Regeln"));
            button.setForeground(Color.BLACK);
        }
        button.repaint();
    }

    public InstanceDocumentEditorUserAction createShowMilestoneUserAction(UIContext uiContext ,final DOMDashboardTarget moreFormsDashboardTarget){
        Tuple currentMilestone = ruleManager.getCurrentMilestoneValuation(
                taxonomy.getChildByClassType(MilestoneRootElement.class),
                taxonomy.getRuleRoot());

        // Uses the same label-and-valuation format as refreshMilestoneButton, but without the
        // 30-character cut, and an empty title when no milestone valuation exists.
        final String initialTitle = currentMilestone != null ?
                ((MilestoneElement) currentMilestone.getElement1()).getElementName(taxonomy.getSelectedLanguage().getID(),
                        "label") + " (" + currentMilestone.getElement2() + ")"
                : "";
        // Kept in a field so value changes and dialog cancellation can be forwarded to it.
        milestonesAction = new ShowMilestonesUserAction(initialTitle, uiContext, moreFormsDashboardTarget);
        return milestonesAction;
    }
}
