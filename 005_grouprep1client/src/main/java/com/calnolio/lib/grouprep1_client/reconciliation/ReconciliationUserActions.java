/*
 * Groups the Swing user actions of a reconciliation view around a tree table.
 * ShowReconciliationUserAction fetches a reconciliation data model and a collection data model,
 * keeps the model's ReconciliationContainer fed with the own document's values, and opens the
 * reconciliation dialog. It listens to both models and to the value manager, and each change
 * either reloads the currencies or reaches refreshAll, which relabels its button and informs an
 * open dialog. The constructor must fetch the reconciliation model before using its container, and
 * kill undoes every registration and releases the cached model key. The other nested actions give
 * the tree table an expansion popup, a wrapping text search, a cell value that removes a
 * group-currency difference, and a chat opener.
 */
package com.calnolio.lib.grouprep1_client.reconciliation;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.dashboard.widgets.DOMDashboardTarget;
import com.calnolio.common.dom.taxonomy.elements.AbstractReconciliationElement;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.ConceptRootElement;
import com.calnolio.common.dom.taxonomy.elements.PairRelationshipReconciliationElement;
import com.calnolio.common.dom.taxonomy.elements.ReconciliationElement;
import com.calnolio.common.dom.taxonomy.elements.ReconciliationRootElement;
import com.calnolio.common.dom.taxonomy.elements.Taxonomy;
import com.calnolio.common.dom.taxonomy.elements.enums.DebitCreditConf;
import com.calnolio.common.dom.taxonomy.elements.enums.PeriodTypeEnum;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentCurrency;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentICDataCollectedListener;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lib.grouprep1_client.InstanceDocumentEditorUserAction;
import com.calnolio.lib.grouprep1_client.useraction.show.SubDialogHolder;
import com.calnolio.lib.grouprep1_shared.container.ReconciliationContainer;
import com.calnolio.lib.grouprep1_shared.container.SummaInstanceDocumentValueManager;
import com.calnolio.lib.grouprep1_shared.datamodel.InstanceDocumentCollectionDataModel;
import com.calnolio.lib.grouprep1_shared.datamodel.InstanceDocumentCollectionDataModelEvent;
import com.calnolio.lib.grouprep1_shared.datamodel.ReconciliationDataModel;
import com.calnolio.lib.grouprep1_shared.datamodel.ReconciliationDelegatingDataModelGenerator;
import com.calnolio.lib.grouprep1_shared.servlet.imdb.GroupReport1ValuesServlet;
import com.calnolio.lib.grouprep1_shared.treedatanodes.InstanceDocumentTreeDataNode;
import com.calnolio.lisa.locale.UILocaleManager;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.util.FormattedNumber;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.util.MathUtil;
import com.calnolio.lisa.widgets.LNButton;
import com.calnolio.lisa.widgets.LNKeyStroke;
import com.calnolio.lisa.widgets.LNKeyStrokeManager;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.dialogs.LNOneInputDialogCreator;
import com.calnolio.lisa.widgets.tabbedpane.PopupManager;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.treetable.Expandable;
import com.calnolio.lisa.widgets.treetable.LNTreeTable;
import com.calnolio.lisa.widgets.treetable.LNTreeTableCell;
import com.calnolio.lisa.widgets.treetable.LNTreeTableContext;
import com.calnolio.lisa.widgets.treetable.LNTreeTableExpansionController;
import com.calnolio.lisa.widgets.treetable.LNTreeTableSelection;
import com.calnolio.lisa.widgets.util.LocalizedTextAndToolTipSwingAbstractButton;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.datamodel.DataModelAccess;
import com.calnolio.sarah.client.communication.framework.datamodel.DataModelCacheKey;
import com.calnolio.sarah.client.communication.framework.servlet.Lock;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.client.useraction.ClientUserAction;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.datamodel.DataModelEvent;
import com.calnolio.sarah.shared.datamodel.DataModelListener;
import com.calnolio.sarah.shared.misc.ObjectDataModelGeneratorParameter;
import com.calnolio.summa.shared.communication.datamodel.InstanceDocumentCollectionDelegatingDataModelGenerator;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import javax.swing.AbstractButton;
import javax.swing.JComponent;

import jvm.ui_svg.resources.SwingIcon;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;
import ln.base_data.text.Text;
import ln.base_util.StringUtil;
import ln.ui_x.XWindow;
import ln.ui_x.dialog.XDialog;

import org.jetbrains.annotations.Nullable;

/**
 * Only a holder for the nested action classes; it has no state of its own.
 */
