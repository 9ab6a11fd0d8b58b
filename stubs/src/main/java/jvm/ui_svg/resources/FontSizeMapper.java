// Stand-in for the host platform: only what this project calls.
package jvm.ui_svg.resources;

import java.awt.Dimension;

/** Maps a font size to the size of an icon drawn for it. */
public final class FontSizeMapper {

    public static final FontSizeMapper ICON_FONT_SIZE_MAPPER = new FontSizeMapper(12);

    private final int baseFontSize;

    private FontSizeMapper(int baseFontSize) {
        this.baseFontSize = baseFontSize;
    }

    public Dimension mapToFontSize(int fontSize, Dimension baseSize) {
        return new Dimension(baseSize.width * fontSize / baseFontSize, baseSize.height * fontSize / baseFontSize);
    }
}
