// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.dashboard.widgets;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.dashboard.elements.AbstractUIRootNode;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElementElement;
import com.calnolio.common.dom.taxonomy.elements.TableElement;
import com.calnolio.common.dom.taxonomy.elements.ValueEntryElement;
import com.calnolio.common.dom.taxonomy.elements.enums.DataType;
import com.calnolio.common.dom.taxonomy.elements.table.TableColumnElement;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.AbstractInstanceDocumentValueEditorModel;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.FieldKey;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentEditorUtil;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.TableKey;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.ValueKey;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.util.FormattedNumber;

import ln.base_data.InvalidDataException;
import ln.base_data.other.Bool;
import ln.base_data.other.UUID;
import ln.base_data.text.Text;
import ln.base_data.time.point.Date;
import ln.ui_x.XComponent;

/**
 * The host's dashboard is not rebuilt: this panel shows the current node and, below it, a row per value of the
 * node's fields (a field in a cube has one per combination of its dimensions' elements) and per cell of its tables
 * (their rows and one more to add a row), with the values of the value manager that the context holds under
 * "keyValueManager". Where the panel is usable a value is typed in, read by the data type of its field or column.
 */
public class DefaultDOMDashboardTargetPanel extends JPanel implements DOMDashboardTarget, XComponent {

    public enum ComponentFocus {
        STANDARD
    }

    private final UIContext context;
    private final DefaultPanelConfig config;
    private final DefaultDashboardUIContext dashboardContext = new DefaultDashboardUIContext();
    private final JLabel title = new JLabel();
    private final List<Row> rows = new ArrayList<>();
    private final Values values = new Values();
    private AbstractDOMNode currentNode;
    private boolean usable = true;

    public DefaultDOMDashboardTargetPanel(UIContext context, DefaultPanelConfig config) {
        super(new BorderLayout());
        this.context = context;
        this.config = config;
        add(title, BorderLayout.NORTH);
        JTable table = new JTable(values);
        table.getColumnModel().getColumn(0).setPreferredWidth(300);
        add(new JScrollPane(table), BorderLayout.CENTER);
    }

    public void addDashboardContextProperty(String key, Object value) {
        dashboardContext.addProperty(key, value);
        if (value instanceof InstanceDocumentValueManager) {
            // values that others write, such as a merge, show at once
            ((InstanceDocumentValueManager) value).addValueEntryListener((document, valueID) -> repaint());
        }
    }

    public DashboardUIContext getDashboardContext() {
        return dashboardContext;
    }

    @Override
    public void setCurrentNode(com.calnolio.common.dom.dashboard.elements.DashboardComponentElement element, boolean newWindow, ComponentFocus focus) {
        currentNode = (AbstractDOMNode) element;
        AbstractDOMNode shown = shown();
        title.setText(shown == null ? "" : shown.toString());
        readRows();
    }

    @Override
    public void setCurrentNode(AbstractDOMNode table, boolean newWindow, ComponentFocus focus, AbstractDOMNode column, int row) {
        setCurrentNode((com.calnolio.common.dom.dashboard.elements.DashboardComponentElement) table, newWindow, focus);
    }

    public AbstractDOMNode getCurrentNode() {
        return currentNode;
    }

    @Override
    public XComponent getComponent() {
        return this;
    }

    public void setUsable(boolean usable) {
        this.usable = usable;
    }

    public void kill() {
    }

    private InstanceDocumentValueManager valueManager() {
        return (InstanceDocumentValueManager) dashboardContext.getProperty("keyValueManager");
    }

    private AbstractDOMNode shown() {
        return currentNode != null ? currentNode : config.getRoot();
    }

    /** The rows of the fields and tables at and below the shown node. */
    private void readRows() {
        rows.clear();
        if (shown() != null) {
            shown().getTreeIterator().forEachRemaining(node -> {
                if (node instanceof ConceptElement) {
                    fieldRows((ConceptElement) node);
                } else if (node instanceof TableElement) {
                    tableRows((TableElement) node);
                }
            });
        }
        values.fireTableDataChanged();
    }

    /** A row per combination of the elements of the field's dimensions (the document's own partner left out); one without dimensions. */
    private void fieldRows(ConceptElement field) {
        List<List<DimensionElementElement>> combinations = new ArrayList<>();
        combinations.add(new ArrayList<>());
        UUID own = valueManager() == null ? null : valueManager().getInstanceDocumentPartnerUUID();
        for (DimensionElement dimension : field.getDimensionList()) {
            List<List<DimensionElementElement>> longer = new ArrayList<>();
            for (List<DimensionElementElement> combination : combinations) {
                for (DimensionElementElement element : dimension.createAvailableDimensionElementElementList()) {
                    if (!element.getElementID().equals(own)) {
                        List<DimensionElementElement> next = new ArrayList<>(combination);
                        next.add(element);
                        longer.add(next);
                    }
                }
            }
            combinations = longer;
        }
        for (List<DimensionElementElement> combination : combinations) {
            List<UUID> dimensionKey = new ArrayList<>();
            List<String> names = new ArrayList<>();
            combination.forEach(element -> {
                dimensionKey.add(element.getElementID());
                names.add(name(element));
            });
            rows.add(new Row(name(field) + (names.isEmpty() ? "" : " " + names), field, InstanceDocumentValueManager.createFieldKey(field, dimensionKey),
                    field.getFieldType().isField()));
        }
    }

