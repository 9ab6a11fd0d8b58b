// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.util;

/** The row formats of tree rows. */
public final class Resources {

    public static final int FORMAT_CONTENT_BLUE = 1;
    public static final int FORMAT_FOLDER_4_STANDARD = 2;
    public static final int FORMAT_FOLDER_4_STANDARD_BOLD = 3;
    public static final int FORMAT_WARNING = 4;
    public static final int FORMAT_FOLDER_1_BLUE = 5;

    private Resources() {
    }
    public static final int FORMAT_FOLDER_4_STANDARD_RED = 5;
    public static final int FORMAT_FOLDER_5_DASHED = 6;
    public static final int FORMAT_FOLDER_7_LIGHT_BLUE = 7;
    public static final int FORMAT_FOLDER_8_GRAY = 8;
    public static final int FORMAT_CONTENT_GRAY = 9;

    private static final Resources INSTANCE = new Resources();
    private final java.util.Map<Integer, com.calnolio.lisa.widgets.treetable.LNTreeTableRowFormat> rowFormats = new java.util.HashMap<>();

    public static Resources getInstance() {
        return INSTANCE;
    }

    /** The row format of the id: plain formats, red for a row with a problem, the plain content format for none (0); null for an unknown id. */
    public synchronized com.calnolio.lisa.widgets.treetable.LNTreeTableRowFormat getRowFormat(int formatID) {
        if (formatID == 0) {
            formatID = FORMAT_CONTENT_BLUE;
        }
        if (formatID < FORMAT_CONTENT_BLUE || formatID > FORMAT_CONTENT_GRAY) {
            return null;
        }
        return rowFormats.computeIfAbsent(formatID, id -> {
            com.calnolio.lisa.widgets.table.LNCellFormat plain = com.calnolio.lisa.widgets.table.LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
            if (id == FORMAT_FOLDER_4_STANDARD_RED || id == FORMAT_WARNING) {
                plain.setForeground(LookAndFeel.COLOR_FOREGROUND_RED);
            } else if (id == FORMAT_FOLDER_8_GRAY || id == FORMAT_CONTENT_GRAY) {
                plain.setForeground(LookAndFeel.COLOR_FOREGROUND_GREY);
            } else if (id == FORMAT_CONTENT_BLUE || id == FORMAT_FOLDER_7_LIGHT_BLUE) {
                plain.setForeground(LookAndFeel.COLOR_FOREGROUND_BLUE);
            }
            if (id == FORMAT_FOLDER_4_STANDARD_BOLD) {
                plain.setFont(LookAndFeel.FONT_STANDARD_BOLD);
            }
            com.calnolio.lisa.widgets.table.LNCellFormat invalid = plain.cloneFormat();
            invalid.setForeground(LookAndFeel.COLOR_FOREGROUND_RED);
            return new com.calnolio.lisa.widgets.treetable.LNTreeTableRowFormat(plain, plain, invalid, invalid, 18);
        });
    }

    /** The row format of the id given as text; the plain content format for none or an unknown one. */
    public com.calnolio.lisa.widgets.treetable.LNTreeTableRowFormat getRowFormat(String formatID) {
        com.calnolio.lisa.widgets.treetable.LNTreeTableRowFormat format = null;
        if (formatID != null && formatID.matches("\\d+")) {
            format = getRowFormat(Integer.parseInt(formatID));
        }
        return format != null ? format : getRowFormat(FORMAT_CONTENT_BLUE);
    }
}
