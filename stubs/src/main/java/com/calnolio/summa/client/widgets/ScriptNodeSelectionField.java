// Stand-in for the host platform: only what this project calls.
package com.calnolio.summa.client.widgets;

import java.beans.PropertyChangeListener;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.widgets.combobox.SelectionField;

/**
 * Picks a script node for a key of a panel model: none, or one of the model's script nodes (client and server share
 * this JVM, so they are read from the current database); a choice is written back to the model.
 */
public class ScriptNodeSelectionField extends SelectionField<IdentifiableView> {

    private PanelModel model;
    private String key;
    private final PropertyChangeListener modelListener = e -> showModelValue();

    private boolean filling;

    public ScriptNodeSelectionField() {
        addActionListener(e -> {
            if (!filling && model != null && oid(getSelectedItem()) != oid(model.get(key))) {
                model.set(key, getSelectedItem());
            }
        });
    }

    private static long oid(Object view) {
        return view instanceof IdentifiableView ? ((IdentifiableView) view).getObjectID() : 0L;
    }

    public void initSelectionField(PanelModel model, String key) {
        this.model = model;
        this.key = key;
        showModelValue();
    }

    @Override
    public void activate() {
        if (model != null) {
            model.getPropertyChangeFacade().addPropertyChangeListener(key, modelListener);
            showModelValue();
        }
    }

    @Override
    public void deactivate() {
        if (model != null) {
            model.getPropertyChangeFacade().removePropertyChangeListener(key, modelListener);
        }
    }

    private void showModelValue() {
        IdentifiableView value = (IdentifiableView) model.get(key);
        java.util.List<IdentifiableView> scripts = new java.util.ArrayList<>();
        try {
            ln.imdb.IMDB.current().read(() -> {
                collect(com.calnolio.summa.database.model.SummaRoot.current().getRootNode(), scripts);
                return null;
            });
        } catch (Exception e) {
            // no model to read: only the value the panel holds is offered
        }
        filling = true;
        try {
            removeAllItems();
            addItem(null);
            scripts.forEach(this::addItem);
            if (value != null && scripts.stream().noneMatch(s -> s.getObjectID() == value.getObjectID())) {
                addItem(value);
            }
            setSelectedItem(value == null ? null : scripts.stream().filter(s -> s.getObjectID() == value.getObjectID()).findFirst().orElse(value));
        } finally {
            filling = false;
        }
    }

    private static void collect(com.calnolio.sarah.database.model.tree.Node node, java.util.List<IdentifiableView> scripts) {
        if (node instanceof com.calnolio.summa.database.model.script.ScriptNode) {
            scripts.add(node.createIdentifiableView());
        }
        node.getChildren().forEach(child -> collect(child, scripts));
    }
}