public class ReconciliationUserActions
{
  /**
   * Registers itself in three places: two data models and the value manager. Every callback ends
   * either in loadCurrencies or in refreshAll. A caller must call kill to remove these
   * registrations and release the model key.
   */
  public static class ShowReconciliationUserAction extends InstanceDocumentEditorUserAction
                                                   implements DataModelListener,InstanceDocumentICDataCollectedListener
  {
    private final ReconciliationRootElement reconciliationRoot;
    private final ConceptRootElement conceptRoot;
    private final XWindow windowParent;
    private final boolean readOnly;
    private final InstanceDocumentTreeDataNode instanceNode;
    private final IdentifiableView collectionView;
    private final InstanceDocumentCollectionDataModel collectionModel;
    private final ReconciliationDataModel reconciliationModel;
    /**
     * Set once by createReconciliationModel. It is not final because kill releases it and then
     * sets it to null.
     */
    private DataModelCacheKey cacheKey;
    private final ReconciliationContainer container;
    /**
     * Replaced on each successful loadCurrencies. If the server call fails, the previous list is
     * kept, and it stays null if the first load fails.
     */
    private List<InstanceDocumentCurrency> currencies;
    private final SummaInstanceDocumentValueManager valueManager;
    private final Lock lock;
    private final Runnable callback;

    /**
     * Stays null until getToolbarButton runs, and updateButtonLabel does nothing while it is null.
     * Each call to getToolbarButton overwrites it, so only the newest button is relabelled.
     */
    private LocalizedTextAndToolTipSwingAbstractButton toolbarButton;
    /**
     * Replaced on every execution. refreshAll forwards changes only while a dialog is showing and
     * a handle exists.
     */
    private ReconciliationDialogCreator.DialogHandle dialogHandle;

    public ShowReconciliationUserAction(UIContext uiContext,XWindow windowParent,InstanceDocumentTreeDataNode instanceNode,
      IdentifiableView collectionView,Taxonomy taxonomy,SummaInstanceDocumentValueManager valueManager,DOMDashboardTarget target,
      boolean readOnly,Lock lock,Runnable callback,SubDialogHolder holder)
    {
      // Passes no name here because updateButtonLabel supplies the visible text once a button
      // exists.
      super(uiContext,Text.NIL,target,holder);

      this.windowParent = windowParent;
      this.readOnly = readOnly;
      this.reconciliationRoot = taxonomy.getReconciliationRoot();
      this.conceptRoot = taxonomy.getRootElementUI();
      this.instanceNode = instanceNode;
      this.collectionView = collectionView;
      this.valueManager = valueManager;
      this.lock = lock;
      this.callback = callback;
      // The order matters here. container comes from this model, and updateAllValues and
      // loadCurrencies both write into container, so this call must come first.
      this.reconciliationModel = createReconciliationModel();
      DataModelAccess.addDataModelListener(reconciliationModel, this);
      this.container = reconciliationModel.getContainer();
      // Fills the container with the own document's values before any currencies are loaded.
      // updateAllValues does not read currencies.
      updateAllValues();
      this.collectionModel = createCollectionModel();
      DataModelAccess.addDataModelListener(collectionModel, this);
      // Must run after container is set, because loadCurrencies calls container.taxonomyChanged.
      loadCurrencies();

      valueManager.addValueEntryListener(this);
      valueManager.addICDataCollectedListener(this);

      // Pushes the current collected flag into the container once at start. At this point
      // refreshAll only returns early, because no button exists yet.
      this.icDataCollectedChanged(false);
      // Hides the action completely when the taxonomy has no reconciliation root.
      this.setVisible(reconciliationRoot != null);
      this.setDisplayTextOnButton(true);
    }

    @Override
    protected @Nullable XDialog doExecuteFinal(ActionEvent e)
    {
      // Keeps the handle so that refreshAll can later tell this dialog that reconciliation data
      // changed.
      dialogHandle = ReconciliationDialogCreator.show(windowParent, getUIContext(), instanceNode,
        container, reconciliationRoot, currencies, this,valueManager,getDashboardTarget(),readOnly,lock,callback);
      return dialogHandle.getDialog();
    }

    /**
     * Reverses what the constructor set up, in matching pairs. Only the reconciliation model has a
     * stored key to release, because the collection model was fetched through a different
     * DataModelAccess.get overload.
     */
    @Override
    public void kill()
    {
      DataModelAccess.removeDataModelListener(collectionModel, this);
      DataModelAccess.removeDataModelListener(reconciliationModel, this);
      this.valueManager.removeValueListener(this);
      this.valueManager.removeICDataCollectedListener(this);
      DataModelAccess.release(cacheKey);
      cacheKey = null;
      removeThisFromParentsSubDialogs();
    }

    /**
     * Finds the concept by ID with a breadth-first search over the whole concept tree. An ID that
     * matches no ConceptElement is ignored without a refresh. ownObjectID is not used.
     */
    public void valueChanged(String ownObjectID, UUID conceptID)
    {
      ConceptElement element = findConcept(conceptID);
      if (element != null)
      {
        container.updateOwnValue(reconciliationRoot, element, valueManager);
        refreshAll();
      }
    }

    /**
     * The argument is ignored. The flag is read again from valueManager, so the initial call with
     * false in the constructor still copies the real state.
     */
    public void icDataCollectedChanged(boolean isICDataCollected)
    {
      container.setOwnDocumentICDataCollected(valueManager.isICDataCollected());
      refreshAll();
    }

    /**
     * A collection event only reloads the currencies and notifies the container. Any other event,
     * such as one from the reconciliation model, relabels the button and refreshes the dialog.
     */
    public void dataModelChanged(DataModelEvent event)
    {
      if(event instanceof InstanceDocumentCollectionDataModelEvent)
      {
        loadCurrencies();
      }
      else
      {
        refreshAll();
      }
    }

    /**
     * Returns a freshly created button that also replaces toolbarButton, so after this call only
     * the menu bar button gets relabelled.
     */
    public AbstractButton createMenuBarButton()
    {
      return getToolbarButton();
    }

    @Override
    public AbstractButton getToolbarButton()
    {
      // Creates a new button on every call and labels it at once, so it never shows the empty
      // Text.NIL name.
      toolbarButton = super.createDataCompatibleToolbarButton();
      updateButtonLabel();
      return toolbarButton.asAbstractButton();
    }

    private void refreshAll()
    {
      updateButtonLabel();
      // Both checks are needed: the dialog may be closed while an old handle remains, and no
      // handle exists before the first execution.
      if (getXDialog() != null && dialogHandle != null)
      {
        dialogHandle.reconciliationDataChanged();
      }
    }

    /**
     * Keys the model by generator class and instance object ID, and keeps the key so kill can
     * release it. The assert means this method may run only once per action while the key is held.
     */
    private ReconciliationDataModel createReconciliationModel()
    {
      ObjectDataModelGeneratorParameter reconciliationKey = new ObjectDataModelGeneratorParameter(
        ReconciliationDelegatingDataModelGenerator.class, instanceNode.getObjectID());
      assert cacheKey == null;
      cacheKey = new DataModelCacheKey(reconciliationKey);
      return (ReconciliationDataModel)DataModelAccess.get(cacheKey);
    }

    /**
     * Keys the model by the collection view's object ID. No key is kept, so kill only removes the
     * listener.
     */
    private InstanceDocumentCollectionDataModel createCollectionModel()
    {
      ObjectDataModelGeneratorParameter collectionKey = new ObjectDataModelGeneratorParameter(
        InstanceDocumentCollectionDelegatingDataModelGenerator.class, collectionView.getObjectID());
      return (InstanceDocumentCollectionDataModel)DataModelAccess.get(
        InstanceDocumentCollectionDelegatingDataModelGenerator.class, collectionKey);
    }

    /**
     * The label depends on the number of red differences. For example, with 3 differences the
     * button gets a bold font (LNButton only), red text, the warning icon, and a label that
     * carries "(3)". With 0 it gets the standard font, black text and the plain label. Unread chat
     * messages replace the icon in both cases.
     */
    private void updateButtonLabel()
    {
      if (toolbarButton == null)
      {
        return;
      }
      // Unread messages count only once IC data has been collected. Otherwise they never change
      // the icon.
      boolean hasUnreadMessages = valueManager.isICDataCollected()
        && container.containsUnreadReconciliationChatMessages();
      int totalNumberOfUnreconciliedDifferences = container.getTotalNumberOfRedDifferences(reconciliationRoot,
        currencies);
      AbstractButton button = toolbarButton.asAbstractButton();
      if (totalNumberOfUnreconciliedDifferences > 0)
      {
        // Only LNButton instances get their font changed. Any other AbstractButton still gets the
        // colour, icon and text.
        if (button instanceof LNButton)
        {
          ((LNButton)button).setFont(LookAndFeel.FONT_STANDARD_BOLD);
        }
        button.setForeground(LookAndFeel.COLOR_FOREGROUND_RED);
        button.setIcon(hasUnreadMessages ? SwingIcon.Serialletter_16 : SwingIcon.Warning_16);
        toolbarButton.setText(UIText.textDE("IC-Abstimmung (%1)").param(
          "%1", totalNumberOfUnreconciliedDifferences).build());
      }
      else
      {
        if (button instanceof LNButton)
        {
          ((LNButton)button).setFont(LookAndFeel.FONT_STANDARD);
        }
        button.setForeground(Color.BLACK);
        button.setIcon(hasUnreadMessages ? SwingIcon.Serialletter_16 : null);
        toolbarButton.setText(UIText.DE("IC-Abstimmung"));
      }
    }
    
    /**
     * Breadth-first search from conceptRoot that returns the first ConceptElement whose element ID
     * equals conceptID, or null after the whole tree has been visited. Nodes that are not
     * ConceptElement are not matched, but their children are still queued.
     */
    private ConceptElement findConcept(final UUID conceptID)
    {
      Deque<AbstractDOMNode> deque = new ArrayDeque<>();
      deque.add(conceptRoot);
      while (!deque.isEmpty())
      {
        AbstractDOMNode conceptNode = deque.removeFirst();
        if ((conceptNode instanceof ConceptElement)
          && (conceptNode.getElementID().equals(conceptID)))
        {
          return (ConceptElement)conceptNode;
        }
        deque.addAll(conceptNode.getChildren());
      }
      return null;
    }

    /**
     * Does nothing when there is no root or the root is inactive. Otherwise it pushes the own
     * value of every receiver and supplier field of each reconciliation, and of every field of
     * each pair reconciliation, into the container. A field used by several reconciliations is
     * updated once for each use.
     */
    private void updateAllValues()
    {
      if (reconciliationRoot != null && reconciliationRoot.isActive())
      {
        Iterator<?> iterator = reconciliationRoot
          .getReconciliations();
        while (iterator.hasNext())
        {
          final ReconciliationElement reconciliation = (ReconciliationElement)iterator
            .next();
          
          // The double cast through a raw List only retypes the list. Any element that is not a
          // ConceptElement would fail at the loop variable, not here.
          for(ConceptElement concept : (List<ConceptElement>)(List)reconciliation.getReceiverFields())
          {
            container.updateOwnValue(reconciliationRoot, concept, valueManager);
          }
          for(ConceptElement concept : (List<ConceptElement>)(List)reconciliation.getSupplierFields())
          {
            container.updateOwnValue(reconciliationRoot, concept, valueManager);
          }
        }
        Iterator<?> pairIterator = reconciliationRoot.getPairReconciliations();
        while (pairIterator.hasNext())
        {
          final PairRelationshipReconciliationElement reconciliation = (PairRelationshipReconciliationElement)pairIterator
            .next();
          
          for(ConceptElement concept : (List<ConceptElement>)(List)reconciliation.getPairFields())
          {
            container.updateOwnValue(reconciliationRoot, concept, valueManager);
          }
        }
      }
    }

    /**
     * Reads the currency list for the collection view from the servlet and then tells the
     * container that the taxonomy changed. On ServerAccessException it shows the error, and
     * neither currencies nor the container is touched.
     */
    private void loadCurrencies()
    {
      try
      {
        currencies = ((GroupReport1ValuesServlet)ServletAccess
          .get(GroupReport1ValuesServlet.class)).readCurrencyContainerList(collectionView.getObjectID());
        container.taxonomyChanged();
      }
      catch (final ServerAccessException e)
      {
        ServerAccessUIUtil.showErrorMessage(getUIContext(), e);
      }
    }
  }

