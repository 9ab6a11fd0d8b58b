/*
 * Sets up and starts a script-based data import: the user picks a script node and an assignment
 * table, then clicks a link that opens the import dialog. All state lives in the shared PanelModel
 * under string keys such as scriptNodes, assignmentTable, keyTreeOID, parentCollection and
 * taxonomyWorkspaceType. setPanelModel binds the fields, and activate then registers listeners on
 * the model and the links. When the panel is usable, the selection fields are shown. When it is
 * not, hyperlinks navigate to the chosen objects, and the import link becomes clickable once both
 * are chosen, the collection is not closed and the user has tree create permission. The import
 * listener loads the script, stacks parameter providers, sets system variables and opens
 * ImportDialogCreator.
 */
package com.calnolio.lib.grouprep1_client;

import com.calnolio.common.dom.script.elements.Script;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.identifiable.shared.misc.ObjectIDNavigationPoint;
import com.calnolio.lib.grouprep1_client.importdialog.ImportDialogCreator;
import com.calnolio.lib.grouprep1_client.widgets.InstanceDocumentAssignmentTableSelectionField;
import com.calnolio.lib.grouprep1_shared.container.TaxonomyWorkspaceType;
import com.calnolio.lib.grouprep1_shared.treedatanodes.InstanceDocumentAssignmentTableTreeDataNode;
import com.calnolio.lisa.license.legacy.LicenseException;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.dialogs.LNExceptionDialogCreator;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.client.misc.ResourceManager;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.misc.SarahPermissions;
import com.calnolio.sarah.shared.misc.TreeSectionClass;
import com.calnolio.summa.client.etl.fsa.script.ParameterListExecutionDataProvider;
import com.calnolio.summa.client.sections.script.dataproviders.SummaScriptDataProvider;
import com.calnolio.summa.client.sections.script.etlprocesses.AbstractScriptETLProcess;
import com.calnolio.summa.client.widgets.ScriptNodeSelectionField;
import com.calnolio.summa.shared.SummaKeys;
import com.calnolio.summa.shared.communication.servlet.imdb.ScriptNodeServlet;
import com.calnolio.summa.shared.container.assignmentTable.AssignmentTableContainer;
import com.calnolio.summa.shared.etl.fsa.ScriptContainer;
import com.calnolio.summa.shared.etl.fsa.ScriptParameterContainer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.List;

import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIText;
import ln.base_data.num.Int64;
import ln.base_data.permission.Permission;
import ln.imdb.util.LockingException;
import ln.ui_data.geom.Size;

import calnolio.api.dashboard.systemvariable.SystemVariableType;

class ScriptImportConfigurationPanel extends DefaultTaxonomyConfigurationGeneralPanel {

  private final ScriptNodeSelectionField scriptNodeField = new ScriptNodeSelectionField();
  private final LNHyperlink scriptNodeLink = new LNHyperlink();
  private final InstanceDocumentAssignmentTableSelectionField assignmentTableField;
  private final LNHyperlink assignmentTableLink = new LNHyperlink();

  private final LNHyperlink importButton = new LNHyperlink(UIText.DE("Daten importieren"));
  /**
   * Set once in the constructor and passed unchanged to the import dialog.
   */
  private long instanceDocumentCollectionOID;

