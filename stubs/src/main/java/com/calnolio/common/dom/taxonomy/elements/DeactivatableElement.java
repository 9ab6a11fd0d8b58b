// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.elements;

/** An element that can be switched off. */
public interface DeactivatableElement {

    boolean isActivated();
}
