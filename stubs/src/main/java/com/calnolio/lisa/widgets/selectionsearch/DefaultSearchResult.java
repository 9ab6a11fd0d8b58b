// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.selectionsearch;

import ln.base_data.Data;

/** One found entry: its identifier label and its name. */
public class DefaultSearchResult {

    private final Data identifierLabel;
    private final Data name;

    public DefaultSearchResult(Data identifierLabel, Data name) {
        this.identifierLabel = identifierLabel;
        this.name = name;
    }

    public Data getIdentifierLabel() {
        return identifierLabel;
    }

    public Data getName() {
        return name;
    }

    @Override
    public String toString() {
        return name + " (" + identifierLabel + ")";
    }
}
