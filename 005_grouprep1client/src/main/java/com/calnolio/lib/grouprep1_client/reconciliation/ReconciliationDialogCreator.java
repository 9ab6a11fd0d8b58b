/*
 * Builds and shows a dialog that lists the reconciliations of one instance document as a
 * filterable explorer tree, with a detail panel for the selected item. The constructor builds the
 * node tree under rootNode first. It then generates the explorer section through SectionFactory,
 * which assigns detailSection and viewModel. Last, it restores the view type and focused node
 * saved at the last close. Each change of the view-type combo box rebuilds the whole tree and
 * records a navigation point in a back/next history owned by this dialog instance. Closing saves
 * section properties and view state, and commit or cancel clears that history.
 */
package com.calnolio.lib.grouprep1_client.reconciliation;

import com.calnolio.common.dom.base.DefaultDOMDialogContent;
import com.calnolio.common.dom.base.DialogCallback;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.dashboard.widgets.DOMDashboardTarget;
import com.calnolio.common.dom.taxonomy.elements.AbstractReconciliationElement;
import com.calnolio.common.dom.taxonomy.elements.PairRelationshipReconciliationElement;
import com.calnolio.common.dom.taxonomy.elements.ReconciliationElement;
import com.calnolio.common.dom.taxonomy.elements.ReconciliationFieldType;
import com.calnolio.common.dom.taxonomy.elements.ReconciliationRootElement;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentCurrency;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lib.grouprep1_shared.container.ReconciliationContainer;
import com.calnolio.lib.grouprep1_shared.container.SummaInstanceDocumentValueManager;
import com.calnolio.lib.grouprep1_shared.treedatanodes.InstanceDocumentTreeDataNode;
import com.calnolio.lisa.application.viewconfig.DialogBoundsConfig;
import com.calnolio.lisa.applicationframe.context.ExplorerContext;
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
import com.calnolio.lisa.applicationframe.section.explorer.AbstractExplorerViewModel;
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
import com.calnolio.lisa.widgets.treetable.NodeFormatModel;
import com.calnolio.sarah.client.communication.framework.servlet.Lock;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.tree.TreePath;

import ln.base_data.Data;
import ln.base_data.DataUtils;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Symbol;
import ln.base_data.text.Name;
import ln.base_data.text.NameData;
import ln.base_data.text.Text;
import ln.base_data.uri.URIPath;
import ln.base_util.Util;
import ln.ui_x.XComponent;
import ln.ui_x.XWindow;
import ln.ui_x.dialog.XDialog;

import org.jetbrains.annotations.NotNull;

/**
 * Dialog that shows the reconciliations of one instance document in an explorer tree.
 */
class ReconciliationDialogCreator extends DefaultDOMDialogContent<UIContext> {

  /**
   * Key of the section properties in the application frame view configuration; it is the same for
   * every instance, so view type and focused node carry over from one opening to the next.
   */
  private static final String DIALOG_SECTION_KEY = "Taxonomy.ReconciliationDialogCreator";
  private static final String VIEW_TYPE_PROPERTY_KEY = "reconciliationViewType";
  /**
   * The stored value is the object ID of the focused TreeDataNode as a boxed long, or 0 when no
   * node was selected.
   */
  private static final String LAST_FOCUSED_NODE_PROPERTY_KEY = "lastFocusedNode";

  private final ReconciliationRootElement rootElement;
  private final ReconciliationContainer container;
  private final List<InstanceDocumentCurrency> currencies;
  private final InstanceDocumentTreeDataNode treeNode;
  private final SummaInstanceDocumentValueManager valueManager;
  private final DOMDashboardTarget dashboardTarget;
  private final boolean readOnly;
  private final Lock lock;

  /**
   * Its current selection is read during every tree rebuild, by filterChildren and by
   * ReconciliationFolderNode, so the selection must be set before a rebuild for the tree to match
   * it.
   */
  private final LNComboBoxModel viewTypeModel = new DefaultLNComboBoxModel<>(ViewType.values());
  private final ListSelectionField viewTypeSelector = new ListSelectionField(viewTypeModel);
  /**
   * Kept for the dialog's lifetime; rebuildTree only replaces its children, so the view model,
   * which holds this root, stays valid across rebuilds.
   */
  private final ReconciliationRootNode rootNode = new ReconciliationRootNode();

  /**
   * A random UUID per instance, so the back/next history and the navigation points of this dialog
   * are kept apart from those of any other open dialog.
   */
  private final String navigationHistoryKey;

  // initialized in initLayout
  private DefaultExplorerDetailSection detailSection;
  /**
   * Both fields are null until initLayout runs the section generator.
   */
  private ReconciliationViewModel viewModel;

