// Stand-in for the host platform: only what this project calls.
package ln.base_binding.bool;

/** A boolean whose holder tells when it changes. */
public class R_ObservableBoolean {

    private boolean value;

    public boolean isTrue() {
        return value;
    }

    public void set(boolean value) {
        this.value = value;
    }
}
