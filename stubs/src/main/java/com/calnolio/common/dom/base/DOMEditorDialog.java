// Stand-in for the host platform (its DOM editor is not rebuilt): only what this project calls.
package com.calnolio.common.dom.base;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMDescriptionNode;
import com.calnolio.common.dom.base.node.DOMDescriptionRootNode;
import com.calnolio.common.dom.script.elements.Script;
import com.calnolio.common.dom.script.elements.StaticDataTypeBuilder;
import com.calnolio.common.dom.script.elements.properties.ColumnConfiguration;
import com.calnolio.common.dom.script.elements.properties.ScriptTableElement;
import com.calnolio.common.dom.script.elements.transformers.TransformerElement;
import com.calnolio.common.dom.script.util.InternalScriptUtil;
import com.calnolio.common.dom.taxonomy.VariableDelegate;
import com.calnolio.common.dom.taxonomy.elements.AbstractReconciliationElement;
import com.calnolio.common.dom.taxonomy.elements.CollectMilestoneFolderElement;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.ConceptRootElement;
import com.calnolio.common.dom.taxonomy.elements.CubeElement;
import com.calnolio.common.dom.taxonomy.elements.CurrencyDimensionElementNode;
import com.calnolio.common.dom.taxonomy.elements.DimensionElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElementElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionRootElement;
import com.calnolio.common.dom.taxonomy.elements.FieldGroupElement;
import com.calnolio.common.dom.taxonomy.elements.FieldGroupRootElement;
import com.calnolio.common.dom.taxonomy.elements.MilestoneElement;
import com.calnolio.common.dom.taxonomy.elements.PairRelationshipReconciliationElement;
import com.calnolio.common.dom.taxonomy.elements.ReconciliationElement;
import com.calnolio.common.dom.taxonomy.elements.ReconciliationRootElement;
import com.calnolio.common.dom.taxonomy.elements.RuleElement;
import com.calnolio.common.dom.taxonomy.elements.RuleRootElement;
import com.calnolio.common.dom.taxonomy.elements.TableElement;
import com.calnolio.common.dom.taxonomy.elements.TaxonomyContainerElement;
import com.calnolio.common.dom.taxonomy.elements.enums.DataType;
import com.calnolio.common.dom.taxonomy.elements.enums.DetailOutlineEnum;
import com.calnolio.common.dom.taxonomy.elements.table.TableColumnElement;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.panelwidgets.MapPanelModel;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.util.FormattedNumber;

import ln.base_data.Data;
import ln.base_data.other.UUID;
import ln.base_data.text.Text;
import ln.base_data.text.VarChar;
import ln.ui_x.dialog.DialogBuilder;
import ln.ui_x.dialog.OKCancelDialogBuilder;
import ln.ui_x.dialog.XOKCancelDialog;

/**
 * Shows a DOM model (a report structure, a script) as its tree of nodes; true where the user confirmed with OK. Opened for
 * editing, it adds below the selected element a child of a kind that the element takes, sets an element's identifier and
 * properties (a script's pipeline step in its own panel), and removes an element of such a kind; the model is changed in
 * place, and the caller saves it.
 */
public final class DOMEditorDialog {

    private static final DOMExecutionContext CONTEXT = new DefaultDOMExecutionContext();
    /** The kinds of child that an element of a class takes. */
    private static final Map<Class<?>, List<Class<? extends AbstractDOMNode>>> KINDS = new HashMap<>();
    /** The properties of the elements of a class and its subclasses. */
    private static final Map<Class<?>, List<Property>> PROPERTIES = new LinkedHashMap<>();