  /**
   * Creates the content, wraps it in an XDialog titled with the document's name, and binds show,
   * close and focus events before showing it. The returned handle lets the caller trigger a full
   * tree rebuild when reconciliation data changes.
   */
  public static DialogHandle show(XWindow parent, UIContext context, InstanceDocumentTreeDataNode node,
                                  ReconciliationContainer container, ReconciliationRootElement rootElement,
                                  List<InstanceDocumentCurrency> currencies, DialogCallback<UIContext> callback,
                                  SummaInstanceDocumentValueManager valueManager, DOMDashboardTarget dashboardTarget,
                                  boolean readOnly, Lock lock, Runnable onFocusGained) {
    ReconciliationDialogCreator dialog = new ReconciliationDialogCreator(context, node, container, rootElement,
        currencies, callback, valueManager, dashboardTarget, readOnly, lock);
    XDialog xDialog = dialog.getBuilder(parent, context, UIText.textDE("IC-Abstimmung - %1").param("%1", node.getNameData()).build(), DialogBoundsConfig.Type.FlyingReconciliationDialog,
        dialog)
        .onShow(dialog::onShow)
        .onClose(dialog::handleClose)
        .onFocusGained(onFocusGained)
        .create();

    xDialog.show();
    // viewModel is already set here because the constructor ran initLayout.
    return new DialogHandle(dialog.viewModel, xDialog);
  }

  private ReconciliationDialogCreator(UIContext context, InstanceDocumentTreeDataNode treeNode,
                                      ReconciliationContainer container, ReconciliationRootElement rootElement,
                                      List<InstanceDocumentCurrency> currencies, DialogCallback<UIContext> callback,
                                      SummaInstanceDocumentValueManager valueManager, DOMDashboardTarget dashboardTarget,
                                      boolean readOnly, Lock lock) {
    super(context, callback);
    this.rootElement = rootElement;
    this.container = container;
    this.currencies = currencies;
    this.treeNode = treeNode;
    this.valueManager = valueManager;
    this.dashboardTarget = dashboardTarget;
    this.readOnly = readOnly;
    this.lock = lock;
    this.navigationHistoryKey = DataUtils.createUUID().encode();

    // The listener works on viewModel and detailSection, which exist only after initLayout.
    this.viewTypeModel.getPropertyChangeFacade().addPropertyChangeListener("selectionChanged",
        new SelectionChangeListener());

    // The order matters: the view model created in initLayout wraps rootNode, whose children must
    // already exist, and restoreViewState needs detailSection to select a node.
    rebuildTree();
    initLayout();
    restoreViewState();
  }

  /**
   * Walks the tree in pre-order from root using getNextNodeInTree and returns the first node whose
   * lowercased text contains text. The start node itself is skipped, so passing the current node
   * finds the next match after it. The walk climbs past root into later siblings of its ancestors
   * and does not wrap around; it returns null at the end of the whole tree. Only the node text is
   * lowercased, so the match ignores case only when text is lowercase.
   */
  TreeDataNode findNextNodeContaining(String text, TreeDataNode root) {
    TreeDataNode current = root;
    while (current != null) {
      String nodeName = current.toString().toLowerCase();
      boolean matches = current != root && nodeName.contains(text);
      if (matches) {
        return current;
      }
      current = getNextNodeInTree(current);
    }
    return null;
  }

  DefaultExplorerDetailSection getDetailSection() {
    return detailSection;
  }

  /**
   * Null when the explorer has no current node.
   */
  Object getCurrentNode() {
    return detailSection.getExplorer().getCurrentExplorerNode();
  }

  /**
   * Commit and cancel both drop the navigation entries recorded under this dialog's key, so they
   * do not outlive the dialog.
   */
  @Override
  protected void onCommit(Runnable onFinish) {
    super.onCommit(onFinish);
    clearNavigationHistory();
  }

  @Override
  protected void onCancel(Runnable onFinish) {
    super.onCancel(onFinish);
    clearNavigationHistory();
  }

  private void clearNavigationHistory() {
    getContext().getUiContainer().getNavigationManager().clearHistory(navigationHistoryKey);
  }

  /**
   * Pre-order successor: the first child if there is one, otherwise the next sibling of the
   * nearest ancestor that has one, or null after the last node. Example: in R(A(A1), B), the
   * successor of A1 is found by climbing to A, whose index in R is 0, and R has a child at index
   * 1, so B is returned.
   */
  private TreeDataNode getNextNodeInTree(TreeDataNode current) {
    if (current.getChildCount() > 0) {
      return current.getChild(0);
    }
    while (true) {
      TreeDataNode parent = current.getParent();
      if (parent == null) {
        return null;
      }
      int index = parent.getIndexOfChild(current);
      // A sibling after current exists only if index + 1 is still below the parent's child count.
      if (parent.getChildCount() > index + 1) {
        return parent.getChild(index + 1);
      }
      current = parent;
    }
  }

  /**
   * Recreates every node below the root; each ReconciliationNode builds its own subtree in its
   * constructor, filtered by the selected view type. The warning count is set before the title,
   * which embeds it; for example, 3 red differences yield the title with 3 in parentheses.
   */
  private void rebuildTree() {
    this.rootNode.setWarningCount(container.getTotalNumberOfRedDifferences(rootElement, currencies));
    this.rootNode.setNameData(rootNode.createTitle());

    List<TreeDataNode> children = new ArrayList<>();
    // Receiver and supplier folders wrap the same root element and show its reconciliations from
    // the two sides; both are added only when at least one reconciliation exists. The pair folder
    // is added only when pair reconciliations exist.
    if (rootElement.getReconciliations().hasNext()) {
      children.add(new ReconciliationFolderNode(treeNode, UIName.nameDE("%1 als Leistungsempf\u00e4nger").param("%1", treeNode.getNameData()).build(),
          rootNode, ReconciliationFieldType.RECEIVER, rootElement));

      children.add(new ReconciliationFolderNode(treeNode, UIName.nameDE("%1 als Leistungserbringer").param("%1", treeNode.getNameData()).build(),
          rootNode, ReconciliationFieldType.SUPPLIER, rootElement));
    }

    if (rootElement.getPairReconciliations().hasNext()) {
      children.add(new ReconciliationFolderNode(treeNode, UIName.DE("Paarkombinationen"), rootNode,
          ReconciliationFieldType.PAIR, rootElement));
    }

    rootNode.setChildren(children);
  }

