// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.field.datafield;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.Usable;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.TextBlock;

/** Edits one value of a data type as text; a text block in several lines. */
public class DataField extends JPanel implements Usable {

    private DataType<?> type;
    private final JTextComponent text;
    private Data shown;

    public DataField(UIContext context, UserDefinedDataType type) {
        super(new BorderLayout());
        this.type = type.getDataType();
        text = this.type == TextBlock.TYPE ? new JTextArea(4, 30) : new JTextField(20);
        add(text, BorderLayout.CENTER);
    }

    public void setData(Data data) {
        if (data != null && !data.isNIL() && type == null) {
            type = data.getDataType();
        }
        shown = data;
        text.setText(data == null || data.isNIL() ? "" : data.toString());
    }

    /** The value shown, or the typed text in the field's type: NIL where empty, the type's NIL where it does not read. */
    public Data getData() {
        if (shown != null && text.getText().equals(shown.isNIL() ? "" : shown.toString())) {
            return shown;
        }
        if (type == null) {
            return ln.base_data.text.Text.safeValueOf(text.getText().isEmpty() ? null : text.getText());
        }
        try {
            return text.getText().isEmpty() ? type.getNIL() : type.decode("+" + text.getText());
        } catch (Exception e) {
            return type.getNIL();
        }
    }

    /** Stand-in internal: the text widget. */
    public JTextComponent getTextComponent() {
        return text;
    }

    @Override
    public void setUsable(boolean usable) {
        text.setEditable(usable);
    }
}
