// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.button;

import javax.swing.JRadioButton;

import com.calnolio.lisa.widgets.Usable;

import ln.base_data.Data;

/** A radio button. */
public class LNRadioButton extends JRadioButton implements Usable {

    public LNRadioButton(Data text) {
        super(String.valueOf(text));
    }

    @Override
    public void setUsable(boolean usable) {
        setEnabled(usable);
    }
    private final com.calnolio.lisa.beans.PropertyChangeFacade propertyChangeFacade = new com.calnolio.lisa.beans.PropertyChangeFacade(this);

    {
        addItemListener(e -> propertyChangeFacade.firePropertyChange("property/selection", !isSelected(), isSelected()));
    }

    /** Tells "property/selection" when the button is selected or deselected. */
    public com.calnolio.lisa.beans.PropertyChangeFacade getPropertyChangeFacade() {
        return propertyChangeFacade;
    }

    public LNRadioButton() {
    }

    public void setText(Data text) {
        setText(String.valueOf(text));
    }

    /** At least as tall as the other component. */
    public void setMinimumHeightLike(java.awt.Component other) {
        setMinimumSize(new java.awt.Dimension(getMinimumSize().width, other.getPreferredSize().height));
    }
}
