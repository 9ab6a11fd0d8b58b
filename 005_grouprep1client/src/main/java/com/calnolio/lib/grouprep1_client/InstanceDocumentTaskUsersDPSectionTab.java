/*
 * Detail-panel tab that assigns users and user groups to three task stages: collect, approve and
 * send. Each stage has an editor list and a watcher list. initModels binds six list editors to
 * container properties of the panel model, and each list model reads and writes one user-type list
 * inside the container under its property. Edits fire that property so that the panel and the
 * sibling model see the change. initDPSection links the three editor lists in a ring, and the
 * three watcher lists in a second ring. The task type held in the panel model decides which stage
 * rows are shown.
 */
package com.calnolio.lib.grouprep1_client;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lib.grouprep1_shared.container.InstanceDocumentTaskUsersContainer;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSection;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionTab;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.MultiLineLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.listeditor.AbstractListEditorModel;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;
import com.calnolio.sarah.client.user.UserSelectionField;
import com.calnolio.sarah.client.user.UserSelectionFieldConfig;
import com.calnolio.summa.shared.SummaKeys;
import com.calnolio.ui_scaling.dto.UIScaleContext;
import com.calnolio.user.shared.datamodel.UserGroupTreeDataNode;
import com.calnolio.user.shared.datamodel.UserTreeDataNode;
import com.calnolio.user.shared.datamodel.role.databaseaccess.DatabaseAccessRole;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_util.Util;

import org.jetbrains.annotations.NotNull;

