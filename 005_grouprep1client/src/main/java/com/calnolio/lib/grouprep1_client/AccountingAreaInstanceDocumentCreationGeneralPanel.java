/*
 * General panel for creating instance documents per accounting area. It shows a tabbed pane with
 * one tab listing the chosen accounting areas and one tab for task users. The constructor builds
 * the UI. setPanelModel wires the list editor to the list stored under ELEMENT_LIST and hands the
 * model to the task-users tab, and activate and deactivate are forwarded to that tab. The nested
 * list-editor model edits that list in place in a single column and refuses duplicates.
 */
package com.calnolio.lib.grouprep1_client;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lib.grouprep1_shared.container.TaxonomyWorkspaceType;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.listeditor.AbstractPanelModelListEditorModel;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.tabbedpane.DefaultLNTabbedPaneModel;
import com.calnolio.lisa.widgets.tabbedpane.LNTabbedPane;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;
import com.calnolio.summa.client.fi.fi_conso2.selectionfields.accountingarea.AccountingAreaSelectionField;
import com.calnolio.summa.client.fi.fi_conso2.selectionfields.accountingarea.AccountingAreaSelectionFieldConfig;

import java.awt.Dimension;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AccountingAreaInstanceDocumentCreationGeneralPanel extends AbstractTaxonomyConfigurationGeneralPanel {

  /**
   * Panel-model key under which the selected accounting areas are kept as a list.
   */
  public static String ELEMENT_LIST = "keyElementList";

  private final ListEditor listEditor = new ListEditor();
  private final InstanceDocumentTaskUsersDPSectionTab taskUsersTab = new InstanceDocumentTaskUsersDPSectionTab(true);

  public AccountingAreaInstanceDocumentCreationGeneralPanel(UIContext uiContext, TaxonomyWorkspaceType workspaceType) {
    // dpSection false gives the plain general panel with a help button whenever getHelpID is
    // non-null.
    super(uiContext, false, workspaceType);
    DefaultLNTabbedPaneModel tabModel = new DefaultLNTabbedPaneModel();

    FormPanel areaPanel = createAreaPanel();
    tabModel.addTab(areaPanel, areaPanel.getTitle());

    this.taskUsersTab.initUI();
    tabModel.addTab(this.taskUsersTab, this.taskUsersTab.getTitle());

    addMainPanelRow(new LNTabbedPane(tabModel, 1), FormAlignment.BOTH_FILL);

    setMinimumSize(new Dimension(400, 250));
  }

  @Override
  public @Nullable HelpID getHelpID() {
    // Only E_BALANCE and GROUP_REPORTING get a help ID; any other workspace type gets null, so
    // there is no help button and widget rows span one column.
    if(getWorkspaceType() == TaxonomyWorkspaceType.E_BALANCE)
      return HelpID.create("InstanceDocumentDPSectionEBalance");
    else if(getWorkspaceType() == TaxonomyWorkspaceType.GROUP_REPORTING)
      return HelpID.create("InstanceDocumentDPSection");
    return null;
  }

  @Override
  public void setPanelModel(PanelModel panelModel) {
    super.setPanelModel(panelModel);
    // A new list-editor model is created each time a panel model is set, so the editor always
    // points at the current model's list.
    this.listEditor.setModel(new AccountingAreaListEditorModel(panelModel));
    this.taskUsersTab.initModels(panelModel);
  }
  
  @Override
  public void activate() {
    super.activate();
    this.taskUsersTab.activate();
  }

  @Override
  public void deactivate() {
    super.deactivate();
    this.taskUsersTab.deactivate();
  }

  private FormPanel createAreaPanel() {
    FormPanel areaPanel = new FormPanel(UIText.DE("Berichtseinheiten"), true);
    // The caption tells the user that one report unit is created for each accounting area.
    areaPanel.add(0, 0, LNLabel.createCaption(UIText.DE("Für jeden Buchungskreis wird eine Berichtseinheit angelegt.")));
    areaPanel.add(0, 1, this.listEditor, FormAlignment.BOTH_FILL);
    areaPanel.addColToFillIfSpaceAvailable(0);
    areaPanel.addRowToFillIfSpaceAvailable(1);
    return areaPanel;
  }


  private static class AccountingAreaListEditorModel extends AbstractPanelModelListEditorModel<IdentifiableView> {

    private final LNCellFormat cellFormat;

    private AccountingAreaListEditorModel(PanelModel panelModel) {
      // Single master column 0 of cell type accountingArea, backed by the list under ELEMENT_LIST.
      super(panelModel, 0, new LNTableCellType("accountingArea"), ELEMENT_LIST);
      this.cellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
      AccountingAreaSelectionField selectionField = new AccountingAreaSelectionField();
      selectionField.initSelectionField(AccountingAreaSelectionFieldConfig.ACCOUNTING_AREA_OR_FOLDER);
      // One format, carrying an AccountingAreaSelectionField editor configured for accounting
      // areas or folders, serves every cell and the empty master row.
      this.cellFormat.setCellEditor(selectionField);
    }

    @Override
    public @NotNull Data getColumnLabel(int row, int column) {
      return UIText.DE("Buchungskreis");
    }

    @Override
    public boolean isMasterColumnValueInsertable(Object value) {
      // Refuses a value the list already contains (by equals), so each accounting area appears
      // only once.
      return !this.getList().contains(value);
    }

    @Override
    public void insertRow(int row, Object value) {
      // Inserts at the given index, shifting later entries down, then notifies listeners.
      this.getList().add(row, (IdentifiableView) value);
      fireModelChanged();
    }

    @Override
    public Object getValue(int row, int column) {
      // The column index is ignored because the list has only one column.
      return this.getList().get(row);
    }

    @Override
    public void setValue(int row, int column, Object value) {
      this.getList().set(row, (IdentifiableView) value);
      fireModelChanged();
    }

    @Override
    public LNCellFormat getCellFormat(int row, int column) {
      return this.cellFormat;
    }

    @Override
    public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
      return cellFormat;
    }
  }
}