  private void initLayout() {
    // generate calls back into SectionFactory.generate, which assigns detailSection and viewModel,
    // so the panel can be used right after this call.
    SectionGenerator generator = new SectionFactory();

    SectionGeneratorConfig config = new SectionGeneratorConfig(
        getContext().getUiContainer().getXWindow(),
        getContext().getUiContainer(),
        getContext().getAppFrameViewConfig());

    SectionClass sectionClass = new DefaultSectionClass(
        DIALOG_SECTION_KEY,
        Name.valueOf("Taxonomy Explorer"),
        new MediaDocument(),
        Symbol.LOGO_CALNOLIO_16,
        SectionFactory.class.getName());

    generator.generate(config, sectionClass);

    // The section panel goes in column 0, row 1, and that column and row take any spare space, so
    // the tree grows with the dialog.
    FormLayout layout = FormLayout.createEmbeddedDefault(getRootPanel());
    layout.add(0, 1, detailSection.getPanel(), FormAlignment.BOTH_FILL);
    layout.addColumnToFillIfSpaceAvailable(0);
    layout.addRowToFillIfSpaceAvailable(1);
  }

  /**
   * Reads what storeViewState wrote at the last close; props may be null when nothing has been
   * stored yet, and then nothing is restored.
   */
  private void restoreViewState() {
    Map<String, Object> props = getContext().getAppFrameViewConfig().getSectionProperties(DIALOG_SECTION_KEY);
    if (props != null) {
      Object viewTypeName = props.get(VIEW_TYPE_PROPERTY_KEY);
      Object lastFocusedNodeId = props.get(LAST_FOCUSED_NODE_PROPERTY_KEY);

      if (viewTypeName != null) {
        // The stored string is a ViewType constant name from storeViewState; valueOf throws
        // IllegalArgumentException if the name matches no constant.
        viewTypeModel.setSelectedItem(ViewType.valueOf((String) viewTypeName));
      }

      if (lastFocusedNodeId != null) {
        // The ID is looked up in the freshly built tree because node objects differ between
        // openings; if the node is not in the current tree, the selection stays unchanged.
        TreeDataNode lastFocusedNode = rootNode.searchFirstRepresentant((Long) lastFocusedNodeId);
        if (lastFocusedNode != null) {
          TreePath path = new TreePath(lastFocusedNode.getPathToRoot());
          detailSection.getExplorer().setCurrentExplorerNode(path, 0);
        }
      }
    }
  }

  /**
   * Writes the selected view type as its enum name and the current node's object ID, with 0
   * standing for no selection.
   */
  private void storeViewState() {
    DefaultExplorerDetailSection section = getDetailSection();
    Map<String, Object> props = section.getEDSContext().getAppFrameViewConfig().getSectionProperties(DIALOG_SECTION_KEY);

    ViewType viewType = (ViewType) viewTypeModel.getSelectedItem();
    props.put(VIEW_TYPE_PROPERTY_KEY, viewType.name());

    TreeDataNode currentNode = (TreeDataNode) detailSection.getExplorer().getCurrentExplorerNode();
    long currentID = currentNode == null ? 0L : currentNode.getObjectID();
    props.put(LAST_FOCUSED_NODE_PROPERTY_KEY, currentID);
  }

  @Override
  public final void onShow(@NotNull Runnable onFinished) {
    // The section is marked selected before the base class finishes showing the dialog.
    detailSection.selected();
    super.onShow(onFinished);
  }

  /**
   * Runs on close: deselects the section, saves its own properties such as the divider location,
   * then saves the view type and focused node for the next opening.
   */
  private void handleClose() {
    detailSection.deselected();

    // store section properties
    DefaultExplorerDetailSection section = getDetailSection();
    section.storePropertiesInViewConfiguration();

    // store selection state
    storeViewState();
  }

  /**
   * The three tree filters. Each has a display name for the combo box and a placeholder text for
   * empty folders. In filterChildren, OPEN_DIFFERENCES_ONLY keeps items with a difference (checked
   * with true) on a side that needs resolution. ALL_DIFFERENCES keeps items with a difference
   * checked with false, and All_RECONCILIATIONS keeps items that contain any values.
   */
  protected enum ViewType {
    OPEN_DIFFERENCES_ONLY(UIName.DE("Abstimmungspflichtige Differenzen"),
        UIName.DE("[keine abstimmungspflichtigen Differenzen vorhanden]")),
    ALL_DIFFERENCES(UIName.DE("Alle Differenzen"), UIName.DE("[keine Differenzen vorhanden]")),
    All_RECONCILIATIONS(UIName.DE("Alle Werte"), UIName.DE("[keine Werte vorhanden]"));

    private final UIName displayName;
    private final UIName noDataText;

    ViewType(@NotNull UIName displayName, @NotNull UIName noDataText) {
      this.displayName = displayName;
      this.noDataText = noDataText;
    }

