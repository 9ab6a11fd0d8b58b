/*
 * Builds the task configuration tab of a detail-panel section. It has two checkboxes and four list
 * editors, which edit the collect, approve and send task containers and the collect task's
 * milestones; all values are read from and written to one shared section model by key. Each task
 * model shows a single container row, and the three models are linked as a collect→approve→send
 * chain. A changed start or end day therefore pushes neighbouring days into order and clamps
 * milestone dates to the collect task's range. Edits fire property changes on the section model,
 * and listeners on those keys recompute the milestone date-editor range, redraw tables and update
 * visibility. initDPSection must run before any listener or updateVisibility call, since it sets
 * sectionModel and wires everything.
 */
package com.calnolio.lib.grouprep1_client.task;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lib.grouprep1_shared.container.InstanceDocumentCollectionTaskContainer;
import com.calnolio.lib.grouprep1_shared.container.InstanceDocumentCollectionTaskContainerWithMediaDocumentSupport;
import com.calnolio.lisa.applicationframe.navigation.InternalURL;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSection;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionTab;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.field.DayField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.listeditor.AbstractListEditorModel;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;
import com.calnolio.sarah.client.misc.DefaultOIDNavigationHyperlinkHandler;
import com.calnolio.sarah.client.task.widgets.TaskSelectionField;
import com.calnolio.sarah.client.task.widgets.TaskSelectionFieldConfig;
import com.calnolio.summa.shared.SummaKeys;

import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.time.point.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tab of instance document collection task section, which represents the configuration part.
 */
public class InstanceDocumentCollectionTaskTab extends DPSectionTab {


  /**
   * Bound to keyActivateTaskManagement in initDPSection; switching it off goes through
   * vetoListener, and its value decides in updateVisibility whether any editor shows.
   */
  private final PanelCheckBox activateCheckBox = new PanelCheckBox(UIText.DE("Aufgaben erstellen"));
  /**
   * Bound to keyIsICAdjustmentActivated; the task models listen to that key and read it in
   * isAdjustmentActive, and updateVisibility leaves this checkbox as it is.
   */
  private final PanelCheckBox icAdjustmentCheckBox = new PanelCheckBox(UIText.DE("IC-Abstimmung aktivieren"));
  /**
   * Each caption is shown or hidden by updateVisibility together with the editor placed beneath
   * it.
   */
  private LNLabel collectCaption = LNLabel.createCaption(UIText.DE("Erfassen:"));
  private LNLabel approveCaption = LNLabel.createCaption(UIText.DE("Freigeben:"));
  private LNLabel sendCaption = LNLabel.createCaption(UIText.DE("Senden:"));

  /**
   * One editor per task container plus one for the collect task's milestones; initDPSection
   * disables add, remove, move and print on every one of them.
   */
  private final ListEditor collectEditor = new ListEditor();
  private final ListEditor milestoneEditor = new ListEditor();
  private final ListEditor approveEditor = new ListEditor();
  private final ListEditor sendEditor = new ListEditor();

  /**
   * Assigned in initDPSection; updateVisibility and the listeners read it, so neither may run
   * before that method.
   */
  private DPSectionModel sectionModel;

