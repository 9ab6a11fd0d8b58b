/*
 * Builds the content of an OK/cancel dialog that shows a rule tree in an explorer with a detail
 * panel, filtered by a combo box of rule filters (all rules, violated rules, or rules violated for
 * one milestone). The constructor creates the filter model, a separate DOM context for the detail
 * sections, the view model and the explorer section, restores the last focused node, and then
 * selects the starting filter. Each filter change resets the tree and reports a navigation point
 * to a history kept under a per-dialog key, which drives the back and next buttons. On close the
 * focused node's ID is written to the section properties so that the next dialog can focus it
 * again, and commit or cancel clears the history and shuts down the DOM section. showDialog is the
 * entry point and returns a handle that lets callers select nodes and refresh the tree.
 */
package com.calnolio.lib.grouprep1_client;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.DefaultDOMDialogContent;
import com.calnolio.common.dom.base.DialogCallback;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMLicenseProvider;
import com.calnolio.common.dom.base.section.DOMSectionConfig;
import com.calnolio.common.dom.base.section.DefaultDOMLicenseProvider;
import com.calnolio.common.dom.dashboard.widgets.DOMDashboardTarget;
import com.calnolio.common.dom.taxonomy.LNTaxExplorerConfig;
import com.calnolio.common.dom.taxonomy.elements.MilestoneElement;
import com.calnolio.common.dom.taxonomy.elements.MilestoneRootElement;
import com.calnolio.common.dom.taxonomy.elements.RuleElement;
import com.calnolio.common.dom.taxonomy.elements.RuleFolderElement;
import com.calnolio.common.dom.taxonomy.elements.RuleRootElement;
import com.calnolio.common.dom.taxonomy.elements.Taxonomy;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.RuleManager;
import com.calnolio.lisa.application.viewconfig.DialogBoundsConfig;
import com.calnolio.lisa.applicationframe.navigation.AbstractNavigationController;
import com.calnolio.lisa.applicationframe.navigation.InternalNavigationPoint;
import com.calnolio.lisa.applicationframe.navigation.InternalURL;
import com.calnolio.lisa.applicationframe.navigation.NavigationManager;
import com.calnolio.lisa.applicationframe.navigation.NavigationObserver;
import com.calnolio.lisa.applicationframe.section.DefaultExplorerDetailSection;
import com.calnolio.lisa.applicationframe.section.DefaultSectionClass;
import com.calnolio.lisa.applicationframe.section.ExplorerDetailSectionToolBar;
import com.calnolio.lisa.applicationframe.section.Section;
import com.calnolio.lisa.applicationframe.section.SectionClass;
import com.calnolio.lisa.applicationframe.section.SectionGenerator;
import com.calnolio.lisa.applicationframe.section.SectionGeneratorConfig;
import com.calnolio.lisa.applicationframe.section.detailpanel.AbstractDetailPanelController;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSection;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.lisa.applicationframe.section.explorer.AbstractExplorerHeaderPanel;
import com.calnolio.lisa.applicationframe.toolbar.ToolBarGroup;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.locale.UILocaleNameSupport;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.util.Resources;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.combobox.DefaultLNComboBoxModel;
import com.calnolio.lisa.widgets.combobox.LNComboBoxModel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.layout.HorizontalFormFlowLayout;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.treetable.LNTreeTableRowFormat;
import com.calnolio.lisa.widgets.treetable.LNTreeTableSelection;
import com.calnolio.lisa.widgets.treetable.LNTreeTableSelectionModel;
import com.calnolio.lisa.widgets.treetable.NodeFormatModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Queue;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.swing.tree.TreePath;

import ln.base_data.Data;
import ln.base_data.DataUtils;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;
import ln.base_data.text.Name;
import ln.base_data.text.NameData;
import ln.ui_x.XComponent;
import ln.ui_x.XWindow;
import ln.ui_x.dialog.OKCancelDialogBuilder;
import ln.ui_x.dialog.XDialog;
import ln.ui_x.dialog.XOKCancelDialog;

import org.eclipse.collections.impl.list.mutable.FastList;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Dialog content that owns the explorer section, the filter combo box and the DOM context; build
 * it only through showDialog, which also wires the show and close hooks.
 */
class RuleDialogCreator extends DefaultDOMDialogContent<UIContext> {

    /**
     * Key under which the explorer's section properties, including the last focused node, are
     * stored and read back in the application frame view configuration.
     */
    private static final String sectionName = "Taxonomy.RuleDialogCreator";
    private static final String lastFocusedNodeKey = "lastFocusedNode";

    /**
     * Random key created per dialog instance, so each dialog's back/next history is separate and
     * can be cleared in cleanUp without touching other histories.
     */
    private final String navigationHistoryKey = DataUtils.createUUID().encode();
    private final RuleManager ruleManager;
    private final AbstractDOMNode rootNode;
    private final LNComboBoxModel filterModel;
    private final ListSelectionField filterSelector;
    private final RuleAndDescriptionExplorerViewModel ruleViewModel;
    private final DOMUIContext domContext;
    /**
     * Not final because ExplorerSectionGenerator.generate assigns it during buildExplorerSection
     * rather than returning it into a constructor assignment.
     */
    private DefaultExplorerDetailSection explorerSection;

