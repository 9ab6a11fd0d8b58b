// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.dialogs;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.LNOptionPane;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

/** Shows an error with its exception (the stack trace goes to stderr). */
public final class LNExceptionDialogCreator {

    private LNExceptionDialogCreator() {
    }

    public static Builder newDialog(UIContext context) {
        return new Builder(context);
    }

    /** What a caller sets before the dialog shows. */
    public static final class Builder {

        private final UIContext context;
        private Data title = UIText.DE("Fehler");
        private Data message = UIText.DE("");
        private Throwable throwable;

        private Builder(UIContext context) {
            this.context = context;
        }

        public Builder withTitle(Data title) {
            this.title = title;
            return this;
        }

        public Builder withMessage(Data message) {
            this.message = message;
            return this;
        }

        public Builder withThrowable(Throwable throwable) {
            this.throwable = throwable;
            return this;
        }

        /** Shows the error; true once the user has closed the dialog. */
        public boolean show() {
            if (throwable != null) {
                throwable.printStackTrace();
            }
            LNOptionPane.showErrorMessage(context, title, message);
            return true;
        }
    }
}