  /**
   * A button that opens a popup of four expand and collapse actions, all acting on the given
   * Expandable.
   */
  static class ExpansionUserAction extends ClientUserAction
  {
    private static final long serialVersionUID = -5284889095789379090L;
    private final Expandable expandable;

    ExpansionUserAction(final UIContext uiContext, final Expandable expandable, boolean menuBarButton)
    {
      // The 16-pixel icon is used for the menu bar and the 24-pixel icon otherwise.
      super(uiContext, UIText.DE("Ebenen auf- und zuklappen"),
      menuBarButton ? Symbol.FOLDER_EXPANSION_CONTROL_16 : Symbol.FOLDER_EXPANSION_CONTROL_24);
      setTooltip(getName());
      this.expandable = expandable;
    }

    protected void doExecute(final ActionEvent e)
    {
      // The popup is anchored at x 0 and y equal to the source height, so it opens right below the
      // clicked component.
      final JComponent source = (JComponent)e.getSource();
      // The menu is rebuilt on every click, so each popup gets new action instances.
      final UserActionList expansionActions = buildExpansionMenu(getUIContext());
      PopupManager.showPopup(expansionActions, source, 0, source.getHeight(), false);
    }

    private UserActionList buildExpansionMenu(final UIContext uiContext)
    {
      final UserActionList expansionActions = new UserActionList(UIText.DE("Ebenen auf- und zuklappen"),
        Symbol.FOLDER_EXPANSION_CONTROL_16);

      expansionActions.add(new LNTreeTableExpansionController.ExpandNextLevelUserAction (uiContext, expandable));
      expansionActions.add(new LNTreeTableExpansionController.ExpandAllUserAction       (uiContext, expandable));
      // The separator splits the two expand actions from the two collapse actions.
      expansionActions.addSeparator();
      expansionActions.add(new LNTreeTableExpansionController.CollapseToCurrentLevelUserAction(uiContext, expandable));
      expansionActions.add(new LNTreeTableExpansionController.CollapseAllUserAction           (uiContext, expandable));
      return expansionActions;
    }
  }

