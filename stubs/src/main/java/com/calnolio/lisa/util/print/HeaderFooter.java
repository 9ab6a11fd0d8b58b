// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.util.print;

/** The header or footer of printed pages: left, center and right. */
public final class HeaderFooter {

    private final boolean header;
    private StringHeaderFooterPart center;

    public HeaderFooter(boolean header) {
        this.header = header;
    }

    public void setCenterComponent(StringHeaderFooterPart center) {
        this.center = center;
    }

    @Override
    public String toString() {
        return center == null ? "" : center.toString();
    }
}
