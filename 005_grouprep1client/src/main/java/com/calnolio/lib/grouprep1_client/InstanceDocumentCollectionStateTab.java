/*
 * Shows the state report of the instance document collection behind the current detail section as
 * a table, but only after the user asks for it. initDPSection stores the section model and wires
 * the viewer's handlers. It also connects both buttons to refreshReport, so it must run before any
 * other method reads sectionModel. refreshReport loads the report from
 * InstanceDocumentCollectionServlet behind a please-wait dialog and then reveals the table.
 * activate hides the table again whenever the explorer selection has moved to another object.
 * Header labels are drawn vertically, state cells are coloured, and hyperlinks open rule,
 * reconciliation, contact or editor actions for the referenced report unit.
 */
package com.calnolio.lib.grouprep1_client;

import com.calnolio.lib.grouprep1_client.useraction.show.ShowContactUserAction;
import com.calnolio.lib.grouprep1_client.useraction.show.ShowInstanceDocumentEditorUserAction;
import com.calnolio.lib.grouprep1_client.useraction.show.ShowReconciliationDialogUserAction;
import com.calnolio.lib.grouprep1_client.useraction.show.ShowRulesDialogUserAction;
import com.calnolio.lib.grouprep1_shared.container.TaxonomyWorkspaceType;
import com.calnolio.lib.grouprep1_shared.servlet.imdb.InstanceDocumentCollectionServlet;
import com.calnolio.lib.grouprep1_shared.treedatanodes.InstanceDocumentTreeDataNode;
import com.calnolio.lisa.applicationframe.navigation.InternalURL;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSection;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionTab;
import com.calnolio.lisa.locale.UILocaleManager;
import com.calnolio.lisa.report.AbstractSimpleTableReportCellHandler;
import com.calnolio.lisa.report.HyperlinkHandler;
import com.calnolio.lisa.report.SimpleTableReport;
import com.calnolio.lisa.report.SimpleTableReportViewModel;
import com.calnolio.lisa.report.SimpleTableReportViewer;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.widgets.LNButton;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.dialogs.LNExceptionDialogCreator;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.scroll.LNScrollPane;
import com.calnolio.lisa.widgets.table.DefaultLNTableFormatModel;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNCellRenderer;
import com.calnolio.lisa.widgets.table.LNTableCellType;
import com.calnolio.lisa.widgets.table.LNTableFormatModel;
import com.calnolio.lisa.widgets.table.LNTableModelHandler;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServerAccessCall;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.datamodel.task.TaskTreeDataNode;
import com.calnolio.summa.shared.SummaKeys;
import com.calnolio.ui_scaling.dto.UIScaleContext;

import java.awt.FontMetrics;
import java.net.MalformedURLException;
import java.util.Objects;
import java.util.function.Supplier;

import javax.swing.SwingConstants;

import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_log.Logger;
import ln.base_util.Util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * <p>
 * Tab that displays the state report of an instance document collection.
 */
public class InstanceDocumentCollectionStateTab extends DPSectionTab {

    private final SimpleTableReportViewer tableViewer = new SimpleTableReportViewer();
    private final LNScrollPane scrollPane = LNScrollPane.create(tableViewer);
    private final LNButton showButton = new LNButton(UIText.DE("Statusmonitor anzeigen"), Symbol.CREATE_16);
    private final LNButton refreshButton = LNButton.createToolbarButton(UIText.DE("Statusmonitor aktualisieren"),
            Symbol.REFRESH_16, UIText.NIL);
    /**
     * Sent unchanged to the server on every report request.
     */
    private final boolean includeAll;
    /**
     * Null until initDPSection runs; getOid, getWorkspaceType and getExplorerTaskable all read it.
     */
    private DPSectionModel sectionModel;
    /**
     * Explorer object seen on the previous activation; activate compares against it to detect a
     * change of selection.
     */
    private Object lastExplorerNode;

    InstanceDocumentCollectionStateTab(boolean includeAll) {
        super(UIName.DE("Statusmonitor"));
        this.includeAll = includeAll;
    }

    @Override
    protected void initDPSection(DPSection section) {
        // Stored first because the hyperlink handler below reads keyTreeOID from it.
        sectionModel = section.getDPSectionModel();

        tableViewer.setFormatModel(new StateFormatModel(tableViewer));
        // The workspace type goes in as a method reference and is read again at each click, while
        // keyTreeOID is read once here; the cast Long is unboxed to long, so a null value throws
        // NullPointerException.
        tableViewer.setHyperlinkHandler(new StateHyperlinkHandler(section.getDetailPanelContext(),
                this::getWorkspaceType, (Long) sectionModel.get("keyTreeOID")));
        tableViewer.setCellEditorHandler(new StateCellHandler());
        tableViewer.setCellFormatHandler(new StateCellFormatHandler());
        tableViewer.refresh();

        // Both buttons run the same fetch; only one is visible at a time, according to
        // setContentVisible.
        showButton.addActionListener(e -> refreshReport());
        refreshButton.addActionListener(e -> refreshReport());
    }

