/*
 * Builds a detail-panel section for a repository entry: a general form with type, name and a row
 * of action links, above a tab manager whose first tab shows head-revision details and whose
 * second is a build tab. Fields are laid out in the constructor but bound to the section model
 * only in initDPSection, and usable, activate and deactivate calls are passed on to the tabs. The
 * detail tab reads the model's "revisionList", takes its last entry as the head, and refreshes
 * when "headRevision" or "oid" gets a non-null value. The view and revert links open a picker over
 * the same list, newest first, and run a checkout or revert with the chosen revision.
 */
package com.calnolio.lib.app_repository_client.chipbase;

import com.calnolio.common.ide.RevisionContainer;
import com.calnolio.common.ide.RevisionID;
import com.calnolio.lib.app_repository_client.action.CheckoutHeadAction;
import com.calnolio.lib.app_repository_client.action.CheckoutRevisionAction;
import com.calnolio.lib.app_repository_client.action.RevertAction;
import com.calnolio.lib.app_repository_client.build.BuildDPSectionTab;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSection;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionTab;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionTabManager;
import com.calnolio.lisa.applicationframe.section.detailpanel.NonScrollingDPSection;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.panelwidgets.PanelTypeLabel;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.HorizontalFormFlowLayout;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.sarah.client.view.DefaultDPSectionModel;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.TextBlock;
import ln.base_data.time.point.DateTime;
import ln.base_data.time.point.UTC;
import ln.ui_x.dialog.DialogBuilder;
import ln.ui_x.dialog.XOKCancelDialog;
import ln.ui_x.dialog.result.GenericResult;

import org.jetbrains.annotations.NotNull;

public class RepositoryDPSection extends NonScrollingDPSection {
  private final FormPanel generalPanel = new FormPanel(UIText.DE("Allgemein"), true);

  private final PanelTypeLabel typeLabel = PanelTypeLabel.createForElementConfiguration();
  private final PanelDataField nameField = new PanelDataField(context);

  /**
   * The first tab comes from the overridable createDPSectionTab, called during field
   * initialisation, so an override runs before any subclass fields are assigned and must not rely
   * on them.
   */
  private final DPSectionTabManager tabManager =
      new DPSectionTabManager(
          createDPSectionTab(), new DPSectionTab[] {new BuildDPSectionTab()});

  public RepositoryDPSection() {
    generalPanel.setFormPanelType(FormPanel.FormPanelType.GENERAL_PANEL);

    // Grid cells are (column, row): captions sit in column 0 and values in column 1, on rows 0 to
    // 2.
    generalPanel.add(0, 0, LNLabel.createCaption(UIText.DE("Typ:")), FormAlignment.LABEL_WEST);
    generalPanel.add(1, 0, typeLabel, FormAlignment.HORIZONTAL_FILL);

    generalPanel.add(0, 1, LNLabel.createCaption(UIText.DE("Name:")), FormAlignment.LABEL_WEST);
    generalPanel.add(1, 1, nameField, FormAlignment.HORIZONTAL_FILL);

    generalPanel.add(0, 2, LNLabel.createCaption(UIText.DE("Aktionen:")), FormAlignment.LABEL_WEST);
    ActionsPanel actionsPanel = createActionsPanel();
    generalPanel.add(1, 2, actionsPanel, FormAlignment.HORIZONTAL_FILL);
    // Usable changes on the general panel are filtered through ActionsPanel.shouldSetUsable, so
    // the action links follow their own rule rather than the panel's flag alone.
    generalPanel.setUsableCallback(actionsPanel);

    // Column 1 takes any spare width, so the value fields stretch while the captions stay narrow.
    generalPanel.addColToFillIfSpaceAvailable(1);

    // The tab manager builds its UI before its component is added as the second row below.
    tabManager.initUI();

    VerticalFormFlowLayout layout = VerticalFormFlowLayout.createForDetailPanel(this);
    layout.addRow(generalPanel);
    layout.addRow(tabManager.getUIComponent());
  }

  @Override
  public void initDPSection() {
    super.initDPSection();

    // Bindings use the inherited model and are made here, after super.initDPSection, not in the
    // constructor; the type label draws on both "key_type" and "oid".
    nameField.setModelAndKey(model, "name");
    typeLabel.setModelAndKey(model, "key_type", "oid");

    tabManager.initDPSection(this);
  }

  @Override
  public void setUsableComponents(boolean usable) {
    generalPanel.setUsable(usable);
    tabManager.setUsable(usable);
  }

  public Class getDPSectionModelClass() {
    return DefaultDPSectionModel.class;
  }

  /**
   * Both lifecycle methods call the superclass first and then pass the change on to the tabs.
   */
  public void deactivate() {
    super.deactivate();
    tabManager.deactivate();
  }

  public void activate() {
    super.activate();
    tabManager.activate();
  }

