// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.table;

import java.awt.FontMetrics;

import ln.base_data.other.Symbol;

/** Draws and measures a cell's text in its format. */
public class LNCellRenderer {

    public void setAutomaticInnerBorders(boolean automaticInnerBorders) {
    }

    public int getPrefWidth(LNCellFormat format, int row, int column, int columnWidth, FontMetrics fontMetrics, Symbol symbolForHusks, Object value) {
        return fontMetrics.stringWidth(format.getCellContentFormatter().toString(value)) + 4;
    }

    public int getMinHeight(LNCellFormat format, int row, int column, FontMetrics fontMetrics, Symbol symbolForHusks, Object value) {
        return fontMetrics.getHeight() + 2;
    }
}