  /**
   * Keeps the last search text (lowercased) and the last match between runs, so search-again can
   * continue from the current node.
   */
  static class ReconciliationSearchUserAction extends ClientUserAction
  {

    /**
     * These action commands connect the key accelerators registered in createToolbarButton to the
     * branches in doExecute.
     */
    private static final String searchCommand = "actionCommandSearch";
    private static final String searchAgainCommand = "actionCommandSearchAgain";

    private final ReconciliationDialogCreator dialogCreator;
    private String searchText;
    private TreeDataNode foundNode;

    ReconciliationSearchUserAction(final UIContext uiContext, final ReconciliationDialogCreator dialogCreator)
    {
      super(uiContext, UIText.DE("Suchen"), Symbol.FIND_24);
      setAccelerator(LNKeyStroke.FIND);
      this.dialogCreator = dialogCreator;
    }

    /**
     * An empty command, such as a plain button click, is treated like the search key. Any command
     * other than the two known ones throws.
     */
    protected void doExecute(final ActionEvent e)
    {
      if (StringUtil.isEmpty(e.getActionCommand()) || e.getActionCommand().equals(searchCommand))
      {
        openSearchDialog();
      }
      else if (e.getActionCommand().equals(searchAgainCommand))
      {
        searchAgain();
      }
      else
      {
        throw new RuntimeException("Unknown ActionCommand: " + e.getActionCommand());
      }
    }

