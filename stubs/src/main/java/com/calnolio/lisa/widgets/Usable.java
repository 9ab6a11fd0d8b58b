// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets;

import java.awt.Component;
import java.awt.Container;

/** A widget that can be switched between usable (editable) and not. */
public interface Usable {

    void setUsable(boolean usable);

    /** Decides per widget what a container's setUsable gives it. */
    interface Callback {
        boolean shouldSetUsable(Usable usable, boolean preliminaryUsable);
    }

    /** Stand-in internal: sets every Usable below the container, as the callback (if any) decides. */
    static void setUsable(Container container, boolean usable, Callback callback) {
        for (Component child : container.getComponents()) {
            if (child instanceof Usable) {
                ((Usable) child).setUsable(callback == null ? usable : callback.shouldSetUsable((Usable) child, usable));
            } else if (child instanceof Container) {
                setUsable((Container) child, usable, callback);
            }
        }
    }
    /** Whether the widget is usable now: for a component, whether it is enabled. */
    default boolean isUsable() {
        return !(this instanceof Component) || ((Component) this).isEnabled();
    }
}
