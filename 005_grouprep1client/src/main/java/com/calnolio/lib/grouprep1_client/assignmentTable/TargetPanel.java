/*
 * Shows the target tree of one dimension. The tree model, node formatting, toolbar entries and
 * saved view settings all come from the provider that the DimensionManager caches for the
 * dimension type and the display string of the dimension data. The context menu offers one assign
 * action, which hands control back to the owning tab's assignSelectedTargets. Between activate and
 * deactivate the panel listens for targetPanelActionChanged on the section model and then
 * refreshes the tree data and toolbar; updateAll fires that event.
 */
package com.calnolio.lib.grouprep1_client.assignmentTable;

import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionTab;
import com.calnolio.lisa.applicationframe.section.explorer.AbstractExplorerViewModel;
import com.calnolio.lisa.applicationframe.toolbar.ToolBar;
import com.calnolio.lisa.applicationframe.toolbar.ToolBarPanel;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNKeyStroke;
import com.calnolio.lisa.widgets.LNTableBackgroundPanel;
import com.calnolio.lisa.widgets.borders.BorderFactory;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.lisa.widgets.treetable.AbstractLNTreeTableViewModel;
import com.calnolio.lisa.widgets.treetable.AbstractUserInteractionController;
import com.calnolio.lisa.widgets.treetable.LNTreeTable;
import com.calnolio.lisa.widgets.treetable.LNTreeTableContext;
import com.calnolio.lisa.widgets.treetable.LNTreeTableSelection;
import com.calnolio.lisa.widgets.treetable.LNTreeTableSelectionListener;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;
import com.calnolio.sarah.client.misc.HierarchyElementPopupController;
import com.calnolio.sarah.client.useraction.ClientUserAction;
import com.calnolio.summa.shared.container.assignmentTable.AssignmentEntry;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;

