// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.util.print;

import java.io.Serializable;

/** Page format of a PDF print. */
public class PDFPrintProperties implements Serializable {

    public static final PDFPrintProperties DEFAULT = new PDFPrintProperties();

    public static final PDFPrintProperties LN_BLANK_A4_PORTRAIT = new PDFPrintProperties("LN_BLANK_A4_PORTRAIT", "A4 Hochformat", 595, 842);
    public static final PDFPrintProperties LN_BLANK_A4_LANDSCAPE = new PDFPrintProperties("LN_BLANK_A4_LANDSCAPE", "A4 Querformat", 842, 595);
    public static final PDFPrintProperties LN_BLANK_A3_PORTRAIT = new PDFPrintProperties("LN_BLANK_A3_PORTRAIT", "A3 Hochformat", 842, 1191);
    public static final PDFPrintProperties LN_BLANK_A3_LANDSCAPE = new PDFPrintProperties("LN_BLANK_A3_LANDSCAPE", "A3 Querformat", 1191, 842);

    /** The default stands for the format the export chooses; on its own it is A4 portrait. */
    private String name = "DEFAULT";
    private String displayName = "Standard";
    private float width = 595;
    private float height = 842;

    public PDFPrintProperties() {
    }

    private PDFPrintProperties(String name, String displayName, float width, float height) {
        this.name = name;
        this.displayName = displayName;
        this.width = width;
        this.height = height;
    }

    public String name() {
        return name;
    }

    /** The page width in points. */
    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    /** The format of the name; the default for an unknown one. */
    public static PDFPrintProperties valueOf(String name) {
        for (PDFPrintProperties properties : new PDFPrintProperties[]{LN_BLANK_A4_PORTRAIT, LN_BLANK_A4_LANDSCAPE, LN_BLANK_A3_PORTRAIT, LN_BLANK_A3_LANDSCAPE}) {
            if (properties.name.equals(name)) {
                return properties;
            }
        }
        return DEFAULT;
    }

    /** A format read back is the one of its name, so formats compare by reference. */
    private Object readResolve() {
        return valueOf(name);
    }

    @Override
    public String toString() {
        return displayName;
    }
}
