// Stand-in for the host platform: only what this project calls.
package com.calnolio.summa.client.sections.script;

import java.awt.BorderLayout;

import javax.swing.JLabel;

import com.calnolio.common.dom.script.elements.Script;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.LNPanel;

/** A script's dashboard (its input fields) before a run; the stand-in lists the fields by name. */
public class ScriptDashboard extends LNPanel {

    private final boolean gui;

    public ScriptDashboard(IdentifiableView scriptNode, UIContext context, Script script, boolean showByExecutionPanel, DOMVariableDataProvider dataProvider) {
        setLayout(new BorderLayout());
        gui = showByExecutionPanel && !script.getRootElementUI().getChildren().isEmpty();
        StringBuilder fields = new StringBuilder();
        script.getRootElementUI().getChildren().forEach(field -> fields.append(fields.length() == 0 ? "" : ", ").append(field));
        add(new JLabel(fields.toString()), BorderLayout.CENTER);
    }

    /** Whether the dashboard shows anything. */
    public boolean hasGUI() {
        return gui;
    }

    public void kill() {
        removeAll();
    }
}
