// Stand-in for the host platform: only what this project calls.
package ln.ui_x.optionpane;

import javax.swing.JOptionPane;

public final class OptionPaneFactory {

    private OptionPaneFactory() {
    }

    public enum MessageType {
        INFORMATION_MESSAGE(JOptionPane.INFORMATION_MESSAGE), ERROR_MESSAGE(JOptionPane.ERROR_MESSAGE);

        public final int swingType;

        MessageType(int swingType) {
            this.swingType = swingType;
        }
    }
}