    @Override
    protected void activate() {
        Object taskable = getExplorerTaskable();
        // if the current node has changed, do not display the old state report
        if (!Objects.equals(lastExplorerNode, taskable)) {
            // Hides the old report and shows the show button again, so a report for the previous
            // object is never shown for the new one.
            setContentVisible(false);
            // Filter and sort settings of the old report are dropped so they are not applied to
            // the next one.
            tableViewer.clearFilterAndSorting();
        }
        // Updated on every activation, including when the object did not change.
        lastExplorerNode = taskable;
    }

    @Override
    protected void deactivate() {
        // nothing to do
    }

    @Override
    protected void initUI() {
        // The refresh button sits above the table and is only visible while a report is shown.
        getFormLayout().add(0, 0, refreshButton, FormAlignment.NORTHWEST);
        // The scroll pane and the show button share cell (0, 1); setContentVisible always makes
        // exactly one of them visible.
        getFormLayout().add(0, 1, scrollPane, FormAlignment.BOTH_FILL);
        getFormLayout().add(0, 1, showButton, FormAlignment.CENTER);
        getFormLayout().addRowToFillIfSpaceAvailable(scrollPane);
        getFormLayout().addColumnToFillIfSpaceAvailable(scrollPane);
        // Starts with no report, so nothing is fetched until the show button is pressed.
        setContentVisible(false);
    }

    @Override
    public boolean shouldSetUsable(Usable c, boolean usable) {
        // For the two buttons the result is the inverse of the requested state: usable false gives
        // true and usable true gives false; all other components use the superclass rule.
        if (c == showButton || c == refreshButton) {
            return !usable;
        } else {
            return super.shouldSetUsable(c, usable);
        }
    }

    private Object getExplorerTaskable() {
        Object node = sectionModel.getContext().getCurrentExplorerNode();
        // A task node is unwrapped to its taskable, so activate compares the underlying objects;
        // any other node, or null, is returned as it is.
        if (node instanceof TaskTreeDataNode) {
            node = ((TaskTreeDataNode) node).getTaskable();
        }
        return node;
    }

    private void setContentVisible(boolean contentVisible) {
        // Table and scroll pane follow contentVisible, the show button is the opposite and the
        // refresh button matches the content.
        tableViewer.setVisible(contentVisible);
        scrollPane.setVisible(contentVisible);
        showButton.setVisible(!contentVisible);
        refreshButton.setVisible(contentVisible);
    }

    private void refreshReport() {
        // The content is made visible even when the fetch failed, in which case the empty report
        // is shown.
        tableViewer.setSimpleTable(fetchStateReport());
        setContentVisible(true);
    }

    private SimpleTableReport fetchStateReport() {
        try {
            // Wrapped as a call so the server access runs inside the please-wait dialog; oid and
            // workspace type are read from the section model each time.
            ServerAccessCall<SimpleTableReport> s = () -> ServletAccess.get(InstanceDocumentCollectionServlet.class)
                    .readStateReport(getOid(), includeAll, getWorkspaceType());
            return ServerAccessUIUtil.executeServerAccessLambdaDisplayingPleaseWaitDialog(sectionModel.getContext(),
                    UIText.DE("Statusmonitor wird erzeugt..."), s);
        } catch (ServerAccessException e) {
            // A server failure is logged and turned into the empty report instead of propagating
            // into the button's action listener.
            Logger.fatal(e);
            return SimpleTableReport.EMPTY;
        }
    }

    private long getOid() {
        // Unboxes the model value; a missing oid throws NullPointerException.
        return (Long) sectionModel.getValue("oid");
    }

    private TaxonomyWorkspaceType getWorkspaceType() {
        return (TaxonomyWorkspaceType) sectionModel.getValue("taxonomyWorkspaceType");
    }

    /** Colors hyperlink cells according to their report state. */
    private static final class StateCellHandler extends AbstractSimpleTableReportCellHandler {

        @Override
        public void enhanceFormat(int rowIdx, int colIdx, LNCellFormat format, Object data, Object userData) {
            // Nothing to do here
        }

