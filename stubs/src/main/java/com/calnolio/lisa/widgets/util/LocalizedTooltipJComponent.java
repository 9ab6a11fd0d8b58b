// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.util;

/** A component whose tooltip follows the user's language. */
public interface LocalizedTooltipJComponent {

    void setToolTipText(ln.base_data.Data toolTipData);
}
