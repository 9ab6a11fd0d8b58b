// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.combobox;

import java.beans.PropertyChangeListener;

import javax.swing.DefaultComboBoxModel;

import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.lisa.widgets.LNOptionPane;

import ln.base_data.i18n.UIText;

/** Picks a node of a tree: the entries are the tree's nodes; a choice the model's validator refuses is not taken. */
public class TreeSelectionField extends SelectionField<Object> {

    public interface ShowRootButtonController {
        void addPropertyChangeListener(PropertyChangeListener listener);

        void removePropertyChangeListener(PropertyChangeListener listener);

        boolean isButtonVisible();

        boolean isRootNodeVisibilityEditable(String type);

        boolean isRootVisible(String type);

        void setRootVisible(String type, boolean visible);

        void activate();

        void deactivate();
    }

    private DefaultTreeSelectionFieldModel treeSelectionFieldModel;
    private ShowRootButtonController showRootButtonController;
    private boolean filling;

    public TreeSelectionField() {
        addActionListener(e -> choose());
    }

    public void setShowRootButtonController(ShowRootButtonController controller) {
        this.showRootButtonController = controller;
    }

    public void setTreeSelectionFieldModel(DefaultTreeSelectionFieldModel model) {
        this.treeSelectionFieldModel = model;
        fill();
    }

    public DefaultTreeSelectionFieldModel getTreeSelectionFieldModel() {
        return treeSelectionFieldModel;
    }

    @Override
    public void activate() {
        fill();
    }

    /** The entries read again from the tree; the selection of the delegate stays shown. */
    private void fill() {
        if (treeSelectionFieldModel == null) {
            return;
        }
        filling = true;
        try {
            setModel(new DefaultComboBoxModel<>(treeSelectionFieldModel.getPaths().toArray()));
            Object selected = treeSelectionFieldModel.getObjectSelectionDelegate() == null ? null : treeSelectionFieldModel.getObjectSelectionDelegate().getSelection();
            setSelectedItem(selected == null ? TreeSelectionFieldTreePath.EMPTY : treeSelectionFieldModel.toTreePath(selected));
        } finally {
            filling = false;
        }
    }

    private void choose() {
        if (filling || treeSelectionFieldModel == null || !(getSelectedItem() instanceof TreeSelectionFieldTreePath)) {
            return;
        }
        Object object;
        try {
            object = toCheckedObject(getSelectedItem());
        } catch (SelectionException e) {
            LNOptionPane.showErrorMessage(this, UIText.DE("Auswahl"), e.getDescription());
            fill();
            return;
        }
        if (treeSelectionFieldModel.getObjectSelectionDelegate() != null) {
            treeSelectionFieldModel.getObjectSelectionDelegate().setSelection(object);
        }
    }

    /** Stand-in internal: the object that an entry of the field stands for, where the model's validator takes the entry. */
    public Object toCheckedObject(Object entry) throws SelectionException {
        TreeSelectionFieldTreePath path = (TreeSelectionFieldTreePath) entry;
        treeSelectionFieldModel.getSelectionValidator().checkSelection(path);
        return treeSelectionFieldModel.toObject(path);
    }
}