    static {
        // the fields, cubes and tables stand in containers (pages), as the exports read them
        kinds(ConceptRootElement.class, TaxonomyContainerElement.class);
        kinds(TaxonomyContainerElement.class, ConceptElement.class, CubeElement.class, TableElement.class);
        kinds(CubeElement.class, ConceptElement.class);
        kinds(TableElement.class, TableColumnElement.class);
        kinds(FieldGroupRootElement.class, FieldGroupElement.class);
        kinds(DimensionRootElement.class, DimensionElement.class);
        kinds(DimensionElement.class, DimensionElementElement.class);
        kinds(ReconciliationRootElement.class, ReconciliationElement.class, PairRelationshipReconciliationElement.class);
        kinds(RuleRootElement.class, RuleElement.class);
        kinds(CollectMilestoneFolderElement.class, MilestoneElement.class);
        kinds(DOMDescriptionRootNode.class, DOMDescriptionNode.class);
        // a script's parameter tables and the plug-ins' ETL elements, by the class names the host registers them under
        List<Class<? extends AbstractDOMNode>> scriptKinds = new ArrayList<>(List.of(ScriptTableElement.class));
        for (String kind : List.of("ReportBookLoadValuesTransformerElement", "ReportBookLoadValuesInTableElementTransformerElement",
                "ReportBookDeleteValuesTransformerElement", "ReportBookDeleteValuesInTableElementTransformerElement")) {
            try {
                scriptKinds.add(Class.forName("com.calnolio.lib.grouprep1_shared.etl." + kind).asSubclass(AbstractDOMNode.class));
            } catch (ClassNotFoundException e) {
                // the plug-in is not loaded
            }
        }
        KINDS.put(Script.class, scriptKinds);
        property(AbstractDOMNode.class, new Property("Bezeichnung", String.class, false, 0, DOMEditorDialog::label, DOMEditorDialog::setLabel));
        keyed(ConceptElement.class, "keyDataType", "Datentyp", DataType.class, 0);
        keyed(ConceptElement.class, "keyDecimals", "Nachkommastellen", FormattedNumber.class, 0);
        keyed(ConceptElement.class, "fieldGroupElement", "Feldgruppe", FieldGroupElement.class, 0);
        keyed(ConceptElement.class, "keyDetailOutline", "Detailgliederung", DetailOutlineEnum.class, 0);
        keyed(TableElement.class, "fieldGroupElement", "Feldgruppe", FieldGroupElement.class, 0);
        keyed(TableColumnElement.class, "keyDataType", "Datentyp", DataType.class, 0);
        keyed(TableColumnElement.class, "keyDecimals", "Nachkommastellen", FormattedNumber.class, 0);
        property(CubeElement.class, new Property("Dimensionen", DimensionElement.class, true, 0, n -> ((CubeElement) n).getDimensionList(), (n, v) -> {
            ((CubeElement) n).getDimensionList().clear();
            ((CubeElement) n).getDimensionList().addAll(nodes(v, DimensionElement.class));
        }));
        keyed(ReconciliationRootElement.class, "keyActive", "Aktiv", Boolean.class, 0);
        keyed(ReconciliationElement.class, "receiverFields", "Empf\u00e4ngerfelder", List.class, 0);
        keyed(ReconciliationElement.class, "suppliereFields", "Lieferantenfelder", List.class, 0);
        keyed(PairRelationshipReconciliationElement.class, "pairFields", "Paarfelder", List.class, 0);
        keyed(AbstractReconciliationElement.class, "keyDetailType", "Detailtyp", AbstractReconciliationElement.DetailType.class, 0);
        keyed(AbstractReconciliationElement.class, "keyDifferencesAllowed", "Differenzen erlaubt", Boolean.class, 0);
        keyed(AbstractReconciliationElement.class, "keyDifferenceValues", "Erlaubte Differenz", Map.class, -1);
        keyed(AbstractReconciliationElement.class, "keyPercentageDifferenceValues", "Erlaubte Differenz in %", Map.class, 2);
        property(RuleElement.class, new Property("Felder", ConceptElement.class, true, 0, n -> variableNodes((RuleElement) n), (n, v) -> {
            ((RuleElement) n).getVariableDelegates().clear();
            nodes(v, ConceptElement.class).forEach(f -> ((RuleElement) n).getVariableDelegates().add(new VariableDelegate(f.getIdentifier(), f)));
        }));
        property(RuleElement.class, new Property("Meilenstein", MilestoneElement.class, false, 0,
                n -> find(n, (UUID) n.getEditController().getValue(null, "keyMilestone")),
                (n, v) -> n.getEditController().setValue(null, "keyMilestone", v == null ? null : ((AbstractDOMNode) v).getElementID())));
        keyed(DOMDescriptionNode.class, "keyMediaDocument", "Text", MediaDocument.class, 0);
        property(ScriptTableElement.class, new Property("Spalten (durch Komma getrennt)", String.class, false, 0,
                n -> String.join(", ", InternalScriptUtil.getColumnNames(((ScriptTableElement) n).getColumnMetaData())), (n, v) -> {
            List<ColumnConfiguration> columns = ((ScriptTableElement) n).getColumnMetaData().getColumnList();
            columns.clear();
            Arrays.stream(v.toString().split(",")).map(String::trim).filter(c -> !c.isEmpty())
                    .forEach(c -> columns.add(new ColumnConfiguration(c, StaticDataTypeBuilder.getStaticDataTypeBuilder(VarChar.TYPE))));
        }));
    }