  /**
   * Table model for one task container stored in the panel model under containerKey, always
   * exactly one row. Start and end day edits are carried along the predecessor/successor chain
   * and, for the collect container, into the milestone model.
   */
  public static class TaskListEditorModel extends AbstractListEditorModel
    <InstanceDocumentCollectionTaskContainerWithMediaDocumentSupport>
  {
    /**
     * Set only by the four-argument constructor; with the three-argument one it stays null and the
     * folder column gets no selection editor.
     */
    private UIContext uiContext;
    private final PanelModel panelModel;
    /**
     * Cell formats for the folder, date and description columns, each given its own cell editor.
     */
    private final LNCellFormat taskFolderCellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
    private final LNCellFormat startDayCellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
    private final LNCellFormat endDayCellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
    private final LNCellFormat mediaCellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
    private final DayField dayField = new DayField(Date.NIL, Date.valueOf(2000, 1, 1), Date.valueOf(2099, 12, 31));
    private final String containerKey;
    /**
     * Neighbours in the collect→approve→send chain, set in initDPSection; null at the two ends,
     * and every use checks for null.
     */
    private TaskListEditorModel predecessor;
    private TaskListEditorModel successor;
    /**
     * Non-null only for the collect container's model; propagateMinDate and propagateMaxDate touch
     * it only under that key, and updateMilestoneRange checks it for null.
     */
    private final MilestoneListEditorModel milestoneModel;
    /**
     * Runs on any of the five registered panel-model keys: recomputes the milestone editor range,
     * then redraws this table. Field initialisers run before the constructor body, so it is
     * already set when registered below.
     */
    private final PropertyChangeListener changeListener = evt -> {
      updateMilestoneRange();
      fireModelChanged();
    };

    TaskListEditorModel(PanelModel panelModel,
                        String containerKey,
                        @Nullable MilestoneListEditorModel milestoneModel) {
      super(0);
      this.panelModel = panelModel;
      this.containerKey = containerKey;
      this.milestoneModel = milestoneModel;

      startDayCellFormat.setCellEditor(
        new DayField(Date.NIL, Date.valueOf(2000, 1, 1), Date.valueOf(2099, 12, 31)));
      endDayCellFormat.setCellEditor(dayField);
      // Gives the milestone date editor the collect task's current range before any change event
      // arrives.
      updateMilestoneRange();

      // Task type, the collect or approve container and both IC flags trigger changeListener;
      // setValue on the collect or approve model fires its own key, so every task model refreshes.
      panelModel.getPropertyChangeFacade().addPropertyChangeListener(
        "keyTaskType",
        changeListener);
      panelModel.getPropertyChangeFacade().addPropertyChangeListener(
        "keyDataCollectionTaskContainer",
        changeListener);
      panelModel.getPropertyChangeFacade().addPropertyChangeListener(
        "keyApproveTaskContainer",
        changeListener);
      panelModel.getPropertyChangeFacade().addPropertyChangeListener(
        "keyIsICAdjustmentActivated",
        changeListener);
      panelModel.getPropertyChangeFacade().addPropertyChangeListener(
        "keyIsICAdjustmentCompleted",
        changeListener);
    }

    /**
     * Used by initDPSection; unlike the other constructor it keeps the UI context and gives the
     * folder column a task-folder selection editor configured for folders or none.
     */
    private TaskListEditorModel(UIContext uiContext,
                        PanelModel panelModel,
                        String containerKey,
                        @Nullable MilestoneListEditorModel milestoneModel) {
      super(0);
      this.uiContext = uiContext;
      this.panelModel = panelModel;
      this.containerKey = containerKey;
      this.milestoneModel = milestoneModel;

      TaskSelectionField taskProjectFolderField = new TaskSelectionField();
      taskProjectFolderField.initSelectionField(uiContext, TaskSelectionFieldConfig.FOLDERS_OR_NULL);
      taskFolderCellFormat.setCellEditor(taskProjectFolderField);

      startDayCellFormat.setCellEditor(
        new DayField(Date.NIL, Date.valueOf(2000, 1, 1), Date.valueOf(2099, 12, 31)));
      endDayCellFormat.setCellEditor(dayField);
      updateMilestoneRange();

      panelModel.getPropertyChangeFacade().addPropertyChangeListener(
        "keyTaskType",
        changeListener);
      panelModel.getPropertyChangeFacade().addPropertyChangeListener(
        "keyDataCollectionTaskContainer",
        changeListener);
      panelModel.getPropertyChangeFacade().addPropertyChangeListener(
        "keyApproveTaskContainer",
        changeListener);
      panelModel.getPropertyChangeFacade().addPropertyChangeListener(
        "keyIsICAdjustmentActivated",
        changeListener);
      panelModel.getPropertyChangeFacade().addPropertyChangeListener(
        "keyIsICAdjustmentCompleted",
        changeListener);
    }

    public void setPredecessor(TaskListEditorModel listModel) {
      predecessor = listModel;
    }

    public void setSuccessor(TaskListEditorModel listModel) {
      successor = listModel;
    }

    @Override
    protected List<InstanceDocumentCollectionTaskContainerWithMediaDocumentSupport> getList() {
      // Wraps the container fetched from the panel model on each call, so the table always has one
      // row showing whatever container is currently stored; the cast fails if the key holds
      // another type.
      return Collections.singletonList(
        (InstanceDocumentCollectionTaskContainerWithMediaDocumentSupport)
          panelModel.get(containerKey));
    }

    private InstanceDocumentCollectionTaskContainerWithMediaDocumentSupport currentContainer() {
      // The single row's container; callers ignore the row index because there is only one.
      return getList().get(0);
    }

    @Override
    public int getColumnCount() {
      return 5; // folder, project, start, end, description
    }

    @Override
    public boolean isMasterColumnValueInsertable(Object o) {
      return true;
    }

    @Override
    public boolean isRowRemovable(int index) {
      // The single row is the container itself, so rows can neither be removed nor inserted.
      return false;
    }

    @Override
    public void insertRow(int i, Object o) {
      throw new UnsupportedOperationException();
    }

    @Override
    public Object getValue(int row, int column) {
      InstanceDocumentCollectionTaskContainerWithMediaDocumentSupport current = currentContainer();
      switch (column) {
        case 0:
          return current.getTaskProjectFolder();
        case 1:
          // The project column shows the nearest folder with a positive object ID on the path from
          // the chosen folder to the root; getReference turns that folder into a link.
          return findFolderWithId(current.getTaskProjectFolder());
        case 2:
          return current.getStartDay();
        case 3:
          return current.getEndDay();
        case 4:
          return current.getDescriptionMediaDocument();
        default:
          throw new IndexOutOfBoundsException("" + column);
      }
    }

    @Override
    public void setValue(int row, int column, Object value) {
      // Only columns 0, 2, 3 and 4 are writable; the derived column 1 reaches the default branch
      // and throws.
      InstanceDocumentCollectionTaskContainer current = currentContainer();
      boolean changed = false;
      switch (column) {
        case 0:
          changed = current.setTaskProjectFolder((TreeDataNode) value);
          break;
        case 2:
          // A cleared cell arrives as null and is stored as Date.NIL, which keeps setStartDate's
          // non-null precondition.
          Date startDate = value == null ? Date.NIL : (Date) value;
          changed = setStartDate(startDate);
          break;
        case 3:
          Date endDate = value == null ? Date.NIL : (Date) value;
          changed = setEndDate(endDate);
          break;
        case 4:
          changed = setDescriptionDocument((MediaDocument) value);
          break;
        default:
          throw new IndexOutOfBoundsException("" + column);
      }
      // Listeners hear only of real changes; firing containerKey also reaches changeListener in
      // every task model registered for that key.
      if (changed) {
        fireModelChanged();
        panelModel.firePropertyChange(containerKey);
      }
    }

    @Override
    public LNCellFormat getCellFormat(int row, int column) {
      switch (column) {
      case 0:
        return taskFolderCellFormat;
      case 2:
      case 3:
        // Start and end columns share startDayCellFormat, whose editor range is fixed at
        // 2000-01-01 to 2099-12-31.
        return startDayCellFormat;
      case 4:
        // A new HTML editor is attached each time the description format is requested.
        mediaCellFormat.setCellEditor(new HTMLEditorCellEditor(uiContext));
        return mediaCellFormat;
      default:
        return null;
      }
    }

    @Override
    public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
      throw new UnsupportedOperationException();
    }

