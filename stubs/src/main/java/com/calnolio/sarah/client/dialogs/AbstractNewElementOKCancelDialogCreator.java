// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.client.dialogs;

import java.awt.Component;
import java.util.function.Supplier;

import javax.swing.JTextField;

import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Name;
import ln.ui_x.dialog.DialogBuilder;
import ln.ui_x.dialog.XOKCancelDialog;
import ln.ui_x.dialog.result.ResultMap;

/** A dialog for a new element: its name ("newElementName") and the rows a subclass adds; OK does nothing while okButtonUsable is false. */
public abstract class AbstractNewElementOKCancelDialogCreator {

    protected boolean okButtonUsable = true;

    private final UIContext uiContext;
    private final FormPanel form = new FormPanel(false);
    private final JTextField nameField = new JTextField(24);
    private int row = 1;
    private XOKCancelDialog dialog;

    protected AbstractNewElementOKCancelDialogCreator(UIContext uiContext, Data initialName, Symbol symbol, Object attributes,
            Supplier<HelpID> helpID) {
        this.uiContext = uiContext;
        nameField.setText(initialName.toString());
        form.add(0, 0, LNLabel.createCaption(UIText.DE("Name:")), FormAlignment.LABEL_WEST);
        form.add(1, 0, nameField, FormAlignment.HORIZONTAL_FILL);
        form.addColToFillIfSpaceAvailable(1);
    }

    public static ResultMap<String> showDialog(UIContext context, AbstractNewElementOKCancelDialogCreator creator) {
        creator.dialog = DialogBuilder.forOKCancel(context).title(UIText.DE("Neu")).content(creator.form).onCommit(close -> {
            if (creator.okButtonUsable) {
                close.run();
            }
        }).create();
        creator.dialog.show();
        ResultMap<String> result = new ResultMap<>(creator.dialog.isCanceled());
        if (!creator.dialog.isCanceled()) {
            creator.updateResult(result);
        }
        return result;
    }

    protected void addLabelWithComponentRow(Data label, Component component, FormAlignment alignment, boolean fill) {
        form.add(0, row, new LNLabel(label), FormAlignment.LABEL_WEST);
        form.add(1, row++, component, alignment);
    }

    protected void setComponentForSouthPanel(Component component, FormAlignment alignment) {
        form.add(1, row++, component, alignment);
    }

    public void pack() {
        if (dialog != null) {
            dialog.pack();
        }
    }

    public UIContext getUIContext() {
        return uiContext;
    }

    protected void updateResult(ResultMap<String> result) {
        result.set("newElementName", Name.safeValueOf(nameField.getText().trim()));
    }
    /** Shows the plain dialog for a new element of a type: its name only. */
    public static final class Builder {

        private UIContext uiContext;
        private Data typeText = UIText.DE("");
        private Object attributableDimensionType;
        private Supplier<HelpID> helpIDDelegate = () -> null;

        public Builder setUiContext(UIContext uiContext) {
            this.uiContext = uiContext;
            return this;
        }

        public Builder setTypeText(Data typeText) {
            this.typeText = typeText;
            return this;
        }

        public Builder setAttributableDimensionType(Object type) {
            this.attributableDimensionType = type;
            return this;
        }

        public Builder setHelpIDDelegate(Supplier<HelpID> helpIDDelegate) {
            this.helpIDDelegate = helpIDDelegate;
            return this;
        }

        /** The dialog's result: cancelled, or the name under "newElementName". */
        public ResultMap<String> createAndShow() {
            AbstractNewElementOKCancelDialogCreator creator = new AbstractNewElementOKCancelDialogCreator(uiContext, typeText, Symbol.NIL,
                    attributableDimensionType, helpIDDelegate) {
            };
            return showDialog(uiContext, creator);
        }
    }
}