    private DOMEditorDialog() {
    }

    @SafeVarargs
    private static void kinds(Class<?> parent, Class<? extends AbstractDOMNode>... kinds) {
        KINDS.put(parent, Arrays.asList(kinds));
    }

    private static void property(Class<?> type, Property property) {
        PROPERTIES.computeIfAbsent(type, t -> new ArrayList<>()).add(property);
    }

    /** A property set through the element's edit controller; a list is one of concepts. */
    private static void keyed(Class<?> type, String key, String label, Class<?> valueType, int digits) {
        boolean several = valueType == List.class;
        property(type, new Property(label, several ? ConceptElement.class : valueType, several, digits, n -> n.getEditController().getValue(null, key),
                (n, v) -> n.getEditController().setValue(null, key, v)));
    }

    public static boolean show(UIContext context, AbstractDOMNode root, boolean editable, Data title) {
        DefaultMutableTreeNode rootItem = treeNode(root);
        DefaultTreeModel model = new DefaultTreeModel(rootItem);
        JTree tree = new JTree(model) {
            @Override
            public String convertValueToText(Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
                return name((AbstractDOMNode) ((DefaultMutableTreeNode) value).getUserObject());
            }
        };
        for (int row = 0; row < tree.getRowCount(); row++) {
            tree.expandRow(row);
        }
        JScrollPane scroll = new JScrollPane(tree);
        scroll.setPreferredSize(new Dimension(450, 500));
        JPanel content = new JPanel(new BorderLayout());
        content.add(scroll, BorderLayout.CENTER);
        if (editable) {
            content.add(buttons(tree, model), BorderLayout.SOUTH);
        }
        OKCancelDialogBuilder builder = DialogBuilder.forOKCancel(context).title(title).content(content);
        XOKCancelDialog dialog = (editable ? builder : builder.cancelButtonHidden()).create();
        dialog.show();
        return !dialog.isCanceled();
    }

