// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.dashboard.widgets;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.dashboard.elements.AbstractUIRootNode;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.FieldKey;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.util.FormattedNumber;

import ln.ui_x.XComponent;

/**
 * The host's dashboard is not rebuilt: this panel shows the current node and, below it, the fields
 * (concepts without dimensions) of the node with the values of the value manager that the
 * context holds under "keyValueManager"; where the panel is usable a value can be typed in.
 */
public class DefaultDOMDashboardTargetPanel extends JPanel implements DOMDashboardTarget, XComponent {

    public enum ComponentFocus {
        STANDARD
    }

    private final UIContext context;
    private final DefaultPanelConfig config;
    private final DefaultDashboardUIContext dashboardContext = new DefaultDashboardUIContext();
    private final JLabel title = new JLabel();
    private final List<ConceptElement> fields = new ArrayList<>();
    private final Values values = new Values();
    private AbstractDOMNode currentNode;
    private boolean usable = true;

    public DefaultDOMDashboardTargetPanel(UIContext context, DefaultPanelConfig config) {
        super(new BorderLayout());
        this.context = context;
        this.config = config;
        add(title, BorderLayout.NORTH);
        add(new JScrollPane(new JTable(values)), BorderLayout.CENTER);
    }

    public void addDashboardContextProperty(String key, Object value) {
        dashboardContext.addProperty(key, value);
    }

    public DashboardUIContext getDashboardContext() {
        return dashboardContext;
    }

    @Override
    public void setCurrentNode(com.calnolio.common.dom.dashboard.elements.DashboardComponentElement element, boolean newWindow, ComponentFocus focus) {
        AbstractDOMNode node = (AbstractDOMNode) element;
        currentNode = node;
        fields.clear();
        AbstractDOMNode shown = node != null ? node : config.getRoot();
        if (shown != null) {
            shown.getTreeIterator().forEachRemaining(n -> {
                if (n instanceof ConceptElement && ((ConceptElement) n).getDimensionList().isEmpty()) {
                    fields.add((ConceptElement) n);
                }
            });
        }
        title.setText(shown == null ? "" : shown.toString());
        values.fireTableDataChanged();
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

    private final class Values extends AbstractTableModel {

        @Override
        public int getRowCount() {
            return fields.size();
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
            ConceptElement field = fields.get(row);
            if (column == 0) {
                return field.toString();
            }
            Object value = valueManager() == null ? null : valueManager().read().getDisplayValue(InstanceDocumentValueManager.createFieldKey(field));
            return value == null ? "" : value.toString();
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            return column == 1 && usable && valueManager() != null;
        }

        @Override
        public void setValueAt(Object value, int row, int column) {
            FieldKey key = InstanceDocumentValueManager.createFieldKey(fields.get(row));
            String text = String.valueOf(value).trim();
            int digits = valueManager().getLocalCurrency() == null ? 0 : valueManager().getLocalCurrency().getDecimalDigits();
            valueManager().write().setDisplayValue(key, text.isEmpty() ? null
                    : new FormattedNumber(new java.math.BigDecimal(text.replace(',', '.')).movePointRight(digits).longValue(), digits, false));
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
