// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.script.util;

import com.calnolio.common.dom.script.elements.ColumnMetaData;

public final class InternalScriptUtil {

    private InternalScriptUtil() {
    }

    /** The column names; none without metadata. */
    public static String[] getColumnNames(ColumnMetaData metaData) {
        return metaData == null ? new String[0] : metaData.getColumnList().stream().map(c -> c.getName()).toArray(String[]::new);
    }
}
