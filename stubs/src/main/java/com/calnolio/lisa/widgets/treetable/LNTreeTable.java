// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.treetable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.TreePath;

import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.util.print.PrintableComponent;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellRenderer;
import com.calnolio.lisa.widgets.tabbedpane.PopupManager;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import ln.ui_x.XComponent;

/**
 * A tree shown as a table: the rows are the nodes of a view model that are open to view (the root
 * only where it is visible), the columns its data items; a format model gives each cell its format,
 * a control model the actions and clicks. A cell whose format has an editor is edited through the
 * view model's setDataItem.
 */
public class LNTreeTable extends JPanel implements Expandable, PrintableComponent, XComponent, Usable {

    private AbstractLNTreeTableViewModel model;
    private AbstractLNTreeTableViewModel controlModel;
    private LNTreeTableFormatModel formatModel = new DefaultLNTreeTableFormatModel();
    private final LNTreeTableSelectionModel selectionModel = new LNTreeTableSelectionModel();
    private final Set<TreePath> expanded = new LinkedHashSet<>();
    private final List<TreePath> rows = new ArrayList<>();
    private final ChangeListener modelListener = e -> refresh();
    private final LNCellFormat rowLabelFormat = new LNCellFormat();
    private final Rows tableModel = new Rows();
    private final JTable table = new JTable(tableModel);
    private boolean rootVisible = true;
    private boolean usable = true;
    private boolean addCPMenuItems = true;

