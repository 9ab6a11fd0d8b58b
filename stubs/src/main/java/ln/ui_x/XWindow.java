// Stand-in for the host platform: only what this project calls.
package ln.ui_x;

import java.awt.Window;

import ln.ui_data.geom.Point;

/** A window; getWindow is the Swing window, null where none is shown (no screen). */
public interface XWindow {

    Window getWindow();

    default Point getLocation() {
        Window window = getWindow();
        return window == null ? new Point(0, 0) : new Point(window.getX(), window.getY());
    }

    static XWindow of(Window window) {
        return window == null ? null : () -> window;
    }
    /** The window takes its preferred size. */
    default void pack() {
        java.awt.Window window = com.calnolio.lisa.widgets.util.LNSwingUtilities.windowOf(this);
        if (window != null) {
            window.pack();
        }
    }

    /** Centres the window on the owner (a component, UI container, context or window). */
    default void setLocationRelativeTo(Object owner) {
        java.awt.Window window = getWindow();
        if (window != null) {
            window.setLocationRelativeTo(com.calnolio.lisa.widgets.util.LNSwingUtilities.componentOf(owner));
        }
    }
}
