// Stand-in for the host platform: only what this project calls.
package com.calnolio.summa.client.sections.fi.modelaccess;

import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGenerator;

/** Listens to the one data model of a generator for a category helper. */
public class SingleDataModelListener {

    public SingleDataModelListener(Class<? extends DataModelGenerator> generator) {
    }
}
