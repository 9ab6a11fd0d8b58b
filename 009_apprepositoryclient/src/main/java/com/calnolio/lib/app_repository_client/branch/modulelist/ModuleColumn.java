/*
 * Renders a module row as a single non-editable cell. The cell shows the module's name and an icon
 * for its read-only state. getValue hands the whole row to the shared formatter, which derives
 * both the text and the symbol from it.
 */
package com.calnolio.lib.app_repository_client.branch.modulelist;

import com.calnolio.common.ide.ModuleContainer;
import com.calnolio.lisa.widgets.listeditor.Column;
import com.calnolio.lisa.widgets.table.DefaultLNCellContentFormatter;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;

import org.jetbrains.annotations.NotNull;

public class ModuleColumn<T extends ModuleContainer> implements Column<T> {

    /**
     * One format is shared by every ModuleColumn instance; the static block below installs the
     * name formatter on it once, when the class loads.
     */
    private static final LNCellFormat cellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();

    static {
        cellFormat.setCellContentFormatter(new ModuleNameFormatter());
    }

    @Override
    public Object getValue(T row, int columnIndex) {
        // The row itself is the cell value, so the formatter receives the ModuleContainer and can
        // read both its name and its read-only flag.
        return row;
    }

    @Override
    public boolean updateRowObject(T row, Object value, int columnIndex) {
        // The column cannot be edited: every update attempt throws instead of returning false.
        throw new UnsupportedOperationException("Module ist not changeable!");
    }

    @Override
    public LNCellFormat getCellFormat(T row) {
        return cellFormat;
    }

    @Override
    public Data getColumnLabel(int columnIndex) {
        return UIText.DE("Modul");
    }

    @Override
    public LNTableCellType getCellType(T container) {
        return LNTableCellType.NO_COPY_PASTE_SUPPORTED;
    }

    private static class ModuleNameFormatter extends DefaultLNCellContentFormatter {

        @Override
        public String toString(Object value) {
            if (value instanceof ModuleContainer) {
                return ((ModuleContainer) value).getName().stringValue();
            }
            // A value that is not a ModuleContainer falls back to its own toString, so a null
            // value throws here.
            return value.toString();
        }

        @Override
        public @NotNull Symbol getSymbol(Object value) {
            if (value instanceof ModuleContainer) {
                // A writable module, where isReadOnly is false, gets the database icon. Any other
                // state, including a read-only one, gets the lock icon. Non-module values get no
                // symbol.
                if (((ModuleContainer) value).isReadOnly().isFalse()) {
                    return Symbol.DATABASE_BLUE;
                } else {
                    return Symbol.LOCKED_16;
                }
            }
            return Symbol.NIL;
        }

    }
}