    /**
     * Order matters: ruleManager and filterModel must be set before createDomContext and the view
     * model capture them, the explorer needs ruleViewModel, focus needs the explorer, and the
     * filter is selected last.
     */
    private RuleDialogCreator(final UIContext context, final DialogCallback<UIContext> callback, final XWindow window,
                              final String sectionName, final AbstractDOMNode rootNode, final MilestoneRootElement milestoneRootElement,
                              final InstanceDocumentValueManager instanceDocumentManager, final RuleManager ruleManager,
                              final DOMDashboardTarget dashboardTarget, @NotNull final String identifier) {
        super(context, callback);

        // Assigned first because createDomContext reads this field when it builds the partial
        // section config.
        this.ruleManager = ruleManager;
        final RuleFilterFactory filterFactory = new RuleFilterFactory(ruleManager, milestoneRootElement);
        this.rootNode = rootNode;

        filterModel = new DefaultLNComboBoxModel(filterFactory.createRuleFilters());
        filterSelector = new ListSelectionField(filterModel);

        // Every selection change in the combo box goes to SelectionChangeListener, which resets
        // the tree and records a navigation step.
        filterModel.getPropertyChangeFacade().addPropertyChangeListener(
                "selectionChanged", new SelectionChangeListener());

        domContext = createDomContext(window, context, instanceDocumentManager, rootNode, dashboardTarget, sectionName);
        // The view model reads the current filter through a supplier at each use, so it always
        // filters by whatever the combo box holds now rather than the filter from construction
        // time.
        ruleViewModel = new RuleAndDescriptionExplorerViewModel(rootNode, ruleManager, (int) instanceDocumentManager.getInstanceDocumentOID(), domContext, new LNTaxExplorerConfig(), () -> (RuleFilter) filterModel.getSelectedItem());

        // Sets explorerSection as a side effect; restoreFocus and the selection listener both
        // dereference it.
        buildExplorerSection();
        restoreFocus(rootNode);

        // Done after the explorer exists, because a selection change event reaches
        // SelectionChangeListener, which uses explorerSection and ruleViewModel. An unknown
        // identifier falls back to the all-rules filter.
        filterModel.setSelectedItem(filterFactory.createFilterFromIdentifier(identifier));

    }
    /**
     * Finds the next node after the given one whose text contains the search text.
     * The violated rows of rules are searched as well.
     *
     * @return the node {@link AbstractDOMNode} matching the search text, null for not matching
     */
    AbstractDOMNode findMatchingNode(final String textToSearchForLCase, final AbstractDOMNode currentNode) {
        // Set only when a violated row of the current rule matches; the loop then returns it right
        // after the inner loop.
        AbstractDOMNode returnValue = null;
        boolean isMatching = false;
        // Walks the tree in pre-order through nextNode, starting at currentNode and stopping at
        // the last node; the search does not wrap back to the top.
        for (AbstractDOMNode node = currentNode; node != null; node = nextNode(node)) {
            final String nodeString = node.toString();
            final String lowerCaseNodeString = nodeString.toLowerCase(Locale.getDefault());
            // The start node itself never counts as a match, so repeated searches move forward.
            // The search text is expected already lower-cased, as node text is lower-cased with
            // the default locale.
            isMatching = node != currentNode && lowerCaseNodeString.contains(textToSearchForLCase);
            if (isMatching) {
                return node;
            }
            // Violated rows are not children of the rule, so nextNode never visits them; they are
            // searched here right after their rule and before the rule's children.
            if (node instanceof RuleElement && !ruleManager.getViolatedRows((RuleElement) node).isEmpty()) {
                for (AbstractDOMNode col : ruleManager.getViolatedRows((RuleElement) node)) {
                    if (col == null) {
                        continue;
                    }
                    final String colString = col.toString();
                    if (colString != null) {
                        final String lowerCaseColString = colString.toLowerCase(Locale.getDefault());
                        // Skips the row the search started from, so searching again from a matched
                        // violated row moves past it.
                        isMatching = col != currentNode && lowerCaseColString.contains(textToSearchForLCase);
                        if (isMatching) {
                            returnValue = col;
                            break;
                        }
                    }
                }
            }
            if (isMatching && returnValue != null) {
                return returnValue;
            }
        }
        return null;
    }

    @Override
    protected void onCommit(final Runnable contCallback) {
        // The commit continuation runs in super first; cleanup follows in either outcome, as
        // onCancel does the same.
        super.onCommit(contCallback);
        cleanUp();
    }

    @Override
    protected void onCancel(final Runnable contCanceledCallback) {
        super.onCancel(contCanceledCallback);
        cleanUp();
    }

    /**
     * Clears the navigation history and shuts down the current section of the dom context.
     */
    private void cleanUp() {
        // Drops every history entry recorded under this dialog's key, so the back and next actions
        // of a closed dialog leave nothing behind.
        getContext().getUiContainer().getNavigationManager().clearHistory(navigationHistoryKey);
        // Shuts down the section registered in the DOM context created by createDomContext.
        domContext.getCurrentDOMSection().shutDown();
    }

    DefaultExplorerDetailSection getExplorerSection() {
        return explorerSection;
    }