  /**
   * Protected factory so a subclass can supply its own action links.
   */
  protected ActionsPanel createActionsPanel() {
    return ActionsPanel.createActionsPanel(this);
  }

  protected DPSectionTab createDPSectionTab() {
    return new DetailDPSectionTab();
  }

  /**
   * First tab, titled "Details": shows the head revision with its commit time, user and comment,
   * filled from the model's revision list.
   */
  protected static class DetailDPSectionTab extends DPSectionTab {
    private DPSectionModel sectionModel;

    /**
     * Next free grid row; addRowWithLabel uses it and moves it on by one per row.
     */
    protected int currentRowIndex;

    private PanelDataField headRevisionField;
    private PanelDataField commentField;
    private PanelDataField timestampField;

    private final LNLabel userLabel = LNLabel.createEmptyText();

    protected DetailDPSectionTab() {
      super(UIText.DE("Details"));
    }

    @Override
    public void setUsable(boolean usable) {
      super.setUsable(usable);
    }

    @Override
    public boolean shouldSetUsable(Usable usable, boolean preliminaryUsable) {
      // Answers false for every PanelDataField, so data fields are left out of the tab's usable
      // switching and keep the read-only state set in initDPSection.
      return !(usable instanceof PanelDataField) && super.shouldSetUsable(usable, preliminaryUsable);
    }

    protected void initDPSection(DPSection context) {
      // The model is taken from the section passed in, so this must run before updateRevisionInfo
      // or getDPSectionModel are used.
      this.sectionModel = context.getDPSectionModel();

      headRevisionField = new PanelDataField(sectionModel.getContext());
      headRevisionField.setModelAndKey(sectionModel, "headRevision");
      headRevisionField.setUsable(false);

      // Refreshes the commit details whenever the head revision or the oid gets a new non-null
      // value; changes to null are ignored.
      sectionModel.getPropertyChangeFacade().addPropertyChangeListener(evt -> {
        if ((evt.getPropertyName().equals("headRevision") || evt.getPropertyName().equals("oid"))
            && evt.getNewValue() != null) {
          updateRevisionInfo();
        }
      });

      // These two fields must exist before updateRevisionInfo runs below, since it writes into
      // them.
      commentField = new PanelDataField(sectionModel.getContext());
      timestampField = new PanelDataField(sectionModel.getContext());

      updateRevisionInfo();

      commentField.setUsable(false);

      // Rows are added only after all fields exist.
      this.addDetailRows();
    }

    protected void activate() {}

    protected void deactivate() {}

    protected void initUI() {}

    /**
     * Each call fills one row, caption in column 0 and component in column 1, then advances
     * currentRowIndex; starting from 0, the four calls in addDetailRows use rows 0, 1, 2 and 3.
     */
    protected void addRowWithLabel(@NotNull Data label, Component component) {
      add(0, currentRowIndex, LNLabel.createCaption(label), FormAlignment.LABEL_WEST);
      add(1, currentRowIndex++, component, FormAlignment.HORIZONTAL_FILL);
    }

    protected DPSectionModel getDPSectionModel() {
      return sectionModel;
    }

    private void addDetailRows() {
      addRowWithLabel(UIText.DE("Aktuelle Revision:"), headRevisionField);
      addRowWithLabel(UIText.DE("Zeitpunkt:"), timestampField);
      addRowWithLabel(UIText.DE("Benutzer:"), userLabel);
      addRowWithLabel(UIText.DE("Kommentar:"), commentField);
      // The comment field receives any spare space in the tab.
      addColToFillIfSpaceAvailable(commentField);
    }

    // the last entry of the revision list is the head revision
    private void updateRevisionInfo() {
      // Precondition: "revisionList" holds a non-empty list of RevisionContainer; with three
      // entries index 2 is read, while an empty list makes get(size() - 1) throw
      // IndexOutOfBoundsException.
      List<RevisionContainer> revisionContainers = (List<RevisionContainer>) getDPSectionModel().get("revisionList");
      RevisionContainer headRevisionContainer = revisionContainers.get(revisionContainers.size() - 1);

      // The commit's UTC time is converted to DateTime for the timestamp field, and the comment
      // string is wrapped as a TextBlock.
      UTC commitDate = headRevisionContainer.getCommitTimeStamp();
      timestampField.setData(DateTime.TYPE.convert(commitDate));
      userLabel.setText(headRevisionContainer.getCommitUserName());
      commentField.setData(TextBlock.valueOf(headRevisionContainer.getCommitComment()));
    }
  }

  /**
   * Row of hyperlink actions for the repository: head-edit, view and revert.
   */
  protected static class ActionsPanel extends InnerFormPanel implements Usable.Callback {
    private final LNHyperlink headEditLink = new LNHyperlink(UIText.DE("Head-Revision bearbeiten"));
    private final LNHyperlink viewLink = new LNHyperlink(UIText.DE("View Revision"));
    private final LNHyperlink revertLink = new LNHyperlink(UIText.DE("Revert"));

