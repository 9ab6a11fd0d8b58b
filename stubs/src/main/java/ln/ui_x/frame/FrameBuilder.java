// Stand-in for the host platform: only what this project calls.
package ln.ui_x.frame;

import java.awt.Component;
import java.util.function.Predicate;

import ln.base_data.Data;
import ln.base_data.other.Symbol;

public class FrameBuilder {

    String title = "";
    int x;
    int y;
    int width = 800;
    int height = 600;
    boolean maximize;
    Component content;
    Predicate<XFrame> confirmClose;

    public FrameBuilder title(Data title) {
        this.title = title.toString();
        return this;
    }

    public FrameBuilder location(int x, int y) {
        this.x = x;
        this.y = y;
        return this;
    }

    /** The stand-in has no art: the symbol is not shown. */
    public FrameBuilder symbol(Symbol symbol) {
        return this;
    }

    public FrameBuilder size(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public FrameBuilder maximize() {
        this.maximize = true;
        return this;
    }

    public FrameBuilder setContent(Component content) {
        this.content = content;
        return this;
    }

    /** Asked when the user closes the frame; true lets it close. */
    public FrameBuilder confirmClose(Predicate<XFrame> confirmClose) {
        this.confirmClose = confirmClose;
        return this;
    }

    public XFrame create() {
        return new XFrame(this);
    }
}
