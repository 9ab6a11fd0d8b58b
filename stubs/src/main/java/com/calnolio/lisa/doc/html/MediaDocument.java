// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.doc.html;

import java.io.Serializable;

/** A formatted text document. */
public class MediaDocument implements Serializable {
}