    @Override
    public AbstractButton createToolbarButton()
    {
      // Registers both the find key and the find-next key on the same button, each with its own
      // command, so one action handles both.
      final AbstractButton toolbarButton = super.createToolbarButton(LNKeyStroke.getFindAndFindNextText());
      LNKeyStrokeManager.addKeyAccelerator(toolbarButton, LNKeyStroke.FIND, searchCommand, this);
      LNKeyStrokeManager.addKeyAccelerator(toolbarButton, LNKeyStroke.FIND_NEXT, searchAgainCommand, this);
      return toolbarButton;
    }

    /**
     * The dialog is prefilled with the previous search text. The search always starts from the
     * model root, whatever node is currently selected.
     */
    void openSearchDialog()
    {
      final LNOneInputDialogCreator.Result input = LNOneInputDialogCreator.showDialog
      (
        getUIContext(),
        UIText.DE("Suchen"),
        UIText.DE("Bitte geben Sie einen Suchbegriff an:"),
        Text.safeValueOf(searchText),
        -1,
        -1
      );
      // Cancelling clears the remembered text, so the next search-again opens this dialog instead
      // of repeating a search.
      searchText = !input.wasDialogCanceled() ? input.getString() : null;
      if (searchText == null)
      {
        return;
      }

      // The text is stored lowercased, so the next dialog shows the lowercased form.
      searchText = searchText.toLowerCase();
      foundNode = dialogCreator.findNextNodeContaining(searchText, getRootNode());
      selectFoundNode();
    }

    /**
     * Without a remembered text this falls back to the search dialog. Otherwise it continues from
     * the dialog's current node, or from the root when there is none. For example, with matches at
     * A and C and C current, the first lookup returns null and the second, from the root, can
     * return A.
     */
    void searchAgain()
    {
      if (searchText == null)
      {
        openSearchDialog();
        return;
      }
      final TreeDataNode node = (TreeDataNode)dialogCreator.getCurrentNode();
      foundNode = dialogCreator.findNextNodeContaining(searchText, node == null ? getRootNode() : node);
      if (foundNode == null)
      {
        // nothing found after the current node: start again from the root
        foundNode = dialogCreator.findNextNodeContaining(searchText, getRootNode());
      }
      selectFoundNode();
    }

