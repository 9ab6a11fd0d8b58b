// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.dialogs;

import java.awt.GraphicsEnvironment;

import javax.swing.JOptionPane;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import ln.base_data.Data;
import ln.base_data.text.Text;
import ln.ui_x.HeadlessUser;

/** Asks the user for one text; without a screen the HeadlessUser answers (a String, else cancelled). */
public final class LNOneInputDialogCreator {

    private LNOneInputDialogCreator() {
    }

    public static Result showDialog(UIContext context, Data title, Data message, Text initialValue, int width, int height) {
        Object answer;
        if (GraphicsEnvironment.isHeadless()) {
            answer = HeadlessUser.answer(message);
        } else {
            answer = JOptionPane.showInputDialog(LNSwingUtilities.componentOf(context), String.valueOf(message), String.valueOf(title),
                    JOptionPane.QUESTION_MESSAGE, null, null, initialValue.isNIL() ? "" : initialValue.toString());
        }
        return new Result(answer instanceof String ? (String) answer : null);
    }

    /** The text given; cancelled where there is none. */
    public static final class Result {

        private final String value;

        private Result(String value) {
            this.value = value;
        }

        public boolean wasDialogCanceled() {
            return value == null;
        }

        public String getString() {
            return value;
        }
    }
}
