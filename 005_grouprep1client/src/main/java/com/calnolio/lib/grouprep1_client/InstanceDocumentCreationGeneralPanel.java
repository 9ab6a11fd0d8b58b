/*
 * Lets the user enter the report units to create under a parent node, each as a table row, next to
 * a tab for the task users. The constructor builds two tabs, the report unit list and the users
 * tab. setPanelModel then binds both tabs to the panel model. The list editor reads and edits the
 * list stored in the model under "keyReportElements" in place, and every edit fires a property
 * change for that key, so other listeners see the new rows. activate and deactivate also reach the
 * users tab.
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
import com.calnolio.lisa.widgets.listeditor.AbstractListEditorModel;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;
import com.calnolio.lisa.widgets.tabbedpane.DefaultLNTabbedPaneModel;
import com.calnolio.lisa.widgets.tabbedpane.LNTabbedPane;

import java.awt.Dimension;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Name;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * General panel of the dialog that creates report units below a folder of a collection: one row per
 * report unit to create (name, report currency, decimal digits) under "keyReportElements", and the
 * users of the data collection, approval and sending with the collection's task type
 * ("keyTaskType").
 */
public class InstanceDocumentCreationGeneralPanel extends AbstractTaxonomyConfigurationGeneralPanel {

  /**
   * The panel model key of the mutable list of ReportElementContainer rows.
   */
  public static final String REPORT_ELEMENTS = "keyReportElements";

  /** Decimal digits of a new row's report currency. */
  private static final int DEFAULT_DECIMAL_DIGITS = 2;

  private final IdentifiableView parentNode;
  private final ListEditor listEditor = new ListEditor();
  /**
   * Built with true, unlike the default tab of the detail section, which is built with false.
   */
  private final InstanceDocumentTaskUsersDPSectionTab taskUsersTab = new InstanceDocumentTaskUsersDPSectionTab(true);

  public InstanceDocumentCreationGeneralPanel(UIContext uiContext, IdentifiableView parentNode, TaxonomyWorkspaceType workspaceType) {
    super(uiContext, false, workspaceType);
    this.parentNode = parentNode;
    DefaultLNTabbedPaneModel tabModel = new DefaultLNTabbedPaneModel();
    FormPanel reportElementPanel = createReportElementPanel();
    tabModel.addTab(reportElementPanel, reportElementPanel.getTitle());
    // The users tab builds its UI here, but it gets its models only in setPanelModel.
    this.taskUsersTab.initUI();
    tabModel.addTab(this.taskUsersTab, this.taskUsersTab.getTitle());
    // Both tabs share one tabbed pane that fills the main panel.
    addMainPanelRow(new LNTabbedPane(tabModel, 1), FormAlignment.BOTH_FILL);
    setMinimumSize(new Dimension(400, 250));
  }

  /**
   * The folder or collection below which the report units are created.
   */
  public IdentifiableView getParentNode() {
    return parentNode;
  }

  @Override
  public @Nullable HelpID getHelpID() {
    // Each workspace type has its own help page. Any other type returns null.
    if(getWorkspaceType() == TaxonomyWorkspaceType.E_BALANCE)
      return HelpID.create("InstanceDocumentDPSectionEBalance");
    else if(getWorkspaceType() == TaxonomyWorkspaceType.GROUP_REPORTING)
      return HelpID.create("InstanceDocumentDPSection");
    return null;
  }

