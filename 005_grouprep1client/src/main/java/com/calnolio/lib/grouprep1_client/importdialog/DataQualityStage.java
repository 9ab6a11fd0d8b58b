/*
 * Runs the last step of an assignment import: it checks the imported values, lets the user browse
 * them, and then writes them into the assignment container. The constructor works on a copy of the
 * given session. It applies fixed partner assignments in group-reporting workspaces, shows the
 * preview dialog, processes the values again and builds the validator whose error lists drive the
 * whole stage. A report table lists either the load rows or the delete rows, chosen by the mode
 * selector. It shows source or resolved target values and can be cut down to rows with critical
 * errors; every control change goes through refreshTable. Selecting a table row rebuilds the
 * detail panel below the table with an editor for that row. The dimension manager is activated in
 * the constructor and deactivated when the user goes back, after a successful import and on a
 * cancel that is not kept open.
 */
package com.calnolio.lib.grouprep1_client.importdialog;

import com.calnolio.lib.grouprep1_client.assignmentTable.DimensionManager;
import com.calnolio.lib.grouprep1_client.importdialog.error.ErrorList;
import com.calnolio.lib.grouprep1_shared.etl.ReportUnitImportErrorType;
import com.calnolio.lib.grouprep1_shared.servlet.imdb.InstanceDocumentCollectionServlet;
import com.calnolio.lisa.datawrapper.data.DataColumn;
import com.calnolio.lisa.datawrapper.data.InputDataRow;
import com.calnolio.lisa.datawrapper.data.MutableInputDataRow;
import com.calnolio.lisa.datawrapper.data.ScriptTable;
import com.calnolio.lisa.report.AbstractSimpleTableReportCellHandler;
import com.calnolio.lisa.report.SimpleTableReport;
import com.calnolio.lisa.report.SimpleTableReportViewer;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.LNPanel;
import com.calnolio.lisa.widgets.MultiLineLabel;
import com.calnolio.lisa.widgets.button.LNCheckBox;
import com.calnolio.lisa.widgets.button.LNRadioButton;
import com.calnolio.lisa.widgets.combobox.DefaultLNComboBoxModel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.combobox.SelectionField;
import com.calnolio.lisa.widgets.dialogs.pleasewait.PleaseWaitFactory;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.table.LNCellBackground;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;
import com.calnolio.lisa.widgets.table.LNTableSelection;
import com.calnolio.lisa.widgets.table.LNTableSelectionEvent;
import com.calnolio.lisa.widgets.table.LNTableSelectionListener;
import com.calnolio.lisa.widgets.table.SelectionVetoException;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.summa.shared.container.assignmentTable.AssignmentEntry;
import com.calnolio.summa.shared.container.assignmentTable.DimensionContainer;

import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.ButtonGroup;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;
import ln.base_data.time.point.Date;
import ln.base_data.time.point.formats.DateFormats;
import ln.base_util.StringUtil;
import ln.ui_x.dialog.XDialog;

import calnolio.api.dashboard.fidataaccess.engines.reportbook.ReportBookScriptEngine;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * final stage of assignment import
 */
class DataQualityStage extends ImportDialogStage {

    /**
     * Holds the report built by buildReport; each row key is the rowId, which
     * updateDetailsForSelection reads back to find the details to show.
     */
    private final SimpleTableReportViewer reportViewer = new SimpleTableReportViewer();
    private final LNLabel emptyLabel = new LNLabel(UIText.DE("Keine Elemente vorhanden."));
    /**
     * Detail area below the table; showDetails empties and refills it on every selection change.
     */
    private final FormPanel tablePanel = new FormPanel(true);
    private final FormPanel dataQualityPanel = new FormPanel(UIText.DE("Schritt 3 - Datenqualität prüfen"), true);
    /**
     * Copy of the given session made in the constructor. Processing, partner assignments,
     * validation, display and the import itself all use this copy.
     */
    private final AssignmentImportSession session;
    /**
     * Returned by getAssignmentSaver; the dimension manager also takes its tree id from this
     * session.
     */
    private final AssignmentImportSession importSession;
    private final DimensionManager dimensionManager;
    private final LNRadioButton sourceRadio = new LNRadioButton(UIText.DE("Datenquelle"));
    private final LNRadioButton targetRadio = new LNRadioButton(UIText.DE("Ziel"));
    private final LNCheckBox errorsOnlyCheckBox = new LNCheckBox(UIText.DE("nur fehlerhafte Datensätze anzeigen"));
    /**
     * Only the background and foreground of errorFormat and warningFormat are used, by
     * ErrorCellFormatter; the backgrounds are set in the constructor.
     */
    private final LNCellFormat errorFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
    private final LNCellFormat warningFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
    private final LNLabel selectHint = new LNLabel(UIText.DE("Bitte wählen Sie eine Zeile."));
    private final LNLabel validLabel = new LNLabel(UIText.DE("Die Datensätze sind fehlerfrei."));
    private final ReportUnitDataValidator validator;
    /**
     * Stays NIL if reading the milestone day from the server fails; otherwise it is shown, in ISO
     * 8601 form, inside hintLabel.
     */
    private Date icEndDay = Date.NIL;
    /**
     * Left null when the server read fails, which is why updateVisibility checks it before use.
     */
    private MultiLineLabel hintLabel;
    private final LNLabel displayCaption = LNLabel.createCaption(UIText.DE("Anzeige:"));
    private final LNLabel noDataLabel = new LNLabel(UIText.DE("Es wurden keine Datensätze importiert."));
    /**
     * Index 0 shows the data records (load values), index 1 the delete actions; isCubeSelected and
     * currentViewModel depend on this order.
     */
    private final SelectionField modeSelector = new ListSelectionField(
            new DefaultLNComboBoxModel(new Object[]{
                    DisplayDataFormatContextManager.toDisplayString(UIText.DE("Datensätze")),
                    DisplayDataFormatContextManager.toDisplayString(UIText.DE("Löschaktionen"))}));
    /**
     * Built lazily by currentViewModel and then kept, so each mode's entries map lives across
     * table rebuilds.
     */
    private ViewModel loadModel;
    private ViewModel deleteModel;