        @Override
        public void enhanceHyperlinkFormat(int rowIdx, int colIdx, LNCellFormat format, Object data, Object userData,
                byte hyperlinkMarkerState) {
            // The state comes from the cell's user data when present, otherwise from the cell
            // value itself; both are cast to String, so any other type throws ClassCastException.
            String state;
            if (userData == null) {
                state = (String) data;
            } else {
                state = (String) userData;
            }
            // Row -1 is the header row and keeps its default colour.
            if (rowIdx > -1) {
                // Compared case-insensitively with the enum names: "invalid" or "INVALID" gives
                // red, "warning" gives orange, and any other state keeps the default foreground.
                if (SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.InstanceDocumentReportState.INVALID.name()
                        .equalsIgnoreCase(state)) {
                    format.setForeground(LookAndFeel.COLOR_FOREGROUND_RED);
                } else if (SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.InstanceDocumentReportState.WARNING
                        .name().equalsIgnoreCase(state)) {
                    format.setForeground(LookAndFeel.COLOR_FOREGROUND_ORANGE);
                }
            }
        }

        @Override
        public LNTableCellType getCellType(Object data, Object userData) {
            // Every cell is handled as a plain string cell.
            return LNTableCellType.STRING_CELL_TYPE;
        }
    }

    /** Aligns the corner label to the bottom on hyperlink mouse-over. */
    private static final class StateCellFormatHandler implements LNTableModelHandler.CellFormatHandler {

        @Override
        public LNCellFormat createCellFormat(LNCellFormat format, int row, int column) {
            return format;
        }

        @Override
        public boolean isHighLightEditableCells() {
            return false;
        }

        @Override
        public LNCellFormat adjustLabelMouseOverHyperlink(int row, int column, LNCellFormat format) {
            // Row -1 together with column -1 is the corner cell; bottom alignment here matches the
            // corner format of StateFormatModel.
            if (column == -1 && row == -1) {
                format.setVerticalAlignment(SwingConstants.BOTTOM);
            }
            return format;
        }
    }

    private static final class StateFormatModel extends DefaultLNTableFormatModel {

        /**
         * Header label format: configured in the constructor to draw its text vertically.
         */
        private final LNCellFormat centeredLabelFormat = LNCellFormatFactory.FORMAT_COLUMN_LABEL_CENTER.cloneFormat();
        /**
         * Corner cell format: configured in the constructor to align to the bottom, next to the
         * vertical column labels.
         */
        private final LNCellFormat traversableFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
        SimpleTableReportViewer tableViewer;

        StateFormatModel(SimpleTableReportViewer tableViewer) {
            centeredLabelFormat.setDrawVertical(true);
            traversableFormat.setVerticalAlignment(SwingConstants.BOTTOM);
            this.tableViewer = tableViewer;
        }

        @Override
        public LNCellFormat getCellFormat(int row, int column, boolean selected) {
            // Starts from the viewer's own format for the cell; the cast assumes the viewer's
            // table model implements LNTableFormatModel.
            LNCellFormat f =
                    ((LNTableFormatModel) tableViewer.getTableModel()).getCellFormat(row, column, selected).cloneFormat();
            if (column == -1 && row == -1) {
                return traversableFormat;
            } else if (row == -1) {
                // Column headers use a new StateCellRenderer on each call, which measures the
                // rotated text.
                centeredLabelFormat.setCellRenderer(new StateCellRenderer());
                return centeredLabelFormat;
            } else if (row > -1) {
                // For data rows, the horizontal alignment comes from the report's column format,
                // and the flag says whether this is the last column; with 5 columns, only column 4
                // passes true.
                SimpleTableReportViewModel model = (SimpleTableReportViewModel) tableViewer.getTableModel();
                f.setHorizontalAlignment(
                        model.getColumnCellFormat(column, column == model.getColumnCount() - 1).getHorizontalAlignment());
            }
            return f;
        }

        @Override
        public int getRowHeight(int row, UIScaleContext scaleContext) {
            if (row == -1) {
                // The header row gets 150 extra scaled units to make room for the vertical labels;
                // at a scale that leaves 150 unchanged, a base height of 20 becomes 170.
                return super.getRowHeight(row, scaleContext) + scaleContext.scaleValue(150);
            } else {
                return super.getRowHeight(row, scaleContext);
            }
        }
    }

    /** Calculates the right text width of column label in vertical alignment. */
    private static final class StateCellRenderer extends LNCellRenderer {

        /** {@inheritDoc} */
        @Override
        public int getPrefWidth(LNCellFormat format, int row, int column, int columnWidth, FontMetrics fontMetrics,
                @NotNull Symbol symbolForHusks, Object value) {
            // Width and height are swapped for rotated text: the preferred width is what the
            // superclass would report as minimum height.
            return super.getMinHeight(format, row, column, fontMetrics, symbolForHusks, value);
        }