    public LNTreeTable() {
        super(new BorderLayout());
        rowLabelFormat.setCellRenderer(new LNCellRenderer());
        add(table.getTableHeader(), BorderLayout.NORTH);
        add(table, BorderLayout.CENTER);
        selectionModel.onChange(this::showSelection);
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                clicked(e);
            }
        });
    }

    public void setModel(AbstractLNTreeTableViewModel model) {
        if (this.model != null) {
            this.model.removeChangeListener(modelListener);
        }
        this.model = model;
        model.addChangeListener(modelListener);
        expanded.clear();
        refresh();
    }

    public AbstractLNTreeTableViewModel getModel() {
        return model;
    }

    public void setFormatModel(LNTreeTableFormatModel formatModel) {
        this.formatModel = formatModel;
    }

    public LNTreeTableFormatModel getFormatModel() {
        return formatModel;
    }

    /** The model asked for the actions of a selection and told of clicks. */
    public void setControlModel(AbstractLNTreeTableViewModel controlModel) {
        this.controlModel = controlModel;
    }

    public LNTreeTableSelectionModel getSelectionModel() {
        return selectionModel;
    }

    public void setRootVisible(boolean rootVisible) {
        this.rootVisible = rootVisible;
        refresh();
    }

    public void setAutoCalcPreferredColumnWidth(boolean auto) {
        table.setAutoResizeMode(auto ? JTable.AUTO_RESIZE_OFF : JTable.AUTO_RESIZE_ALL_COLUMNS);
    }

    public void setCachingMode(byte mode) {
    }

    public void setRenderOuterCellBorder(boolean render) {
        table.setShowGrid(render);
    }

    public void setAddCPMenuItems(boolean add) {
        this.addCPMenuItems = add;
    }

    public LNCellFormat getDefaultRowLabelCellFormat() {
        return rowLabelFormat;
    }

    @Override
    public void setUsable(boolean usable) {
        this.usable = usable;
        table.setEnabled(usable);
    }

    @Override
    public boolean isUsable() {
        return usable;
    }

    @Override
    public Component getPrintComponent() {
        return table;
    }

    /** Copies the selected cells' texts, tab separated, to the clipboard. */
    public ClipboardHandler getClipboardHandler() {
        return new ClipboardHandler();
    }

    /** The path of the shown row; null outside the rows. */
    public TreePath getTreePath(int row) {
        return row >= 0 && row < rows.size() ? rows.get(row) : null;
    }

    /** The path from the root to the node; null without a model. */
    public TreePath getTreePath(Object node) {
        return model == null ? null : model.getPath(node);
    }

    /** The paths of the shown rows. */
    public List<TreePath> getPaths() {
        return new ArrayList<>(rows);
    }

    public int getRowCount() {
        return rows.size();
    }

    public TreePath[] getExpandedNodes() {
        return expanded.toArray(new TreePath[0]);
    }

    public boolean isExpanded(TreePath path) {
        return path != null && (expanded.contains(path) || !rootVisible && path.getPathCount() == 1);
    }

    /** Stand-in internal: opens or closes one row. */
    public void setExpanded(TreePath path, boolean open) {
        if (open) {
            expanded.add(path);
        } else {
            expanded.remove(path);
        }
        refresh();
    }

    public void toggleExpansion(TreePath path) {
        setExpanded(path, !expanded.contains(path));
    }

    /** Opens every node on the paths above their last one. */
    public void expandAllNodesOnPaths(Collection<TreePath> paths) {
        for (TreePath path : paths) {
            for (TreePath parent = path.getParentPath(); parent != null; parent = parent.getParentPath()) {
                expanded.add(parent);
            }
        }
        refresh();
    }

    public void expandPathes(LNTreeTableExpansionController controller) {
        controller.applyTo(this);
    }

    /** Shows the given number of levels below the root open. */
    public void showLevels(int levels) {
        expanded.clear();
        if (model != null) {
            openBelow(new TreePath(model.getRoot()), levels);
        }
        refresh();
    }

    @Override
    public void expandAll() {
        showLevels(Integer.MAX_VALUE);
    }

    @Override
    public void collapseAll() {
        expanded.clear();
        refresh();
    }

    @Override
    public void expandNextLevel() {
        for (TreePath path : new ArrayList<>(rows)) {
            if (!model.isLeaf(path.getLastPathComponent())) {
                expanded.add(path);
            }
        }
        refresh();
    }

    @Override
    public void collapseToCurrentLevel() {
        int deepest = expanded.stream().mapToInt(TreePath::getPathCount).max().orElse(0);
        expanded.removeIf(p -> p.getPathCount() == deepest);
        refresh();
    }

    private void openBelow(TreePath path, int levels) {
        if (levels <= 0 || model.isLeaf(path.getLastPathComponent())) {
            return;
        }
        expanded.add(path);
        Object node = path.getLastPathComponent();
        for (int i = 0; i < model.getChildCount(node); i++) {
            openBelow(path.pathByAddingChild(model.getChild(node, i)), levels - 1);
        }
    }

    /** Reads the shown rows from the model again. */
    private void refresh() {
        rows.clear();
        if (model != null && model.getRoot() != null) {
            collect(new TreePath(model.getRoot()), rootVisible);
        }
        tableModel.fireTableStructureChanged();
        showSelection();
    }

    private void collect(TreePath path, boolean show) {
        if (show) {
            rows.add(path);
        }
        Object node = path.getLastPathComponent();
        if (!show || expanded.contains(path)) {
            for (int i = 0; i < model.getChildCount(node); i++) {
                collect(path.pathByAddingChild(model.getChild(node, i)), true);
            }
        }
    }

    /** A selection set anew shows the cells as the model gives them now (a value may have changed). */
    private void showSelection() {
        table.repaint();
        table.clearSelection();
        for (TreePath path : selectionModel.getSelection().getSelectedPaths()) {
            int row = rows.indexOf(path);
            if (row >= 0) {
                table.addRowSelectionInterval(row, row);
            }
        }
    }

    private void clicked(MouseEvent e) {
        int row = table.rowAtPoint(e.getPoint());
        int column = table.columnAtPoint(e.getPoint());
        if (row < 0 || column < 0) {
            return;
        }
        TreePath path = rows.get(row);
        if (column == 0 && e.getClickCount() == 2) {
            toggleExpansion(path);
            return;
        }
        selectionModel.setSelection(new LNTreeTableSelection(path, column), true, true);
        LNTreeTableContext context = new LNTreeTableContext(() -> () -> LNTreeTable.this, selectionModel.getSelection(),
                new LNTreeTableCell(path.getLastPathComponent(), column));
        AbstractLNTreeTableViewModel control = controlModel != null ? controlModel : model;
        if (e.isPopupTrigger() || e.getButton() == MouseEvent.BUTTON3) {
            UserActionList actions = control.getUserActionList(context);
            if (actions != null) {
                PopupManager.showPopup(actions, table, e.getX(), e.getY(), false);
            }
        } else {
            control.userInteracted(new LNTreeTableUserInteractionEvent(context, LNTreeTableUserInteractionEvent.SINGLE_CLICK));
        }
    }

    /** Copies the selection's texts. */
    public final class ClipboardHandler {

        public void copySelectionToClipBoard() {
            StringBuilder text = new StringBuilder();
            for (TreePath path : selectionModel.getSelection().getSelectedPaths()) {
                for (int column = 0; column < model.getColumnCount(); column++) {
                    text.append(column == 0 ? "" : "\t").append(cellText(path, column));
                }
                text.append('\n');
            }
            if (!java.awt.GraphicsEnvironment.isHeadless()) {
                java.awt.Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new java.awt.datatransfer.StringSelection(text.toString()), null);
            }
        }
    }

    /** Stand-in internal: the text a cell shows, in its format. */
    public String cellText(TreePath path, int column) {
        Object node = path.getLastPathComponent();
        Object value = model.getDataItem(node, column);
        LNCellFormat format = formatModel.getCellFormat(node, column, isExpanded(path));
        return format == null ? (value == null ? "" : value.toString()) : format.getCellContentFormatter().toString(value);
    }

    private final class Rows extends AbstractTableModel {

        @Override
        public int getRowCount() {
            return rows.size();
        }

        @Override
        public int getColumnCount() {
            return model == null ? 0 : model.getColumnCount();
        }

        @Override
        public String getColumnName(int column) {
            Object label = model.getColumnLabelRowCount() > 0 ? model.getColumnLabel(0, column) : null;
            return label == null ? "" : label.toString();
        }

        @Override
        public Object getValueAt(int row, int column) {
            TreePath path = rows.get(row);
            String text = cellText(path, column);
            return column == 0 ? "  ".repeat(path.getPathCount() - (rootVisible ? 1 : 2)) + text : text;
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            TreePath path = rows.get(row);
            LNCellFormat format = formatModel.getCellFormat(path.getLastPathComponent(), column, isExpanded(path));
            return usable && format != null && format.getCellEditor() != null;
        }

        @Override
        public void setValueAt(Object value, int row, int column) {
            Object node = rows.get(row).getLastPathComponent();
            Object old = model.getDataItem(node, column);
            Object converted = old instanceof Boolean && value instanceof String ? Boolean.valueOf((String) value) : value;
            // a number is typed into the number field of the cell's format, which reads it
            java.awt.Component editor = formatModel.getCellFormat(node, column, isExpanded(rows.get(row))).getCellEditor();
            if (editor instanceof com.calnolio.lisa.widgets.field.FormattedNumberField && value instanceof String) {
                ((com.calnolio.lisa.widgets.field.FormattedNumberField) editor).setText((String) value);
                converted = ((com.calnolio.lisa.widgets.field.FormattedNumberField) editor).getValue();
                if (converted == null && !((String) value).isBlank()) {
                    // a malformed number is refused and the value stays, as the report-unit editor does
                    com.calnolio.lisa.widgets.LNOptionPane.showErrorMessage(LNTreeTable.this, ln.base_data.i18n.UIText.DE(getColumnName(column)),
                            ln.base_data.i18n.UIText.DE("'" + ((String) value).trim() + "' ist keine Zahl."));
                    return;
                }
            }
            model.setDataItem(node, column, converted);
        }
    }

    @Override
    public String toString() {
        return "LNTreeTable" + Arrays.toString(rows.toArray());
    }
}