    /**
     * Set for each RowEntry by comparing its table with the current view model's cube and table
     * data; UNDEFINED when it matches neither.
     */
    enum TargetKind {CUBE, TABLE, UNDEFINED}

    /**
     * constructor, prepares panels and buttons, validates data
     *
     * @param previousStage preceding step
     * @param importSession session with ETL instance document
     */
    DataQualityStage(ImportDialogStage previousStage, AssignmentImportSession importSession) {
        super(previousStage.getDialogCreator(), previousStage);
        //store reference to given session for saving assignments
        this.importSession = importSession;
        // processValues runs on the copy here and again after the preview dialog, so the validator
        // sees the values as they are after that dialog.
        this.session = AssignmentImportSession.copy(importSession);
        session.processValues();
        try {
            // On a ServerAccessException the error is shown and construction goes on, with
            // icEndDay still NIL and no hint label.
            this.icEndDay = ((InstanceDocumentCollectionServlet) ServletAccess.get(InstanceDocumentCollectionServlet.class)).readICAdjustmentEndDay(session.getTreeId());
            hintLabel = new MultiLineLabel(UIText.textDE(
                    "Hinweis: Bitte beachten Sie, dass die Werte für die " +
                            "abstimmungsrelevanten Felder " +
                            "nicht importiert werden, da der Meilenstein \"IC-Abstimmung bis %1\" bereits abgeschlossen ist.")
                    .param("%1", Text.valueOf(DateFormats.ISO8601.format(this.icEndDay)))
                    .build());
        } catch (ServerAccessException sae) {
            // this should not happen
            ServerAccessUIUtil.showErrorMessage(getDialogCreator().getUIContext(), sae);
        }

        // Partner assignments are only overridden in group-reporting workspaces. A server failure
        // here is rethrown and ends construction.
        try {
            //override partner assignments
            if (previousStage.getDialogCreator().getWorkspaceType().isGroupReporting()) {
                session.applyFixedPartnerAssignments();
            }
        } catch (ServerAccessException e) {
            throw toAccessException(e);
        }

        //load dimension values, e.g. partners on client
        dimensionManager = new DimensionManager(getDialogCreator().getDimensionContext(),
                importSession.getTreeId());
        // Each exit path of this stage (getPreviousStage, a successful createNextStage, a cancel
        // that is not kept open) calls deactivate on this manager.
        dimensionManager.activate();

        //open assignment preview dialog
        AssignmentPreviewDialog dialog = new AssignmentPreviewDialog(getDialogCreator().getUIContext(), session, dimensionManager);
        // The preview runs on the working copy with the activated dimension manager, before any
        // validation.
        dialog.showPreview();

        //validate dataquality
        session.processValues();
        // The validator's import and delete error lists decide the Finish button, the default mode
        // and the table contents; it is built after the second processValues call.
        validator = new ReportUnitDataValidator(previousStage.getDialogCreator().getUIContext(), session, dimensionManager);
        //init format
        errorFormat.setBackground(LNCellBackground.UNIQUE_RED);
        warningFormat.setBackground(LNCellBackground.UNIQUE_ORANGE);
        //update table on demand
        ActionListener listener = e -> refreshTable();
        try {
            modeSelector.addActionListener(listener);

            //target is default
            targetRadio.setSelected(true);
            // targetRadio is selected before its listener is added, so the default setting does
            // not trigger a refresh before the layout exists.
            targetRadio.getPropertyChangeFacade().addPropertyChangeListener(evt -> refreshTable());

            modeSelector.addActionListener(listener);

            //show details for selected row
            reportViewer.addSelectionListener(new LNTableSelectionListener() {
                // Every selection change is accepted; no veto is ever raised.
                public void selectionWillChange(LNTableSelectionEvent e)
                        throws SelectionVetoException {
                    //no veto
                }

                // The detail panel is rebuilt before visibility is updated, so the new detail
                // content exists when the panels are shown or hidden.
                public void selectionChanged(LNTableSelectionEvent e) {
                    //show details
                    updateDetailsForSelection();
                    //update visibility
                    updateVisibility();
                }
            });

            //initially selected, errors are displayed
            errorsOnlyCheckBox.setSelected(true);
            // The checkbox is ticked before its listener is added, so the start state causes no
            // early refreshTable.
            errorsOnlyCheckBox.addActionListener(listener);

            //init view
            showDetails(-1);

            //set UI
            ButtonConfiguration.Builder buttonBuilder = new ButtonConfiguration.Builder();
            // Finish is enabled only when the validator reports no critical error, so the user
            // cannot import data that has one.
            buttonBuilder.nextButton(UIText.DE("Fertig"), !validator.hasCriticalError(), true);
            setButtonConfiguration(buttonBuilder.build());
            // buildLayout also puts the first report into the viewer, which is why
            // updateVisibility must follow it.
            setMainPanel(buildLayout());
            // only now does the viewer hold the rows that decide what is shown
            updateVisibility();
            //show delete tab if no import errors are present
            if (!validator.getImportErrors().isEmpty()) {
                // With import errors present, the stage stays in record mode so those errors are
                // shown first.
                return;
            }
            //show delete tab
            if (!validator.getDeleteErrors().isEmpty()) {
                // Example: no import errors and two delete errors means index 1 is selected and
                // the delete actions are shown at start. With both lists empty, record mode stays.
                modeSelector.setSelectedIndex(1);
            }
        } catch (ServerAccessException e) {
            // The server exception is passed on unchanged, ending construction.
            throw toAccessException(e);
        }
    }

