// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.client.dialogs;

import java.io.File;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNFileNameEditor;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import ln.base_data.Data;
import ln.ui_x.dialog.DialogBuilder;
import ln.ui_x.dialog.XOKCancelDialog;
import ln.ui_x.dialog.result.ResultMap;

/** A dialog that creates something either empty (with a name) or from a file; OK needs a file of the given extensions in file mode. */
public abstract class AbstractCreateOKCancelDialogCreator {

    private final UIContext uiContext;
    private final LNFileNameEditor fileEditor;
    private final JRadioButton emptyButton = new JRadioButton();
    private final JRadioButton fileButton = new JRadioButton();
    private final JTextField nameField = new JTextField(24);

    protected AbstractCreateOKCancelDialogCreator(UIContext uiContext, LNFileNameEditor fileEditor) {
        this.uiContext = uiContext;
        this.fileEditor = fileEditor;
    }

    public static ResultMap<String> showDialog(UIContext context, AbstractCreateOKCancelDialogCreator creator) {
        XOKCancelDialog dialog = DialogBuilder.forOKCancel(context).title(creator.getIconTextLabel()).content(creator.createPanel())
                .onCommit(creator::commit).create();
        dialog.show();
        ResultMap<String> result = new ResultMap<>(dialog.isCanceled());
        if (!dialog.isCanceled()) {
            creator.updateResultMap(result);
        }
        return result;
    }

    private JPanel createPanel() {
        FormPanel form = new FormPanel(false);
        emptyButton.setText(getEmptyRBText().toString());
        fileButton.setText(getBasedOnFileRBText().toString());
        ButtonGroup group = new ButtonGroup();
        group.add(emptyButton);
        group.add(fileButton);
        emptyButton.addItemListener(e -> {
            nameField.setEnabled(emptyButton.isSelected());
            fileEditor.setEnabled(!emptyButton.isSelected());
        });
        emptyButton.setSelected(true);
        fileEditor.setEnabled(false);
        form.add(0, 0, new LNLabel(getIconTextLabel()), FormAlignment.LABEL_WEST);
        form.add(0, 1, emptyButton, FormAlignment.LABEL_WEST);
        form.add(1, 1, nameField, FormAlignment.HORIZONTAL_FILL);
        form.add(0, 2, fileButton, FormAlignment.LABEL_WEST);
        form.add(1, 2, fileEditor, FormAlignment.HORIZONTAL_FILL);
        form.addColToFillIfSpaceAvailable(1);
        return form;
    }

    private void commit(Runnable close) {
        File file = getFileToUpload();
        if (!isEmptyScriptMode() && (file == null || getFileExtensions().stream().noneMatch(file.getName()::endsWith))) {
            LNOptionPane.showErrorMessage(uiContext, getIconTextLabel(), getFileErrorMessage());
        } else {
            close.run();
        }
    }

    public UIContext getUIContext() {
        return uiContext;
    }

    protected boolean isEmptyScriptMode() {
        return emptyButton.isSelected();
    }

    protected String getNewElementName() {
        return nameField.getText().trim();
    }

    protected File getFileToUpload() {
        return fileEditor.getFile();
    }

    protected abstract void updateResultMap(ResultMap<String> result);

    public abstract HelpID getHelpID();

    protected abstract Data getEmptyRBText();

    protected abstract Data getBasedOnFileRBText();

    protected abstract List<String> getFileExtensions();

    protected abstract Data getFileErrorMessage();

    protected abstract Data getIconTextLabel();
}
