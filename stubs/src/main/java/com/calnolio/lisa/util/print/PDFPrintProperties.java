// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.util.print;

import java.io.Serializable;

/** Page format of a PDF print. */
public class PDFPrintProperties implements Serializable {

    public static final PDFPrintProperties DEFAULT = new PDFPrintProperties();
}