    /**
     * deactives dimension manager
     *
     * @return previous stage
     */
    @Override
    @SuppressWarnings("ConstantConditions")
    ImportDialogStage getPreviousStage() {
        // Going back deactivates the manager the constructor activated; the earlier stage then
        // takes over.
        dimensionManager.deactivate();
        return super.getPreviousStage();
    }

    /**
     * import run
     *
     * @return null if import successful, otherwise same stage
     */
    @Override
    public ImportDialogStage createNextStage() {
        //import values into assignment container
        final boolean[] b = {false};
        // The runnable writes the instance document from the assignment table, then imports the
        // facts. Its success is stored in the one-element array because a lambda cannot assign to
        // a local variable.
        Runnable run = () -> {
            session.updateInstanceDocument(getDialogCreator().getUIContext(), getDialogCreator().getContextProvider().getAssignmentTable());

            b[0] = session.importFacts();
        };

        XDialog ownerDialog = getDialogCreator().getDialog();
        // b[0] is read right after showDialog returns. If it is false, the method returns this and
        // the dialog stays on this stage.
        PleaseWaitFactory.showDialog(getDialogCreator().getUIContext(), UIText.DE("Die Daten werden importiert..."), run, null);
        // The owner dialog is taken before the run, and the success message is shown over it.
        // Returning null after deactivating the manager means the import succeeded, as the
        // method's contract states.
        if (b[0]) {
            LNOptionPane.showInformationMessage(ownerDialog, UIText.DE("Datenimport"), UIText.DE("Der Datenimport wurde erfolgreich durchgeführt."));
            dimensionManager.deactivate();
            return null;
        }

        return this;
    }

    /**
     * cancels import run, asks user for assignment save
     *
     * @return same stage or null
     */
    @Override
    public ImportDialogStage cancel() {
        // If confirmAssignmentSave returns true, the stage stays open and the dimension manager
        // stays active.
        if (confirmAssignmentSave()) {
            return this;
        }
        dimensionManager.deactivate();
        return super.cancel();
    }

    /**
     * @return session with updated assignments
     */
    @Override
    AssignmentImportSession getAssignmentSaver() {
        // Returns the session passed in, not the working copy, so assignments are saved through
        // that original object.
        return importSession;
    }

    /**
     * update details and visibility depending on selected radiobuttons
     */
    private void refreshTable() {
        // The report is rebuilt from the current mode's model, the source/target choice and the
        // errors-only filter. Details are then refreshed from whatever selection the new table
        // has, and fall back to the hint when there is none.
        ViewModel vm = currentViewModel();
        reportViewer.setSimpleTable(buildReport(vm, targetRadio.isSelected(), errorsOnlyCheckBox.isSelected()));
        updateDetailsForSelection();
        updateVisibility();
    }

