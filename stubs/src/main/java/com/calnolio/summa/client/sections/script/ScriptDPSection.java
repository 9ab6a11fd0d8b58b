// Stand-in for the host platform (its script editor is not rebuilt): only what this project calls.
package com.calnolio.summa.client.sections.script;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import com.calnolio.common.dom.base.DOMEditorDialog;
import com.calnolio.common.dom.script.elements.Script;
import com.calnolio.common.dom.script.elements.properties.ScriptTableElement;
import com.calnolio.common.dom.script.util.InternalScriptUtil;
import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSection;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.sarah.client.misc.ResourceManager;
import com.calnolio.summa.client.sections.script.etlprocesses.AbstractScriptETLProcess;
import com.calnolio.summa.database.model.script.ScriptNode;
import com.calnolio.summa.shared.etl.fsa.DOMParameter;
import com.calnolio.summa.shared.etl.fsa.ScriptTableContainer;

import ln.base_data.Data;
import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIText;
import ln.base_data.other.UUID;
import ln.base_data.text.VarChar;
import ln.imdb.IMDB;

/**
 * A script node's panel. "Skript bearbeiten" opens the DOM editor on the script, and its OK stores the script. The tab
 * "Parameter" takes the rows of each parameter table of the script as text (a line a row, its values separated by ";"),
 * kept with the node (panel data "parameters") when the panel is saved.
 */
public class ScriptDPSection extends DPSection {

    private final JButton editButton = new JButton("Skript bearbeiten");
    private final JPanel parameters = new JPanel();
    private final Map<ScriptTableElement, JTextArea> rows = new LinkedHashMap<>();
    private boolean usable;
    private boolean storing;

    public ScriptDPSection() {
        setLayout(new BorderLayout());
        parameters.setLayout(new BoxLayout(parameters, BoxLayout.Y_AXIS));
        JPanel script = new JPanel(new FlowLayout(FlowLayout.LEADING));
        script.add(editButton);
        JTabbedPane tabs = new JTabbedPane();
        tabs.addTab("Skript", script);
        tabs.addTab("Parameter", new JScrollPane(parameters));
        add(tabs, BorderLayout.CENTER);
        editButton.addActionListener(e -> editScript());
    }

    @Override
    public void initDPSection() {
        model.getPropertyChangeFacade().addPropertyChangeListener("parameters", e -> {
            if (!storing) {
                showParameters();
            }
        });
        showParameters();
    }

    /** The parameters are typed while the panel is edited; the script is edited while it is not. */
    @Override
    public void setUsableComponents(boolean usable) {
        this.usable = usable;
        editButton.setEnabled(!usable);
        rows.values().forEach(area -> area.setEditable(usable));
    }

    private IdentifiableView node() {
        return (IdentifiableView) context.getCurrentExplorerNode();
    }

    private Script readScript() throws Exception {
        return ResourceManager.getInstance().readResource(context, node(), AbstractScriptETLProcess.SCRIPT_RESOURCE_CREATOR);
    }

    private void editScript() {
        try {
            Script script = readScript();
            if (DOMEditorDialog.show(context, script, true, UIText.DE("Skript bearbeiten"))) {
                long oid = node().getObjectID();
                IMDB.current().write(() -> {
                    IdentifiableManager.current().<ScriptNode>getIdentifiable(oid).setScript(script);
                    return null;
                });
                showParameters();
            }
        } catch (Exception e) {
            LNOptionPane.showErrorMessage(this, UIText.DE("Skript bearbeiten"), LNException.getMessageDataFrom(e));
        }
    }

    /** A text area per parameter table of the script, with the rows the node keeps for it. */
    private void showParameters() {
        rows.clear();
        parameters.removeAll();
        try {
            Map<UUID, ScriptTableContainer> values = new HashMap<>();
            List<DOMParameter> stored = model.get("parameters");
            stored.stream().filter(p -> p.getValue() instanceof ScriptTableContainer)
                    .forEach(p -> values.put(p.getVariableID(), (ScriptTableContainer) p.getValue()));
            Script script = readScript();
            for (ScriptTableElement table : script.getAllElements(script, ScriptTableElement.class)) {
                JTextArea area = new JTextArea(text(values.get(table.getElementID())), 6, 50);
                area.setEditable(usable);
                area.getDocument().addDocumentListener(new DocumentListener() {
                    @Override
                    public void insertUpdate(DocumentEvent e) {
                        store();
                    }

                    @Override
                    public void removeUpdate(DocumentEvent e) {
                        store();
                    }

                    @Override
                    public void changedUpdate(DocumentEvent e) {
                    }
                });
                rows.put(table, area);
                add(new JLabel(table.getIdentifier() + " (" + String.join("; ", InternalScriptUtil.getColumnNames(table.getColumnMetaData())) + "):"));
                add(new JScrollPane(area));
            }
        } catch (Exception e) {
            add(new JLabel(String.valueOf(LNException.getMessageDataFrom(e))));
        }
        parameters.revalidate();
        parameters.repaint();
    }

    private void add(JComponent component) {
        component.setAlignmentX(Component.LEFT_ALIGNMENT);
        parameters.add(component);
    }

    /** The typed rows go into the panel's model, as texts. */
    private void store() {
        List<DOMParameter> list = new ArrayList<>();
        rows.forEach((table, area) -> {
            ScriptTableContainer container = new ScriptTableContainer();
            for (String line : area.getText().split("\n")) {
                if (!line.isBlank()) {
                    List<Data> row = new ArrayList<>();
                    for (String value : line.split(";", -1)) {
                        row.add(VarChar.valueOf(value.trim()));
                    }
                    container.getRows().add(new ScriptTableContainer.Row(row));
                }
            }
            list.add(new DOMParameter(table.getElementID(), container));
        });
        storing = true;
        try {
            model.set("parameters", list);
        } finally {
            storing = false;
        }
    }

    private static String text(ScriptTableContainer container) {
        List<String> lines = new ArrayList<>();
        if (container != null) {
            container.getRows().forEach(row -> lines.add(String.join("; ", row.getValues().stream().map(String::valueOf).toList())));
        }
        return String.join("\n", lines);
    }
}