    @Override
    public LNTableCellType getCellType(int row, int column) {
      switch (column) {
      case 0:
        return new LNTableCellType("taskProjectFolder");
      case 1:
        return LNTableCellType.STRING_CELL_TYPE;
      case 2:
      case 3:
        return new LNTableCellType("date");
      case 4:
        return new LNTableCellType("description");
      default:
        throw new IndexOutOfBoundsException("" + column);
      }
    }

    @NotNull
    @Override
    public UIText getColumnLabel(int row, int column) {
      switch (row) {
      case 0:
        return UIText.DE("Projektordner");
      case 1:
        return UIText.DE("Aufgabenprojekt");
      case 2:
        return UIText.DE("Beginn");
      case 3:
        return UIText.DE("Ende");
        case 4:
        return UIText.DE("Beschreibung");
      default:
        throw new IndexOutOfBoundsException("" + row);
      }
    }

    @Override
    public String getReference(int row, int column) {
      if (column == 1) {
        TreeDataNode folder = findFolderWithId(currentContainer().getTaskProjectFolder());
        if (folder == null) {
          return null;
        } else {
          return InternalURL.create(folder.getObjectID()).toString();
        }
      }
      return super.getReference(row, column);
    }

    /**
     * True only for the collect container while IC adjustment is on; the cast assumes the panel
     * model holds a Boolean under that key.
     */
    private boolean isAdjustmentActive() {
      return containerKey.equals(
          "keyDataCollectionTaskContainer") &&
        (boolean) panelModel.get("keyIsICAdjustmentActivated");
    }

