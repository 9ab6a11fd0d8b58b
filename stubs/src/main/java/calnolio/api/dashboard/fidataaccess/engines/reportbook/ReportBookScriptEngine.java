// Stand-in for the host platform: only what this project calls.
package calnolio.api.dashboard.fidataaccess.engines.reportbook;

import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.data.InputDataRow;

/** A script engine that collects the rows to load into or delete from report books. */
public interface ReportBookScriptEngine {

    void setColumns(DataRowMetaData metaData, ValueType type);

    void addRow(InputDataRow row, ValueType type);

    void setDeletionColumns(DataRowMetaData metaData, ValueType type);

    void addDeletionRow(InputDataRow row, ValueType type);

    enum ValueType {
        CUBE_LOAD, CUBE_DELETE, TABLE_LOAD, TABLE_DELETE
    }
}