  @Override
  public void setPanelModel(PanelModel panelModel) {
    super.setPanelModel(panelModel);
    // A new list editor model is made for each panel model. Its constructor registers a listener
    // on that panel model.
    this.listEditor.setModel(new ReportElementListEditorModel(panelModel));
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

  /**
   * A caption row above the list editor. Column 0 and row 1 take the spare space, so the list
   * grows with the dialog.
   */
  private FormPanel createReportElementPanel() {
    FormPanel panel = new FormPanel(UIText.DE("Berichtseinheiten"), true);
    panel.add(0, 0, LNLabel.createCaption(UIText.DE("Für jede Zeile wird eine Berichtseinheit angelegt.")));
    panel.add(0, 1, this.listEditor, FormAlignment.BOTH_FILL);
    panel.addColToFillIfSpaceAvailable(0);
    panel.addRowToFillIfSpaceAvailable(1);
    return panel;
  }

  /**
   * A report unit to create: its name, the name of its report currency and that currency's decimal
   * digits.
   */
  public static class ReportElementContainer {
    private String reportElementName;
    private Name currencyName;
    private int decimalDigits;

    public ReportElementContainer(String reportElementName, @NotNull Name currencyName, int decimalDigits) {
      this.reportElementName = reportElementName;
      this.currencyName = currencyName;
      this.decimalDigits = decimalDigits;
    }

    public String getReportElementName() {
      return reportElementName;
    }

    public void setReportElementName(String reportElementName) {
      this.reportElementName = reportElementName;
    }

    public @NotNull Name getCurrencyName() {
      return currencyName;
    }

    public void setCurrencyName(@NotNull Name currencyName) {
      this.currencyName = currencyName;
    }

    public int getDecimalDigits() {
      return decimalDigits;
    }

    public void setDecimalDigits(int decimalDigits) {
      this.decimalDigits = decimalDigits;
    }
  }

  /**
   * The rows of "keyReportElements": column 0 the name (the master column: a value inserted there
   * starts a new row), 1 the report currency, 2 its decimal digits, each typed as text.
   */
  private static class ReportElementListEditorModel extends AbstractListEditorModel<ReportElementContainer> {
    /**
     * Column indices of the list editor, in the order of the cell types passed to the superclass.
     */
    private static final int NAME_COLUMN = 0;
    private static final int CURRENCY_COLUMN = 1;
    private static final int DECIMAL_DIGITS_COLUMN = 2;

    private final PanelModel panelModel;
    /**
     * One cloned format is shared by every cell and by the master cell of the empty row.
     */
    private final LNCellFormat cellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();

    private ReportElementListEditorModel(PanelModel panelModel) {
      // Column 0 is the master column, and all three columns are edited as strings.
      super(NAME_COLUMN, LNTableCellType.STRING_CELL_TYPE, LNTableCellType.STRING_CELL_TYPE, LNTableCellType.STRING_CELL_TYPE);
      this.panelModel = panelModel;
      // This calls the superclass method, so a change of the property only refreshes the table.
      // Calling the override would fire the same property again and loop.
      panelModel.getPropertyChangeFacade().addPropertyChangeListener(REPORT_ELEMENTS, e -> super.fireModelChanged());
    }

    @Override
    @SuppressWarnings("unchecked")
    protected List<ReportElementContainer> getList() {
      // The cast is unchecked. The list must exist in the model and be modifiable, because rows
      // are added to it directly.
      return (List<ReportElementContainer>) this.panelModel.get(REPORT_ELEMENTS);
    }

    @Override
    public void insertRow(int row, Object masterValue) {
      // Typing "Mutter AG" into the empty row inserts ("Mutter AG", Name.NIL, 2). A null master
      // value becomes the empty name.
      this.getList().add(row, new ReportElementContainer(masterValue == null ? "" : masterValue.toString(), Name.NIL, DEFAULT_DECIMAL_DIGITS));
      fireModelChanged();
    }

    @Override
    public Object getValue(int row, int column) {
      ReportElementContainer element = this.getList().get(row);
      switch (column) {
        case CURRENCY_COLUMN:
          return element.getCurrencyName();
        case DECIMAL_DIGITS_COLUMN:
          return element.getDecimalDigits();
        // Any column other than 1 or 2 reads as the name.
        default:
          return element.getReportElementName();
      }
    }

    @Override
    public void setValue(int row, int column, Object value) {
      ReportElementContainer element = this.getList().get(row);
      switch (column) {
        case CURRENCY_COLUMN:
          // Trims the input and uppercases it, so " eur " becomes "EUR". A null value clears the
          // currency to Name.NIL.
          element.setCurrencyName(value == null ? Name.NIL : Name.safeValueOf(value.toString().trim().toUpperCase()));
          break;
        case DECIMAL_DIGITS_COLUMN:
          try {
            // A Number is truncated, so 2.7 gives 2, and the text " 3 " gives 3. Text such as
            // "abc", or a null value (which becomes "null"), throws NumberFormatException and
            // leaves the digits as they were.
            element.setDecimalDigits(value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(String.valueOf(value).trim()));
          } catch (NumberFormatException e) {
            // not a number: the previous decimal digits stay
          }
          break;
        // Any other column sets the name, and null becomes "".
        default:
          element.setReportElementName(value == null ? "" : value.toString());
      }
      // Notifies listeners after every edit, including one whose number could not be parsed.
      fireModelChanged();
    }

    @Override
    public LNCellFormat getCellFormat(int row, int column) {
      return this.cellFormat;
    }

    @Override
    public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
      return this.cellFormat;
    }

    @Override
    public @NotNull Data getColumnLabel(int column, int level) {
      switch (column) {
        case CURRENCY_COLUMN:
          return UIText.DE("Berichtswährung");
        case DECIMAL_DIGITS_COLUMN:
          return UIText.DE("Nachkommastellen");
        default:
          return UIText.DE("Name");
      }
    }

    @Override
    protected void fireModelChanged() {
      // Fires the panel model property rather than the superclass's notification. The listener
      // registered in the constructor turns this into the table refresh.
      this.panelModel.firePropertyChange(REPORT_ELEMENTS);
    }
  }
}
