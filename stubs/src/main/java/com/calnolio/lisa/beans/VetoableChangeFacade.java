// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.beans;

import java.beans.VetoableChangeSupport;

/** The listeners that may refuse a change of a model's properties. */
public class VetoableChangeFacade extends VetoableChangeSupport {

    public VetoableChangeFacade(Object source) {
        super(source);
    }
}
