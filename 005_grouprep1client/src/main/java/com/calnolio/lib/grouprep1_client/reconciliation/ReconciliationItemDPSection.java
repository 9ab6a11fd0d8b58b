/*
 * Shows the reconciliation differences of the current reconciliation element as a tree table in a
 * detail panel. The toolbar offers expand/collapse, view options, difference elimination and
 * print/export, and a link starts document allocation. initDPSection wires a RootNode builder and
 * a ReconciliationTableModel into the table and must run before activate, which rebuilds the rows
 * through refreshView. Which nodes are expanded is kept per element ID in a static map of
 * user-object paths. deactivate and each view-option toggle save into it, and every rebuild
 * restores from it, so expansion survives rebuilds and new section instances.
 */
package com.calnolio.lib.grouprep1_client.reconciliation;

import com.calnolio.common.dom.taxonomy.elements.AbstractReconciliationElement;
import com.calnolio.common.dom.taxonomy.elements.Taxonomy;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.applicationframe.section.detailpanel.NonScrollingDPSection;
import com.calnolio.lisa.excel.export.ExcelExportObject;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.useraction.LisaUserActions;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.util.print.AbstractAppFrameViewConfigScalablePrintHandler;
import com.calnolio.lisa.util.print.HeaderFooter;
import com.calnolio.lisa.util.print.PrintableComponent;
import com.calnolio.lisa.util.print.StringHeaderFooterPart;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNButton;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.lisa.widgets.scroll.LNScrollPane;
import com.calnolio.lisa.widgets.tabbedpane.PopupManager;
import com.calnolio.lisa.widgets.treetable.LNExpandedNodesController;
import com.calnolio.lisa.widgets.treetable.LNTreeTable;
import com.calnolio.lisa.widgets.treetable.LNTreeTableSelection;
import com.calnolio.lisa.widgets.treetable.LNTreeTableSelectionEvent;
import com.calnolio.lisa.widgets.treetable.LNTreeTableSelectionListener;
import com.calnolio.sarah.client.useraction.ClientUserAction;
import com.calnolio.summa.client.viewconfig.ClarkAppFrameViewConfig;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.tree.TreePath;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;
import ln.base_data.text.Text;
import ln.base_util.IteratorUtil;

/**
 * Lays out a fixed toolbar and tree inside one scroll pane, hence the non-scrolling base section;
 * the model is a ReconciliationItemDPSectionModel.
 */
public class ReconciliationItemDPSection extends NonScrollingDPSection {
    private final FormPanel formPanel = new FormPanel(false);
    private final LNButton configButton = LNButton
            .createToolbarButton(Text.NIL, Symbol.CONFIG_16, UIText.DE("Konfiguration der Ansicht"));
    private final LNButton differenceEliminationButton = LNButton
            .createToolbarButton(Text.NIL, Symbol.DIFFERENCE_ELIMINATION_16, UIText.DE("Differenz auflösen"));
    private final LNButton printButton = LNButton
            .createToolbarButton(Text.NIL, Symbol.PRINT_16, UIText.DE("Drucken"));

    private final LNTreeTable treeTable = new LNTreeTable();
    private final LNLabel emptyLabel = new LNLabel(UIText.DE("Es sind keine Differenzen vorhanden."));
    private final LNHyperlink allocateDocumentsLink = new LNHyperlink(UIText.DE("Belege ausziffern"));

    /**
     * Number of levels that showLevels opens on every rebuild, before any saved expansion is
     * applied on top.
     */
    private static final int INITIAL_EXPAND_LEVELS = 2;

    /**
     * Builds the top-level rows on each refreshView; also handed to the table model and to
     * ClearDocumentAssistant so all of them work on the same tree.
     */
    private RootNode treeDataBuilder;
    private ReconciliationTableModel treeTableModel;
    private AbstractButton userActionButton;
    private PrintHandler printHandler;
    private static final String PRINTING_KEY = "reconciliationSheetPrintingKey";

    /** this map relates the elementID with the expansion-paths for each of the corresponding nodes */
    private static final Map<UUID, Set<List<Object>>> expandedNodesByElement = new HashMap<>();