    /**
     * Search starts and wrap-arounds begin at the root of the explorer's tree model.
     */
    private TreeDataNode getRootNode()
    {
      return (TreeDataNode)dialogCreator.getDetailSection().getExplorer().getModelRoot();
    }

    /**
     * Without a match it shows an information message with the search text and leaves the
     * selection unchanged. Otherwise it selects the match's tree path at column 0.
     */
    private void selectFoundNode()
    {
      if (foundNode == null)
      {
        LNOptionPane.showInformationMessage(dialogCreator.getDetailSection(), UIText.DE("Suchen"),
          UIText.textDE("Der Suchbegriff '%1' wurde nicht gefunden!").param("%1", Text.valueOf(searchText)).build());
        return;
      }
      final LNTreeTableSelection selection = new LNTreeTableSelection(
        dialogCreator.getDetailSection().getExplorer().getTreePath(foundNode), 0);
      dialogCreator.getDetailSection().getExplorer().getTreeTable().getSelectionModel().setSelection(selection, true, true);
    }
  }

  /**
   * Computes the value that the cell's entity would need so that its sum parent's group-currency
   * difference disappears, and writes that value into the table model. In debit/credit mode it
   * also writes the code column next to the cell.
   */
  final static class EliminateDifferenceUserAction extends ClientUserAction
  {
    private final ReconciliationItemDPSectionModel sectionModel;
    private final ReconciliationTableModel tableModel;

    /**
     * The cell captured when the context menu was built. doExecute takes the node and column from
     * it.
     */
    private final transient LNTreeTableCell cell;

    /**
     * The action is added only when canEliminate holds. It stays in the menu but disabled when
     * there is no editable difference.
     */
    static void addToMenu(final UserActionList list, final ReconciliationTableModel tableModel,
                          final LNTreeTable table, final LNTreeTableContext tableContext)
    {
      if (canEliminate(tableModel, tableContext.getSelection()))
      {
        final EliminateDifferenceUserAction action = new EliminateDifferenceUserAction(tableModel.getDPSectionModel(),
                                                                                       tableModel,
                                                                                       tableContext.getUIContext(),
                                                                                       tableContext.getInteractedCell());
        list.add(action);
        action.setEnabled(hasEditableDifference(table, tableContext.getSelection()));
      }
    }

    /**
     * Returns true only for a single-cell selection on a ReconciliationNode of detail type
     * VALUE_PER_GROUP_CURRENCY, in a column index below the column count, and only if that column
     * supports difference elimination. An empty selection returns false before any array access.
     */
    static boolean canEliminate(final ReconciliationTableModel tableModel, final LNTreeTableSelection selection)
    {
      if (selection.getSelectedNodes().length <= 0)
      {
        return false;
      }
      final Object node = selection.getSelectedNodes()[0];
      final int[] selectedColumn = selection.getSelectedColums();
      if (selection.isSingleCellSelection()
          && (node instanceof ReconciliationNode)
          && (((ReconciliationNode)node).getReconciliationDetailType() == AbstractReconciliationElement.DetailType.VALUE_PER_GROUP_CURRENCY)
          && (selectedColumn[0] < tableModel.getColumnCount()))
      {
        return tableModel.getColumnAt(selectedColumn[0]).supportsDifferenceElimination();
      }
      return false;
    }

    /**
     * Expects a non-empty selection, which addToMenu ensures by calling canEliminate first.
     * Returns true only when the node is a ValueTreeDataNode, its cell has a format with an
     * editor, and the sum parent contains a difference.
     */
    static boolean hasEditableDifference(final LNTreeTable table, final LNTreeTableSelection selection)
    {
      if (!(selection.getSelectedNodes()[0] instanceof ValueTreeDataNode))
      {
        return false;
      }

      final ValueTreeDataNode node = (ValueTreeDataNode)selection.getSelectedNodes()[0];
      final LNCellFormat cellFormat = table.getFormatModel().getCellFormat(node, selection.getSelectedColums()[0], false);
      if (cellFormat != null)
      {
        return node.getSumParent().containsDifference(false) && cellFormat.getCellEditor() != null;
      }
      return false;
    }

    EliminateDifferenceUserAction(final ReconciliationItemDPSectionModel sectionModel,
                                  final ReconciliationTableModel tableModel,
                                  final UIContext uiContext, final LNTreeTableCell cell)
    {
      super(uiContext, UIText.DE("Differenz auflösen"), Symbol.DIFFERENCE_ELIMINATION_16);
      this.sectionModel = sectionModel;
      this.tableModel = tableModel;
      this.cell = cell;
      setAccelerator(LNKeyStroke.CALCULATOR);
    }

