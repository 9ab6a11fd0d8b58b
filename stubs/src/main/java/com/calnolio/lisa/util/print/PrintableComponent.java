// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.util.print;

import java.awt.Component;

/** Something that can be printed: the component drawn. */
public interface PrintableComponent {

    Component getPrintComponent();
}