    /**
     * Reserved ID -1; temporary IDs handed out below are always smaller, so they never collide
     * with it.
     */
    static long INVALID_ID = -1;
    private static long temporaryIdCounter = INVALID_ID - 1; // -2

    /**
     * Returns the current value and then decrements, so successive calls yield -2, -3, -4 and so
     * on; refreshView resets the counter to -2, so each rebuilt tree numbers its temporary nodes
     * from -2 again.
     */
    static long nextTemporaryId() {
        return temporaryIdCounter--;
    }

    @Override
    public Class getDPSectionModelClass() {
        return ReconciliationItemDPSectionModel.class;
    }

    @Override
    public ReconciliationItemDPSectionModel getDPSectionModel() {
        return (ReconciliationItemDPSectionModel) model;
    }

    /**
     * The builder has to exist before the table model, which takes it as an argument. The
     * expansion action and the print handler have to exist before layoutComponents places or uses
     * them.
     */
    @Override
    public void initDPSection() {
        super.initDPSection();
        ReconciliationItemDPSectionModel model = getDPSectionModel();

        treeDataBuilder = new RootNode(model, context, treeTable);
        treeTableModel = new ReconciliationTableModel(model, treeTable, treeDataBuilder);
        treeTable.setModel(treeTableModel);
        treeTable.setFormatModel(new ReconciliationTableFormatModel(treeTableModel, model.isReadOnly()));
        treeTable.setControlModel(treeTableModel);
        treeTable.setAutoCalcPreferredColumnWidth(true);
        treeTableModel.setExpandedNodesController(new LNExpandedNodesController(treeTable));
        treeTable.setRootVisible(false);

        // The lambda reads the current element when clicked, not at init time, so the assistant
        // always works on the element shown at that moment.
        allocateDocumentsLink
                .addActionListener(e -> new ClearDocumentAssistant(context, model.getReconciliationFieldType(),
                        model.getCurrentReconciliationElement(), treeDataBuilder).executeNow(e));

        userActionButton = new ReconciliationUserActions.ExpansionUserAction(context, treeTable, true)
                .createToolbarButton();

        printHandler = new PrintHandler();

        layoutComponents();
    }

    /**
     * The difference button is only enabled when something is selected, the selection can be
     * eliminated and it holds an editable difference; the document link additionally stays
     * unusable for a read-only model.
     */
    @Override
    public void setUsableComponents(boolean usable) {
        super.setUsableComponents(usable);
        formPanel.setUsable(usable);

        userActionButton.setEnabled(!usable);
        configButton.setEnabled(!usable);
        LNTreeTableSelection selection = treeTable.getSelectionModel().getSelection();
        differenceEliminationButton.setEnabled(selection.getSelectedNodes().length > 0
                && ReconciliationUserActions.EliminateDifferenceUserAction.canEliminate(treeTableModel, selection)
                && ReconciliationUserActions.EliminateDifferenceUserAction.hasEditableDifference(treeTable, selection));
        printButton.setEnabled(!usable);

        allocateDocumentsLink.setUsable(!usable && !getDPSectionModel().isReadOnly());
        treeTable.setUsable(!usable);
    }

    /**
     * refreshView rebuilds the rows before the table model is activated. The selection listener is
     * only registered for VALUE_PER_GROUP_CURRENCY, the only detail type whose toolbar shows the
     * difference button.
     */
    @Override
    public void activate() {
        super.activate();
        refreshView();

        treeTableModel.activate();

        if (getDPSectionModel().getCurrentReconciliationElement()
                .getDetailType() == AbstractReconciliationElement.DetailType.VALUE_PER_GROUP_CURRENCY) {
            treeTable.getSelectionModel().addSelectionListener(selectionListener);
        }
    }

    /**
     * Expansion is saved first, while the table still shows the rows being left. The listener is
     * removed under the same detail-type check used in activate, so add and remove stay paired.
     */
    @Override
    public void deactivate() {
        saveExpandedNodes();
        if (getDPSectionModel().getCurrentReconciliationElement()
                .getDetailType() == AbstractReconciliationElement.DetailType.VALUE_PER_GROUP_CURRENCY) {
            treeTable.getSelectionModel().removeSelectionListener(selectionListener);
        }
        treeTableModel.deactivate();
        super.deactivate();
    }

