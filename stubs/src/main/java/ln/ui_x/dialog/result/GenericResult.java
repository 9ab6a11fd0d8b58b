// Stand-in for the host platform: only what this project calls.
package ln.ui_x.dialog.result;

public class GenericResult<T> extends DialogResult {

    private final T result;

    public GenericResult(boolean canceled, T result) {
        super(canceled);
        this.result = result;
    }

    public T getResult() {
        return result;
    }
}
