// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.complexdata;

import java.awt.event.ActionEvent;

import javax.swing.JButton;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.Usable;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

/** A cell editor whose value is edited in a dialog; the cell shows the value's paint content. */
public abstract class ComplexDataCellEditor<T> extends JButton implements Usable, com.calnolio.lisa.widgets.table.LNCellEditor {

    private final UIContext context;
    private Object content;

    protected ComplexDataCellEditor(UIContext context) {
        this.context = context;
        addActionListener(this::edit);
    }

    protected abstract ComplexDataResult<T> showDialog(UIContext context, Data data, Mode mode, boolean userInitiated, T currentContent);

    protected abstract T getValidContent(Object content);

    public boolean isEmptyContent(Object content) {
        return getValidContent(content) == null;
    }

    public Object getCellPaintContent(Object content) {
        return content;
    }

    /** Tells the listeners of "content". */
    public void setContent(Object content) {
        Object old = this.content;
        this.content = content;
        setText(String.valueOf(getCellPaintContent(content)));
        firePropertyChange("content", old, content);
    }

    public Object getContent() {
        return content;
    }

    @Override
    public void setUsable(boolean usable) {
        setEnabled(usable);
    }

    private void edit(ActionEvent e) {
        ComplexDataResult<T> result = showDialog(context, UIText.DE(""), isEnabled() ? Mode.WRITE : Mode.READ, true, getValidContent(content));
        if (!result.isCanceled()) {
            setContent(result.getResult());
        }
    }
}