    /**
     * From a node in the tree, return itself or the first ancestor which has a positive object id
     */
    private TreeDataNode findFolderWithId(TreeDataNode node) {
      if (node == null) {
        return null;
      }
      // The path is reversed so the walk starts at the node and moves toward the root, returning
      // the closest match; e.g. root(id 5) → a(id 0) → b(id 0), starting at b, is checked as b, a,
      // root and yields root.
      List<TreeDataNode> pathList = Arrays.asList(node.getPathToRoot());
      Collections.reverse(pathList);
      for (TreeDataNode current : pathList) {
        if (current.getObjectID() > 0) {
          return current;
        }
      }
      return null;
    }

    private boolean setDescriptionDocument(MediaDocument document) {
      return currentContainer().setDescriptionMediaDocument(document);
    }

    /**
     * After a real change to a non-NIL start, the task's own end is raised to it, the
     * predecessor's end is lowered to it, and for collect, milestones before it are raised. E.g.
     * collect 10–20, approve 21–25: setting approve's start to 18 leaves approve's end, moves
     * collect's end to 18 and caps collect milestones at 18.
     */
    private boolean setStartDate(@NotNull Date date) {
      boolean changed = currentContainer().setStartDay(date);
      if (!date.isNIL() && changed) {
        adjustEndDay(date, true);
        if (predecessor != null) {
          predecessor.adjustEndDay(date, false);
        }
        propagateMinDate(date);
      } else if (isAdjustmentActive() && changed) {
        updateMilestoneRange();
      }
      return changed;
    }

    /**
     * With isStart true the end is raised to date if earlier; with false it is lowered if later; a
     * NIL end is never set. If it moved or is NIL, the cascade continues: its own start is
     * checked, collect milestones are capped, then the successor's start is raised, or the
     * predecessor is reached through adjustStartDay.
     */
    private void adjustEndDay(Date date, boolean isStart) {
      InstanceDocumentCollectionTaskContainer current = currentContainer();
      boolean changed = !current.getEndDay()
        .isNIL() && ((isStart && current.getEndDay()
        .isBefore(date)) || (( !isStart) && current.getEndDay()
        .isAfter(date)));
      if (changed) {
        current.setEndDay(date);
      }
      if (changed || current.getEndDay()
        .isNIL()) {
        adjustStartDay(date, false);
        propagateMaxDate(date);
        if (isStart) {
          if (successor != null) {
            successor.adjustStartDay(date, isStart);
          }
        } else {
          adjustStartDay(date, isStart);
        }
      }
      // Redraws this table whether or not anything moved; each model touched by the cascade
      // redraws itself this way.
      fireModelChanged();
    }

    /**
     * A real change to a non-NIL end lowers this task's start if later, caps collect milestones at
     * it, and raises the successor's start if earlier. E.g. collect 10–20, approve 15–25: setting
     * collect's end to 18 keeps start 10, clamps milestones past 18, and moves approve's start to
     * 18 while its end 25 stays.
     */
    private boolean setEndDate(@NotNull Date date) {
      boolean changed = currentContainer().setEndDay(date);
      if (!date.isNIL() && changed) {
        adjustStartDay(date, false);
        propagateMaxDate(date);
        if (successor != null) {
          successor.adjustStartDay(date, true);
        }
      } else if (isAdjustmentActive() && changed) {
        updateMilestoneRange();
      }
      return changed;
    }

    /**
     * With isEnd true the start is raised to date if earlier; with false it is lowered if later; a
     * NIL start stays NIL. If it moved or is NIL, collect milestones are floored at date, then the
     * task's own end is checked (isEnd true) or the predecessor's end is lowered (false); the
     * chain stops at null neighbours.
     */
    private void adjustStartDay(Date date, boolean isEnd) {
      boolean changed;
      InstanceDocumentCollectionTaskContainer current = currentContainer();
      changed = !current.getStartDay()
        .isNIL() && (isEnd && current.getStartDay()
        .isBefore(date) || ( !isEnd) && current.getStartDay()
        .isAfter(date));
      if (changed) {
        current.setStartDay(date);
      }
      if (changed || current.getStartDay()
        .isNIL()) {
        propagateMinDate(date);
        if (isEnd) {
          adjustEndDay(date, isEnd);
        } else {
          if (predecessor != null) {
            predecessor.adjustEndDay(date, isEnd);
          }
        }
      }
      fireModelChanged();
    }

    /**
     * Only the collect container feeds the milestone model, which is the one built with a non-null
     * milestoneModel.
     */
    private void propagateMinDate(Date date) {
      if (containerKey.equals(
        "keyDataCollectionTaskContainer")) {
        milestoneModel.setMinDate(date);
      }
    }

