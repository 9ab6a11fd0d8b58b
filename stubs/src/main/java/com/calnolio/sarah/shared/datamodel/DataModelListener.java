// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.shared.datamodel;

/** Told when a data model changed. */
public interface DataModelListener {

    void dataModelChanged(DataModelEvent event);
}