    /**
     * Registered only on configButton in layoutComponents; any other source means the listener was
     * attached somewhere unexpected and raises an IllegalArgumentException.
     */
    private final ActionListener configActionListener = e -> {
        if (e.getSource() == configButton) {
            showViewOptionsPopup();
        } else {
            throw new IllegalArgumentException("Unknown Source: " + e.getSource() + ", Class: " + e.getSource().getClass());
        }
    };

    /**
     * Acts on the focused cell of the current selection. requireNonNull makes a missing detail
     * panel context fail here rather than deeper inside the action.
     */
    private final ActionListener differenceActionListener = e -> {
        if (e.getSource() == differenceEliminationButton) {
            LNTreeTableSelection selection = treeTable.getSelectionModel().getSelection();
            (new ReconciliationUserActions
                    .EliminateDifferenceUserAction(getDPSectionModel(), treeTableModel,
                    Objects.requireNonNull(getDetailPanelContext()).getUiContainer().getUIContext(), selection
                            .getFocusedCell())).doExecute(e);
        }
    };

    /**
     * Recomputes the difference button state with the same three-part test as setUsableComponents
     * and refreshView, using the new selection from the event.
     */
    private final LNTreeTableSelectionListener selectionListener = new LNTreeTableSelectionListener() {

        @Override
        public void selectionWillChange(LNTreeTableSelectionEvent event) {
            // ignore
        }

        @Override
        public void selectionChanged(LNTreeTableSelectionEvent event) {
            LNTreeTableSelection newSelection = event.getNewSelection();
            differenceEliminationButton.setEnabled(newSelection.getSelectedNodes().length > 0
                    && ReconciliationUserActions.EliminateDifferenceUserAction
                    .canEliminate(treeTableModel, newSelection)
                    && ReconciliationUserActions.EliminateDifferenceUserAction
                    .hasEditableDifference(treeTable, newSelection));
        }
    };

    /**
     * Listeners are attached here, once, because the buttons are final fields created with the
     * instance.
     */
    private void layoutComponents() {
        configButton.addActionListener(configActionListener);
        differenceEliminationButton.addActionListener(differenceActionListener);
        printButton.addActionListener(printActionListener);

        // Toolbar order from left to right: expand/collapse action, view options, difference
        // elimination, print.
        InnerFormPanel buttonBar = new InnerFormPanel();
        FormLayout layout = FormLayout.createNoGap(buttonBar);
        layout.add(0, 0, userActionButton, FormAlignment.WEST);
        layout.add(1, 0, configButton, FormAlignment.WEST);
        layout.add(2, 0, differenceEliminationButton);
        layout.add(3, 0, printButton);

        // Row 0 holds the toolbar and the document link. Row 1 holds the tree table spanning both
        // columns; column 1 and the table row absorb spare space and may shrink to 50.
        InnerFormPanel treePanel = new InnerFormPanel();
        layout = FormLayout.createEmbeddedDefault(treePanel);
        layout.add(0, 0, buttonBar, FormAlignment.WEST);
        layout.add(1, 0, allocateDocumentsLink, FormAlignment.WEST);
        layout.add(0, 1, 2, 1, treeTable, FormAlignment.HORIZONTAL_FILL);
        layout.addColumnToFillIfSpaceAvailable(1);
        layout.setColumnToCrunchIfNecessary(1, 50);
        layout.addRowToFillIfSpaceAvailable(treeTable);
        layout.setRowToCrunchIfNecessary(treeTable, 50);

        // The tree panel and the empty label share one scroll pane; refreshView shows only one of
        // them. Not tracking the viewport width lets wide tables scroll horizontally.
        InnerFormPanel contentPanel = new InnerFormPanel();
        LNScrollPane scrollPane = LNScrollPane.create(contentPanel);
        contentPanel.setScrollableTracksViewPortWidth(false);
        layout = FormLayout.createEmbeddedDefault(contentPanel);
        layout.add(0, 0, treePanel, FormAlignment.BOTH_FILL);
        layout.add(0, 1, emptyLabel, FormAlignment.NORTHWEST);
        layout.addColumnToFillIfSpaceAvailable(0);

        formPanel.setTitle(Text.NIL);
        VerticalFormFlowLayout vLayout = VerticalFormFlowLayout.createDefault(formPanel);
        vLayout.addFillableRow(scrollPane);

        vLayout = VerticalFormFlowLayout.createForDetailPanel(this);
        vLayout.addRow(formPanel);
    }

