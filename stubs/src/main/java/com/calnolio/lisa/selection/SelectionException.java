// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.selection;

import ln.base_data.Data;

/** A selection that may not be made, with the message for the user. */
public class SelectionException extends Exception {

    private final Data description;

    public SelectionException(Data description) {
        super(String.valueOf(description));
        this.description = description;
    }

    public Data getDescription() {
        return description;
    }
}
