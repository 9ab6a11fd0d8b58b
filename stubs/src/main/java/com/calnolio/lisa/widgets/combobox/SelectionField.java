// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.combobox;

import javax.swing.JComboBox;

import com.calnolio.lisa.widgets.Usable;
import com.calnolio.ui_scaling.dto.UIScaleContext;

/** A field that picks one entry; the host starts and stops it with its panel. */
public class SelectionField<E> extends JComboBox<E> implements Usable, com.calnolio.lisa.widgets.util.LocalizedTooltipJComponent {

    @Override
    public void setToolTipText(ln.base_data.Data toolTipData) {
        setToolTipText(toolTipData == null || toolTipData.isNIL() ? null : toolTipData.toString());
    }

    public void setPopupSizeController(PopupSizeController controller) {
    }

    public UIScaleContext getUIScaleContext() {
        return new UIScaleContext(1);
    }

    @Override
    public void setUsable(boolean usable) {
        setEnabled(usable);
    }

    public void activate() {
    }

    public void deactivate() {
    }
}
