// Stand-in for the host platform: only what this project calls.
package ln.ui_x.optionpane;

public enum Answer {
    YES, NO, CANCEL
}