    /**
     * hides/shows detail and mode selection elements depending on filter settings
     */
    private void updateVisibility() {
        // onlyErrors means the filter is on and nothing is critical. In that state the table and
        // filter controls are hidden and a success message shows instead. Example: checkbox
        // ticked, no critical error, so onlyErrors is true and the table, caption, radios and mode
        // selector are hidden.
        boolean onlyErrors = errorsOnlyCheckBox.isSelected() && !validator.hasCriticalError();
        // Reads the row count of the report already in the viewer, so it is only meaningful after
        // a report has been set.
        boolean noData = reportViewer.getTableModel().getRowCount() == 0;

        // True only when the filter is on and all four value sets (cube/table load and delete) are
        // empty; then noDataLabel replaces validLabel.
        boolean errorsAndNoValues = errorsOnlyCheckBox.isSelected()
                && session.getScriptEngine().getValuesFor(ReportBookScriptEngine.ValueType.CUBE_LOAD).size() == 0
                && session.getScriptEngine().getValuesFor(ReportBookScriptEngine.ValueType.TABLE_LOAD).size() == 0
                && session.getScriptEngine().getValuesFor(ReportBookScriptEngine.ValueType.CUBE_DELETE).size() == 0
                && session.getScriptEngine().getValuesFor(ReportBookScriptEngine.ValueType.TABLE_DELETE).size() == 0;
        // Example: filter off and an empty report gives a hidden table and details and a visible
        // emptyLabel. Filter off with rows shows the table, the details and all controls.
        tablePanel.setVisible(!onlyErrors && !noData);

        reportViewer.setVisible(!onlyErrors && !noData);
        displayCaption.setVisible(!onlyErrors);
        targetRadio.setVisible(!onlyErrors);
        sourceRadio.setVisible(!onlyErrors);
        modeSelector.setVisible(!onlyErrors);
        validLabel.setVisible(onlyErrors && !errorsAndNoValues);
        if (hintLabel != null) {
            // The hint is shown only in the error-free filtered view, and only when the validator
            // has flagged a warning relevant to IC reconciliation.
            hintLabel.setVisible(onlyErrors && validator.hasIcRelevantWarning());
        }
        noDataLabel.setVisible(errorsAndNoValues);
        emptyLabel.setVisible(!onlyErrors && noData);
    }

    /**
     * builds layout of stage
     *
     * @return main panel the complete stage
     */
    private LNPanel buildLayout() {
        //radiobuttons
        ButtonGroup group = new ButtonGroup();
        // Grouping makes the radios exclusive, so selecting source clears target and fires
        // targetRadio's listener.
        group.add(sourceRadio);
        group.add(targetRadio);

        //components setup
        reportViewer.setSimpleTable(buildReport(currentViewModel(), targetRadio.isSelected(), errorsOnlyCheckBox.isSelected()));
        // Every cell is coloured by ErrorCellFormatter, using the row and column keys set in
        // buildReport.
        reportViewer.setCellEditorHandler(new ErrorCellFormatter());

        //top filter panel
        InnerFormPanel topFilterPanel = new InnerFormPanel();
        FormLayout layout = FormLayout.createEmbeddedDefault(topFilterPanel);
        // The filter row runs left to right: caption, mode selector, source, target, then the
        // checkbox aligned east, which takes any spare width.
        layout.add(0, 0, displayCaption);
        layout.add(1, 0, modeSelector);
        layout.add(2, 0, sourceRadio);
        layout.add(3, 0, targetRadio);
        layout.add(4, 0, errorsOnlyCheckBox, FormAlignment.EAST);
        layout.addColumnToFillIfSpaceAvailable(errorsOnlyCheckBox);
        layout.setHorizontalGapBefore(sourceRadio, FormGap.GAP_BETWEEN_COLUMNS);

        // validation panel
        InnerFormPanel validationPanel = new InnerFormPanel();
        FormLayout validatePanelLayout = FormLayout.createEmbeddedDefault(validationPanel);
        validatePanelLayout.add(0, 0, topFilterPanel, FormAlignment.HORIZONTAL_FILL);
        validatePanelLayout.add(0, 1, reportViewer);
        // emptyLabel, validLabel and noDataLabel share cell (0,2) below the viewer;
        // updateVisibility decides which of them are visible.
        validatePanelLayout.add(0, 2, emptyLabel, FormAlignment.CENTER);
        validatePanelLayout.add(0, 2, validLabel, FormAlignment.CENTER);
        validatePanelLayout.add(0, 3, hintLabel, FormAlignment.BOTH_FILL);
        validatePanelLayout.add(0, 2, noDataLabel, FormAlignment.CENTER);
        validatePanelLayout.setRowToCrunchIfNecessary(reportViewer, 0);
        validatePanelLayout.addColumnToFillIfSpaceAvailable(topFilterPanel);
        validatePanelLayout.addRowToFillIfSpaceAvailable(validLabel);

        // data quality panel
        dataQualityPanel.add(0, 0, validationPanel, FormAlignment.BOTH_FILL);
        dataQualityPanel.addColToFillIfSpaceAvailable(0);
        dataQualityPanel.addRowToFillIfSpaceAvailable(0);

        // details panel
        InnerFormPanel mainPanel = new InnerFormPanel();
        VerticalFormFlowLayout verticalLayout = VerticalFormFlowLayout.createEmbeddedDefault(mainPanel);
        // The validation area grows and shrinks with the window; the detail panel sits below it at
        // its natural height.
        verticalLayout.addCrunchableAndFillableRow(dataQualityPanel, 10);
        verticalLayout.addRow(tablePanel);

        return mainPanel;
    }

