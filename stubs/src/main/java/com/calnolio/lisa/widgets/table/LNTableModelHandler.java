// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.table;

/** Hooks of a table model. */
public final class LNTableModelHandler {

    private LNTableModelHandler() {
    }

    /** Adjusts the formats of cells. */
    public interface CellFormatHandler {

        LNCellFormat createCellFormat(LNCellFormat format, int row, int column);

        boolean isHighLightEditableCells();

        LNCellFormat adjustLabelMouseOverHyperlink(int row, int column, LNCellFormat format);
    }
}