    /**
     * The selection is captured before the rows are rebuilt and reapplied afterwards, so a
     * view-option change keeps the user's selection where matching nodes still exist. An empty
     * result hides the table and shows the "no differences" label instead.
     */
    private void refreshView() {
        LNTreeTableSelection selection = treeTable.getSelectionModel().getSelection();
        temporaryIdCounter = -2L;
        List nodes = treeDataBuilder.createChildren();
        treeDataBuilder.setChildren(nodes);
        treeTable.setVisible(!nodes.isEmpty());
        emptyLabel.setVisible(nodes.isEmpty());

        expandInitialNodes();

        allocateDocumentsLink.setVisible(getDPSectionModel().getCurrentReconciliationElement().getDetailType()
                == AbstractReconciliationElement.DetailType.SINGLE_DOCUMENT);
        // The difference button is enabled from the selection captured at the start, so its state
        // matches what was just reapplied.
        treeTable.getSelectionModel().setSelection(selection, false, true);
        differenceEliminationButton.setVisible(getDPSectionModel().getCurrentReconciliationElement().getDetailType()
                == AbstractReconciliationElement.DetailType.VALUE_PER_GROUP_CURRENCY);
        differenceEliminationButton.setEnabled(selection.getSelectedNodes().length > 0
                && ReconciliationUserActions.EliminateDifferenceUserAction.canEliminate(treeTableModel, selection)
                && ReconciliationUserActions.EliminateDifferenceUserAction.hasEditableDifference(treeTable, selection));
    }

    /**
     * The total reset makes the table drop its old expansion state. The default levels are opened
     * first and the saved paths are expanded on top of them, so a missing or empty entry for this
     * element leaves just the default depth.
     */
    private void expandInitialNodes() {
        treeTableModel.fireTreeTableTotalReset();

        treeTable.showLevels(INITIAL_EXPAND_LEVELS);

        AbstractReconciliationElement currentElement = getDPSectionModel().getCurrentReconciliationElement();
        if (currentElement == null || expandedNodesByElement.get(currentElement.getElementID()) == null
                || expandedNodesByElement.get(currentElement.getElementID()).size() <= 0) {
            return;
        }

        Iterator itr = IteratorUtil.getTreeIterator(treeTableModel);
        Set<List<Object>> expandedPaths = expandedNodesByElement.get(currentElement.getElementID());
        List<TreePath> realPaths = new ArrayList<>();

        // Every node in the rebuilt tree is tested. Its user-object path is compared with the
        // saved ones, because node instances change on every rebuild while their user objects are
        // stable.
        while (itr.hasNext()) {
            TreeDataNode node = (TreeDataNode) itr.next();
            Object userObjectForPath = node.getUserObject("defaultUserObject");
            if (userObjectForPath != null && expandedPaths.contains(toUserObjectPath(node.getPathToRoot()))) {
                // The path to the first child is passed, not the node's own path, because
                // expanding all nodes on a path opens everything above its last element, which
                // opens the node itself; leaf nodes are skipped since they cannot be expanded.
                if (node.getChildCount() > 0) {
                    realPaths.add(new TreePath(node.getChild(0).getPathToRoot()));
                }
            }
        }

        if (!realPaths.isEmpty()) {
            treeTable.expandAllNodesOnPaths(realPaths);
        }
    }

