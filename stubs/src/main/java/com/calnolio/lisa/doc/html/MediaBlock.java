// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.doc.html;

import java.io.Serializable;

/** A block of a media document; its toString is its text. */
public interface MediaBlock extends Serializable {
}