    /**
     * builds new table
     *
     * @param errorsOnly only rows with errors
     * @return simpletable
     */
    private SimpleTableReport buildReport(ViewModel vm, boolean targetSelected, boolean errorsOnly) {
        // Column keys are "#" at index 0, then an unkeyed icon column if the mode has any error or
        // warning, then each data column keyed by its name. Example: with errors present,
        // columnOffset is 2, so the first data column gets key index 2.
        ErrorList errorList = currentErrors();
        SimpleTableReport report = new SimpleTableReport();

        // keep track of key for details
        boolean hasErrorCol = !errorList.isEmpty();

        int columnOffset = 0;
        report.addColumn((byte) 1, new Data[]{Text.valueOf("#")}, false);
        report.setColumnKey(columnOffset, "#");
        columnOffset++;
        if (hasErrorCol) {
            report.addColumn((byte) 1, new Data[]{Text.NIL}, false);
            columnOffset++;
        }

        //keep track of all columns to display
        Map<Integer, DataColumn> possibleColumns = new TreeMap<>();
        List<DataColumn> remainingColumns = new ArrayList<>();

        // collect columns to display
        for (ScriptTable istable : vm.getList()) {
            for (DataColumn column : vm.getColumns(istable)) {
                //ignore
                if (possibleColumns.containsValue(column) || remainingColumns.contains(column)) {
                    continue;
                }
                String name = column.getIdentifier().stringValue();
                // The position is looked up from the identifier string, while labels and keys
                // below use getColumnName.
                Object result = getColumnOrder(name);
                // get defined position of column
                if (result != null) {
                    possibleColumns.put((Integer) result, column);
                    continue;
                }
                // column order unknown
                remainingColumns.add(column);
            }
        }

        // sort columns
        List<DataColumn> columnOrder = new ArrayList<>();
        for (DataColumn column : possibleColumns.values()) {
            columnOrder.add(column);
        }
        columnOrder.addAll(remainingColumns);

        // add columns to report
        for (int i = 0; i < columnOrder.size(); i++) {
            report.addColumn((byte) 1, new Data[]{getColumnLabel(columnOrder.get(i).getColumnName())}, false);
            report.setColumnKey(i + columnOffset, columnOrder.get(i).getColumnName());
        }

        // rowId counts every row of both tables, filtered or not, cube rows first. Example: 3 cube
        // rows and 2 table rows give the table rows ids 3 and 4, and "#" shows them as 4 and 5.
        // The same id is used to query the error list and as the row key.
        int rowId = 0;
        for (ScriptTable iTable : vm.getList()) {
            ValueResolver resolver = new ValueResolver();

            for (int i = 0; i < iTable.getRowCount(); i++) {
                // With the filter on, only rows with a critical row error are added; rowId still
                // advances for the skipped rows.
                if (!errorsOnly || errorList.hasCriticalRowError(rowId)) {
                    // create report row
                    SimpleTableReport.Row row = report.addRow();
                    row.setKey(rowId);
                    // keep track of row data, key in table is insignificant
                    RowEntry entry = new RowEntry(iTable, rowId, i);
                    // Only displayed rows get an entry, keyed by rowId. Later rebuilds overwrite
                    // the same keys in the model's map.
                    currentViewModel().getEntries().put(rowId, entry);

                    row.addValue(rowId + 1);

                    // errors / warnings
                    if (hasErrorCol) {
                        // The icon column shows the error symbol if the row has a critical error,
                        // else the warning symbol when the row has any column error or warning,
                        // and stays blank otherwise.
                        Map<String, ?> errorMap = errorList.getColumnErrorAndWarning(rowId);
                        if (errorMap == null || errorMap.isEmpty()) {
                            row.addValue(null);
                        } else {
                            row.addValue(
                                    null,
                                    errorList.hasCriticalRowError(rowId) ? Symbol.ERROR_16 : Symbol.WARNING_16,
                                    null);

                        }
                    }

                    // Looks up the entry just stored, which yields the same table as iTable.
                    ScriptTable table = vm.getEntries().get(rowId).getTable();
                    MutableInputDataRow inputRow = table.get(entry.getRowIndex());

                    // subsequent column values
                    for (DataColumn column : columnOrder) {
                        // A column found only in the other table gets an empty cell here, so every
                        // row keeps the full column count.
                        if (!vm.getColumns(table).contains(column)) {
                            row.addValue(null);
                            continue;
                        }
                        // special handling for cell
                        if (isMultiFieldCell(targetSelected, resolver, inputRow, column)) {
                            row.addValue(DisplayDataFormatContextManager.toDisplayString(UIText.DE("Mehrere Felder, siehe Details zu Zeile")));
                            continue;
                        }

                        // add row value
                        row.addValue(resolver.resolveValue(column.getColumnName(), inputRow, targetSelected));
                    }
                }
                rowId++;
            }
        }
        return report;
    }

    /**
     * gets absolute column order from column id
     *
     * @param column column name
     * @return index
     */
    private Object getColumnOrder(String column) {
        // Fixed positions 0 to 5 for six known identifiers; any other identifier gives null and is
        // placed after them. The caller casts the result to Integer.
        Object result;
        switch (column) {
            case "ReportUnitID":
                result = 0;
                break;
            case "FieldID":
                result = 1;
                break;
            case "TableID":
                result = 2;
                break;
            case "ColumnID":
                result = 3;
                break;
            case "RowIndex":
                result = 4;
                break;
            case "Value":
                result = 5;
                break;
            default:
                result = null;
        }
        return result;
    }

