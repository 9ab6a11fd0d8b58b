// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.base.detailpanel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.tree.TreePath;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.lisa.widgets.combobox.SelectionField;
import com.calnolio.lisa.widgets.combobox.TreeSelectionFieldTreePath;

import ln.base_util.IteratorUtil;

/**
 * Picks a node of a DOM tree below a root. As a cell editor it offers the nodes below the root (none: empty); a
 * choice the validator refuses is taken back.
 */
public class DOMTreeSelectionField extends SelectionField<Object> {

    private final AbstractValidator validator;
    private boolean choosing;

    private DOMTreeSelectionField(AbstractDOMNode root, AbstractValidator validator) {
        this.validator = validator;
        List<Object> nodes = new ArrayList<>();
        nodes.add(null);
        for (Iterator<AbstractDOMNode> it = IteratorUtil.getTreeIterator(new AbstractDOMNode.IteratorTree(root)); it.hasNext();) {
            AbstractDOMNode node = it.next();
            if (node != root) {
                nodes.add(node);
            }
        }
        setModel(new DefaultComboBoxModel<>(nodes.toArray()));
        addActionListener(e -> check());
    }

    /** A field for editing table cells whose values are nodes below the root. */
    public static DOMTreeSelectionField createCellEditor(AbstractDOMNode root, AbstractValidator validator) {
        return new DOMTreeSelectionField(root, validator);
    }

    private void check() {
        Object selected = getSelectedItem();
        if (choosing || selected == null || validator == null) {
            return;
        }
        List<Object> path = new ArrayList<>();
        for (AbstractDOMNode node = (AbstractDOMNode) selected; node != null; node = node.getParent()) {
            path.add(0, node);
        }
        try {
            validator.validateSelection(new TreeSelectionFieldTreePath(new TreePath(path.toArray())));
        } catch (SelectionException refused) {
            choosing = true;
            try {
                setSelectedItem(null);
            } finally {
                choosing = false;
            }
        }
    }

    /** Refuses choices that do not fit. */
    public abstract static class AbstractValidator {

        public abstract void validateSelection(TreeSelectionFieldTreePath selection) throws SelectionException;
    }
}