    /**
     * Returns the explorer's current node as an Object; callers cast it to AbstractDOMNode as
     * other code here does.
     */
    Object getCurrentNode() {
        return explorerSection.getExplorer().getCurrentExplorerNode();
    }

    /**
     * Generates the explorer section and places its panel in row 1, column 0 of the dialog's root
     * panel, set to fill horizontally and vertically.
     */
    private void buildExplorerSection() {
        final SectionGeneratorConfig gconfig = new SectionGeneratorConfig(getContext().getUiContainer().getXWindow(), getContext()
                .getUiContainer(), getContext().getAppFrameViewConfig());
        final DefaultSectionClass dsc = new DefaultSectionClass(sectionName, Name.valueOf("Taxonomy Explorer"),
                new MediaDocument(), Symbol.LOGO_CALNOLIO_16, ExplorerSectionGenerator.class.getName());
        ExplorerSectionGenerator esg = new ExplorerSectionGenerator();
        // The returned section is not used here: the generator stores it in the explorerSection
        // field.
        esg.generate(gconfig, dsc);

        final FormLayout layout = FormLayout.createEmbeddedDefault(getRootPanel());
        layout.add(0, 1, explorerSection.getPanel(), FormAlignment.BOTH_FILL);
        layout.addColumnToFillIfSpaceAvailable(0);
        layout.addRowToFillIfSpaceAvailable(1);
    }

    /**
     * Builds a separate DOM UI context whose detail sections validate against the rule manager and
     * the currently selected filter; DetailPanelController passes it to each detail section model.
     */
    private DOMUIContext createDomContext(final XWindow window,
                                          final UIContext context,
                                          final InstanceDocumentValueManager instanceDocumentManager,
                                          final AbstractDOMNode domNode,
                                          final DOMDashboardTarget dashboardTarget,
                                          final String sectionKey) {

        // The DOM context takes its window from the UI context, while the section generator config
        // below uses the window passed in.
        final DOMUIContext newDomContext = new DOMUIContext(context.getXWindow(), context.getUiContainer());
        final PartialSectionConfig config = PartialSectionConfig.createWithRuleValidation(instanceDocumentManager, ruleManager, domNode,
                dashboardTarget, sectionKey, () -> (RuleFilter) filterModel.getSelectedItem());
        final PartialSectionGenerator generator = new PartialSectionGenerator(config, new DefaultDOMLicenseProvider(), newDomContext);
        DefaultSectionClass dsc = new DefaultSectionClass(config.getClass().getName(), config.getDOMSectionName(),
                new MediaDocument(), Symbol.DESIGNMODE_16, generator.getClass().getName());

        final SectionGeneratorConfig genConfig = new SectionGeneratorConfig(window, context.getUiContainer(),
                context.getAppFrameViewConfig());
        // The generated section is not kept; it is created with newDomContext and reached later
        // through getCurrentDOMSection in cleanUp.
        generator.generate(genConfig, dsc);
        // Makes the instance document value manager available to code that reads properties from
        // this DOM context.
        newDomContext.addProperty("keyValueManager", instanceDocumentManager);

        return newDomContext;
    }

    /**
     * With stored properties, only the node saved by storeLastFocusedNode is focused, and nothing
     * is selected if that node or its tree path is gone; with none, the given node is focused.
     */
    private void restoreFocus(final AbstractDOMNode domNode) {
        final Map sectionProperties = getContext().getAppFrameViewConfig().getSectionProperties(sectionName);
        if (sectionProperties != null) {
            final Object lastFocused = sectionProperties.get(lastFocusedNodeKey);
            if (lastFocused != null) {
                // The stored value is the string written by storeLastFocusedNode; a missing node
                // yields null, which getTreePath turns into a null path.
                final AbstractDOMNode lastFocusedNode = findNodeById(UUID.fromString(lastFocused.toString()));
                TreePath treePath = getTreePath(lastFocusedNode);
                if (treePath != null) {
                    explorerSection.getExplorer().setCurrentExplorerNode(treePath, 0);
                }
            }
        } else {
            TreePath treePath = getTreePath(domNode);
            explorerSection.getExplorer().setCurrentExplorerNode(treePath, 0);
        }
    }

    /**
     * Searches the whole tree from rootNode, including violated rows of rules, for the node with
     * this element ID.
     */
    private AbstractDOMNode findNodeById(final UUID uuid) {
        return findNodeByIdIn(rootNode, uuid);
    }

