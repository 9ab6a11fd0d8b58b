// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.selectionsearch;

import java.awt.BorderLayout;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.complexdata.AbstractComplexDataDialogBuilder;
import com.calnolio.lisa.widgets.complexdata.ComplexDataResult;
import com.calnolio.lisa.widgets.complexdata.Mode;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.ui_x.dialog.XOKCancelDialog;

/** A dialog with a search field and the found entries; one of them is chosen. */
public class SearchAndSingleSelectDialogCreator<T> extends AbstractComplexDataDialogBuilder<Object> {

    public static final UIText SEARCH_DIALOG_TITLE = UIText.DE("Suchen");

    private final SearchEngine<T> searchEngine;
    private final JTextField searchField = new JTextField(30);
    private final DefaultListModel<T> found = new DefaultListModel<>();
    private final JList<T> list = new JList<>(found);

    protected SearchAndSingleSelectDialogCreator(UIContext context, SearchEngine<T> searchEngine, Data objectDescription, boolean editable) {
        super(context, Mode.WRITE);
        this.searchEngine = searchEngine;
        getRootPanel().setLayout(new BorderLayout());
        getRootPanel().add(searchField, BorderLayout.NORTH);
        getRootPanel().add(new JScrollPane(list), BorderLayout.CENTER);
        searchField.addActionListener(e -> search());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static ComplexDataResult<Object> showDialog(UIContext context, SearchEngine searchEngine, Data objectDescription, boolean editable) {
        SearchAndSingleSelectDialogCreator<Object> creator = new SearchAndSingleSelectDialogCreator<>(context, searchEngine, objectDescription, editable);
        XOKCancelDialog dialog = creator.getBuilder(context, SEARCH_DIALOG_TITLE, Mode.WRITE, editable).create();
        dialog.show();
        return new ComplexDataResult<>(dialog.isCanceled(), dialog.isCanceled() ? null : creator.getData());
    }

    public void setSearchString(String text) {
        searchField.setText(text);
        search();
    }

    private void search() {
        found.clear();
        searchEngine.search(searchField.getText()).forEach(found::addElement);
    }

    @Override
    protected Object getData() {
        return list.getSelectedValue();
    }

    @Override
    protected void setData(Object data) {
    }
}
