// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.base;

import java.beans.PropertyChangeListener;

/** A menu entry of a DOM dialog that follows the dialog's properties (the language). */
public interface DOMMenuController extends PropertyChangeListener {
}