    @Override
    public String toString() {
      // The combo box shows this text, formatted for the current display locale.
      return DisplayDataFormatContextManager.toDisplayString(displayName);
    }

    public UIName getNoDataText() {
      return noDataText;
    }
  }

  /**
   * Handle returned by show(...). Gives access to the dialog and lets callers signal that the
   * reconciliation data has changed.
   */
  static final class DialogHandle {
    private ReconciliationViewModel viewModel;
    private XDialog dialog;

    private DialogHandle(ReconciliationViewModel viewModel, XDialog dialog) {
      this.viewModel = viewModel;
      this.dialog = dialog;
    }

    /**
     * Rebuilds the whole node tree and resets the tree table, so newly loaded differences and chat
     * flags appear.
     */
    public void reconciliationDataChanged() {
      viewModel.fireTreeTableTotalReset();
    }

    public XDialog getDialog() {
      return dialog;
    }
  }

  /**
   * Reacts to a new view type. It rebuilds the tree, then selects the first folder if the rebuild
   * left no current node. Last, it records a navigation point carrying the new view type, so back
   * navigation can return to the previous filter.
   */
  private final class SelectionChangeListener implements PropertyChangeListener {
    @Override
    public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
      viewModel.fireTreeTableTotalReset();
      if (getDetailSection().getExplorer().getCurrentExplorerNode() == null) {
        TreePath path = new TreePath(rootNode.getChild(0).getPathToRoot());
        getDetailSection().getExplorer().setCurrentExplorerNode(path, 0);
      }
      getDetailSection().getExplorer().getNavigationController().fireNavigationPerformed();
    }
  }

  /**
   * Invisible parent of the folders, with ID -1; its title, symbol and row color follow the
   * warning count set in rebuildTree.
   */
  private static final class ReconciliationRootNode extends TreeDataNode {

    private int warningCount;

    private ReconciliationRootNode() {
      super(-1L, Name.NIL, null, URIPath.NIL);
      setRowFormatID(Resources.FORMAT_FOLDER_7_LIGHT_BLUE);
    }

    private UIName createTitle() {
      // With warningCount 0 the title is plain; with 4 the title carries 4 in parentheses.
      return UIName.iif(warningCount == 0).thenDE("IC-Abstimmung").otherwise("IC-Abstimmung (%1)").param("%1", warningCount).build();
    }

    /**
     * Two passes, so a warning overlay wins over an information overlay whatever the order of the
     * folders. A folder flagged with a difference that needs resolution gives the warning overlay.
     * Any flagged folder otherwise gives the information overlay, and no flagged folder gives the
     * plain folder. The casts hold because rebuildTree adds only ReconciliationFolderNode
     * children.
     */
    @Override
    protected Symbol doGetSymbol() {
      for (TreeDataNode child : getChildren()) {
        ReconciliationNode node = (ReconciliationNode) child;

        if (node.isDifferenceFlagged() && node.needsResolution()) {
          return Symbol.createCascadingSymbol(Symbol.FOLDER_BLUE_16, Symbol.SMALL_WARNING_16);
        }
      }
      for (TreeDataNode child : getChildren()) {
        ReconciliationNode node = (ReconciliationNode) child;
        if (node.isDifferenceFlagged()) {
          return Symbol.createCascadingSymbol(Symbol.FOLDER_BLUE_16, Symbol.SMALL_INFORMATION_16);
        }
      }
      return Symbol.FOLDER_BLUE_16;
    }

    void setWarningCount(int warningCount) {
      this.warningCount = warningCount;
    }

    LNCellFormat applyRowFormat(LNCellFormat baseFormat) {
      // The base format is cloned before it is recolored, so the shared format passed in is not
      // changed.
      LNCellFormat currentFormat = baseFormat;
      if (warningCount > 0) {
        currentFormat = currentFormat.cloneFormat();
        currentFormat.setForeground(LookAndFeel.COLOR_FOREGROUND_RED);
      }
      return currentFormat;
    }
  }

  /**
   * Placeholder leaf shown in a folder whose filtered content is empty. Its ID comes from the
   * field type, it has no children, and its text is the view type's no-data text, shown gray and
   * italic.
   */
  private static final class NoDataNode extends TreeDataNode {
    NoDataNode(@NotNull NameData data, ReconciliationFolderNode parent, ReconciliationFieldType fieldType) {
      super(fieldType.getIdVariationNoDataNode(), data, null, URIPath.NIL);
      setParent(parent);
      setChildren(Collections.<TreeDataNode>emptyList());
      setRowFormatID(Resources.FORMAT_CONTENT_GRAY);
    }

    LNCellFormat applyItalicFormat(LNCellFormat baseFormat) {
      LNCellFormat currentFormat = baseFormat.cloneFormat();
      currentFormat.setFont(LookAndFeel.FONT_STANDARD_ITALIC);
      return currentFormat;
    }
  }

  /**
   * Chooses each row's format on top of the base one. Reconciliation and folder nodes turn red for
   * differences that need resolution, and the root turns red when it has warnings. Placeholders
   * become italic, and all other rows keep the base format.
   */
  private final class RowFormatModel extends NodeFormatModel {

    @Override
    public LNCellFormat getRowFormat(Object explorerNode, boolean selected) {
      if (explorerNode instanceof ReconciliationNode) {
        return ((ReconciliationNode) explorerNode).applyDifferenceFormat(super.getRowFormat(explorerNode, selected));
      }
      if (explorerNode == rootNode) {
        return rootNode.applyRowFormat(super.getRowFormat(explorerNode, selected));
      }
      if (explorerNode instanceof NoDataNode) {
        return ((NoDataNode) explorerNode).applyItalicFormat(super.getRowFormat(explorerNode, selected));
      }
      return super.getRowFormat(explorerNode, selected);
    }
  }

  /**
   * Offers the item detail section only for nodes whose element is a reconciliation element;
   * folders and grouping nodes get no detail panel.
   */
  private final class DetailPanelController extends AbstractDetailPanelController {
    @Override
    public List<Class<? extends DPSection>> getCurrentDPSectionClassList(Object currentExplorerNode) {
      if (currentExplorerNode instanceof ReconciliationNode &&
          ((ReconciliationNode) currentExplorerNode).getElement() instanceof AbstractReconciliationElement) {
        return Collections.<Class<? extends DPSection>>singletonList(ReconciliationItemDPSection.class);
      }
      return Collections.emptyList();
    }

    @Override
    public void configureDPSectionModel(DPSectionModel model, boolean withLeftBorder) {
      super.configureDPSectionModel(model, withLeftBorder);
      // The casts rely on the current node being a reconciliation item, the only case for which
      // getCurrentDPSectionClassList offers a section.
      ReconciliationNode currentExplorerNode = (ReconciliationNode) getDetailSection().getExplorer().getCurrentExplorerNode();
      ((ReconciliationItemDPSectionModel) model).initialize(
          (AbstractReconciliationElement) currentExplorerNode.getElement(),
          treeNode, container, currentExplorerNode.getFieldType(), rootElement, currencies, valueManager,
          dashboardTarget, readOnly, lock);
    }
  }

  /**
   * Header row above the tree with a caption and the view-type selector filling the remaining
   * width; activation is passed on to the selector.
   */
  private final class FilterHeaderPanel extends AbstractExplorerHeaderPanel {

    private FilterHeaderPanel() {
      initUI();
    }

    @Override
    public void activate() {
      viewTypeSelector.activate();
    }

    @Override
    public void deactivate() {
      viewTypeSelector.deactivate();
    }

    @Override
    public FormAlignment getFormAlignment() {
      return FormAlignment.HORIZONTAL_FILL;
    }

    @Override
    protected void addComponents(HorizontalFormFlowLayout layout) {
      layout.addColumn(LNLabel.createCaption(UIText.DE("Anzeige:")), FormAlignment.LABEL_WEST);
      layout.addFillableColumn(viewTypeSelector, FormAlignment.HORIZONTAL_FILL);
    }
  }

  /**
   * Adapts the TreeDataNode tree to the explorer. It has a single column whose data item is the
   * node itself, no column label rows, and no editing. It also serves as the explorer's control
   * model.
   */
  private final class ReconciliationViewModel extends AbstractExplorerViewModel {
    private ReconciliationViewModel(ExplorerContext explorerContext) {
      super(rootNode, explorerContext);
    }

    @Override
    protected boolean setDataItem(Object explorerNode, int column, Object s) {
      // nothing to do here
      return false;
    }

    @Override
    public Object getParent(Object fromExplorerNode) {
      return ((TreeDataNode) fromExplorerNode).getParent();
    }

    @Override
    public void sectionSelected() {
      // do nothing
    }

    @Override
    public void sectionDeselected() {
      // do nothing
    }

    @Override
    public TreeDataNode getChild(Object explorerNode, int i) {
      return ((TreeDataNode) explorerNode).getChild(i);
    }

    @Override
    public int getChildCount(Object explorerNode) {
      return ((TreeDataNode) explorerNode).getChildCount();
    }

    @Override
    public int getIndexOfChild(Object parent, Object child) {
      return ((TreeDataNode) parent).getIndexOfChild((TreeDataNode) child);
    }

    @Override
    public boolean isLeaf(Object fromExplorerNode) {
      return getChildCount(fromExplorerNode) == 0;
    }

    @Override
    public Object getDataItem(Object explorerNode, int i) {
      return explorerNode;
    }

    @Override
    public int getColumnCount() {
      return 1;
    }

    @Override
    public int getColumnLabelRowCount() {
      return 0;
    }

    @Override
    public Object getColumnLabel(int column, int row) {
      return null;
    }

    @Override
    public void setRoot(Object revision) {
      Object currentRoot = getRoot();
      // Setting an equal root again returns early, so the table is not reset without a change.
      if (Util.equals(revision, currentRoot)) {
        return;
      }
      super.setRoot(revision);
    }

    @Override
    public void fireTreeTableTotalReset() {
      // The tree is rebuilt before the reset is fired, so the explorer reads the new nodes.
      rebuildTree();
      super.fireTreeTableTotalReset();
    }
  }

  /**
   * Mirrors one DOM element seen from one field type. The constructor builds the whole subtree
   * eagerly and then computes the difference and unread-chat flags. Grouping nodes derive both
   * flags from their already built children.
   */
  private class ReconciliationNode extends TreeDataNode {
    private final boolean hasDifference;
    private final boolean hasUnreadChat;

    private ReconciliationNode(InstanceDocumentTreeDataNode documentNode, @NotNull NameData data, TreeDataNode parent,
                               ReconciliationFieldType fieldType, AbstractDOMNode element) {
      // The ID is the negated absolute element hash minus a per-field-type offset, so one element
      // under different folders can get different IDs. For example, hash 1234 and offset 2 give
      // -1236. Casting to long before Math.abs keeps Integer.MIN_VALUE positive (2147483648).
      super(-Math.abs((long) element.getElementID().hashCode()) - fieldType.getIdVariationDataNode(), data, null, URIPath.NIL);
      // Field type at index 0 and element at index 1, as getFieldType and getElement read them
      // back. This must run before setChildren, because filtering calls needsResolution, which
      // reads the field type.
      setUserObject("defaultUserObject", new Object[]{fieldType, element});
      setParent(parent);
      // Children are built before the flags because computeHasDifference and computeHasUnreadChat
      // read them for grouping nodes.
      setChildren(initChildren(element, fieldType));
      hasDifference = computeHasDifference();
      hasUnreadChat = computeHasUnreadChat(documentNode);
      setRowFormatID(element.getRowFormatID());
    }

    @Override
    public String toString() {
      return this.getElement().toString();
    }

    @NotNull
    @Override
    public Data toData() {
      return Text.safeValueOf(this.toString());
    }

    /**
     * Four cases: difference and unread chat give the overlaid symbol plus an envelope, difference
     * alone gives the overlaid symbol, and unread chat alone gives the plain symbol plus an
     * envelope. Neither gives the plain symbol. The overlay is a warning when the difference needs
     * resolution and information otherwise.
     */
    @Override
    protected Symbol doGetSymbol() {
      Symbol nodeSymbol;
      if (hasDifference) {
        // Cascade this node's symbol with a warning symbol if the difference needs resolution,
        // otherwise with an information symbol
        nodeSymbol = Symbol.createCascadingSymbol(getDOMSymbol(),
            needsResolution() ? Symbol.SMALL_WARNING_16 : Symbol.SMALL_INFORMATION_16);

        if (hasUnreadChat) {
          // if we have unread reconciliation chat, attach an additional envelope symbol
          return Symbol.createMultiSymbol(nodeSymbol, Symbol.SERIALLETTER_16);
        }
        return nodeSymbol;
      } else if (hasUnreadChat) {
        // if there are unread chat messages, attach an additional envelope to the symbol
        return Symbol.createMultiSymbol(getDOMSymbol(), Symbol.SERIALLETTER_16);
      }

      // If there is no difference, simply use the actual node symbol
      return getDOMSymbol();
    }

    protected Symbol getDOMSymbol() {
      return getElement().getSymbol();
    }

    /**
     * Each child that passes the filter becomes a node under this one, with the same field type.
     * The outer treeNode is passed as its document node.
     */
    protected List<TreeDataNode> initChildren(AbstractDOMNode element, ReconciliationFieldType fieldType) {
      List<AbstractDOMNode> domNodes = filterChildren(element, fieldType);
      List<TreeDataNode> treeDataNodes = new ArrayList<>(domNodes.size());
      for (AbstractDOMNode child : domNodes) {
        treeDataNodes.add(new ReconciliationNode(treeNode, Name.safeValueOf(child.toString()), this, fieldType, child));
      }
      return treeDataNodes;
    }

    boolean isDifferenceFlagged() {
      return hasDifference;
    }

    ReconciliationFieldType getFieldType() {
      return (ReconciliationFieldType) ((Object[]) getUserObject("defaultUserObject"))[0];
    }

    final AbstractDOMNode getElement() {
      return (AbstractDOMNode) ((Object[]) getUserObject("defaultUserObject"))[1];
    }

    /**
     * Only differences that need resolution are shown in red; other flagged nodes keep the base
     * format and are marked by the information symbol alone.
     */
    LNCellFormat applyDifferenceFormat(LNCellFormat baseFormat) {
      if (!hasDifference || !needsResolution()) {
        return baseFormat;
      } else {
        LNCellFormat currentFormat = baseFormat.cloneFormat();
        currentFormat.setForeground(LookAndFeel.COLOR_FOREGROUND_RED);
        return currentFormat;
      }
    }

    /**
     * Pair reconciliations always need resolution. Otherwise the root element's relationship type
     * decides: with BOTH_RESOLVE both sides do, with RECEIVER_RESOLVES every side except SUPPLIER,
     * and with SUPPLIER_RESOLVES every side except RECEIVER. For example, with RECEIVER_RESOLVES a
     * supplier-folder difference returns false and gets the information symbol. An unknown type
     * throws IllegalStateException.
     */
    boolean needsResolution() {
      ReconciliationFieldType fieldType = getFieldType();
      if (fieldType == ReconciliationFieldType.PAIR) {
        return true;
      }
      switch (rootElement.getServiceRelationshipReconciliationType()) {
        case BOTH_RESOLVE:
          return true;
        case RECEIVER_RESOLVES:
          return fieldType != ReconciliationFieldType.SUPPLIER;
        case SUPPLIER_RESOLVES:
          return fieldType != ReconciliationFieldType.RECEIVER;
        default:
          throw new IllegalStateException("unknown reconciliation type: " + rootElement.getServiceRelationshipReconciliationType());
      }
    }

    /**
     * Items ask the container directly with the flag set to true; any other node is flagged when
     * at least one built child is flagged.
     */
    private boolean computeHasDifference() {
      AbstractDOMNode element = getElement();
      if (element instanceof AbstractReconciliationElement) {
        return container.containsTotalDifference((AbstractReconciliationElement) element, getFieldType(), currencies, true);
      } else {
        for (int i = 0; i < getChildCount(); i++) {
          TreeDataNode child = getChild(i);
          if (child instanceof ReconciliationNode && ((ReconciliationNode) child).hasDifference) {
            return true;
          }
        }
      }
      return false;
    }

    /**
     * Items ask the container by document object ID, element and field type; other nodes are
     * flagged when any built child has unread messages.
     */
    private boolean computeHasUnreadChat(InstanceDocumentTreeDataNode documentNode) {
      AbstractDOMNode element = getElement();
      if (element instanceof AbstractReconciliationElement) {
        return container.containsUnreadReconciliationChatMessages(documentNode.getObjectID(),
            (AbstractReconciliationElement) element, getFieldType());
      } else {
        for (int i = 0; i < getChildCount(); i++) {
          TreeDataNode child = getChild(i);
          if (child instanceof ReconciliationNode && ((ReconciliationNode) child).hasUnreadChat) {
            return true;
          }
        }
      }
      return false;
    }

    /**
     * Starts from a copy of the element's children and removes entries through the iterator.
     * Reconciliation elements of the kind that fits the field type are kept or dropped by the
     * selected view type. Any other child is kept only if filtering its own children recursively
     * leaves something. Grouping nodes with no matching reconciliation below them therefore vanish
     * from the tree.
     */
    private List<AbstractDOMNode> filterChildren(AbstractDOMNode element, ReconciliationFieldType fieldType) {
      List<AbstractDOMNode> possibleChildren = new ArrayList<>(element.getChildren());

      ViewType type = (ViewType) viewTypeModel.getSelectedItem();

      for (Iterator<AbstractDOMNode> iterator = possibleChildren.iterator(); iterator.hasNext(); ) {
        AbstractDOMNode possibleChild = iterator.next();

        // && binds tighter than ||: pair elements count only under PAIR, and plain reconciliation
        // elements only under the receiver and supplier sides.
        if (fieldType == ReconciliationFieldType.PAIR && possibleChild instanceof PairRelationshipReconciliationElement ||
            fieldType != ReconciliationFieldType.PAIR && possibleChild instanceof ReconciliationElement) {
          // reconciliation element, filtered below by the selected view type
        } else {
          // other nodes are kept only if they have matching descendants
          List<AbstractDOMNode> filteredSubNodes = filterChildren(possibleChild, fieldType);
          if (filteredSubNodes.isEmpty()) {
            iterator.remove();
          }
          continue;
        }

        AbstractReconciliationElement reconciliation = (AbstractReconciliationElement) possibleChild;
        switch (type) {
          case OPEN_DIFFERENCES_ONLY:
            // needsResolution is asked of this node with its own field type, which is the same
            // fieldType that initChildren passes in.
            if (!needsResolution() ||
                !container.containsTotalDifference(reconciliation, fieldType, currencies, true)) {
              iterator.remove();
            }
            break;
          case ALL_DIFFERENCES:
            if (!container.containsTotalDifference(reconciliation, fieldType, currencies, false)) {
              iterator.remove();
            }
            break;
          case All_RECONCILIATIONS:
            if (!container.containsValues(reconciliation, fieldType)) {
              iterator.remove();
            }
            break;
          default:
            throw new RuntimeException("unknown type: " + type.name());
        }
      }

      return possibleChildren;
    }
  }


  /**
   * Top-level folder for one side or for pairs, with a gray row and gray folder symbol; it is
   * labeled and searched by its own name rather than by the element's text.
   */
  private final class ReconciliationFolderNode extends ReconciliationNode {
    private ReconciliationFolderNode(InstanceDocumentTreeDataNode documentNode, @NotNull NameData data, TreeDataNode parent,
                                     ReconciliationFieldType fieldType, AbstractDOMNode element) {
      super(documentNode, data, parent, fieldType, element);
      // Set after the super constructor so it replaces the element's row format that
      // ReconciliationNode applied.
      setRowFormatID(Resources.FORMAT_FOLDER_8_GRAY);
    }

    @Override
    protected List<TreeDataNode> initChildren(AbstractDOMNode element, ReconciliationFieldType fieldType) {
      List<TreeDataNode> children = super.initChildren(element, fieldType);
      // An empty folder gets one placeholder whose text matches the view type used for this build.
      if (children.isEmpty()) {
        children = new ArrayList<>(1);
        ViewType viewType = (ViewType) viewTypeModel.getSelectedItem();
        children.add(new NoDataNode(viewType.getNoDataText(), this, fieldType));
      }
      return children;
    }

    @Override
    protected Symbol getDOMSymbol() {
      return Symbol.FOLDER_GRAY_16;
    }

    @NotNull
    @Override
    public Data toData() {
      return getNameData();
    }

    @Override
    public String toString() {
      return DisplayDataFormatContextManager.toDisplayString(getNameData());
    }
  }

  /**
   * Links explorer selection to the navigation manager. The current point is built from the
   * selected node, fireNavigationPerformed records it in the history, and navigateTo replays a
   * recorded point.
   */
  private class NodeNavigationController extends AbstractNavigationController {
    private NodeNavigationController(XComponent owner) {
      super(owner);
    }

    @Override
    public void navigateTo(InternalNavigationPoint actualNavigationPoint, NavigationObserver observer) {
      NodeNavigationPoint navigationPoint = (NodeNavigationPoint) actualNavigationPoint;
      navigationPoint.navigate(getContext(), observer);
    }

    @Override
    public InternalNavigationPoint getCurrentNavigationPoint() {
      return getNavigationPoint(getDetailSection().getExplorer().getCurrentExplorerNode());
    }

    public InternalNavigationPoint getNavigationPoint(Object node) {
      // Null when nothing is selected, so no point is built.
      return node == null ? null : new NodeNavigationPoint((TreeDataNode) node);
    }

    @Override
    public void fireNavigationPerformed() {
      InternalNavigationPoint navigationPoint = getCurrentNavigationPoint();
      getContext().getUiContainer().getNavigationManager().navigationPerformed(navigationPoint);
    }
  }

  /**
   * A history entry holding the node and the view type selected when it was created, filed under
   * this dialog's history key.
   */
  private final class NodeNavigationPoint extends InternalNavigationPoint {
    private final TreeDataNode node;
    private final ViewType viewType;

    private NodeNavigationPoint(TreeDataNode node) {
      super(navigationHistoryKey, node.getNameData());
      this.node = node;
      this.viewType = (ViewType) viewTypeModel.getSelectedItem();
    }

    @Override
    protected void navigate(UIContext context, NavigationObserver observer) {
      // The view type is restored before the node is selected, so the tree is filtered the way it
      // was when the point was recorded. Every rebuild of the tree creates new node objects, so
      // the node is looked up again by its ID in the current tree, as restoreViewState does.
      viewTypeModel.setSelectedItem(viewType);
      TreeDataNode currentNode = rootNode.searchFirstRepresentant(node.getObjectID());
      if (currentNode != null) {
        TreePath path = new TreePath(currentNode.getPathToRoot());
        getDetailSection().getExplorer().setCurrentExplorerNode(path, 0);
      }
      observer.navigationSucceeded();
    }

    @Override
    public InternalURL getInternalURL() {
      throw new UnsupportedOperationException("there is no internal url");
    }

    @Override
    public boolean equals(Object o) {
      // Two points are equal when their nodes are equal by node.equals and their view types are
      // the same constant.
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      NodeNavigationPoint that = (NodeNavigationPoint) o;

      return node.equals(that.node) && viewType == that.viewType;
    }

    @Override
    public int hashCode() {
      // Combines the same two fields as equals, keeping hashCode consistent with it.
      return 31 * node.hashCode() + viewType.hashCode();
    }
  }

  /**
   * Builds the explorer section and assigns the outer detailSection and viewModel fields. The view
   * model is installed before the format, control, header, navigation and detail models that use
   * it. Expanding all rows opens every node built so far. The default divider position of 266 is
   * applied before the stored section properties are loaded.
   */
  private final class SectionFactory implements SectionGenerator {
    @Override
    public Section generate(SectionGeneratorConfig sgc, SectionClass sc) {
      detailSection = new DefaultExplorerDetailSection(sgc, new UILocaleNameSupport(sc.getName()));
      viewModel = new ReconciliationViewModel(detailSection.getEDSContext());
      detailSection.getExplorer().setViewModel(viewModel);

      detailSection.getExplorer().setFormatModel(new RowFormatModel());
      detailSection.getExplorer().setControlModel(viewModel);

      detailSection.getExplorer().getTreeTable().expandAll();

      detailSection.getExplorer().setExplorerHeaderPanel(new FilterHeaderPanel());
      detailSection.getExplorer().setNavigationController(new NodeNavigationController(detailSection.getExplorer()));

      detailSection.setToolBar(createToolBar(detailSection));
      detailSection.setDetailPanelController(new DetailPanelController());

      detailSection.setKey(sc.getKey());

      detailSection.setDividerLocation(266);
      detailSection.loadPropertiesFromViewConfiguration();

      return detailSection;
    }

    /**
     * Back and next buttons take positions 0 and 1 and act only on this dialog's history key. The
     * search button is appended after them and receives this dialog instance.
     */
    private ExplorerDetailSectionToolBar createToolBar(DefaultExplorerDetailSection section) {
      ExplorerDetailSectionToolBar toolbar = new ExplorerDetailSectionToolBar(section);
      ToolBarGroup defaultToolbarGroup = toolbar.getOrCreateToolBarGroup(
          "ExplorerDetailSectionToolBar.default");
      NavigationManager navigationManager = getContext().getUiContainer().getNavigationManager();
      defaultToolbarGroup.add(navigationManager
          .createBackNavigateUserAction(getContext(), navigationHistoryKey, false)
          .createToolbarButton(), 0);
      defaultToolbarGroup.add(navigationManager
          .createNextNavigateUserAction(getContext(), navigationHistoryKey, false)
          .createToolbarButton(), 1);
      defaultToolbarGroup.add(new ReconciliationUserActions.ReconciliationSearchUserAction(getContext(),
          ReconciliationDialogCreator.this).createToolbarButton());

      return toolbar;
    }
  }
}
