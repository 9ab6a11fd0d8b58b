// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.complexdata;

/** What a complex-data dialog gave: cancelled or the data. */
public class ComplexDataResult<T> {

    private final boolean canceled;
    private final T result;

    public ComplexDataResult(boolean canceled, T result) {
        this.canceled = canceled;
        this.result = result;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public T getResult() {
        return result;
    }
}