    /**
     * Turns the signed group-currency difference into the value this entity's cell should hold.
     * For example, difference 1000 at rate 2.0 gives 500. After rescaling and sign handling, a
     * filled 800 yields 800 - 500 = 300, which is written to the cell.
     */
    protected void doExecute(final ActionEvent e)
    {
      final ValueTreeDataNode node = (ValueTreeDataNode)cell.getNode();
      final ConceptElement field = node.getField();
      final DebitCreditConf debitCreditConf = field.getDebitCreditConf();
      final boolean isInstant = field.getPeriodType() == PeriodTypeEnum.INSTANT_TYPE;
      final ReconciliationSumNode sumParent = (ReconciliationSumNode)node.getSumParent();
      final long difference = sumParent.getItems().getTotalDifferenceSignedForGroupCurrency
                               (
                                 sectionModel
                                   .getCurrentReconciliationElement(),
                                 sectionModel
                                   .getReconciliationFieldType(),
                                 sectionModel
                                   .getTransactionCurrencies()
                               );
      // Stays 0 when the difference is 0, so in that case the cell is set to 0.
      long targetValueForThisEntity = 0;
      // Throws NullPointerException when the sum parent has no currency container. Its decimal
      // digits give the scale of the difference.
      final int decimalDigitsSum = Objects.requireNonNull(sumParent.getCurrencyContainer()).getDecimalDigits();
      final InstanceDocumentCurrency localCurrency = node.getLocalCurrency();
      final int decimalDigits = localCurrency.getDecimalDigits();

      if (difference != 0)
      {
        // The conversion rate depends on the period type: the instant rate for instant fields and
        // the duration rate otherwise.
        final double divisor = isInstant ? localCurrency.getInstantCurrencyConversionRate()
                                         : localCurrency.getDurationCurrencyConversionRate();
        final FormattedNumber formattedNumber = ((ReconciliationNode)node).getLocalCurrencyValue();
        // An empty cell counts as 0.
        long filledValue = formattedNumber == null ? 0 : formattedNumber.longValue();
        long targetValueInRefCurrency;
        final double exactTargetValue = difference / (double)divisor;
        // When the signs differ, MathUtil.round is used instead of truncation. For example, 1001 /
        // 2.0 = 500.5 becomes 500 when the signs match.
        if (isSameSign(difference, filledValue, debitCreditConf, node))
        {
          // truncate towards zero so the correction never overshoots the difference
          targetValueInRefCurrency = (long)Math.floor(Math.abs(exactTargetValue));
          if (exactTargetValue < 0)
          {
            targetValueInRefCurrency = -targetValueInRefCurrency;
          }
        }
        else
        {
          targetValueInRefCurrency = com.calnolio.lisa.util.MathUtil.round(exactTargetValue);
        }

        // Rescales the target from the sum currency's decimal digits to the local currency's
        // decimal digits.
        targetValueForThisEntity = com.calnolio.lisa.util.MathUtil
          .convert(targetValueInRefCurrency, decimalDigitsSum, decimalDigits);

        // In debit/credit mode the cell holds only a magnitude, so a credit code makes the filled
        // value negative. For liabilities both values are then negated. Outside that mode, only
        // the target is negated for liabilities.
        if (debitCreditConf.isDebitCreditLookAndFeel())
        {
          final int columnInDebitCredit = cell.getColumn() + 1;
          final String debitCreditCode = (String)tableModel.getDataItem(node, columnInDebitCredit);
          if (UILocaleManager.getUIDebitCreditCode().getCreditCode().equalsIgnoreCase(debitCreditCode))
          {
            filledValue = -filledValue;
          }
          if (debitCreditConf.isLiabs())
          {
            filledValue = -filledValue;
            targetValueForThisEntity = -targetValueForThisEntity;
          }
        }
        else if (debitCreditConf.isLiabs())
        {
          targetValueForThisEntity = -targetValueForThisEntity;
        }
        // The cell's new value is what remains after removing this entity's share of the
        // difference.
        targetValueForThisEntity = filledValue - targetValueForThisEntity;
      }
      // In debit/credit mode only the magnitude is written, and the sign moves into the code
      // column below.
      final FormattedNumber targetValueFormatted = new FormattedNumber(debitCreditConf.isDebitCreditLookAndFeel()
                                                 ? Math.abs(targetValueForThisEntity) : targetValueForThisEntity,
                                                 decimalDigits, false);
      tableModel.setDataItem(node, cell.getColumn(), targetValueFormatted);

      // A negative result sets credit for assets and debit otherwise. A positive result changes
      // the code only when it contradicts the side, that is, credit on assets or debit on
      // liabilities. A zero result leaves the code untouched.
      if (debitCreditConf.isDebitCreditLookAndFeel())
      {
        if (targetValueForThisEntity < 0)
        {
          tableModel.setDataItem(node, cell.getColumn() + 1,
                                 debitCreditConf.isAssets()
                                 ? UILocaleManager.getUIDebitCreditCode().getCreditCode()
                                 : UILocaleManager.getUIDebitCreditCode().getDebitCode());
        }
        else if (targetValueForThisEntity > 0)
        {
          final int columnInDebitCredit = cell.getColumn() + 1;
          final String debitCreditCode = (String)tableModel.getDataItem(node, columnInDebitCredit);
          if ((debitCreditConf.isAssets() && UILocaleManager.getUIDebitCreditCode().getCreditCode().equalsIgnoreCase(debitCreditCode))
            || (debitCreditConf.isLiabs() && UILocaleManager.getUIDebitCreditCode().getDebitCode().equalsIgnoreCase(debitCreditCode)))
          {
            tableModel.setDataItem(node, cell.getColumn() + 1,
                                   debitCreditConf.isAssets()
                                   ? UILocaleManager.getUIDebitCreditCode().getDebitCode()
                                   : UILocaleManager.getUIDebitCreditCode().getCreditCode());
          }
        }
      }
    }

