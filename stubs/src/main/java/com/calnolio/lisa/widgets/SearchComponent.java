// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.tree.TreePath;

import com.calnolio.lisa.applicationframe.toolbar.ToolBarGroup;
import com.calnolio.lisa.widgets.treetable.LNTreeTable;
import com.calnolio.lisa.widgets.treetable.LNTreeTableSelection;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;

/** A search field over what a search provider searches; Enter finds the next match. */
public class SearchComponent {

    private final SearchProvider provider;
    private final Symbol symbol;

    public SearchComponent(SearchProvider provider) {
        this(provider, Symbol.FIND_16);
    }

    public SearchComponent(SearchProvider provider, Symbol symbol) {
        this.provider = provider;
        this.symbol = symbol;
    }

    public void addToGroup(ToolBarGroup group) {
        JTextField field = new JTextField(12);
        field.addActionListener(e -> provider.findNext(field.getText()));
        group.add(field);
    }

    public AbstractButton createToolbarButton() {
        AbstractButton button = LNButton.createToolbarButton(UIText.NIL, symbol, UIText.DE("Suchen"));
        button.addActionListener(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                com.calnolio.lisa.widgets.dialogs.LNOneInputDialogCreator.Result result = com.calnolio.lisa.widgets.dialogs.LNOneInputDialogCreator
                        .showDialog(() -> () -> button, UIText.DE("Suchen"), UIText.DE("Suchbegriff:"), ln.base_data.text.Text.NIL, -1, -1);
                if (!result.wasDialogCanceled()) {
                    provider.findNext(result.getString());
                }
            }
        });
        return button;
    }

    /** Finds the next match of a text and shows it. */
    public interface SearchProvider {

        /** False where there is none. */
        boolean findNext(String text);
    }

    /** Searches the shown rows of a tree table after the selected one, by the text of a column. */
    public static class TreeTableSearchProvider implements SearchProvider {

        private final LNTreeTable treeTable;
        private final int column;

        public TreeTableSearchProvider(LNTreeTable treeTable, int column) {
            this.treeTable = treeTable;
            this.column = column;
        }

        @Override
        public boolean findNext(String text) {
            treeTable.expandAll();
            java.util.List<TreePath> rows = treeTable.getPaths();
            TreePath[] selected = treeTable.getSelectionModel().getSelection().getSelectedPaths();
            int start = selected.length == 0 ? 0 : rows.indexOf(selected[0]) + 1;
            for (int i = 0; i < rows.size(); i++) {
                TreePath path = rows.get((start + i) % rows.size());
                if (treeTable.cellText(path, column).toLowerCase().contains(text.toLowerCase())) {
                    treeTable.getSelectionModel().setSelection(new LNTreeTableSelection(path, column), true, true);
                    return true;
                }
            }
            return false;
        }
    }
}