    /**
     * returns true if column is part of a multi field assignment
     *
     * @param showTarget    target mode
     * @param resolver      value resolver
     * @param inputDataRow  current row
     * @param currentColumn current column
     * @return true if column is part of a multi field assignment
     */
    private boolean isMultiFieldCell(boolean showTarget, ValueResolver resolver, InputDataRow inputDataRow, DataColumn currentColumn) {
        // Applies only to rows whose metadata has FieldIDs, in source mode, on the FieldID column.
        // FieldIDs must be non-empty and differ from the raw FieldID. Example: FieldID "x" with
        // FieldIDs "y" gives true, so the placeholder is shown; with FieldIDs equal to "x", or
        // empty, the plain value is shown.
        if (inputDataRow.getMetaData().containsColumnNameInsecure("FieldIDs")) {
            String multiValue = (String) resolver.resolveValue("FieldIDs", inputDataRow, showTarget);
            return !showTarget
                    && currentColumn.getColumnName().equals("FieldID")
                    && !StringUtil.isEmpty(multiValue)
                    && !resolver.resolveValue(currentColumn.getColumnName(), inputDataRow, false).equals(multiValue);
        }
        return false;
    }

    /**
     * @param key id of selected row
     */
    private void showDetails(int key) {
        // A key of -1 gives the generic title and the selection hint. A key of 0 or more gives the
        // title "Details zu Zeile" with key + 1, e.g. key 4 shows row 5, and an editor for that
        // row in the current mode.
        tablePanel.removeAll();

        tablePanel.setTitle(UIText.iif(key + 1 > 0)
                .thenDE("Details zu Zeile %1:")
                .otherwise("Zeile")
                .param("%1", key + 1).build());

        FormLayout layout = FormLayout.createDefault(tablePanel);
        if (key < 0) {
            layout.add(0, 0, selectHint, FormAlignment.CENTER);
            layout.addRowToFillIfSpaceAvailable(0);
            layout.addColumnToFillIfSpaceAvailable(0);
        } else {
            layout.add(0, 0, buildRowEditor(key, isCubeSelected()));
        }

        // The whole main panel is validated and repainted so the rebuilt detail panel is laid out
        // again.
        LNSwingUtilities.validateAndRepaint(getMainPanel());
    }

    /**
     * @param table data table
     * @return all columns excluded ignored ones
     */
    private List<DataColumn> getVisibleColumns(ScriptTable table) {
        // FieldIDs is left out so it never becomes a report column; isMultiFieldCell reads it from
        // the row metadata instead.
        List<DataColumn> columns = new ArrayList<>();
        for (DataColumn col : table.getMetaData().getDataColumnList()) {
            if (col.getColumnName().equals("FieldIDs")) {
                continue;
            }
            columns.add(col);
        }
        return columns;
    }

    /**
     * builds details for given key
     *
     * @param key selected row id
     * @return listeditor for validation errors
     */
    private ListEditor buildRowEditor(int key, boolean isCube) {
        // The key must have been stored by buildReport in the same mode; getEntries only holds
        // rows that were displayed.
        RowEntry entry = currentViewModel().getEntries().get(key);
        MutableInputDataRow row = entry.getTable().get(entry.getRowIndex());
        TargetKind state = entry.kind;

        ListEditor editor = new ListEditor();
        // Besides the row, the model gets the mode's error list, the row key, the row's table kind
        // and the validator, so it can list that row's errors and warnings.
        editor.setModel(new WarningListEditorModel(
                getDialogCreator().getDialog().getTitleData(),
                getDialogCreator().getUIContext(),
                session,
                dimensionManager,
                isCube,
                row,
                currentErrors(),
                key,
                state,
                validator));
        // The detail editor only shows the existing entries: adding, removing, moving and printing
        // are turned off.
        editor.setAddAndRemoveAvailable(false);
        editor.setMoveAvailable(false);
        editor.setPrintAvailable(false);
        return editor;
    }

    /**
     * @return true if load mode
     */
    private boolean isCubeSelected() {
        // True for index 0, the record mode, which covers both cube and table load values despite
        // the method's name.
        return modeSelector.getSelectedIndex() == 0;
    }


    /**
     * @return current view model depending on mode
     */
    private ViewModel currentViewModel() {
        //lazy init
        if (isCubeSelected()) {
            // Load mode pairs TABLE_LOAD with CUBE_LOAD, and delete mode pairs TABLE_DELETE with
            // CUBE_DELETE; the constructor takes the table data first.
            if (loadModel == null) {
                loadModel = new ViewModel(
                        session.getScriptEngine().getValuesFor(ReportBookScriptEngine.ValueType.TABLE_LOAD),
                        session.getScriptEngine().getValuesFor(ReportBookScriptEngine.ValueType.CUBE_LOAD));
            }
            return loadModel;
        }
        if (deleteModel == null) {
            deleteModel = new ViewModel(session.getScriptEngine().getValuesFor(ReportBookScriptEngine.ValueType.TABLE_DELETE),
                    session.getScriptEngine().getValuesFor(ReportBookScriptEngine.ValueType.CUBE_DELETE));
        }
        return deleteModel;
    }

