// Stand-in for the host platform: only what this project calls.
package ln.ui_data.geom;

/** A point on the screen, in pixels. */
public final class Point {

    public final int x;
    public final int y;

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
