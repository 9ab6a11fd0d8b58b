// Stand-in for the host platform: only what this project calls.
package ln.ui_x;

import java.awt.Component;

import javax.swing.SwingUtilities;

/** A part of a window. */
public interface XComponent {

    default XWindow getXWindowOrNull() {
        return this instanceof Component ? XWindow.of(SwingUtilities.getWindowAncestor((Component) this)) : null;
    }

    /** Never null: without a shown window, one at (0, 0). */
    default XWindow getXWindow() {
        return () -> this instanceof Component ? SwingUtilities.getWindowAncestor((Component) this) : null;
    }
}