    /**
     * @return errors for current mode
     */
    private ErrorList currentErrors() {
        // The error list chosen here must match currentViewModel's mode, because both are indexed
        // by the same rowId.
        if (isCubeSelected()) {
            return validator.getImportErrors();
        }
        return validator.getDeleteErrors();
    }

    /**
     * update details screen for given key
     */
    private void updateDetailsForSelection() {
        // Only the first selected cell counts. Its visual row is turned into the report row key,
        // the rowId, so sorting or filtering of the view does not change which details are shown.
        LNTableSelection.CellIterator iterator = reportViewer.getSelectedCellIterator();
        if (iterator.hasNext()) {
            int row = iterator.next().getRow();
            if (row >= 0) {
                //show details for given key
                showDetails((int) reportViewer.getRowKey(row));
            } else {
                showDetails(-1);
            }
        } else {
            showDetails(-1);
        }
    }

    /**
     * @param columnName column name
     * @return display label of the column
     */
    @NotNull
    private Data getColumnLabel(String columnName) {
        // Known column names get fixed German labels. Names starting with "Dim_" lose that prefix,
        // e.g. "Dim_Partner" becomes "Partner", and any other name is shown as it is.
        if (columnName.equals("ReportUnitID")) {
            return UIText.DE("Berichtseinheit");
        }
        if (columnName.equals("FieldID")) {
            return UIText.DE("Feld");
        }
        if (columnName.equals("ReconciliationID")) {
            return UIText.DE("Abstimm-ID");
        }
        if (columnName.equals("Account")) {
            return UIText.DE("Konto");
        }
        if (columnName.equals("ShareholderID")) {
            return UIText.DE("Gesellschafterschlüssel");
        }
        if (columnName.equals("Value")) {
            return UIText.DE("Wert");
        }
        if (columnName.equals("TransactionCurrencyID")) {
            return UIText.DE("Transaktionswährung");
        }
        if (columnName.equals("TransactionValue")) {
            return UIText.DE("Wert in TW");
        }
        if (columnName.equals("TransactionDate")) {
            return UIText.DE("Belegdatum");
        }
        if (columnName.equals("TransactionDescription")) {
            return UIText.DE("Buchungstext");
        }
        if (columnName.equals("AccountDescription")) {
            return UIText.DE("Kontobezeichnung");
        }
        if (columnName.equals("ItemDescription")) {
            return UIText.DE("Einzelposten");
        }
        if (columnName.equals("TableID")) {
            return UIText.DE("Tabelle");
        }
        if (columnName.equals("ColumnID")) {
            return UIText.DE("Spalte");
        }
        if (columnName.equals("RowIndex")) {
            return UIText.DE("Zeile");
        }
        // dimension columns are shown without their prefix
        if (columnName.startsWith("Dim_")) {
            return Text.safeValueOf(columnName.substring("Dim_".length()));
        }
        return Text.safeValueOf(columnName);
    }

    /**
     * returns the given exception so that callers can rethrow it
     */
    private static ServerAccessException toAccessException(ServerAccessException e) {
        // Returns the same exception instance, so callers can write throw toAccessException(e).
        return e;
    }

    /**
     * formats user error
     */
    private class ErrorCellFormatter extends AbstractSimpleTableReportCellHandler {

        /**
         * Supplies no cell type for any cell; only enhanceFormat changes the rendering.
         */
        @Override
        public LNTableCellType getCellType(Object rowKey, Object columnKey) {
            return null;
        }

        @Override
        public void enhanceFormat(int visualRow, int visualColumn, LNCellFormat format, Object rowKey,
                                  Object columnKey) {
            // The row key is the rowId from buildReport. The icon column has no column key, so its
            // cells return early and stay unformatted.
            Integer row = (Integer) rowKey; // row within the table
            String column = (String) columnKey; // column key within the table
            if (row == null || column == null) {
                return;
            }

            // The column's highest error decides the colour: critical gives red, non-critical
            // gives orange. Only if the cell has no error does the "#" cell of a row with a
            // critical error get red text. Example: a warning in Value and a critical error
            // elsewhere in the row give an orange Value cell and a red "#".
            @Nullable ReportUnitImportErrorType error = currentErrors().getHighestColumnError(row, column);
            if (error != null && error.isCritical()) {
                //set background of erroneous cell
                format.setBackground(errorFormat.getBackground());
                format.setForeground(errorFormat.getForeground());
            } else if (error != null && !error.isCritical()) {
                //set waring background
                format.setBackground(warningFormat.getBackground());
                format.setForeground(warningFormat.getForeground());
            } else if (column.equals("#") && currentErrors().hasCriticalRowError(row)) {
                //set critical row marker color
                format.setForeground(LookAndFeel.COLOR_FOREGROUND_RED);
            }
        }
    }