    private void propagateMaxDate(Date date) {
      if (containerKey.equals(
        "keyDataCollectionTaskContainer")) {
        milestoneModel.setMaxDate(date);
      }
    }

    /**
     * Reads the collect container whatever containerKey is, so every task model sets the same
     * range. Unset days fall back to 2000-01-01 and 2099-12-31, the day fields' outer bounds; e.g.
     * collect with a start but no end gives start to 2099-12-31.
     */
    private void updateMilestoneRange() {
      InstanceDocumentCollectionTaskContainer collectionContainer =
        (InstanceDocumentCollectionTaskContainer) panelModel.get(
          "keyDataCollectionTaskContainer");
      Date lowDay = !collectionContainer.getStartDay().isNIL() ? collectionContainer.getStartDay() : Date.valueOf(2000, 1, 1);
      Date maxDay = !collectionContainer.getEndDay().isNIL() ? collectionContainer.getEndDay() : Date.valueOf(2099, 12, 31);
      if (milestoneModel != null) {
        milestoneModel.setCellEditor(lowDay, maxDay);
      }
    }
  }

  /**
   * Table over the collect container's milestone containers, one row each; only the date column is
   * editable, and IC-collected and IC-approved milestones keep each other in order. Its date
   * editor range is set from outside through setCellEditor.
   */
  static class MilestoneListEditorModel extends AbstractListEditorModel<InstanceDocumentCollectionTaskContainerWithMediaDocumentSupport.TaskMilestoneContainer>
  {
    private final UIContext uiContext;
    private final PanelModel panelModel;

    private final LNCellFormat dateCellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
    private final LNCellFormat dayCellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
    /**
     * Editor for the date column; setCellEditor narrows its range to the collect task's days.
     */
    private final DayField dayField = new DayField(Date.NIL, Date.valueOf(2000, 1, 1), Date.valueOf(2099, 12, 31));
    private final LNCellFormat mediaCellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();

    MilestoneListEditorModel(UIContext uiContext, PanelModel panelModel) {
      super(0);
      this.uiContext = uiContext;
      this.panelModel = panelModel;
      dayCellFormat.setCellEditor(dayField);
    }

    @Override
    protected List<InstanceDocumentCollectionTaskContainerWithMediaDocumentSupport.TaskMilestoneContainer> getList() {
      InstanceDocumentCollectionTaskContainerWithMediaDocumentSupport current = (
        InstanceDocumentCollectionTaskContainerWithMediaDocumentSupport) panelModel.get(
          "keyDataCollectionTaskContainer");
      return current.getMilestoneContainer();
    }

    @Override
    public int getColumnCount() {
      return 3; // name, date, description
    }

    @Override
    public boolean isMasterColumnValueInsertable(Object o) {
      return false;
    }

    @Override
    public boolean isRowRemovable(int index) {
      return false;
    }

    @Override
    public void insertRow(int i, Object o) {
      throw new UnsupportedOperationException();
    }

    @Override
    public Object getValue(int row, int column) {
      InstanceDocumentCollectionTaskContainerWithMediaDocumentSupport.TaskMilestoneContainer current =
        getList().get(row);
      switch (column) {
      case 0:
        return current.getMilestoneName();
      case 1:
        return current.getDate();
      case 2:
        // An empty media document is shown as an empty string instead of the document.
        return !getList().get(row).getMediaDocument().isEmpty() ? current.getMediaDocument() : "";
      default:
        throw new IndexOutOfBoundsException("" + column);
      }
    }

    @Override
    public void setValue(int row, int column, Object value) {
      InstanceDocumentCollectionTaskContainerWithMediaDocumentSupport.TaskMilestoneContainer current =
        getList().get(row);
      boolean changed = false;
      // Dates are routed by milestone kind: an IC-collected date is capped at the first
      // IC-approved date, an IC-approved date may pull the first IC-collected date back, and any
      // other date is stored as given.
      if (column == 1) {
        if (current.isICCollected()) {
          changed = setDateBounded(current, (Date) value);
        } else if (current.isICApproved()) {
          changed = setApprovedMilestoneDate(current, (Date) value);
        } else {
          changed = current.setDate((Date) value);
        }
      } else {
        // Any column other than the date column is rejected.
        throw new IllegalArgumentException("snh - value not setable");
      }
      if (changed) {
        fireModelChanged();
        // Firing keyIsICAdjustmentCompleted reaches changeListener in each task model, which
        // redraws it and refreshes this model's editor range.
        panelModel.firePropertyChange("keyIsICAdjustmentCompleted");
      }
    }

    private boolean setDateBounded(InstanceDocumentCollectionTaskContainerWithMediaDocumentSupport.TaskMilestoneContainer current,
                                   Date date) {
      // Cap is the first IC-approved milestone's date, or NIL when there is none, which means no
      // cap.
      Date maxDate = getList().stream()
        .filter(InstanceDocumentCollectionTaskContainerWithMediaDocumentSupport.TaskMilestoneContainer::isICApproved)
        .findFirst()
        .map(c -> c.getDate())
        .orElse(Date.NIL);
      // E.g. approved milestone on day 15: setting the collected one to day 20 stores 15, day 12
      // stores 12; null or NIL passes through unchanged.
      Date actualDate = date != null && ! date.isNIL() && ! maxDate.isNIL() && date.isAfter(maxDate) ? maxDate : date;
      return current.setDate(actualDate);
    }

    private boolean setApprovedMilestoneDate(InstanceDocumentCollectionTaskContainerWithMediaDocumentSupport.TaskMilestoneContainer current,
                                             Date date) {
      // The approved date is stored even if it falls before the collected one; propagation then
      // moves the collected date back to match.
      boolean changed = current.setDate(date);
      if (date != null && !date.isNIL()) {
        propagateDateToCollected(date);
      }
      return changed;
    }

    private void propagateDateToCollected(Date date) {
      getList().stream()
        .filter(InstanceDocumentCollectionTaskContainerWithMediaDocumentSupport.TaskMilestoneContainer::isICCollected)
        .findFirst()
        .ifPresent(collected -> {
          // Only a set collected date later than the new approved date moves, and a NIL one stays
          // NIL; e.g. collected 20, approved set to 15 → collected becomes 15.
          if (collected.getDate() != null && !collected.getDate().isNIL() && date.isBefore(collected.getDate())) {
            collected.setDate(date);
          }
        });
    }

    @Override
    public LNCellFormat getCellFormat(int row, int column) {
      switch (column) {
      case 0:
        return dateCellFormat;
      case 1:
        return dayCellFormat;
      case 2:
        // The HTML editor is attached only for non-empty documents; empty ones get no format,
        // matching the empty string from getValue.
        if (!getList().get(row).getMediaDocument().isEmpty()) {
          mediaCellFormat.setCellEditor(new HTMLEditorCellEditor(uiContext, true));
          return mediaCellFormat;
        }
        return null;
      default:
        return null;
      }
    }

    @Override
    public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
      return dateCellFormat;
    }

    @Override
    public LNTableCellType getCellType(int row, int column) {
      switch (column) {
      case 0:
        return LNTableCellType.STRING_CELL_TYPE;
      case 1:
        return new LNTableCellType("date");
      case 2:
        return new LNTableCellType("mediaDocument");
      default:
        throw new IndexOutOfBoundsException("" + column);
      }
    }

    @NotNull
    @Override
    public UIText getColumnLabel(int row, int column) {
      switch (row) {
      case 0:
        return UIText.DE("Meilensteine");
      case 1:
        return UIText.DE("Datum");
      case 2:
        return UIText.DE("Details");
      default:
        throw new IndexOutOfBoundsException("" + row);
      }
    }

    /**
     * Raises each set milestone date earlier than date up to it, skipping null or NIL dates. It
     * fires keyDataCollectionTaskContainer only if something moved, which makes the task models
     * recompute the milestone editor range.
     */
    public void setMinDate(Date date) {
      boolean changed = false;
      for (InstanceDocumentCollectionTaskContainerWithMediaDocumentSupport.TaskMilestoneContainer current : getList()) {
        if (current.getDate() != null && !current.getDate()
          .isNIL() && current.getDate()
          .isBefore(date)) {
          current.setDate(date);
          changed = true;
        }
      }
      if (changed) {
        fireModelChanged();
        panelModel.firePropertyChange(
          "keyDataCollectionTaskContainer");
      }
    }

    /**
     * Lowers each set milestone date later than date down to it, skipping null or NIL dates; it
     * fires only when something moved, the same as setMinDate.
     */
    public void setMaxDate(Date date) {
      boolean changed = false;
      for (InstanceDocumentCollectionTaskContainerWithMediaDocumentSupport.TaskMilestoneContainer current : getList()) {
        if (current.getDate() != null && !current.getDate()
          .isNIL() && current.getDate()
          .isAfter(date)) {
          current.setDate(date);
          changed = true;
        }
      }
      if (changed) {
        fireModelChanged();
        panelModel.firePropertyChange(
          "keyDataCollectionTaskContainer");
      }
    }

    /**
     * Limits only the date column editor to lowDay–maxDay; existing dates are moved by setMinDate
     * and setMaxDate, not here.
     */
    public void setCellEditor(Date lowDay, Date maxDay) {
      dayField.setMaxDayRange(lowDay, maxDay);
    }

    @Override
    public void fireModelChanged() {
      super.fireModelChanged();
    }

  }

  /**
   * Only switching task management off while the tab is usable asks for confirmation; answering no
   * throws a veto, so the section model keeps it on. Switching on, or any change while not usable,
   * passes without a prompt.
   */
  private final VetoableChangeListener vetoListener = evt -> {
    if (!isUsable() || (boolean)evt.getNewValue()) {
      return;
    }
    boolean onConfirm = LNOptionPane.showYesNoDialog(this, //
      UIText.DE("Aufgabenmanagement deaktivieren"), //
      UITextBlock.DE("Wenn Sie das Aufgaben-Management für diese Erfassungsmappe deaktivieren," +
        "\nwerden beim Speichern der Änderungen alle erzeugten Aufgaben gelöscht." +
        "\nMöchten Sie fortfahren?"));
    if ( ! onConfirm) {
      throw new PropertyVetoException(null, evt);
    }
  };

  /**
   * The master switch and the task type together decide which editors show, so a change to either
   * refreshes visibility.
   */
  private final PropertyChangeListener propertyListener = evt -> {
    if (evt.getPropertyName().equals(
      "keyActivateTaskManagement")
      || evt.getPropertyName().equals(
        "keyTaskType")) {
      updateVisibility();
    }
  };

  /**
   * Constructor
   */
  public InstanceDocumentCollectionTaskTab() {
    super(UIName.DE("Aufgaben"));
    setUsableCallback(this);
  }

  @Override
  protected void initDPSection(DPSection section) {
    // Everything below reads or writes this section model, and later updateVisibility calls depend
    // on it too.
    sectionModel = section.getDPSectionModel();

    // Master checkbox
    activateCheckBox.setModelAndKey(sectionModel,
      "keyActivateTaskManagement");
    // The IC adjustment (reconciliation toward partners, IC milestones of the collect task).
    icAdjustmentCheckBox.setModelAndKey(sectionModel, "keyIsICAdjustmentActivated");

    // Init list editors and models
    MilestoneListEditorModel milestoneListEditorModel = new MilestoneListEditorModel(section.getDetailPanelContext(),
      sectionModel);
    // The milestone model is built first because the collect model needs it; approve and send get
    // none, since only collect feeds milestones.
    TaskListEditorModel collectEditorModel = new TaskListEditorModel(section.getDetailPanelContext(),
      sectionModel,
      "keyDataCollectionTaskContainer",
      milestoneListEditorModel);
    collectEditor.setModel(collectEditorModel);
    collectEditor.setAddAndRemoveAvailable(false);
    collectEditor.setMoveAvailable(false);
    collectEditor.setPrintAvailable(false);

    milestoneEditor.setModel(milestoneListEditorModel);
    milestoneEditor.setAddAndRemoveAvailable(false);
    milestoneEditor.setMoveAvailable(false);
    milestoneEditor.setPrintAvailable(false);

    TaskListEditorModel approveEditorModel = new TaskListEditorModel(section.getDetailPanelContext(),
      sectionModel,
      "keyApproveTaskContainer",
      null);
    approveEditor.setModel(approveEditorModel);
    approveEditor.setAddAndRemoveAvailable(false);
    approveEditor.setMoveAvailable(false);
    approveEditor.setPrintAvailable(false);

    TaskListEditorModel sendEditorModel = new TaskListEditorModel(section.getDetailPanelContext(),
      sectionModel,
      "keySendTaskContainer",
      null);
    sendEditor.setModel(sendEditorModel);
    sendEditor.setAddAndRemoveAvailable(false);
    sendEditor.setMoveAvailable(false);
    sendEditor.setPrintAvailable(false);

    // Links are made only after all three models exist, forming the collect→approve→send chain the
    // date cascade walks.
    collectEditorModel.setSuccessor(approveEditorModel);
    approveEditorModel.setPredecessor(collectEditorModel);
    approveEditorModel.setSuccessor(sendEditorModel);
    sendEditorModel.setPredecessor(approveEditorModel);

    // The vetoable listener runs before the change is applied, so a refused confirmation keeps
    // task management active.
    sectionModel.getVetoableChangeFacade().addVetoableChangeListener(
      "keyActivateTaskManagement",
      vetoListener);

    sectionModel.getPropertyChangeFacade().addPropertyChangeListener(
      "keyActivateTaskManagement",
      propertyListener);

    sectionModel.getPropertyChangeFacade().addPropertyChangeListener(
      "keyTaskType",
      propertyListener);

    // Handlers follow the internal URLs that getReference produces for the project column; the
    // milestone editor gets none.
    collectEditor.setHyperlinkHandler(new DefaultOIDNavigationHyperlinkHandler(section.getDetailPanelContext()));
    sendEditor.setHyperlinkHandler(new DefaultOIDNavigationHyperlinkHandler(section.getDetailPanelContext()));
    approveEditor.setHyperlinkHandler(new DefaultOIDNavigationHyperlinkHandler(section.getDetailPanelContext()));

    // Sets initial visibility from the model's current values, before any change event.
    updateVisibility();
  }

  /**
   * Redraws the milestone table on each activation, since its rows are read fresh from the collect
   * container.
   */
  @Override
  protected void activate() {
    ((MilestoneListEditorModel)milestoneEditor.getListEditorModel()).fireModelChanged();
  }

  @Override
  protected void deactivate() {
  }

  /**
   * Grid layout: checkboxes share row 0, then captions and editors run down to row 7, with block
   * gaps before the approve and send groups; column 0 and row 7 take spare space.
   */
  @Override
  protected void initUI() {
    // Init UI
    activateCheckBox.setFonts(LookAndFeel.FONT_STANDARD, LookAndFeel.FONT_STANDARD_BOLD);
    getFormLayout().add(0, 0, activateCheckBox);
    getFormLayout().add(1, 0, icAdjustmentCheckBox);
    getFormLayout().add(0, 1, collectCaption, FormAlignment.NORTHWEST);
    getFormLayout().add(0, 2, collectEditor, FormAlignment.NORTHWEST);
    getFormLayout().add(0, 3, milestoneEditor, FormAlignment.NORTHWEST);
    getFormLayout().add(0, 4, approveCaption, FormAlignment.NORTHWEST);
    getFormLayout().add(0, 5, approveEditor, FormAlignment.NORTHWEST);
    getFormLayout().add(0, 6, sendCaption, FormAlignment.NORTHWEST);
    getFormLayout().add(0, 7, sendEditor, FormAlignment.NORTHWEST);
    getFormLayout().addColumnToFillIfSpaceAvailable(0);
    getFormLayout().addRowToFillIfSpaceAvailable(7);

    getFormLayout().setVerticalGapBefore(4, FormGap.BLOCK_GAP);
    getFormLayout().setVerticalGapBefore(6, FormGap.BLOCK_GAP);
  }

  /**
   * Task type picks the groups: CollectAndApproveAndSend shows approve and send, CollectAndApprove
   * shows approve only, and any other value shows just collect and milestones. With task
   * management off, every caption and editor is hidden.
   */
  private void updateVisibility() {
    boolean showOnlySend =
      sectionModel.get(
        "keyTaskType").equals(
        SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.TaskType.CollectAndApproveAndSend
      );

    boolean showApprove =
      ( sectionModel.get(
        "keyTaskType").equals(
        SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.TaskType.CollectAndApprove)
      ||
      showOnlySend );


    collectCaption.setVisible(
      (boolean)sectionModel.get(
        "keyActivateTaskManagement"));
    collectEditor.setVisible(
      (boolean)sectionModel.get(
        "keyActivateTaskManagement"));
    milestoneEditor.setVisible(
      (boolean)sectionModel.get(
        "keyActivateTaskManagement"));
    approveCaption.setVisible(
      (boolean)sectionModel.get(
        "keyActivateTaskManagement") &&
        showApprove);
    approveEditor.setVisible(
      (boolean)sectionModel.get(
        "keyActivateTaskManagement") &&
        showApprove);
    sendCaption.setVisible(
      (boolean)sectionModel.get(
        "keyActivateTaskManagement") &&
      showOnlySend);
    sendEditor.setVisible(
      (boolean)sectionModel.get(
        "keyActivateTaskManagement") &&
        showOnlySend);
  }

}