    private final DPSection section;

    private final HorizontalFormFlowLayout layout =
        HorizontalFormFlowLayout.createEmbeddedDefault(this);

    /**
     * Wires the listeners, then lays out the links; the constructor alone leaves the links without
     * actions and outside the layout.
     */
    protected static ActionsPanel createActionsPanel(DPSection section) {
      ActionsPanel panel = new ActionsPanel(section);
      panel.initActions();
      panel.initUI();

      return panel;
    }

    protected ActionsPanel(DPSection section) {
      this.section = section;
    }

    protected void initActions() {
      // Head edit runs CheckoutHeadAction straight away, with no revision picker.
      headEditLink.addActionListener(ae -> new CheckoutHeadAction(section).execute());

      // View and revert share one flow: pick a revision, and only when the dialog was not canceled
      // run the action with that revision's ID.
      viewLink.addActionListener(ae -> {
        RevisionPickerDialog.SelectionResult selectionResult =
            RevisionPickerDialog.showDialog(section.getDetailPanelContext(), section.getDPSectionModel());
        if (!selectionResult.wasDialogCanceled()) {
          RevisionID rev = selectionResult.getResult().getRevisionID();
          new CheckoutRevisionAction(section, rev).execute();
        }
      });

      revertLink.addActionListener(ae -> {
        RevisionPickerDialog.SelectionResult selectionResult =
            RevisionPickerDialog.showDialog(section.getDetailPanelContext(), section.getDPSectionModel());
        if (!selectionResult.wasDialogCanceled()) {
          RevisionID rev = selectionResult.getResult().getRevisionID();
          new RevertAction(section, rev).execute();
        }
      });
    }

    protected void initUI() {
      layout.addColumn(headEditLink);
      layout.addColumn(viewLink);
      layout.addColumn(revertLink);
    }

    protected DPSection getDpSection() {
      return section;
    }

    @Override
    public boolean shouldSetUsable(Usable usable, boolean preliminaryUsable) {
      // A null model or any mode other than WRITE_ACCESS keeps a hyperlink unusable.
      if (usable instanceof LNHyperlink) {
        DPSectionModel model = section.getDPSectionModel();
        return !preliminaryUsable
            && model != null
            && model.getDPSectionMode() == DPSectionModel.DPSectionMode.WRITE_ACCESS;
      }

      // Any other component keeps the preliminary decision unchanged.
      return preliminaryUsable;
    }
  }

  /**
   * Lists the model's revisions newest first in a selection field and returns the cancel flag
   * together with the chosen revision.
   */
  private static class RevisionPickerDialog {
    private final FormPanel form = new FormPanel(true);

    private final ListSelectionField<RevisionContainer> revisionSelector;

    @NotNull
    static SelectionResult showDialog(@NotNull UIContext context, @NotNull PanelModel model) {
      RevisionPickerDialog pickerDialog = new RevisionPickerDialog(model);
      XOKCancelDialog dialog = DialogBuilder.forOKCancel(context)
          .owner(context)
          .title(UIText.DE("Revision wählen"))
          .content(pickerDialog.form)
          .onCommit(pickerDialog::checkSelectionThen)
          .create();

      dialog.show();

      // Cancel flag and selection are read once show() returns; the selection is null if nothing
      // was picked.
      return new SelectionResult(dialog.isCanceled(), pickerDialog.getSelectedRevision());
    }

    private RevisionPickerDialog(@NotNull PanelModel model) {
      List<RevisionContainer> revisions = (List<RevisionContainer>) model.getValue("revisionList");

      // reverse the list to start with the newest revision
      revisions = new ArrayList<>(revisions);
      // Reversing the copy leaves the model's own list untouched; e.g. [r1, r2, r3] is offered as
      // r3, r2, r1.
      Collections.reverse(revisions);

      revisionSelector = new ListSelectionField<>(revisions);
      revisionSelector.activate();

      form.add(0, 0, LNLabel.createCaption(UIText.DE("Revision")), FormAlignment.LABEL_WEST);
      form.add(1, 0, revisionSelector);
    }

    /**
     * Commit hook: with no selection it shows an error and does not run the callback; otherwise
     * the callback proceeds.
     */
    private void checkSelectionThen(Runnable callback) {
      if (revisionSelector.getSelectedItem() == null) {
        LNOptionPane.showErrorMessage(form, UIText.DE("Revision wählen"), UIText.DE("Bitte wählen Sie eine Revision!"));
      } else {
        callback.run();
      }
    }

    private RevisionContainer getSelectedRevision() {
      return revisionSelector.getSelectedItem();
    }

    /**
     * Pairs the dialog's cancel flag with the selected RevisionContainer.
     */
    private static class SelectionResult extends GenericResult<RevisionContainer> {
      SelectionResult(boolean isDialogCanceled, RevisionContainer result) {
        super(isDialogCanceled, result);
      }
    }
  }
}
