/*
 * Shows a partial taxonomy tree table under a toolbar strip, inside a white panel with a line
 * border. The inner PartitialTaxonomieExplorerTreeTablePanel is created and owned here, and all
 * tree behaviour is handed to it. The constructor builds that inner panel, stores the data and UI
 * context, lays out the toolbar and tree, and then activates the inner panel; kill deactivates it.
 * The toolbar actions (folder up, as root, expand, print and search) work on the inner panel's
 * tree table, and navigateTo, updateData and getFocusNode pass straight through to that panel.
 */
package com.calnolio.lib.grouprep1_client;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMNode;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.common.dom.taxonomy.sections.useractions.AsRootUserAction;
import com.calnolio.common.dom.taxonomy.sections.useractions.DOMNodeParentChildTranslator;
import com.calnolio.common.dom.taxonomy.sections.useractions.FolderUpUserAction;
import com.calnolio.lisa.applicationframe.toolbar.ToolBar;
import com.calnolio.lisa.applicationframe.toolbar.ToolBarGroup;
import com.calnolio.lisa.applicationframe.toolbar.ToolBarPanel;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.util.print.DefaultLNTreeTablePrintHandler;
import com.calnolio.lisa.widgets.ColorFadingPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNPanel;
import com.calnolio.lisa.widgets.SearchComponent;
import com.calnolio.lisa.widgets.borders.BorderFactory;
import com.calnolio.lisa.widgets.button.LNButtonFactory;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.layout.HorizontalFormFlowLayout;
import com.calnolio.lisa.widgets.search.LNTreeTableSearchProvider;
import com.calnolio.lisa.widgets.treetable.ExpandUserAction;
import com.calnolio.lisa.widgets.treetable.LNTreeTable;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JComponent;

import ln.base_data.Data;
import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;

import org.jetbrains.annotations.NotNull;

final class PartitialTaxonomieExplorerDetailPanel extends InnerFormPanel {

  private final UIContext uiContext;
  private final Data data;

  /**
   * Created in the constructor and owned by this panel; it is activated at the end of buildLayout
   * and deactivated only through kill.
   */
  private final PartitialTaxonomieExplorerTreeTablePanel explorerPanel;

  PartitialTaxonomieExplorerDetailPanel(PartitialTaxonomieExplorerTreeTablePanel.DetailSectionHolder detailSectionHolder, @NotNull Data data, DOMUIContext uiContext,
                                        AbstractDOMNode rootNode, InstanceDocumentValueManager instanceDocumentValueManager) {
    explorerPanel = new PartitialTaxonomieExplorerTreeTablePanel(detailSectionHolder, rootNode, uiContext, instanceDocumentValueManager);
    // Both data and uiContext must be assigned before buildLayout runs, because the toolbar built
    // there reads the uiContext field and uses data as the print descriptor.
    this.data = data;
    this.uiContext = uiContext;
    buildLayout();
  }

  public void navigateTo(UUID userObjectToExpand) {
    explorerPanel.navigateTo(userObjectToExpand);
  }

  public void updateData() {
    explorerPanel.updateData();
  }

  public void kill() {
    explorerPanel.deactivate();
  }

  /**
   * The cast throws ClassCastException if the inner panel's focused node is not a DOMNode.
   */
  public DOMNode getFocusNode() {
    return (DOMNode) explorerPanel.getFocusedNode();
  }

  private void buildLayout() {
    FormLayout formLayout = FormLayout.createNoGap(this);
    // Row 0 holds the toolbar, stretched horizontally only, and row 1 holds the tree table, which
    // fills both directions.
    formLayout.add(0, 0, createToolBarPanel(explorerPanel.getTreeTable(), data, "PartitialTaxonomieExplorerPanel", 0), FormAlignment.HORIZONTAL_FILL);
    formLayout.add(0, 1, explorerPanel, FormAlignment.BOTH_FILL);
    // Spare space goes to column 0 and row 1, so resizing grows the tree table while the toolbar
    // keeps its height.
    formLayout.addColumnToFillIfSpaceAvailable(0);
    formLayout.addRowToFillIfSpaceAvailable(1);
    formLayout.setColumnToCrunchIfNecessary(0, 10);

    // A 10 by 10 minimum lets enclosing layouts shrink this panel almost completely.
    setMinimumSize(new Dimension(10, 10));

    setBorder(BorderFactory.getDefaultBorderFactory().createLineBorder(LookAndFeel.EXPLORER_BORDER_COLOR));
    setOpaque(true);
    setBackground(Color.white);

    // Activation comes last, after the inner panel has been added to the layout and the toolbar
    // has been bound to its tree table.
    explorerPanel.activate();
  }

  /**
   * The toolbar sits in a colour-fading strip with a one-pixel bottom border. panelDescriptor
   * becomes the print descriptor, and columnIndexToSearch picks the column the search provider
   * scans; the caller passes 0.
   */
  private JComponent createToolBarPanel(LNTreeTable treeTable, @NotNull Data panelDescriptor, String toolBarName, int columnIndexToSearch) {
    ToolBarGroup toolBarGroup = createToolBarGroup(treeTable, uiContext, panelDescriptor, toolBarName, columnIndexToSearch);
    ToolBar toolBar = new ToolBar();
    toolBar.addGroup(toolBarGroup);

    LNPanel fadingPanel = new ColorFadingPanel(LookAndFeel.FADING_COLOR_TITLE_COMPONENTS);
    fadingPanel.setBorder(BorderFactory.getDefaultBorderFactory().createMatteBorder(0, 0, 1, 0, LookAndFeel.MAIN_MENU_BORDER_COLOR));
    HorizontalFormFlowLayout flowLayout = HorizontalFormFlowLayout.createNoGap(fadingPanel);

    flowLayout.addColumn(new ToolBarPanel(toolBar));

    return fadingPanel;
  }

  /**
   * Every action is built on the same tree table, so each button acts on what the inner panel
   * currently shows. The one print handler is passed twice to the print button, and the search
   * provider is given a DOMNodeParentChildTranslator along with the column index.
   */
  private ToolBarGroup createToolBarGroup(LNTreeTable treeTable, UIContext uiContext, @NotNull Data printDescriptor, String toolBarName,
                                          int columnIndexToSearch) {
    DefaultLNTreeTablePrintHandler printHandler = new DefaultLNTreeTablePrintHandler(treeTable, printDescriptor);

    ToolBarGroup toolBarGroup = new ToolBarGroup(toolBarName);
    toolBarGroup.add(new FolderUpUserAction(uiContext, treeTable).createToolbarButton());
    toolBarGroup.add(AsRootUserAction.createWithUIContextAsRootUserAction(uiContext, treeTable).createToolbarButton());
    toolBarGroup.add(new ExpandUserAction(uiContext, treeTable).createToolbarButton());
    toolBarGroup.add(LNButtonFactory.createPrintSectionButton(uiContext, printHandler, printHandler, false));

    LNTreeTableSearchProvider lnTreeTableSearchProvider =
        new LNTreeTableSearchProvider(uiContext, treeTable, columnIndexToSearch, new DOMNodeParentChildTranslator());
    toolBarGroup.add(new SearchComponent(lnTreeTableSearchProvider, Symbol.FIND_16).createToolbarButton());

    return toolBarGroup;
  }
}