    private static JPanel buttons(JTree tree, DefaultTreeModel model) {
        JButton add = new JButton("Neu\u2026");
        JButton edit = new JButton("Eigenschaften\u2026");
        JButton remove = new JButton("Entfernen");
        add.addActionListener(e -> add(tree, model));
        edit.addActionListener(e -> {
            if (editProperties(tree, selected(tree))) {
                model.nodeChanged((DefaultMutableTreeNode) tree.getSelectionPath().getLastPathComponent());
            }
        });
        remove.addActionListener(e -> {
            DefaultMutableTreeNode item = (DefaultMutableTreeNode) tree.getSelectionPath().getLastPathComponent();
            ((AbstractDOMNode) item.getUserObject()).kill(CONTEXT);
            model.removeNodeFromParent(item);
        });
        tree.addTreeSelectionListener(e -> {
            AbstractDOMNode node = selected(tree);
            add.setEnabled(node != null && KINDS.containsKey(node.getClass()));
            edit.setEnabled(node != null && (isKind(node) || node instanceof DimensionElement || PROPERTIES.containsKey(node.getClass())));
            remove.setEnabled(node != null && isKind(node));
        });
        tree.setSelectionRow(0);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEADING));
        buttons.add(add);
        buttons.add(edit);
        buttons.add(remove);
        return buttons;
    }

    /** Adds a child of a kind the selected element takes; it stays where its properties are confirmed. */
    private static void add(JTree tree, DefaultTreeModel model) {
        List<Class<? extends AbstractDOMNode>> kinds = KINDS.get(selected(tree).getClass());
        Object[] names = kinds.stream().map(Class::getSimpleName).toArray();
        Object kind = names.length == 1 ? names[0]
                : JOptionPane.showInputDialog(tree, "Art:", "Neu", JOptionPane.QUESTION_MESSAGE, null, names, names[0]);
        if (kind == null) {
            return;
        }
        AbstractDOMNode child;
        try {
            child = kinds.get(Arrays.asList(names).indexOf(kind)).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        selected(tree).addChild(CONTEXT, child);
        if (!editProperties(tree, child)) {
            child.kill(CONTEXT);
            return;
        }
        DefaultMutableTreeNode parent = (DefaultMutableTreeNode) tree.getSelectionPath().getLastPathComponent();
        DefaultMutableTreeNode item = treeNode(child);
        model.insertNodeInto(item, parent, parent.getChildCount());
        tree.setSelectionPath(new TreePath(item.getPath()));
    }

    /** The dialog of the element's identifier and properties; false where it was cancelled. */
    private static boolean editProperties(Component parent, AbstractDOMNode node) {
        JPanel form = new JPanel(new GridBagLayout());
        JTextField identifier = new JTextField(node.getIdentifier(), 24);
        row(form, "Bezeichner", identifier);
        Map<Property, Supplier<Object>> readers = new LinkedHashMap<>();
        PROPERTIES.forEach((type, properties) -> {
            if (type.isInstance(node)) {
                properties.forEach(p -> readers.put(p, editor(form, p, p.get.apply(node), node)));
            }
        });
        if (node instanceof TransformerElement) {
            // a step of a script's pipeline is set up in its own panel (such as its column mappings), which changes it at once
            DOMDPSection section = node.createDOMDPSection(new DOMUIContext(null, null), new NodeModel(node), true, DOMGUIController.Mode.DPSECTION);
            Component panel = (Component) section.getComponent();
            // no taller than a screen holds (a form too tall for its dialog shrinks its rows to nothing); the panel scrolls
            panel.setPreferredSize(new Dimension(panel.getPreferredSize().width, Math.min(panel.getPreferredSize().height, 560)));
            row(form, "Konfiguration", panel);
        }
        while (JOptionPane.showConfirmDialog(parent, form, node.getClass().getSimpleName(), JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION) {
            try {
                Map<Property, Object> values = new LinkedHashMap<>();
                readers.forEach((p, reader) -> {
                    try {
                        values.put(p, reader.get());
                    } catch (IllegalArgumentException e) {
                        throw new IllegalArgumentException(p.label + ": " + e.getMessage());
                    }
                });
                values.forEach((p, value) -> p.set.accept(node, value));
                // the node's change (such as a table's new columns) is told to the step after it
                node.setIdentifier(CONTEXT, identifier.getText().trim());
                return true;
            } catch (IllegalArgumentException e) {
                JOptionPane.showMessageDialog(parent, e.getMessage(), node.getClass().getSimpleName(), JOptionPane.ERROR_MESSAGE);
            }
        }
        return false;
    }

    /** Adds the property's editor to the form; the reader gives the value, or refuses a wrong one (IllegalArgumentException). */
    private static Supplier<Object> editor(JPanel form, Property property, Object value, AbstractDOMNode node) {
        if (property.type == Boolean.class) {
            JCheckBox box = new JCheckBox("", Boolean.TRUE.equals(value));
            row(form, property.label, box);
            return box::isSelected;
        }
        if (property.type.isEnum() || AbstractDOMNode.class.isAssignableFrom(property.type) && !property.several) {
            List<Object> choices = new ArrayList<>();
            choices.add(null);
            choices.addAll(property.type.isEnum() ? Arrays.asList(property.type.getEnumConstants()) : nodes(node, property.type));
            JComboBox<Object> box = new JComboBox<>(choices.toArray());
            box.setRenderer(new NameRenderer());
            box.setSelectedItem(value);
            row(form, property.label, box);
            return box::getSelectedItem;
        }
        if (property.several) {
            List<?> choices = nodes(node, property.type);
            JList<Object> list = new JList<>(choices.toArray());
            list.setCellRenderer(new NameRenderer());
            list.setVisibleRowCount(5);
            list.setSelectedIndices(nodes(value, AbstractDOMNode.class).stream().mapToInt(choices::indexOf).filter(i -> i >= 0).toArray());
            row(form, property.label, new JScrollPane(list));
            return () -> new ArrayList<>(list.getSelectedValuesList());
        }
        if (property.type == Map.class) {
            // a number per currency of the model, in the currency's digits (or the property's)
            Map<UUID, JTextField> fields = new LinkedHashMap<>();
            for (CurrencyDimensionElementNode currency : nodes(node, CurrencyDimensionElementNode.class)) {
                Object number = value == null ? null : ((Map<?, ?>) value).get(currency.getElementID());
                JTextField field = new JTextField(number == null ? "" : number.toString(), 12);
                row(form, property.label + " " + name(currency), field);
                fields.put(currency.getElementID(), field);
            }
            return () -> {
                HashMap<UUID, FormattedNumber> numbers = new HashMap<>();
                fields.forEach((id, field) -> {
                    int digits = property.digits < 0 ? ((CurrencyDimensionElementNode) find(node, id)).getDecimalDigits() : property.digits;
                    FormattedNumber number = FormattedNumber.valueOf(field.getText(), digits);
                    if (number != null) {
                        numbers.put(id, number);
                    }
                });
                return numbers;
            };
        }
        if (property.type == MediaDocument.class) {
            JTextArea area = new JTextArea(value == null ? "" : ((MediaDocument) value).getTextBlock().toString(), 4, 24);
            row(form, property.label, new JScrollPane(area));
            return () -> area.getText().isBlank() ? null : new MediaDocument(List.of(Text.valueOf(area.getText().trim())));
        }
        JTextField field = new JTextField(value == null ? "" : value.toString(), 24);
        row(form, property.label, field);
        return property.type == FormattedNumber.class ? () -> FormattedNumber.valueOf(field.getText(), property.digits) : field::getText;
    }

    private static void row(JPanel form, String label, Component editor) {
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.insets = new Insets(2, 2, 2, 8);
        form.add(new JLabel(label + ":"), constraints);
        constraints.gridx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        form.add(editor, constraints);
    }

    private static AbstractDOMNode selected(JTree tree) {
        TreePath path = tree.getSelectionPath();
        return path == null ? null : (AbstractDOMNode) ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
    }

    /** Whether the element is of a kind that users add (and so may remove). */
    private static boolean isKind(AbstractDOMNode node) {
        return KINDS.values().stream().anyMatch(kinds -> kinds.contains(node.getClass()));
    }

    private static DefaultMutableTreeNode treeNode(AbstractDOMNode node) {
        DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode(node);
        node.getChildren().forEach(child -> treeNode.add(treeNode(child)));
        return treeNode;
    }

    /** The identifier, or the node's kind where it has none. */
    private static String name(AbstractDOMNode node) {
        return node.getIdentifier() == null || node.getIdentifier().isEmpty() ? node.getClass().getSimpleName() : node.toString();
    }

    private static AbstractDOMNode top(AbstractDOMNode node) {
        while (node.getParent() != null) {
            node = node.getParent();
        }
        return node;
    }

    /** The nodes of the type in the model of the node. */
    private static <T> List<T> nodes(AbstractDOMNode node, Class<T> type) {
        List<T> nodes = new ArrayList<>();
        top(node).getTreeIterator().forEachRemaining(n -> {
            if (type.isInstance(n)) {
                nodes.add(type.cast(n));
            }
        });
        return nodes;
    }

    private static <T> List<T> nodes(Object list, Class<T> type) {
        List<T> nodes = new ArrayList<>();
        if (list instanceof Collection) {
            ((Collection<?>) list).forEach(n -> nodes.add(type.cast(n)));
        }
        return nodes;
    }

    private static AbstractDOMNode find(AbstractDOMNode node, UUID id) {
        return id == null ? null : nodes(node, AbstractDOMNode.class).stream().filter(n -> n.getElementID().equals(id)).findFirst().orElse(null);
    }

    private static List<Object> variableNodes(RuleElement rule) {
        List<Object> fields = new ArrayList<>();
        rule.getVariableDelegates().forEach(v -> fields.add(v.getDelegateNode()));
        return fields;
    }

    private static String language(AbstractDOMNode node) {
        return node.getDOMRootNode() == null ? "de" : node.getDOMRootNode().getSelectedLanguage().getID();
    }

    /** The node's own label, null for none (its name falls back on the identifier). */
    private static Object label(AbstractDOMNode node) {
        Object labels = node.getAttributeMap().get("label");
        return labels instanceof java.util.Map ? ((java.util.Map<?, ?>) labels).get(language(node)) : null;
    }

    private static void setLabel(AbstractDOMNode node, Object label) {
        String text = label.toString().trim();
        if (!text.isEmpty() || label(node) != null) {
            node.addAttributeMapValue(CONTEXT, "label", language(node), text.isEmpty() ? null : text);
        }
    }

    /** A property of elements: its label, its type (text, yes/no, number, text document, an enum, a kind of node picked, a number per currency), how it is read and set. */
    private static final class Property {

        private final String label;
        private final Class<?> type;
        private final boolean several;
        private final int digits;
        private final Function<AbstractDOMNode, Object> get;
        private final BiConsumer<AbstractDOMNode, Object> set;

        private Property(String label, Class<?> type, boolean several, int digits, Function<AbstractDOMNode, Object> get, BiConsumer<AbstractDOMNode, Object> set) {
            this.label = label;
            this.type = type;
            this.several = several;
            this.digits = digits;
            this.get = get;
            this.set = set;
        }
    }

    /** The panel model of a node: its properties through its edit controller; a change is told for each property it changed. */
    private static final class NodeModel extends MapPanelModel implements DOMDPSectionModel {

        private final AbstractDOMNode node;

        private NodeModel(AbstractDOMNode node) {
            this.node = node;
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> T get(String key) {
            return (T) node.getEditController().getValue(null, key);
        }

        @Override
        public void set(String key, Object value) {
            node.getEditController().setValue(null, key, value).forEach(changed -> getPropertyChangeFacade().firePropertyChange(changed, null, null));
        }
    }

    /** Shows nodes by their name, null as nothing. */
    private static final class NameRenderer extends DefaultListCellRenderer {

        @Override
        public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected, boolean focused) {
            return super.getListCellRendererComponent(list, value instanceof AbstractDOMNode ? name((AbstractDOMNode) value) : value == null ? " " : value,
                    index, selected, focused);
        }
    }
}
