// Stand-in for the host platform: only what this project calls.
package ln.ui_data.geom;

import java.awt.Dimension;

/** A width and height in pixels. */
public final class Size {

    public final int width;
    public final int height;

    private Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static Size valueOf(int width, int height) {
        return new Size(width, height);
    }

    public Dimension toDimension() {
        return new Dimension(width, height);
    }

    /** No size. */
    public static final Size NIL = new Size(-1, -1);

    public boolean isNIL() {
        return this == NIL;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
