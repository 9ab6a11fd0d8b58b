// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.util;

import jvm.ui_svg.resources.SwingIcon;

import ln.base_data.other.Symbol;

/** Turns symbols into icons. */
public final class SymbolUtil {

    private SymbolUtil() {
    }

    /** The symbol's icon: the icon of that name, else the placeholder (the stand-in has no art). */
    public static SwingIcon toSwingIcon(Symbol symbol) {
        for (SwingIcon icon : SwingIcon.values()) {
            if (icon.name().equalsIgnoreCase(String.valueOf(symbol))) {
                return icon;
            }
        }
        return SwingIcon.Placeholder_16;
    }
}