import javax.swing.tree.TreePath;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Symbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TargetPanel extends FormPanel{
    private final UIContext uiContext;
    private final AssignmentTableDPSectionModel assignmentModel;
    private final String dimensionType;
    @NotNull
    private final Data dimensionData;
    private final ToolBar toolBar = new ToolBar();
    private final ToolBarPanel toolBarPanel;
    private LNTreeTable treeTable;
    private LNTableBackgroundPanel treeBackgroundPanel;
    /**
     * Held as the abstract tab type so the assign action can ask it for the selected entry count,
     * whether the selection is valid, and the assignment itself.
     */
    private final AbstractAssignmentTableDPSectionTab dpSectionTab;
    private PropertyChangeListener groupChangeListener;

    public TargetPanel(UIContext uiContext, AssignmentTableDPSectionModel assignmentModel, String dimensionType, @NotNull Data dimensionData, DPSectionTab dpSectionTab) {
        super(UIText.DE("Ziel"), false);
        this.treeTable = new LNTreeTable();
        this.treeBackgroundPanel = new LNTableBackgroundPanel(new BorderLayout());
        // Created after the tree table because it refreshes that table's model. It relies on the
        // model being the AbstractExplorerViewModel that buildPanel sets.
        this.groupChangeListener = event -> {
            ((AbstractExplorerViewModel) this.treeTable.getModel()).fireTableDataChanged();
            this.toolBar.toolBarGroupChanged();
        };
        this.toolBarPanel = new ToolBarPanel(this.toolBar);
        this.uiContext = uiContext;
        this.dimensionData = dimensionData;
        this.dimensionType = dimensionType;
        this.assignmentModel = assignmentModel;
        // Only DimensionDPSectionTab and TableElementDPSectionTab are accepted; any other tab
        // fails the cast with a ClassCastException.
        if (dpSectionTab instanceof DimensionDPSectionTab) {
            this.dpSectionTab = (DimensionDPSectionTab)dpSectionTab;
        } else {
            this.dpSectionTab = (TableElementDPSectionTab)dpSectionTab;
        }
        this.buildPanel();
    }

    public void setUsable(boolean usable) {
        super.setUsable(usable);
        this.treeBackgroundPanel.setUsable(usable);
        this.treeTable.setUsable(usable);
        LNSwingUtilities.updateUsability(this.toolBarPanel, null, true);
    }

    /**
     * Must be balanced by deactivate, which removes the same listener instance.
     */
    public void activate() {
        this.assignmentModel.getPropertyChangeFacade().addPropertyChangeListener("targetPanelActionChanged", this.groupChangeListener);
    }

    public void deactivate() {
        this.assignmentModel.getPropertyChangeFacade().removePropertyChangeListener("targetPanelActionChanged", this.groupChangeListener);
    }

    /**
     * Triggers the refresh in this panel and in any other listener registered for that property on
     * the same model.
     */
    public void updateAll() {
        this.assignmentModel.firePropertyChange("targetPanelActionChanged");
    }

    void addSelectionListener(LNTreeTableSelectionListener listener) {
        this.treeTable.getSelectionModel().addSelectionListener(listener);
    }

    void removeSelectionListener(LNTreeTableSelectionListener listener) {
        this.treeTable.getSelectionModel().removeSelectionListener(listener);
    }

    /**
     * Returns the first selected node, or null when nothing is selected.
     */
    Object getSelectedNode() {
        Object[] selectedNodes = this.treeTable.getSelectionModel().getSelection().getSelectedNodes();
        return selectedNodes != null && selectedNodes.length > 0 ? selectedNodes[0] : null;
    }

    /**
     * Uses the cached provider to turn the entry back into a tree path.
     */
    void selectEntry(AssignmentEntry entry) {
        TreePath treePath = this.assignmentModel.getDimensionManager().getOrCreateProvider(this.dimensionType, DisplayDataFormatContextManager.toDisplayString(this.dimensionData)).getTreePath(entry);
        // A target the provider no longer finds has no path, and the selection stays.
        if (treePath == null) {
            return;
        }
        this.treeTable.getSelectionModel().setSelection(new LNTreeTableSelection(treePath, 0), true, true);
    }

    /**
     * Each getOrCreateProvider call with the same type and display string returns the same cached
     * provider. The view model, format model, toolbar and loaded view config therefore all come
     * from one provider, unless a taxonomy reload clears the cache in between.
     */
    private void buildPanel() {
        DimensionManager dimensionManager = this.assignmentModel.getDimensionManager();
        this.treeTable.setPreferredSize(new Dimension(50, 50));
        this.treeTable.setRenderOuterCellBorder(false);
        this.treeBackgroundPanel.add(this.treeTable, "Center");
        this.treeBackgroundPanel.setBorder(FormGap.DEFAULT_GAP.createEmptyBorder());
        this.treeTable.setOpaque(false);
        AbstractExplorerViewModel viewModel = dimensionManager.getOrCreateTreeViewModel(this.uiContext, this.dimensionType, this.dimensionData, this.treeTable);
        this.treeTable.setModel(viewModel);
        this.treeTable.setFormatModel(dimensionManager.getNodeFormalModel(this.dimensionType, this.dimensionData));
        this.treeTable.setControlModel(viewModel);
        this.treeTable.setRenderOuterCellBorder(false);
        this.treeTable.setAddCPMenuItems(false);
        this.treeTable.getSelectionModel().setSelectionPolicy(1);
        // Replaces the interaction controller so the context menu holds only the assign action.
        viewModel.setUserInteractionController(new MyPopupController(this.uiContext, viewModel));
        dimensionManager.getOrCreateProvider(this.dimensionType, DisplayDataFormatContextManager.toDisplayString(this.dimensionData)).fillToolbar(this.uiContext, this.toolBar, this.treeTable, viewModel, this);
        dimensionManager.getOrCreateProvider(this.dimensionType, DisplayDataFormatContextManager.toDisplayString(this.dimensionData)).loadViewConfig(this.uiContext, this.assignmentModel.getCurrentExplorerNode());
        // The tree sits in the background panel, wrapped in a grey-bordered inner panel that takes
        // the remaining height below the toolbar row.
        InnerFormPanel panel = new InnerFormPanel();
        panel.setBorder(BorderFactory.getDefaultBorderFactory().createLineBorder(LookAndFeel.COLOR_BORDER_LIGHT_GREY));
        VerticalFormFlowLayout form = VerticalFormFlowLayout.createEmbeddedDefault(panel);
        form.addFillableRow(this.treeBackgroundPanel);
        VerticalFormFlowLayout layout;
        layout = VerticalFormFlowLayout.createDefault(this);
        layout.addRow(this.toolBarPanel);
        layout.addFillableRow(panel);
    }

    /**
     * Name and enabled state are fixed when the action is built. A new instance is built on every
     * fillUserActionList call, so both reflect the selection at that moment.
     */
    private class AssignSelectedAction extends ClientUserAction {
        private AssignSelectedAction(UIContext uiContext) {
            super(uiContext, UIText.DE("Zuordnen"), Symbol.ASSIGN_SELECTION_RIGHT_16);
            int count = TargetPanel.this.dpSectionTab.getSelectedEntryCount();
            boolean isValidSelected = TargetPanel.this.dpSectionTab.isValidTargetAndSourceSelected();
            // With several valid rows the label names the count, so 3 selected entries give "3
            // Zeilen zuordnen"; a single row keeps the plain label.
            if (count > 1 && isValidSelected) {
                this.setName(UIText.textDE("%1 Zeilen zuordnen").param("%1", count).build());
            }
            // Enabled only when a valid source and target are selected and the panel is usable.
            this.setEnabled(isValidSelected && TargetPanel.this.isUsable());
            this.setAccelerator(LNKeyStroke.createShortCut(LNKeyStroke.SPACE.getKeyCode()));
        }

        protected void doExecute(ActionEvent event) {
            TargetPanel.this.dpSectionTab.assignSelectedTargets();
        }
    }

    protected final class MyPopupController extends HierarchyElementPopupController {
        public MyPopupController(UIContext uiContext, AbstractLNTreeTableViewModel viewModel) {
            super(uiContext, viewModel);
        }

        /**
         * No selection object is built for the menu; the action reads the selection from the tab
         * instead.
         */
        @Nullable
        protected AbstractUserInteractionController.Selection createUserActionSelection(LNTreeTableContext treeTableContext) {
            return null;
        }

        /**
         * The assign action is the only menu entry.
         */
        protected void fillUserActionList(UserActionList list, LNTreeTableContext treeTableContext, AbstractUserInteractionController.Selection selection) {
            list.add(new AssignSelectedAction(this.getUIContext()));
        }
    }


}
