// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.table;

public final class LNCellFormatFactory {

    public static final LNCellFormat FORMAT_TRAVERSABLE_LEFT = new LNCellFormat();

    private LNCellFormatFactory() {
    }

    public static final LNCellFormat FORMAT_TRAVERSABLE_CENTER = create(javax.swing.SwingConstants.CENTER, false);
    public static final LNCellFormat FORMAT_TRAVERSABLE_RIGHT = create(javax.swing.SwingConstants.RIGHT, false);
    public static final LNCellFormat FORMAT_TRAVERSABLE_LEFT_BOLD = create(javax.swing.SwingConstants.LEFT, true);
    public static final LNCellFormat FORMAT_NONE_TRAVERSABLE_CENTER = create(javax.swing.SwingConstants.CENTER, false);
    public static final LNCellFormat FORMAT_NONE_TRAVERSABLE_LEFT = create(javax.swing.SwingConstants.LEFT, false);
    public static final LNCellFormat FORMAT_COLUMN_LABEL_CENTER = create(javax.swing.SwingConstants.CENTER, true);

    private static LNCellFormat create(int alignment, boolean bold) {
        LNCellFormat format = new LNCellFormat();
        format.setHorizontalAlignment(alignment);
        if (bold) {
            format.setFont(com.calnolio.lisa.util.LookAndFeel.FONT_STANDARD_BOLD);
        }
        return format;
    }
}
