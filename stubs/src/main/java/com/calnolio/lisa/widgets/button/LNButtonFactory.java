// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.button;

import javax.swing.AbstractButton;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.useraction.LisaUserActions;
import com.calnolio.lisa.util.print.AbstractAppFrameViewConfigScalablePrintHandler;

/** Makes the application's buttons. */
public final class LNButtonFactory {

    private LNButtonFactory() {
    }

    /** The print button of a section: prints through the print handler (the image handler and the flag are the host's look only). */
    public static AbstractButton createPrintSectionButton(UIContext context, AbstractAppFrameViewConfigScalablePrintHandler printHandler,
                                                          AbstractAppFrameViewConfigScalablePrintHandler imageHandler, boolean showText) {
        return new LisaUserActions.PrintUserAction(context, printHandler, null).createToolbarButton();
    }
}
