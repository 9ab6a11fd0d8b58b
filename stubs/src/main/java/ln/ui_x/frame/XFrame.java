// Stand-in for the host platform: only what this project calls.
package ln.ui_x.frame;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

import ln.ui_x.XWindow;

/** A top-level window; without a screen it has no Swing frame and is never shown. */
public final class XFrame implements XWindow {

    private final JFrame frame;
    private final List<Runnable> closedListeners = new CopyOnWriteArrayList<>();
    private boolean closed;

    XFrame(FrameBuilder spec) {
        if (GraphicsEnvironment.isHeadless()) {
            frame = null;
            return;
        }
        frame = new JFrame(spec.title);
        frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        frame.getContentPane().add(spec.content);
        frame.setBounds(spec.x, spec.y, spec.width, spec.height);
        if (spec.maximize) {
            frame.setExtendedState(JFrame.MAXIMIZED_BOTH);
        }
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                if (spec.confirmClose == null || spec.confirmClose.test(XFrame.this)) {
                    close();
                }
            }
        });
    }

    @Override
    public Window getWindow() {
        return frame;
    }

    public void show() {
        if (frame != null) {
            frame.setVisible(true);
        }
    }

    public void close() {
        if (!closed) {
            closed = true;
            if (frame != null) {
                frame.dispose();
            }
            closedListeners.forEach(Runnable::run);
        }
    }

    public void addClosedListener(Runnable listener) {
        closedListeners.add(listener);
    }
}