    /**
     * Depth-first search comparing element IDs; every node visited must have a non-null element
     * ID, since equals is called on it.
     */
    private AbstractDOMNode findNodeByIdIn(final AbstractDOMNode domNode, final UUID uuid) {
        if (domNode.getElementID().equals(uuid)) {
            return domNode;
        }
        for (AbstractDOMNode row : domNode.getChildren()) {
            final AbstractDOMNode node = findNodeByIdIn(row, uuid);
            if (node != null) {
                return node;
            } else if (row instanceof RuleElement) {
                if (ruleManager.getViolatedRows((RuleElement) row).isEmpty()) {
                    continue;
                }

                for (AbstractDOMNode col : ruleManager.getViolatedRows((RuleElement) row)) {
                    final AbstractDOMNode searchedNode = findNodeByIdIn(col, uuid);
                    if (searchedNode != null) {
                        return searchedNode;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Pre-order successor: the first child if there is one, else the next sibling of the nearest
     * ancestor that has one. For a leaf that is the last child of P, where P has a next sibling S,
     * the loop moves up to P and returns S. Returns null after the last node.
     */
    private AbstractDOMNode nextNode(final AbstractDOMNode currentNode) {
        if (currentNode.getChildren().size() > 0) {
            return currentNode.getChildren().get(0);
        }
        AbstractDOMNode node = currentNode;
        while (true) {
            final AbstractDOMNode parent = node.getParent();
            if (parent == null) {
                return null;
            }
            // indexOf gives -1 when node is not found among its parent's children, so index
            // becomes 0 and the first child would be returned.
            final int index = parent.getChildren().indexOf(node) + 1;
            if (parent.getChildren().size() > index) {
                return parent.getChildren().get(index);
            }
            node = parent;
        }
    }

    @Override
    public final void onShow(@NotNull final Runnable contCallback) {
        // Activates the explorer section before the dialog's own show handling runs.
        explorerSection.selected();
        super.onShow(contCallback);
    }

    /**
     * Registered as the dialog's close hook in showDialog; it deactivates the section and saves
     * its properties and the focused node for the next dialog.
     */
    private void handleClose() {
        explorerSection.deselected();
        getExplorerSection().storePropertiesInViewConfiguration();
        storeLastFocusedNode();
    }

    private void storeLastFocusedNode() {
        // Reads the same section properties map that restoreFocus reads under sectionName.
        final Map sectionProperties = getExplorerSection().getEDSContext().getAppFrameViewConfig().getSectionProperties(sectionName);
        final AbstractDOMNode focusElement = (AbstractDOMNode) explorerSection.getExplorer().getCurrentExplorerNode();
        if (focusElement != null) {
            // Stores the element ID in encoded form; restoreFocus turns it back into a UUID with
            // UUID.fromString.
            sectionProperties.put(lastFocusedNodeKey, focusElement.getElementID().encode());
        }
    }

    /**
     * Builds the path by recursing through the view model's parent links up to rootNode. For
     * rootNode R, folder F and rule X, getTreePath(X) yields [R], then [R, F], then [R, F, X]. If
     * the chain breaks before reaching rootNode, the result is null.
     */
    private TreePath getTreePath(final AbstractDOMNode node) {
        if (node == null) {
            return null;
        }

        if (node.equals(rootNode)) {
            return new TreePath(node);
        }

        if (getExplorerSection().getExplorer().getViewModel().getParent(node) == null) {
            return null;
        }

        final TreePath path = getTreePath((AbstractDOMNode) getExplorerSection().getExplorer().getViewModel().getParent(node));
        if (path == null) {
            return null;
        }
        return path.pathByAddingChild(node);
    }

    /**
     * Unlike getTreePath, follows the nodes' own parent links and leaves out the first Taxonomy
     * ancestor and everything above it. For Taxonomy > T > F > X the result is [T, F, X], because
     * each node is inserted at index 0 as the loop climbs.
     */
    private static AbstractDOMNode[] getNodePath(final AbstractDOMNode node) {
        List nodePath = new FastList();
        for (AbstractDOMNode curNode = node; curNode != null; curNode = curNode.getParent()) {
            if (curNode instanceof Taxonomy) {
                break;
            }
            nodePath.add(0, curNode);
        }
        return (AbstractDOMNode[]) nodePath.toArray(new AbstractDOMNode[nodePath.size()]);
    }

    /**
     * The two fixed filter views; their enum names serve as filter keys and as the identifiers
     * passed in from outside, and their labels go through display formatting in toString.
     */
    protected enum ViewType {
        All_RULES (UIName.DE("Alle Regeln")),
        VIOLATED_RULES_ONLY (UIName.DE("Verletzte Regeln"));

        private final UIName label;

        ViewType(@NotNull final UIName label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return DisplayDataFormatContextManager.toDisplayString(label);
        }
    }

    /**
     * A combo box entry: a node predicate, a label computed on each toString call, and a key that
     * alone decides equality. Two filters created separately for the same view or milestone
     * therefore compare equal.
     */
    static class RuleFilter {
        private final Predicate<AbstractDOMNode> predicate;
        private final Supplier<String> labelSupplier;
        private final String key;

        /**
         * Set only for filters built for a milestone; null for the all-rules and violated-rules
         * filters.
         */
        @Nullable
        private AbstractDOMNode milestone;


        RuleFilter(@NotNull final Predicate<AbstractDOMNode> predicate, @NotNull final Supplier<String> labelSupplier, @NotNull final String key) {
            this(predicate, labelSupplier, key, null);
        }

        RuleFilter(@NotNull final Predicate<AbstractDOMNode> predicate, @NotNull final Supplier<String> labelSupplier, @NotNull final String key, @Nullable final AbstractDOMNode milestone) {
            this.predicate = predicate;
            this.labelSupplier = labelSupplier;
            this.key = key;
            this.milestone = milestone;
        }

        public boolean runFilter(final AbstractDOMNode domNode) {
            return predicate.test(domNode);
        }

        @Nullable
        public AbstractDOMNode getMilestone() {
            return milestone;
        }

        @Override
        public String toString() {
            // The label is fetched anew on each call, which is how the combo box gets its display
            // text.
            return labelSupplier.get();
        }

        @Override
        public boolean equals(final Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            final RuleFilter that = (RuleFilter) o;

            // Only the key is compared; predicate, label and milestone are ignored.
            return Objects.equals(that.key, key);
        }

        @Override
        public int hashCode() {
            return Objects.hash(key);
        }
    }

    /**
     * Creates the filters shown in the combo box and maps a stored identifier back to one of them,
     * using the rule manager to judge violations.
     */
    static class RuleFilterFactory {
        private final RuleManager ruleManager;
        private final MilestoneRootElement milestoneRoot;

        RuleFilterFactory(@NotNull final RuleManager ruleManager, @NotNull final MilestoneRootElement milestoneRoot) {
            this.ruleManager = ruleManager;
            this.milestoneRoot = milestoneRoot;
        }

        public RuleFilter createFilterForAllRules() {
            // Accepts every node; its key is the enum name, which createFilterFromIdentifier and
            // showDialog use as the default identifier.
            return new RuleFilter(domnode -> true, ViewType.All_RULES::toString, ViewType.All_RULES.name());
        }

        public RuleFilter createFilterForViolatedRules() {
            return new RuleFilter(this::isViolatedItem, ViewType.VIOLATED_RULES_ONLY::toString, ViewType.VIOLATED_RULES_ONLY.name());
        }

        /**
         * Filter for one milestone: a folder passes if it contains any rule violated for that
         * milestone, a rule passes if it is in the milestone's violated rules, and any other node
         * fails. Its key is the milestone's ID string, which lets createFilterFromIdentifier find
         * it again.
         */
        public RuleFilter createFilterForMilestoneViolatedRules(@NotNull final AbstractDOMNode milestoneNode) {
            return new RuleFilter(domnode -> {
                if (domnode instanceof RuleFolderElement) {
                    return ruleManager.hasAnyMilestoneViolatedRuleUnderFolderElement(milestoneNode, (RuleFolderElement) domnode);
                }else if(domnode instanceof RuleElement) {
                    return ruleManager.getViolatedMilestoneRules(milestoneNode.getElementID()).contains(domnode);
                }

                return false;
            }, milestoneNode::toString, milestoneNode.getElementID().stringValue(), milestoneNode);
        }

        /**
         * A UUID that names a child of the milestone collect folder gives that milestone's filter,
         * the violated-rules name gives the violated-rules filter, and any other string, including
         * a UUID with no matching milestone, gives the all-rules filter.
         */
        public RuleFilter createFilterFromIdentifier(@NotNull final String identifier) {
            if (isUuid(identifier)) {
                final UUID uuid = UUID.fromString(identifier);
                // Takes the first child of the collect folder with this ID; unlike
                // createRuleFilters, milestones are not checked for being IC milestones here.
                final Optional<AbstractDOMNode> milestoneNode = milestoneRoot.getCollectFolder().getChildren().stream().filter(x -> x.getElementID().equals(uuid)).findFirst();
                if (milestoneNode.isPresent()) {
                    return createFilterForMilestoneViolatedRules(milestoneNode.get());
                }
            }
            else if (ViewType.VIOLATED_RULES_ONLY.name().equals(identifier)) {
                return createFilterForViolatedRules();
            }

            return createFilterForAllRules();
        }

        /**
         * Fixed order: all rules, violated rules, then one filter per milestone in the collect
         * folder that is not an IC milestone. The cast assumes every child there is a
         * MilestoneElement.
         */
        public List<RuleFilter> createRuleFilters() {
            final List<RuleFilter> filters = new ArrayList<>();

            filters.add(createFilterForAllRules());
            filters.add(createFilterForViolatedRules());
            milestoneRoot.getCollectFolder().getChildren().stream().filter(n -> !((MilestoneElement) n).isICMilestone()).collect(Collectors.toList()).forEach(tpElement -> filters.add(createFilterForMilestoneViolatedRules(tpElement)));

            return filters;
        }

        /**
         * Per-row rules are violated when they have violated rows, other rules when
         * isRuleElementValid is false, and folders when they have children and a violation count
         * above zero. Activation is not checked here, unlike isNodeValid in the row format model.
         * Empty folders and other nodes never match.
         */
        private boolean isViolatedItem(final Object item) {
            if (item instanceof RuleElement && ((RuleElement) item).isValidateAgainstEachRow()) {
                return !ruleManager.getViolatedRows((RuleElement) item).isEmpty();
            } else if (item instanceof RuleElement && !((RuleElement) item).isValidateAgainstEachRow()) {
                return !ruleManager.isRuleElementValid((RuleElement) item);
            } else if (item instanceof RuleFolderElement && ((RuleFolderElement) item).getChildren().size() > 0) {
                return ruleManager.getRuleFolderElementViolations((RuleFolderElement) item) > 0;
            }
            return false;
        }

        /**
         * True when the string parses as a UUID; the parse exception is the only signal for a
         * non-UUID string.
         */
        private boolean isUuid(final String str) {
            try {
                UUID.fromString(str);
            } catch (IllegalArgumentException exception) {
                return false;
            }
            return true;
        }
    }

    private final class SelectionChangeListener implements PropertyChangeListener {

        @Override
        public void propertyChange(final PropertyChangeEvent event) {
            // Rebuilds the whole tree so that the new filter's predicate decides which nodes are
            // shown.
            ruleViewModel.fireTreeTableTotalReset();

            // If the reset left no current node, the first child of the root is focused; this
            // assumes the root has at least one child.
            if (explorerSection.getExplorer().getCurrentExplorerNode() == null) {
                final TreePath path = getTreePath(rootNode.getChildren().get(0));
                explorerSection.getExplorer().setCurrentExplorerNode(path, 0);
            }

            // Reports the new position, with the new filter, to the navigation history so that
            // back can return to the previous filter.
            explorerSection.getExplorer().getNavigationController().fireNavigationPerformed();
        }
    }

    /**
     * Creates and wires the explorer section and stores it in the outer explorerSection field,
     * which buildExplorerSection relies on.
     */
    private final class ExplorerSectionGenerator implements SectionGenerator {

        @Override
        public Section generate(final SectionGeneratorConfig config, final SectionClass sectionClass) {
            explorerSection = new DefaultExplorerDetailSection(config, new UILocaleNameSupport(sectionClass.getName()));
            // The same rule view model serves as both the view model and the control model of the
            // explorer.
            explorerSection.getExplorer().setViewModel(ruleViewModel);
            explorerSection.getExplorer().setFormatModel(new RowFormatModel());
            explorerSection.getExplorer().setControlModel(ruleViewModel);
            // Expands all rows when the section is built; a later filter change resets the tree
            // through the view model.
            explorerSection.getExplorer().getTreeTable().expandAll();
            explorerSection.getExplorer().setExplorerHeaderPanel(new FilterHeaderPanel());
            explorerSection.getExplorer().setNavigationController(new ExplorerNavigationController(explorerSection.getExplorer()));
            explorerSection.setToolBar(createToolBar(explorerSection));
            explorerSection.setDetailPanelController(new DetailPanelController());
            explorerSection.setKey(sectionClass.getKey());
            explorerSection.setDividerLocation(266);
            // Stored properties are loaded after the defaults above are set; handleClose writes
            // them back with storePropertiesInViewConfiguration.
            explorerSection.loadPropertiesFromViewConfiguration();

            return explorerSection;
        }

        private ExplorerDetailSectionToolBar createToolBar(final DefaultExplorerDetailSection explorerDetailSection) {
            final ExplorerDetailSectionToolBar toolBar = new ExplorerDetailSectionToolBar(explorerDetailSection);
            final ToolBarGroup defaultGroup = toolBar.getOrCreateToolBarGroup("ExplorerDetailSectionToolBar.default");

            final NavigationManager navigationManager = getContext().getUiContainer().getNavigationManager();
            // Back and next buttons at positions 0 and 1 are bound to this dialog's own history
            // key, so they only move through this dialog's navigation points.
            defaultGroup.add(navigationManager.createBackNavigateUserAction(getContext(), navigationHistoryKey, false).createToolbarButton(), 0);
            defaultGroup.add(navigationManager.createNextNavigateUserAction(getContext(), navigationHistoryKey, false).createToolbarButton(), 1);

            // The search button gets this dialog so that it can reach its nodes and explorer.
            defaultGroup.add(new ShowRulesUserAction.SearchAction(getContext(), RuleDialogCreator.this).createToolbarButton());
            return toolBar;
        }

        /**
         * Turns explorer positions into navigation points for the history and replays them when
         * the user goes back or forward.
         */
        private class ExplorerNavigationController extends AbstractNavigationController {

            private ExplorerNavigationController(final XComponent component) {
                super(component);
            }

            /**
             * Every point recorded under this history key is created by getNavigationPoint, so it
             * is a RuleNodeNavigationPoint.
             */
            public void navigateTo(final InternalNavigationPoint point, final NavigationObserver observer) {
                ((RuleNodeNavigationPoint) point).navigate(getContext(), observer);
            }

            public InternalNavigationPoint getCurrentNavigationPoint() {
                return getNavigationPoint(getExplorerSection().getExplorer().getCurrentExplorerNode());
            }

            /**
             * Returns null when no node is focused; otherwise a point that also captures the
             * currently selected filter.
             */
            public InternalNavigationPoint getNavigationPoint(final Object currentNode) {
                if (currentNode == null) {
                    return null;
                }
                return new RuleNodeNavigationPoint((AbstractDOMNode) currentNode);
            }

            @Override
            public void fireNavigationPerformed() {
                // Records the current node and filter as a step in the application's navigation
                // history.
                getContext().getUiContainer().getNavigationManager().navigationPerformed(getCurrentNavigationPoint());
            }
        }

        /**
         * Header row above the tree with a caption and the filter combo box, which fills the
         * remaining width.
         */
        private final class FilterHeaderPanel extends AbstractExplorerHeaderPanel {

            private FilterHeaderPanel() {
                initUI();
            }

            public void activate() {
                filterSelector.activate();
            }

            public void deactivate() {
                filterSelector.deactivate();
            }

            public FormAlignment getFormAlignment() {
                return FormAlignment.HORIZONTAL_FILL;
            }

            protected void addComponents(final HorizontalFormFlowLayout layout) {
                final LNLabel labelWidget = LNLabel.createCaption(UIText.DE("Anzeige:"));
                layout.addColumn(labelWidget, FormAlignment.LABEL_WEST);
                layout.addFillableColumn(filterSelector, FormAlignment.HORIZONTAL_FILL);
            }
        }

        /**
         * A history entry made of a node and the filter that was active when it was recorded.
         */
        private final class RuleNodeNavigationPoint extends InternalNavigationPoint {
            private final AbstractDOMNode node;
            private final RuleFilter filter;

            private RuleNodeNavigationPoint(final AbstractDOMNode node) {
                // Named after the node's text at the moment the point was created.
                super(navigationHistoryKey, (NameData) UIName.nameDE(node.toString()).build());
                this.node = node;
                this.filter = (RuleFilter) filterModel.getSelectedItem();
            }

            protected void navigate(final UIContext context, final NavigationObserver observer) {
                // The filter is restored before the node is selected, because changing the filter
                // resets the tree.
                filterModel.setSelectedItem(filter);
                // Uses getNodePath, so the path follows the nodes' own parent links rather than
                // the view model.
                final TreePath path = new TreePath(getNodePath(node));
                explorerSection.getExplorer().setCurrentExplorerNode(path, 0);
                observer.navigationSucceeded();
            }

            public InternalURL getInternalURL() {
                throw new UnsupportedOperationException("there is no internal url");
            }

            @Override
            public boolean equals(final Object o) {
                if (this == o) return true;
                if (o == null || getClass() != o.getClass()) return false;

                final RuleNodeNavigationPoint that = (RuleNodeNavigationPoint) o;

                if (!node.equals(that.node)) return false;
                // Filters are compared by identity here, while hashCode uses the filter's
                // key-based hash.
                return filter == that.filter;
            }

            @Override
            public int hashCode() {
                int result = node.hashCode();
                result = 31 * result + filter.hashCode();
                return result;
            }
        }
    }

    /**
     * Chooses icons and row formats, marking nodes whose subtree contains an activated rule that
     * fails validation.
     */
    private class RowFormatModel extends NodeFormatModel {

        @NotNull
        public Symbol getSymbol(final Object value) {
            final AbstractDOMNode node = (AbstractDOMNode) value;
            Symbol symbol = node.getSymbol();

            // The rule root always gets the blue folder icon instead of its own symbol.
            if (value instanceof RuleRootElement) {
                symbol = Symbol.FOLDER_BLUE_16;
            }

            // Invalid nodes keep their icon with a small warning icon cascaded on top.
            if (!isNodeValid(node)) {
                final Symbol[] symbols = new Symbol[]{symbol, Symbol.SMALL_WARNING_16};
                symbol = Symbol.createCascadingSymbol(symbols);
            }

            return symbol;
        }

        @Override
        public LNCellFormat getRowFormat(final Object value, final boolean expanded) {
            final AbstractDOMNode node = (AbstractDOMNode) value;
            final LNTreeTableRowFormat format = lookupRowFormat(node);

            // The rule root turns bold red whenever the rule manager counts any violation,
            // whatever its own subtree looks like.
            if (value instanceof RuleRootElement && ruleManager.calculateRuleViolationCount() > 0) {
                final LNTreeTableRowFormat redFormat = Resources.getInstance().getRowFormat(Resources.FORMAT_FOLDER_4_STANDARD_RED);
                if (expanded) {
                    // Cloned before setting the font, so the format held by Resources keeps its
                    // original font.
                    LNCellFormat boldRedFormat = redFormat.getExpandedRowFormat().cloneFormat();
                    boldRedFormat.setFont(LookAndFeel.FONT_STANDARD_BOLD);
                    return boldRedFormat;
                } else {
                    LNCellFormat boldRedFormat = redFormat.getRowFormat().cloneFormat();
                    boldRedFormat.setFont(LookAndFeel.FONT_STANDARD_BOLD);
                    return boldRedFormat;
                }
            }

            if (format != null) {
                if (expanded) {
                    return isNodeValid(node) ? format.getExpandedRowFormat() : format.getInvalidExpandedRowFormat();
                } else {
                    return isNodeValid(node) ? format.getRowFormat() : format.getInvalidRowFormat();
                }
            }
            // Null when Resources has no format for the node's row format ID.
            return null;
        }

        private LNTreeTableRowFormat lookupRowFormat(final AbstractDOMNode node) {
            final int rowFormatID = node.getRowFormatID();
            return Resources.getInstance().getRowFormat(rowFormatID);
        }
        /**
         * Breadth-first walk of the node and all its descendants; any activated rule that fails
         * makes the whole subtree invalid. Inactive rules and non-rule leaves never make a node
         * invalid, so a folder without rules is valid.
         */
        private boolean isNodeValid(final AbstractDOMNode node) {
            final Queue<AbstractDOMNode> domNodes = new LinkedList<>();
            domNodes.add(node);

            while (!domNodes.isEmpty()) {
                final AbstractDOMNode currentNode = domNodes.remove();
                if (currentNode instanceof RuleElement) {
                    // A rule checked as a whole is invalid when the rule manager reports it as not
                    // valid.
                    if (((RuleElement) currentNode).isActivated() && !((RuleElement) currentNode).isValidateAgainstEachRow() && !ruleManager.isRuleElementValid((RuleElement) currentNode)) {
                        return false;
                    }
                    // A rule checked against each row is invalid as soon as it has one violated
                    // row.
                    if (((RuleElement) currentNode).isActivated() && ((RuleElement) currentNode).isValidateAgainstEachRow() && !ruleManager.getViolatedRows((RuleElement) currentNode).isEmpty()) {
                        return false;
                    }
                }
                domNodes.addAll(currentNode.getChildren());
            }
            return true;
        }
    }

    private class DetailPanelController extends AbstractDetailPanelController {

        /**
         * Every node uses the same single detail panel section class, whatever node is passed.
         */
        public List<Class<? extends DPSection>> getCurrentDPSectionClassList(final Object node) {
            return Collections.singletonList(RuleDialogDPSection.class);
        }

        @Override
        public void configureDPSectionModel(final DPSectionModel model, final boolean newModel) {
            super.configureDPSectionModel(model, newModel);
            // Without a focused node, the detail section model is initialized for the root node.
            if (getExplorerSection().getExplorer().getCurrentExplorerNode() != null) {
                ((RuleDialogDPSectionModel) model).initialize(domContext, ruleManager, (AbstractDOMNode) getExplorerSection().getExplorer().getCurrentExplorerNode(), rootNode);
            } else {
                ((RuleDialogDPSectionModel) model).initialize(domContext, ruleManager, rootNode, rootNode);
            }
        }
    }

    /**
     * Entry point: builds the content, opens the dialog with the show and close hooks, and returns
     * a handle to the tree. A null lastFilter falls back to the all-rules identifier.
     */
    static RuleDialogHandle showDialog(final XWindow window, @NotNull final Data title, final UIContext context,
                                       final DialogCallback<UIContext> contCallback, final String sectionName, final AbstractDOMNode rootNodeDoc,
                                       final MilestoneRootElement milestoneRootElement, final InstanceDocumentValueManager manager,
                                       final DOMDashboardTarget dashboardTarget, final RuleManager ruleManager,
                                       @Nullable final String lastFilter) {

        final RuleDialogCreator dialogContent = new RuleDialogCreator(context, contCallback, window, sectionName,
                rootNodeDoc, milestoneRootElement, manager, ruleManager, dashboardTarget, Objects.requireNonNullElse(lastFilter, ViewType.All_RULES.name()));

        // onShow activates the explorer section; onClose saves the section properties and the
        // focused node.
        final XOKCancelDialog dialog = ((OKCancelDialogBuilder) ((OKCancelDialogBuilder) dialogContent.getBuilder(window,
                context, title, DialogBoundsConfig.Type.FlyingReconciliationDialog, dialogContent)
                .onShow(dialogContent::onShow))
                .onClose(dialogContent::handleClose))
                .create();

        dialog.show();
        // The handle shares the explorer's selection model and the view model, so callers can
        // select nodes and rebuild the tree of the open dialog.
        return new RuleDialogHandle(dialogContent.explorerSection.getExplorer().getTreeTable().getSelectionModel(),
                dialogContent.ruleViewModel, dialog);
    }

    /**
     * Lets code outside the dialog select a node in its tree, reset the tree and reach the dialog.
     */
    static final class RuleDialogHandle {
        private final RuleAndDescriptionExplorerViewModel ruleViewModel;
        private XDialog dialog;
        private final LNTreeTableSelectionModel selectionModel;

        private RuleDialogHandle(LNTreeTableSelectionModel selectionModel, final RuleAndDescriptionExplorerViewModel ruleViewModel, final XDialog dialog) {
            this.ruleViewModel = ruleViewModel;
            this.dialog = dialog;
            this.selectionModel = selectionModel;
        }

        public void navigateTo(final AbstractDOMNode nodeToSelect) {
            // Builds the path with getNodePath from the node's parent chain and selects it in
            // column 0 through the tree table's selection model.
            selectionModel.setSelection(new LNTreeTableSelection(new TreePath(getNodePath(nodeToSelect)), 0), true, true);
        }


        void refreshTree() {
            // Rebuilds the tree through the view model, for example so that changed rule
            // violations show up.
            ruleViewModel.fireTreeTableTotalReset();
        }

        public XDialog getDialog() {
            return dialog;
        }
    }

    /**
     * Creates the DOM explorer detail section for the DOM context created in createDomContext,
     * using the config, license provider and context given at construction.
     */
    private static class PartialSectionGenerator implements SectionGenerator {
        private final DOMSectionConfig config;
        private final DOMLicenseProvider licenseProvider;
        private final DOMUIContext domContext;

        private PartialSectionGenerator(final DOMSectionConfig config, final DOMLicenseProvider licenseProvider, final DOMUIContext domContext) {
            this.config = config;
            this.licenseProvider = licenseProvider;
            this.domContext = domContext;
        }

        @Override
        public DOMExplorerDetailSection generate(final SectionGeneratorConfig config, final SectionClass sectionClass) {
            // Uses the config stored in the field, not the generator config parameter of the same
            // name.
            return new DOMExplorerDetailSection(sectionClass, this.config, new LNTaxExplorerConfig(), this.licenseProvider, this.domContext, false, false);
        }
    }
}
