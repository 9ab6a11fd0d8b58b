// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets;

import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import com.calnolio.lisa.widgets.processlogger.ProcessLogElement;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import com.calnolio.lisa.applicationframe.UIContainer;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.ui_x.HeadlessUser;
import ln.ui_x.XComponent;
import ln.ui_x.optionpane.Answer;
import ln.ui_x.optionpane.OptionPaneFactory;

public final class LNOptionPane {

    private LNOptionPane() {
    }

    public static boolean showYesNoDialog(UIContainer container, UIText title, UITextBlock message) {
        return JOptionPane.showConfirmDialog(container.getJComponent(), message.toString(), title.toString(), JOptionPane.YES_NO_OPTION)
               == JOptionPane.YES_OPTION;
    }

    /** The owner is a component, UI container, context or window. Without a screen the message goes to stderr. */
    public static void showErrorMessage(Object owner, Data title, Data message) {
        show(owner, title, message, JOptionPane.ERROR_MESSAGE);
    }

    public static void showInformationMessage(Object owner, Data title, Data message) {
        show(owner, title, message, JOptionPane.INFORMATION_MESSAGE);
    }

    public static void showMessageForLogView(Object owner, Data title, Data message, OptionPaneFactory.MessageType type, ProcessLogElement log) {
        if (GraphicsEnvironment.isHeadless()) {
            System.err.println(title + ": " + message + "\n" + log);
            return;
        }
        JTextArea logView = new JTextArea(String.valueOf(log), 12, 60);
        logView.setEditable(false);
        JOptionPane.showMessageDialog(LNSwingUtilities.componentOf(owner), new Object[] {message.toString(), new JScrollPane(logView)},
                title.toString(), type.swingType);
    }

    public static boolean showYesNoDialog(Object owner, Data title, Data message, XComponent[] components) {
        List<Object> content = new ArrayList<>(List.of(message.toString()));
        if (components != null) {
            content.addAll(Arrays.asList(components));
        }
        return ask(owner, title, message, content.toArray(), JOptionPane.YES_NO_OPTION) == Answer.YES;
    }

    public static Answer showYesNoCancelDialog(Object owner, Data title, Data message) {
        return ask(owner, title, message, message.toString(), JOptionPane.YES_NO_CANCEL_OPTION);
    }

    private static void show(Object owner, Data title, Data message, int type) {
        if (GraphicsEnvironment.isHeadless()) {
            System.err.println(title + ": " + message);
        } else {
            JOptionPane.showMessageDialog(LNSwingUtilities.componentOf(owner), message.toString(), title.toString(), type);
        }
    }

    /** Without a screen the HeadlessUser answers "title: message"; unanswered is CANCEL. */
    private static Answer ask(Object owner, Data title, Data message, Object content, int options) {
        if (GraphicsEnvironment.isHeadless()) {
            Object answer = HeadlessUser.answer(title + ": " + message);
            return answer instanceof Answer ? (Answer) answer : Answer.CANCEL;
        }
        int choice = JOptionPane.showConfirmDialog(LNSwingUtilities.componentOf(owner), content, title.toString(), options);
        return choice == JOptionPane.YES_OPTION ? Answer.YES : choice == JOptionPane.NO_OPTION ? Answer.NO : Answer.CANCEL;
    }
    public static Answer showOKCancelDialog(Object owner, Data title, Data message) {
        return ask(owner, title, message, null, JOptionPane.OK_CANCEL_OPTION);
    }
    public static boolean showYesNoDialog(Object owner, Data title, Data message) {
        return showYesNoDialog(owner, title, message, null);
    }
}