    /**
     * Normalises filledValue to the sign convention of the difference, then compares signs. A
     * credit code negates it in debit/credit mode, and liabilities negate it otherwise. A zero on
     * either side returns false. The negation is local to this method, because Java passes the
     * long by value.
     */
    private boolean isSameSign(final long difference, long filledValue, final DebitCreditConf debitCreditConf,
                               final ValueTreeDataNode node)
    {
      if (debitCreditConf.isDebitCreditLookAndFeel())
      {
        final int columnInDebitCredit = cell.getColumn() + 1;
        final String debitCreditCode = (String)tableModel.getDataItem(node, columnInDebitCredit);
        if (UILocaleManager.getUIDebitCreditCode().getCreditCode().equalsIgnoreCase(debitCreditCode))
        {
          filledValue = -filledValue;
        }
      }
      else if (debitCreditConf.isLiabs())
      {
        filledValue = -filledValue;
      }
      return (difference > 0 && filledValue > 0) || (difference < 0 && filledValue < 0);
    }
  }

  /**
   * Opens the chat of one reconciliation item, using the section model's lock.
   */
  final static class OpenChatUserAction extends ClientUserAction
  {
    private final AbstractReconciliationItemNode owner;

    private final Lock lock;

    OpenChatUserAction(final AbstractReconciliationItemNode owner, final Lock lock)
    {
      super(owner.getContext(), UIText.DE("Chat öffnen"));
      this.owner = owner;
      this.lock = lock;
    }

    /**
     * The parameter named empty is the current selection. An action is added only for a
     * single-cell selection in a chat column. A value node opens its sum parent's chat, and any
     * other node type gets no action.
     */
    static void addOpenChatAction(final UserActionList list, final ReconciliationTableModel treeTableModel,
                                  final LNTreeTableSelection empty)
    {
      if (empty.getSelectedNodes().length <= 0)
      {
        return;
      }
      final Object node = empty.getSelectedNodes()[0];
      final int[] selectedColumn = empty.getSelectedColums();
      if (empty.isSingleCellSelection()
          && (treeTableModel.getColumnAt(selectedColumn[0]) instanceof ReconciliationCellFormats.ChatColumn))
      {
        final OpenChatUserAction action;
        if ((node instanceof AbstractReconciliationItemNode))
        {
          action = new OpenChatUserAction((AbstractReconciliationItemNode)node, treeTableModel.getDPSectionModel()
            .getLock());
        }
        else if (node instanceof AbstractValueTreeDataNode)
        {
          action = new OpenChatUserAction(((AbstractValueTreeDataNode)node).getSumParent(), treeTableModel.getDPSectionModel().getLock());
        }
        else
        {
          return;
        }
        list.add(action);
      }
    }

    protected void doExecute(final ActionEvent e)
    {
      ChatOpener.show(owner, getUIContext(), lock);
    }

    /**
     * Returns an empty string when the owner has unread messages, and "..." otherwise.
     */
    @Override
    public String toString()
    {
      return owner.getItems().containsUnreadMessages(owner.getChatKeyContainer()) ? "" : "...";
    }
  }
}
