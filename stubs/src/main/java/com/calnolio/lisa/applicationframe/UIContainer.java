// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.applicationframe;

import javax.swing.JComponent;

import com.calnolio.lisa.applicationframe.navigation.NavigationPoint;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import ln.ui_x.XComponent;
import ln.ui_x.XWindow;

/** The window area that a view lives in. */
public interface UIContainer extends XComponent {

    JComponent getJComponent();

    @Override
    default XWindow getXWindowOrNull() {
        return XWindow.of(LNSwingUtilities.windowOf(getJComponent()));
    }

    /** The host window shows the object; a container without navigation ignores it. */
    default void navigateTo(NavigationPoint point) {
    }
    /** The context of actions run in this container. */
    default com.calnolio.lisa.ui.UIContext getUIContext() {
        return () -> this;
    }

    /** The back and forward history of the window. */
    default com.calnolio.lisa.applicationframe.navigation.NavigationManager getNavigationManager() {
        return com.calnolio.lisa.applicationframe.navigation.NavigationManager.getInstance();
    }

    /** The name of the user logged in. */
    default ln.base_data.text.Name getUsername() {
        return ln.base_data.text.Name.valueOf(com.calnolio.sarah.client.communication.SarahAccessBridge.getInstance().getUserName());
    }

    default com.calnolio.lisa.applicationframe.section.SectionManager getSectionManager() {
        return new com.calnolio.lisa.applicationframe.section.SectionManager(this);
    }
}