    /**
     * The set is put into the map before it is filled and replaces any earlier entry, so paths
     * collapsed since the last save are forgotten. Nodes without a default user object are
     * skipped, because restore cannot match them.
     */
    private void saveExpandedNodes() {
        AbstractReconciliationElement currentElement = getDPSectionModel().getCurrentReconciliationElement();
        Set<List<Object>> paths = new HashSet<>();
        expandedNodesByElement.put(currentElement.getElementID(), paths);

        for (TreePath path : treeTable.getExpandedNodes()) {
            TreeDataNode lastPathComponent = (TreeDataNode) path.getLastPathComponent();
            Object userObjectForPath = lastPathComponent.getUserObject("defaultUserObject");

            if (userObjectForPath != null) {
                paths.add(toUserObjectPath(path.getPath()));
            }
        }
    }

    /**
     * position is reset to 0 on each pass, so every user object is inserted at the front and the
     * list comes out reversed, e.g. [root, a, b] becomes [b, a, root]. Saving and restoring both
     * build keys with this method, so the reversed lists still match. A null path gives an empty
     * list.
     */
    private List<Object> toUserObjectPath(Object[] path) {
        if (path == null) {
            return Collections.emptyList();
        }

        List<Object> result = new ArrayList<>();

        Object obj;

        for (Object o : path) {
            int position = 0;
            obj = o;
            result.add(position, ((TreeDataNode) obj).getUserObject("defaultUserObject"));
        }

        return result;
    }

    /**
     * The popup opens just below the config button. The five-digit option is only offered for
     * VALUE_PER_GROUP_CURRENCY elements.
     */
    private void showViewOptionsPopup() {
        UserActionList viewOptions = new UserActionList();
        viewOptions.add(new ShowDifferencesOnlyAction(context));
        viewOptions.add(new RemoveZeroRowsAction(context));
        if (getDPSectionModel().getCurrentReconciliationElement()
                .getDetailType() == AbstractReconciliationElement.DetailType.VALUE_PER_GROUP_CURRENCY) {
            viewOptions.add(new ShowFiveDigitsAction(context));
        }

        PopupManager.showPopup(viewOptions, configButton, 0, configButton.getHeight(), false);
    }

    /**
     * Check-box entry whose state lives in the section model; each popup opening creates a new
     * instance that reads the current flag.
     */
    private final class ShowDifferencesOnlyAction extends ClientUserAction {
        private ShowDifferencesOnlyAction(UIContext uiContext) {
            super(uiContext, UIText.DE("Nur Differenzen anzeigen"));
            setCheckBox(true);
            setSelected(getDPSectionModel().isShowDifferencesOnly());
        }

        @Override
        protected void doExecute(ActionEvent actionEvent) {
            // Expansion is saved only when switching to differences only, i.e. while the full tree
            // is still displayed; switching back restores what was saved from the full tree.
            boolean showDifferencesOnly = getDPSectionModel().isShowDifferencesOnly();
            setSelected(!showDifferencesOnly);
            getDPSectionModel().setShowDifferencesOnly(!showDifferencesOnly);
            if (!showDifferencesOnly) {
                saveExpandedNodes();
            }
            refreshView();
        }
    }

    /**
     * Check-box entry whose state lives in the application-wide taxonomy view configuration, not
     * in the section model, so it applies outside this section too.
     */
    final class RemoveZeroRowsAction extends ClientUserAction {
        private final UIContext uiContext;

        private RemoveZeroRowsAction(UIContext uiContext) {
            super(uiContext, UIText.DE("Zeilen mit Nullwerten ausblenden"));
            this.uiContext = uiContext;
            setCheckBox(true);
            setSelected(uiContext.getAppFrameViewConfig().getTaxonomyConfigurationViewConfig()
                    .isRemoveRowsWithoutValuesActivated());
        }

        /**
         * Flips the flag and the check mark together, then saves and restores expansion around the
         * rebuild, since hidden or shown zero rows change the tree.
         */
        @Override
        protected void doExecute(ActionEvent actionEvent) {
            boolean removeRowsWithoutValuesActivated = uiContext.getAppFrameViewConfig()
                    .getTaxonomyConfigurationViewConfig().isRemoveRowsWithoutValuesActivated();
            setSelected(!removeRowsWithoutValuesActivated);
            uiContext.getAppFrameViewConfig().getTaxonomyConfigurationViewConfig()
                    .setRemoveRowsWithoutValues(!removeRowsWithoutValuesActivated);
            saveExpandedNodes();
            refreshView();
        }
    }