    private void tableRows(TableElement table) {
        int count = valueManager() == null ? 0 : valueManager().getRowCount(table);
        for (int row = 0; row <= count; row++) {
            for (TableColumnElement column : table.getTableColumnElementList()) {
                rows.add(new Row(name(table) + " " + (row + 1) + ": " + name(column), column, InstanceDocumentValueManager.createTableKey(table, column, row),
                        !column.isCalculated()));
            }
        }
    }

    /** The node's label, else its identifier; a partner element names the report unit it stands for. */
    private String name(AbstractDOMNode node) {
        String language = node.getDOMRootNode() == null ? "de" : node.getDOMRootNode().getSelectedLanguage().getID();
        return node.toString(language, language);
    }

    /** The typed value of the data type; null for none. An InvalidDataException tells what is wrong. */
    private Object typed(Row row, String text) throws InvalidDataException {
        DataType type = row.element.getDataType();
        if (text.isEmpty()) {
            return null;
        }
        switch (type.getGroup()) {
            case NUMBER:
                try {
                    return FormattedNumber.valueOf(text, InstanceDocumentEditorUtil.getDecimals(valueManager(), row.element));
                } catch (IllegalArgumentException e) {
                    throw new InvalidDataException(e.getMessage());
                }
            case TEXT:
                return text;
            case BOOLEAN:
                if (!text.matches("(?i)ja|nein|true|false")) {
                    throw new InvalidDataException("'" + text + "' ist weder ja noch nein.");
                }
                return Bool.valueOf(text.equalsIgnoreCase("ja") || text.equalsIgnoreCase("true"));
            default:
                if (type == DataType.DATE) {
                    try {
                        return Date.TYPE.parse(Text.valueOf(text), null);
                    } catch (InvalidDataException e) {
                        throw new InvalidDataException("'" + text + "' ist kein Tag (etwa 31.12.2024).");
                    }
                }
                throw new InvalidDataException("Werte vom Typ " + type + " werden hier nicht eingegeben.");
        }
    }

    /** A value of the table: a field's at its dimension elements, or a table's cell. */
    private static final class Row {

        private final String name;
        private final ValueEntryElement element;
        private final ValueKey key;
        private final boolean input;

        private Row(String name, ValueEntryElement element, ValueKey key, boolean input) {
            this.name = name;
            this.element = element;
            this.key = key;
            this.input = input;
        }
    }

    private final class Values extends AbstractTableModel {

        @Override
        public int getRowCount() {
            return rows.size();
        }

        @Override
        public int getColumnCount() {
            return 2;
        }

        @Override
        public String getColumnName(int column) {
            return column == 0 ? "Feld" : "Wert";
        }

        @Override
        public Object getValueAt(int row, int column) {
            return column == 0 ? rows.get(row).name : valueManager() == null ? "" : valueManager().read().getStringCalculationValue(rows.get(row).key);
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            return column == 1 && usable && valueManager() != null && rows.get(row).input;
        }

        @Override
        public void setValueAt(Object value, int row, int column) {
            Row edited = rows.get(row);
            Object typed;
            try {
                typed = typed(edited, String.valueOf(value).trim());
            } catch (InvalidDataException e) {
                JOptionPane.showMessageDialog(DefaultDOMDashboardTargetPanel.this, e.getMessage(), edited.name, JOptionPane.ERROR_MESSAGE);
                return;
            }
            if (edited.key instanceof TableKey) {
                valueManager().write().setCalculationValue((TableKey) edited.key, typed);
                readRows();
            } else if (typed instanceof FormattedNumber) {
                valueManager().write().setDisplayValue((FieldKey) edited.key, (FormattedNumber) typed);
            } else {
                valueManager().write().setCalculationValue((FieldKey) edited.key, typed);
            }
            ConceptElement field = edited.element instanceof ConceptElement ? (ConceptElement) edited.element : null;
            valueManager().fireValueEntryChanged(field == null ? ((TableKey) edited.key).getTableUUID() : field.getElementID(), null,
                    AbstractInstanceDocumentValueEditorModel.VALUE_CHANGED);
        }
    }

    /** What a dashboard panel shows: the model's root, the dashboard and the node to start with. */
    public static final class DefaultPanelConfig {

        private final AbstractUIRootNode<?> root;
        private final Object dashboard;

        public DefaultPanelConfig(AbstractUIRootNode<?> root, Object dashboard, String currentNodeOid) {
            this.root = root;
            this.dashboard = dashboard;
        }

        public AbstractUIRootNode<?> getRoot() {
            return root;
        }
    }
}
