// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.sheet;

import java.util.ArrayList;
import java.util.List;

import com.calnolio.lisa.widgets.table.LNCellFormat;

/** The labels above a sheet's columns (cells come into being when asked for); also the labels of a sheet's rows. */
public class ColumnLabels {

    private final List<LabelCell> cells = new ArrayList<>();
    private LNCellFormat format;

    public LabelCell getLabelCell(int index) {
        while (cells.size() <= index) {
            LabelCell cell = new LabelCell();
            cell.setFormat(format);
            cells.add(cell);
        }
        return cells.get(index);
    }

    /** The format of the labels (also of those made later). */
    public void setFormat(LNCellFormat format) {
        this.format = format;
        cells.forEach(c -> c.setFormat(format));
    }

    public int getLabelCount() {
        return cells.size();
    }
}