    /**
     * Check-box entry backed by the application-frame view configuration, which is cast to
     * ClarkAppFrameViewConfig.
     */
    private final class ShowFiveDigitsAction extends ClientUserAction {
        private ShowFiveDigitsAction(UIContext uiContext) {
            super(uiContext, UIText.DE("Max. 5 Nachkommastellen anzeigen"));
            setCheckBox(true);
            setSelected(((ClarkAppFrameViewConfig) ReconciliationItemDPSection.this.context.getAppFrameViewConfig())
                    .isShowFiveDigitsForCurrencyRates());
        }

        /**
         * The configuration is written from !isSelected() before the check mark is flipped, so
         * both are derived from the same old state.
         */
        @Override
        protected void doExecute(ActionEvent actionEvent) {
            ((ClarkAppFrameViewConfig) ReconciliationItemDPSection.this.context.getAppFrameViewConfig())
                    .setShowFiveDigitsForCurrencyRates(!isSelected());
            setSelected(!isSelected());
            saveExpandedNodes();
            refreshView();
        }
    }

    /**
     * Takes the element's name in the taxonomy's selected language, with the identifier passed as
     * the second argument; an empty name becomes Text.NIL. Used as the print header and the Excel
     * export title.
     */
    private Data getReconciliationTitle() {
        AbstractReconciliationElement currentElement = getDPSectionModel().getCurrentReconciliationElement();
        String elementName = currentElement.getElementName(
                ((Taxonomy) currentElement.getDOMRootNode()).getSelectedLanguage().getID(),
                currentElement.getIdentifier());
        return elementName.isEmpty() ? Text.NIL : Text.safeValueOf(elementName);
    }

    /**
     * Passes PRINTING_KEY and the view configuration to the scalable print base class. The tree
     * table as displayed is what gets printed.
     */
    private class PrintHandler extends AbstractAppFrameViewConfigScalablePrintHandler {
        private PrintHandler() {
            super(PRINTING_KEY, ReconciliationItemDPSection.this.context.getAppFrameViewConfig());
        }

        @Override
        public PrintableComponent getPrintableComponent() {
            return treeTable;
        }

        /**
         * A new header is built on each call, so it always carries the title of the element
         * current at print time.
         */
        @Override
        public HeaderFooter getHeader() {
            HeaderFooter header = new HeaderFooter(true);
            header.setCenterComponent(new StringHeaderFooterPart(getReconciliationTitle()));
            return header;
        }
    }

    /**
     * Builds a fresh popup on each click: print, then save as graphic and copy to clipboard (all
     * through printHandler), then Excel export, separated into three groups and shown below the
     * print button.
     */
    private final ActionListener printActionListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            UserActionList printList = new UserActionList();
            printList.add(
                    new LisaUserActions.PrintUserAction(getDetailPanelContext().getUiContainer().getUIContext(), printHandler, null));
            printList.addSeparator();
            printList.add(new LisaUserActions.SaveAsGraphicUserAction(getDetailPanelContext().getUiContainer().getUIContext(),
                    printHandler));
            printList.add(new LisaUserActions.CopyGraphicToClipboardUserAction(getDetailPanelContext().getUiContainer().getUIContext(),
                    printHandler));
            printList.addSeparator();
            printList.add(new LisaUserActions.ExportToExcelUserAction(getDetailPanelContext().getUiContainer().getUIContext(),
                    createExcelExport()));
            PopupManager.showPopup(printList, printButton, 0, printButton.getHeight(), false);
        }
    };
    
    /**
     * Created anew per popup, so the export sees the table's rows and the element title current at
     * that time.
     */
    private ExcelExportObject createExcelExport() {
        return new ReconciliationTreeTableExcelExport(treeTable, false, getReconciliationTitle());
    }
}
