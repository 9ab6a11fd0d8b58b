// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.doc.html;

import java.io.Serializable;

/** A piece of text of a block. */
public interface MediaContent extends Serializable {

    String getText();
}
