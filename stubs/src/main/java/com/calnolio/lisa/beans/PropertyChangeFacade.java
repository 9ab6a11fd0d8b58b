// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.beans;

import java.beans.PropertyChangeSupport;

/** The listeners of a model's properties. */
public class PropertyChangeFacade extends PropertyChangeSupport {

    public PropertyChangeFacade(Object source) {
        super(source);
    }
}
