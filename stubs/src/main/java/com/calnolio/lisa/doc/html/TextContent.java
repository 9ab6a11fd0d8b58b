// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.doc.html;

import java.io.Serializable;

import ln.base_data.Data;
import ln.base_data.locale.DisplayDataFormatContextManager;

public final class TextContent implements Serializable {

    private final Data text;

    public TextContent(Data text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return DisplayDataFormatContextManager.toDisplayString(text);
    }
}