  private final ActionListener importListener = new ActionListener() {
    @Override
    public void actionPerformed(ActionEvent e) {

      PanelModel panelModel = getPanelModel();
      UIContext ui = getUIContext();
      IdentifiableView scriptNodeView = (IdentifiableView) panelModel.get("scriptNodes");
      try {
        // Failures from the resource read, the servlet call and the dialog are reported to the
        // user by the catch clauses at the end of this method rather than propagated.
        Script script = AbstractScriptETLProcess.loadScriptAttributeMap(
            (Script) ResourceManager.getInstance().readResource(ui, scriptNodeView, AbstractScriptETLProcess.SCRIPT_RESOURCE_CREATOR), scriptNodeView.getName());

        List parameterList;
        parameterList = ServletAccess.get(ScriptNodeServlet.class).readParameterList(scriptNodeView.getObjectID());

        ScriptParameterContainer userViewParams =
            (ScriptParameterContainer) panelModel.get("userDefinedParameterContainer");
        // The providers are nested three deep: the innermost supplies the script itself, the
        // middle one adds the parameter list read from the server for this script node, and the
        // outer one adds the user-defined parameters held in the panel model.
        DOMVariableDataProvider scriptExecutionDataProvider = new ParameterListExecutionDataProvider(
            new ParameterListExecutionDataProvider(
                new SummaScriptDataProvider(script, scriptNodeView.getName(), scriptNodeView.getObjectID()),
                parameterList),
            userViewParams.getScriptParameterList());

        PanelModelImportContext importContext = new PanelModelImportContext(panelModel);

        TaxonomyWorkspaceType taxonomyWorkspaceType = importContext.getWorkspaceType();

        // At most one workspace flag is set: group reporting marks a report-book data source,
        // e-balance marks an e-balance book data source, and any other workspace type sets
        // neither.
        try {
          if (taxonomyWorkspaceType.isGroupReporting()) {
            scriptExecutionDataProvider.initSystemVariableValue(SystemVariableType.IS_REPORT_BOOK_DATA_SOURCE, true);
          } else if (taxonomyWorkspaceType.isEBalance()) {
            scriptExecutionDataProvider.initSystemVariableValue(SystemVariableType.IS_E_BALANCE_BOOK_DATA_SOURCE, true);
          }
        } catch (ServerAccessException exception) {
          // The same exception object is rethrown and reaches the outer ServerAccessException
          // handler below.
          throw toUnchecked(exception);
        }

        // This system variable takes its OID from the model's parentCollection, while the dialog
        // below also receives the constructor's instanceDocumentCollectionOID field.
        scriptExecutionDataProvider.initSystemVariableValue(SystemVariableType.INSTANCE_DOCUMENT_COLLECTION_OID,
            Int64.valueOf(importContext.getParentCollection().getObjectID()));

        Long treeOID = (Long) panelModel.get("keyTreeOID");
        ScriptContainer container = new ScriptContainer(scriptNodeView, script);
        ImportDialogCreator.showDialog(taxonomyWorkspaceType, ui, importContext, container, scriptExecutionDataProvider,
            instanceDocumentCollectionOID, scriptNodeView, treeOID, Size.NIL);
      } catch (ServerAccessException exception) {
        // Server errors, including those rethrown from the workspace flag block, are shown with no
        // parent component.
        ServerAccessUIUtil.showErrorMessage(null, exception);
      } catch (IOException exception) {
        LNExceptionDialogCreator.newDialog(ui).withTitle(UIText.DE("Importieren")).withMessage(LNException.getMessageDataFrom(exception)).withThrowable(exception).show();
      } catch (LockingException exception) {
        LNExceptionDialogCreator.newDialog(ui).withTitle(UIText.DE("Importieren")).withMessage(LNException.getMessageDataFrom(exception)).withThrowable(exception).show();
      } catch (LicenseException exception) {
        // A licence failure shows a fixed message, and the exception details are not displayed.
        LNOptionPane.showErrorMessage(ui.getXWindow(), UIText.DE("Importieren"), LicenseException.ERROR_MESSAGE);
      }
    }

    private ServerAccessException toUnchecked(ServerAccessException exception) {
      return exception;
    }
  };
  /**
   * Whenever one of the two model keys it is registered for changes, this listener recomputes the
   * visibility of fields and links and the import link state, using the panel's current usable
   * flag.
   */
  private final PropertyChangeListener modelChangeListener = new PropertyChangeListener() {
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
      updateControls(isUsable());
    }
  };
  /**
   * Both hyperlinks share this listener, and the event source picks the target. The assignment
   * table link navigates within the tree section keyed by keyTreeOID; any other source is treated
   * as the script link and opens the script section.
   */
  private final ActionListener navigationListener = new ActionListener() {
    @Override
    public void actionPerformed(ActionEvent e) {
      PanelModel panelModel = getPanelModel();
      if (e.getSource() == assignmentTableLink) {
        IdentifiableView assignmentTableView = (IdentifiableView) panelModel.get("assignmentTable");
        Long treeOID = (Long) panelModel.get("keyTreeOID");
        getUIContext().navigateTo(new ObjectIDNavigationPoint(TreeSectionClass.createSectionKey(treeOID), assignmentTableView.getNameData(), assignmentTableView.getObjectID()));
      } else {
        IdentifiableView scriptNodeView = (IdentifiableView) panelModel.get("scriptNodes");
        getUIContext().navigateTo(new ObjectIDNavigationPoint("scriptSection_", scriptNodeView.getNameData(), scriptNodeView.getObjectID()));
      }
    }
  };

  /**
   * Adapts the PanelModel to the import dialog's context interface by reading and writing the same
   * string keys the panel uses. Because setAssignmentTableContainer writes into the model, a
   * container set by the dialog is visible to later readers of that model.
   */
  private static final class PanelModelImportContext implements ImportDialogCreator.ImportContextProvider {

    private final PanelModel model;

    private PanelModelImportContext(PanelModel model) {
      this.model = model;
    }

    @Override
    public IdentifiableView getParentCollection() {
      return (IdentifiableView) model.get("parentCollection");
    }

    @Override
    public IdentifiableView getInstanceDocument() {
      return null;
    }

    @Override
    public InstanceDocumentAssignmentTableTreeDataNode getAssignmentTable() {
      return (InstanceDocumentAssignmentTableTreeDataNode) model.get("assignmentTable");
    }

    @Override
    public AssignmentTableContainer getAssignmentTableContainer() {
      return (AssignmentTableContainer) model
          .get("assignmentTableContainer");
    }

    @Override
    public void setAssignmentTableContainer(AssignmentTableContainer container) {
      model
          .set("assignmentTableContainer", container);
    }

    @Override
    public TaxonomyWorkspaceType getWorkspaceType() {
      return (TaxonomyWorkspaceType) model.get("taxonomyWorkspaceType");
    }
  }

  /**
   * Only the collection OID is stored. The assignment table OID goes to the assignment table field
   * together with a fixed type name. Each selection row places a field and a hyperlink in the same
   * cell, and updateControls decides which of the two is visible.
   */
  ScriptImportConfigurationPanel(UIContext uiContext, TaxonomyWorkspaceType taxonomyWorkspaceType,
                                 long instanceDocumentCollectionOID,
                                 long assignmentTableOID) {
    super(uiContext, true, taxonomyWorkspaceType);

    this.instanceDocumentCollectionOID = instanceDocumentCollectionOID;

    assignmentTableField = new InstanceDocumentAssignmentTableSelectionField(assignmentTableOID, "com.calnolio.lib.grouprep1_imdb.InstanceDocumentAssignmentTable");
    addGeneralPanelRowWithOverlayingComponent(UIText.DE("Skript:"), FormAlignment.LABEL_WEST, scriptNodeField, scriptNodeLink, FormAlignment.WEST);
    addGeneralPanelRowWithOverlayingComponent(UIText.DE("Zuordnungstabelle:"), FormAlignment.LABEL_WEST, assignmentTableField, assignmentTableLink, FormAlignment.WEST);

    addGeneralPanelRow(UIText.DE("Aktion:"), FormAlignment.LABEL_WEST, importButton, FormAlignment.WEST);
  }

  /**
   * Reapplies field and link visibility at once so that it matches the new usable flag.
   */
  @Override
  public void setUsable(boolean usable) {
    super.setUsable(usable);
    updateControls(usable);
  }

  /**
   * The assignment table field reads the assignmentTableRootFolder view, so the model must already
   * hold that key when it is set.
   */
  @Override
  public void setPanelModel(PanelModel panelModel) {
    super.setPanelModel(panelModel);
    scriptNodeField.initSelectionField(panelModel, "scriptNodes");
    IdentifiableView assignmentTableRootFolderView = (IdentifiableView) panelModel.get("assignmentTableRootFolder");
    assignmentTableField.initSelectionField(assignmentTableRootFolderView, panelModel, "assignmentTable");
  }

  @Override
  public void activate() {
    super.activate();
    final PanelModel panelModel = getPanelModel();
    scriptNodeField.activate();
    scriptNodeLink.addActionListener(navigationListener);
    IdentifiableView assignmentTableRootFolderView = (IdentifiableView) panelModel.get("assignmentTableRootFolder");
    // Applies the root folder from the model again before activating the field.
    assignmentTableField.setAssignmentTableRootFolder(assignmentTableRootFolderView);
    assignmentTableField.activate();
    assignmentTableLink.addActionListener(navigationListener);
    importButton.addActionListener(importListener);
    // The panel starts in the non-usable layout whatever its usable flag is, until setUsable or a
    // model change recalculates it.
    updateControls(false);
    panelModel.getPropertyChangeFacade().addPropertyChangeListener("scriptNodes", modelChangeListener);
    panelModel.getPropertyChangeFacade().addPropertyChangeListener("assignmentTable", modelChangeListener);
  }

  @Override
  public void deactivate() {
    super.deactivate();
    scriptNodeField.deactivate();
    scriptNodeLink.removeActionListener(navigationListener);
    assignmentTableField.deactivate();
    assignmentTableLink.removeActionListener(navigationListener);
    importButton.removeActionListener(importListener);
    PanelModel panelModel = getPanelModel();
    // getPanelModel is called at deactivation, so the model set here must be the same one activate
    // registered the listeners on.
    panelModel.getPropertyChangeFacade().removePropertyChangeListener("scriptNodes", modelChangeListener);
    panelModel.getPropertyChangeFacade().removePropertyChangeListener("assignmentTable", modelChangeListener);
  }

  /**
   * Worked cases: with usable true, both fields show, both links are hidden and the import link is
   * disabled. With usable false and both a script node and an assignment table chosen, the links
   * show their names, the fields are hidden, and the import link is enabled only if the collection
   * state is not Closed and the user has the tree create permission. With usable false and no
   * script node, the script field stays visible and importing stays disabled.
   */
  private void updateControls(boolean usable) {
    PanelModel panelModel = getPanelModel();
    IdentifiableView assignmentTableView = (IdentifiableView) panelModel.get("assignmentTable");
    IdentifiableView scriptNodeView = (IdentifiableView) panelModel.get("scriptNodes");

    scriptNodeLink.setVisible(!usable && scriptNodeView != null);
    scriptNodeField.setVisible(usable || scriptNodeView == null);

    assignmentTableLink.setVisible(!usable && assignmentTableView != null);
    assignmentTableField.setVisible(usable || assignmentTableView == null);

    if (!usable && scriptNodeView != null) {
      // Text is set only on links that are shown, so a hidden link keeps whatever text it had
      // before.
      scriptNodeLink.setText(scriptNodeView.toData());
      scriptNodeLink.setUsable(true);
    }
    if (!usable && assignmentTableView != null) {
      assignmentTableLink.setText(assignmentTableView.toData());
      assignmentTableLink.setUsable(true);
    }

    // The permission is built for the tree whose OID is stored under keyTreeOID.
    Permission treeCreatePermission = SarahPermissions.TreePermissions.create((Long) panelModel.get("keyTreeOID"), true);
    // Compared by identity against the Closed state constant.
    boolean parentCollectionClosed = panelModel.get("parentCollectionState") ==
        SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.InstanceDocumentCollectionState.Closed;
    importButton.setUsable(!usable && assignmentTableView != null && scriptNodeView != null && !parentCollectionClosed
        && com.calnolio.permission.SecurityManager.current().hasPermission(treeCreatePermission));
  }
}