        /** {@inheritDoc} */
        @Override
        public int getMinHeight(LNCellFormat format, int row, int column, FontMetrics fontMetrics,
                @NotNull Symbol symbolForHusks, Object value) {
            // The minimum height is the superclass's preferred width, with the font zoom factor,
            // truncated to int, passed as the column width.
            return super.getPrefWidth(format, row, column,
                    (int) UILocaleManager.getInstance().getUIFontSize().getZoomFactor(), fontMetrics,
                    symbolForHusks, value);
        }
    }

    private static final class StateHyperlinkHandler implements HyperlinkHandler {

        private final UIContext uiContext;
        private final Supplier<TaxonomyWorkspaceType> workspaceTypeSupplier;
        /**
         * Fixed when the handler is built, unlike the workspace type, which is read through the
         * supplier on each click.
         */
        private final long keyTreeOid;

        private StateHyperlinkHandler(UIContext uiContext, Supplier<TaxonomyWorkspaceType> workspaceTypeSupplier,
                long keyTreeOid) {
            this.uiContext = uiContext;
            this.workspaceTypeSupplier = workspaceTypeSupplier;
            this.keyTreeOid = keyTreeOid;
        }

        @Override
        public void handleHyperlink(String url) {
            try {
                // A malformed link ends in the exception dialog at the bottom of this method.
                InternalURL internalURL = InternalURL.tryParseInternalReference(url);
                // The node is reloaded from the server; null covers both a missing element and a
                // server error, and after a server error the user sees that error and then this
                // message.
                InstanceDocumentTreeDataNode treeDataNode = fetchTreeDataNode(internalURL);
                if (treeDataNode == null) {
                    LNOptionPane.showErrorMessage(uiContext.getXWindow(), UIText.DE("Element anzeigen"), //$NON-NLS-1$
                            UIText.DE("Das Element ist nicht mehr vorhanden!")); //$NON-NLS-1$
                    return;
                }

                // refType is tested in order against ruleViolation, reconciliation, collectUser,
                // approveUser and sendUser; any other value falls through to opening the editor.
                String refType = internalURL.getString("refType");
                if (Util.equals(refType, "ruleViolation")) {
                    // The workspace type is read from the tab at click time.
                    new ShowRulesDialogUserAction(uiContext, treeDataNode, workspaceTypeSupplier.get(), keyTreeOid)
                            .executeNow(null);
                    return;
                }
                if (Util.equals(refType, "reconciliation")) {
                    // The reconciliation dialog is the only rule-related action here that gets no
                    // workspace type.
                    new ShowReconciliationDialogUserAction(uiContext, treeDataNode,
                            keyTreeOid).executeNow(null);
                    return;
                }
                if (Util.equals(refType, "collectUser")) {
                    ShowContactUserAction.createForCollectUsers(uiContext, treeDataNode).executeNow(null);
                    return;
                }
                if (Util.equals(refType, "approveUser")) {
                    ShowContactUserAction.createForApproveUsers(uiContext, treeDataNode).executeNow(null);
                    return;
                }
                if (Util.equals(refType, "sendUser")) {
                    ShowContactUserAction.createForSendUsers(uiContext, treeDataNode).executeNow(null);
                    return;
                }

                // Default action for links without a known refType.
                ShowInstanceDocumentEditorUserAction showEditorAction = new ShowInstanceDocumentEditorUserAction(uiContext,
                        treeDataNode, workspaceTypeSupplier.get(), keyTreeOid);
                showEditorAction.executeNow(null);

            } catch (MalformedURLException e) {
                LNExceptionDialogCreator.newDialog(uiContext).withTitle(UIText.DE("Element anzeigen"))
                        .withMessage(LNException.getMessageDataFrom(e)).withThrowable(e).show();
            }
        }

        @Nullable
        private InstanceDocumentTreeDataNode fetchTreeDataNode(InternalURL internalURL) {
            try {
                // The server result is cast to InstanceDocumentTreeDataNode; a node of another
                // type throws ClassCastException, which is not caught here.
                return (InstanceDocumentTreeDataNode) ServletAccess.get(InstanceDocumentCollectionServlet.class)
                        .readTaxonomyElement(internalURL.getObjectID());
            } catch (ServerAccessException e) {
                // The error is shown here and null is returned, so the caller also reports the
                // element as missing.
                ServerAccessUIUtil.showErrorMessage(uiContext, e);
                return null;
            }
        }
    }
}