    /**
     * resolves dimension value
     */
    private class ValueResolver {
        /**
         * @param columnName    column to resolve
         * @param row           current row
         * @param showReadable  get representative if true
         * @return resolved value
         */
        @Nullable
        private Object resolveValue(final String columnName, InputDataRow row, boolean showReadable) {
            // Values are resolved only when showReadable is set, except that a "*" in delete mode
            // is shown as raw text. Example: ReportUnitID "*" in delete mode is shown as "*"; in
            // load mode it is looked up.
            String raw = row.getString(columnName);
            String value = raw;
            if (showReadable && (StringUtil.isEmpty(value) || isCubeSelected() || !value.equals("*"))) {
                //resolve values
                if (columnName.equals("ReportUnitID")) {
                    DimensionContainer container = session.getReportUnitContainer();
                    // ReportUnitID, FieldID and ColumnID map through their assignment entry's
                    // target to the dimension manager's representative. A missing container or
                    // assignment gives null, so the cell shows empty.
                    AssignmentEntry entry = container.findAssignment(value);
                    if (entry == null) {
                        return null;
                    }
                    return dimensionManager.getRepresentative(container.getDimensionType(), container.getName(), entry.getTarget());
                }
                if (columnName.equals("FieldID")) {
                    DimensionContainer container = session.getFieldContainer();
                    if (container == null) {
                        return null;
                    }
                    AssignmentEntry entry = container.findAssignment(value);
                    if (entry == null) {
                        return null;
                    }
                    return dimensionManager.getRepresentative(container.getDimensionType(), container.getName(), entry.getTarget());
                }
                if (columnName.equals("ColumnID")) {
                    String tableID = row.getString("TableID");
                    // The ColumnID container is chosen by the same row's TableID, because each
                    // table has its own column assignments.
                    DimensionContainer container = session.getTableContainers().get(tableID);
                    if (container == null) {
                        return null;
                    }
                    AssignmentEntry entry = container.findAssignment(value);
                    if (entry == null) {
                        return null;
                    }
                    return dimensionManager.getRepresentative(container.getDimensionType(), container.getName(), entry.getTarget());
                }
                if (session.getDimensionContainers().containsKey(columnName)) {
                    DimensionContainer container = session.getDimensionContainer(columnName);
                    // Other dimension columns are resolved by the validator. Columns with no
                    // container fall through and return the raw string.
                    return validator.resolveAssignmentValue(row, value, container);
                }
            }
            return value;
        }
    }

    /**
     * represents view data
     */
    private class ViewModel {
        //data for table loads
        ScriptTable tableData;
        //data for cube loads
        ScriptTable cubeData;
        //keep track of all loaded values
        Map<Object, RowEntry> entries = new HashMap<>();
        /**
         * Maps each of the two tables to its visible columns; getColumns returns null for any
         * table that does not belong to this model.
         */
        Map<ScriptTable, List<DataColumn>> columnsByTable = new HashMap<>();


        ViewModel(ScriptTable tableData, ScriptTable cubeData) {
            this.tableData = tableData;
            this.cubeData = cubeData;
            // Visible columns are computed once per model from each table's metadata.
            columnsByTable.put(tableData, getVisibleColumns(tableData));
            columnsByTable.put(cubeData, getVisibleColumns(cubeData));
        }

        /**
         * @return tables data view model
         */
        ScriptTable getTableData() {
            return tableData;
        }

        /**
         * @return cube data view model
         */
        ScriptTable getCubeData() {
            return cubeData;
        }

        /**
         * @return all values in view model
         */
        public List<ScriptTable> getList() {
            List<ScriptTable> dataList = new ArrayList<>();
            // The cube table comes first, which fixes both the rowId numbering and the order in
            // which columns are found.
            dataList.add(cubeData);
            dataList.add(tableData);
            return dataList;
        }


        /**
         * @return enhanced environment for report creation
         */
        Map<Object, RowEntry> getEntries() {
            // The live map, written by buildReport and read by buildRowEditor.
            return entries;
        }

        List<DataColumn> getColumns(ScriptTable table) {
            return columnsByTable.get(table);
        }
    }


    /**
     * enhanced row data
     */
    private class RowEntry {
        private ScriptTable table;
        private Object key;
        private int rowIndex;
        /**
         * Stays UNDEFINED when the table is neither of the current model's tables.
         */
        private TargetKind kind = TargetKind.UNDEFINED;

        RowEntry(ScriptTable table, Object key, int rowIndex) {
            this.table = table;
            this.key = key;
            this.rowIndex = rowIndex;
            // Tables are compared by reference with the current mode's model; buildReport passes
            // that same model, so each row matches one of its two tables.
            if (this.table == currentViewModel().getCubeData()) {
                kind = TargetKind.CUBE;
            } else if (this.table == currentViewModel().getTableData()) {
                kind = TargetKind.TABLE;
            }
        }

        /**
         * @return table that holds the values
         */
        ScriptTable getTable() {
            return table;
        }

        /**
         * @return key in table
         */
        @SuppressWarnings("unused")
        Object getKey() {
            return key;
        }

        /**
         * @return row index in table
         */
        int getRowIndex() {
            return rowIndex;
        }
    }
}