public class InstanceDocumentTaskUsersDPSectionTab
  extends DPSectionTab
{
  private final ListEditor dataCollectorEditors = new ListEditor();
  private final ListEditor dataCollectorWatchers = new ListEditor();
  private final LNLabel approveCaption = LNLabel.createCaption(UIText.DE("Freigeben:"));
  private final ListEditor approverEditors = new ListEditor();
  private final ListEditor approverWatchers = new ListEditor();
  private final LNLabel sendCaption = LNLabel.createCaption(UIText.DE("Senden:"));
  private final ListEditor senderEditors = new ListEditor();
  private final ListEditor senderWatchers = new ListEditor();
  private final MultiLineLabel description = 
    new MultiLineLabel(UIText.DE("Diese Benutzer werden jeder erzeugten Berichtseinheit zugewiesen. Sofern Sie Berichtseinheiten mit unterschiedlichen Benutzern erzeugen wollen, m\u00fcssen Sie die Berichtseinheiten getrennt anlegen oder die Benutzer nachtr\u00e4glich zuweisen."));
  /**
   * Applied once in initUI to show or hide the German explanatory note in the bottom row.
   */
  private final boolean descriptionVisible;
  /**
   * updateVisibility reads the task type from this model, so the field must be set before the
   * first visibility update; initModels sets it before that call.
   */
  private PanelModel panelModel;
  
  public InstanceDocumentTaskUsersDPSectionTab(boolean descriptionVisible)
  {
    super(UIName.DE("Benutzer"));
    this.descriptionVisible = descriptionVisible;
    this.description.setFakePreferredSize(true, false);
  }
  
  @Override
  public void uiScaleContextChanged(UIScaleContext ctx)
  {
    super.uiScaleContextChanged(ctx);
    // Only the two collector lists are adjusted here. They are linked through the rings set up in
    // initDPSection to the approver and sender lists.
    this.dataCollectorEditors.adjustToSynchronizedPreferredColumnWitdh();
    this.dataCollectorWatchers.adjustToSynchronizedPreferredColumnWitdh();
  }
  
  /**
   * Order matters: initModels must run first so that the models and panelModel exist before the
   * lists are linked and visibility is computed.
   */
  protected void initDPSection(DPSection section)
  {
    this.panelModel = section.getDPSectionModel();
    initModels(section.getDPSectionModel());
    
    // Each set forms a ring: collector to sender, approver to collector, sender to approver. The
    // editor lists form one ring and the watcher lists form another.
    this.dataCollectorEditors.setSynchronizedListEditor(this.senderEditors);
    this.approverEditors.setSynchronizedListEditor(this.dataCollectorEditors);
    this.senderEditors.setSynchronizedListEditor(this.approverEditors);
    
    this.dataCollectorWatchers.setSynchronizedListEditor(this.senderWatchers);
    this.approverWatchers.setSynchronizedListEditor(this.dataCollectorWatchers);
    this.senderWatchers.setSynchronizedListEditor(this.approverWatchers);
    
    updateVisibility();
  }
  
  protected void activate()
  {
    this.dataCollectorEditors.adjustToSynchronizedPreferredColumnWitdh();
    this.dataCollectorWatchers.adjustToSynchronizedPreferredColumnWitdh();
  }
  
  protected void deactivate()
  {
    this.dataCollectorEditors.adjustToSynchronizedPreferredColumnWitdh();
    this.dataCollectorWatchers.adjustToSynchronizedPreferredColumnWitdh();
  }
  
  protected void initUI()
  {
    // Grid layout: column 0 holds the caption, column 1 the editor list and column 2 the watcher
    // list. Rows 0 to 2 are collect, approve and send, and row 3 spans all three columns for the
    // description.
    getFormLayout().add(0, 0, LNLabel.createCaption(UIText.DE("Erfassen:")), FormAlignment.NORTHWEST);
    getFormLayout().add(1, 0, this.dataCollectorEditors, FormAlignment.NORTHWEST);
    getFormLayout().add(2, 0, this.dataCollectorWatchers, FormAlignment.NORTHWEST);
    
    getFormLayout().add(0, 1, this.approveCaption, FormAlignment.NORTHWEST);
    getFormLayout().add(1, 1, this.approverEditors, FormAlignment.NORTHWEST);
    getFormLayout().add(2, 1, this.approverWatchers);
    
    getFormLayout().add(0, 2, this.sendCaption, FormAlignment.NORTHWEST);
    getFormLayout().add(1, 2, this.senderEditors, FormAlignment.NORTHWEST);
    getFormLayout().add(2, 2, this.senderWatchers, FormAlignment.NORTHWEST);
    
    getFormLayout().add(0, 3, 3, 1, this.description, FormAlignment.HORIZONTAL_FILL);
    this.description.setVisible(this.descriptionVisible);
    
    this.dataCollectorEditors.setMoveAvailable(true);
    this.dataCollectorWatchers.setMoveAvailable(true);
    this.approverEditors.setMoveAvailable(true);
    this.approverWatchers.setMoveAvailable(true);
    this.senderEditors.setMoveAvailable(true);
    this.senderWatchers.setMoveAvailable(true);
    
    this.dataCollectorEditors.setPrintAvailable(false);
    this.dataCollectorWatchers.setPrintAvailable(false);
    this.approverEditors.setPrintAvailable(false);
    this.approverWatchers.setPrintAvailable(false);
    this.senderEditors.setPrintAvailable(false);
    this.senderWatchers.setPrintAvailable(false);
  }
  
  /**
   * Each stage property is read by two models that share one container and pick their list by user
   * type, so an editor model and a watcher model of the same stage react to each other's edits.
   */
  void initModels(PanelModel model)
  {
    this.panelModel = model;
    this.dataCollectorEditors.setModel(new UserListEditorModel(model, "keyDataCollectionUsers", SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.UserType.EDITOR));
    this.dataCollectorWatchers.setModel(new UserListEditorModel(model, "keyDataCollectionUsers", SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.UserType.WATCHER));
    this.approverEditors.setModel(new UserListEditorModel(model, "keyApproveUsers", SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.UserType.EDITOR));
    this.approverWatchers.setModel(new UserListEditorModel(model, "keyApproveUsers", SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.UserType.WATCHER));
    this.senderEditors.setModel(new UserListEditorModel(model, "keySendUsers", SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.UserType.EDITOR));
    this.senderWatchers.setModel(new UserListEditorModel(model, "keySendUsers", SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.UserType.WATCHER));
    
    // Keeps the approve and send rows in step when the task type changes after setup, not only at
    // the moment of binding.
    model.getPropertyChangeFacade().addPropertyChangeListener("keyTaskType", (PropertyChangeEvent event) -> {
      updateVisibility();
    });
    
    updateVisibility();
  }
  
  private void updateVisibility()
  {
    // Example: CollectAndApproveAndSend makes sendVisible true and thereby approveVisible too, so
    // all three rows show. CollectAndApprove shows collect and approve only. Any other task type
    // leaves only the collect row.
    SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.TaskType taskType = (SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.TaskType)this.panelModel.get("keyTaskType");
    boolean sendVisible = Util.equals(SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.TaskType.CollectAndApproveAndSend, taskType);
    boolean approveVisible = (Util.equals(SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.TaskType.CollectAndApprove, taskType)) || (sendVisible);
    
    this.approveCaption.setVisible(approveVisible);
    this.approverEditors.setVisible(approveVisible);
    this.approverWatchers.setVisible(approveVisible);
    
    this.sendCaption.setVisible(sendVisible);
    this.senderEditors.setVisible(sendVisible);
    this.senderWatchers.setVisible(sendVisible);
  }
  
  /**
   * List model for one list editor. It shows and edits the users and groups of one user type
   * within the container stored under one panel-model property, and it checks each chosen value
   * against role rules before accepting it.
   */
  private static class UserListEditorModel 
  extends AbstractListEditorModel<IdentifiableView> 
  implements PropertyChangeListener
  {
    private final LNCellFormat cellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
    private final PanelModel panelModel;
    private final String propertyName;
    private final SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.UserType userType;
    
    private UserListEditorModel(PanelModel panelModel, String propertyName, SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.UserType userType)
    {
      super(0, new LNTableCellType("user"));
      this.panelModel = panelModel;
      this.propertyName = propertyName;
      this.userType = userType;
      // Listening to its own property lets this table refresh when the other model on the same
      // property edits the shared container.
      panelModel.getPropertyChangeFacade().addPropertyChangeListener(propertyName, this);
      UserSelectionField userSelectionField = new UserSelectionField();
      // The selection field refuses a choice by throwing a SelectionException that carries the
      // validation text; an empty text means the value is accepted.
      userSelectionField.initSelectionField(UserSelectionFieldConfig.USER_OR_USERGROUP, value -> {
        UIText description = validateSelection(value);
        if (!description.isEmpty()) {
          throw asSelectionException(new SelectionException(description));
        }
      });
      this.cellFormat.setCellEditor(userSelectionField);
    }
    
    protected List<IdentifiableView> getList()
    {
      // The container is fetched anew on each call, so if the panel model holds a different
      // container, the next read uses it.
      InstanceDocumentTaskUsersContainer container = (InstanceDocumentTaskUsersContainer)this.panelModel.get(this.propertyName);
      return container.getUsersAndUserGroups(this.userType);
    }
    
    public boolean isMasterColumnValueInsertable(Object value)
    {
      // Refuses a value that fails the role check or already appears in this list. A value in the
      // sibling list of the same stage is not checked here.
      return (validateSelection(value).isEmpty()) && (!getList().contains(value));
    }
    
    public void insertRow(int row, Object masterValue)
    {
      List<IdentifiableView> list = getList();
      // row is the insert position within the list; the change is then announced through the
      // overridden fireModelChanged.
      list.add(row, (IdentifiableView)masterValue);
      fireModelChanged();
    }
    
    public Object getValue(int row, int column)
    {
      // The editor has a single column, so only row matters.
      return getList().get(row);
    }
    
    public void setValue(int row, int column, Object value)
    {
      List<IdentifiableView> list = getList();
      list.set(row, (IdentifiableView)value);
      fireModelChanged();
    }
    
    public LNCellFormat getCellFormat(int row, int column)
    {
      return this.cellFormat;
    }
    
    public LNCellFormat getCellFormatForMasterColumnInEmptyRow()
    {
      return this.cellFormat;
    }
    
    @Override
    @NotNull
    public Data getColumnLabel(int column, int level)
    {
      // The header depends only on the user type, not on the column or level.
      return this.userType.getColumnLabel();
    }
    
    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {
      // Calls the superclass version instead of the override. Firing the panel property again here
      // would re-enter this listener and loop.
      super.fireModelChanged();
    }
    
    @Override
    protected void fireModelChanged()
    {
      // The panel property is fired first, so the panel model and the sibling model on the same
      // property learn of the edit before this table refreshes.
      this.panelModel.firePropertyChange(this.propertyName);
      super.fireModelChanged();
    }
    
    @NotNull
    private UIText validateSelection(Object value)
    {
      // Editors refuse users below the group-report data collector role, and groups that are empty
      // or contain read-only users. Watchers refuse users below the observer role and empty
      // groups. Any other user type accepts every value and returns NIL.
      SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.UserType userType = this.userType;
      if (userType == SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.UserType.EDITOR)
      {
        if ((isUserBelowCollector(value)) || (isInvalidUserGroup(value))) {
          return UIText.DE("Bitte w\u00e4hlen Sie einen Benutzer mit der Benutzerrolle 'Group-Report-Datenerfasser' oder 'Bearbeiter'!");
        }
      }
      else if (userType == SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.UserType.WATCHER) {
        if ((isUserBelowObserver(value)) || (isEmptyUserGroup(value))) {
          return UIText.DE("Bitte w\u00e4hlen Sie einen Benutzer mit der Benutzerrolle 'Beobachter', 'Group-Report-Datenerfasser' oder 'Bearbeiter'!");
        }
      }
      return UIText.NIL;
    }
    
    private boolean isEmptyUserGroup(Object value)
    {
      return ((value instanceof UserGroupTreeDataNode)) && (((UserGroupTreeDataNode)value).isEmpty());
    }
    
    private boolean isUserBelowCollector(Object value)
    {
      // A value that is neither a user node nor a group node passes every role check, because each
      // test first requires its node type.
      return ((value instanceof UserTreeDataNode)) && (!((UserTreeDataNode)value).getDatabaseAccessRole().isAtLeast(DatabaseAccessRole.GROUP_REPORT_DATA_COLLECTOR));
    }
    
    private boolean isUserBelowObserver(Object value)
    {
      return ((value instanceof UserTreeDataNode)) && (!((UserTreeDataNode)value).getDatabaseAccessRole().isAtLeast(DatabaseAccessRole.OBSERVER));
    }
    
    private boolean isInvalidUserGroup(Object value)
    {
      if ((value instanceof UserGroupTreeDataNode))
      {
        UserGroupTreeDataNode userGroupNode = (UserGroupTreeDataNode)value;
        return (userGroupNode.isEmpty()) || (userGroupNode.containsReadOnlyUsers());
      }
      return false;
    }
    
    private static SelectionException asSelectionException(SelectionException e)
    {
      return e;
    }
  }
}
