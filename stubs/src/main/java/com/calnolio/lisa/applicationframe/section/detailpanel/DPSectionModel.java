// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.applicationframe.section.detailpanel;

import com.calnolio.lisa.applicationframe.context.DetailPanelContext;
import com.calnolio.lisa.panelwidgets.PanelModel;

/** The values a detail panel section shows, by key. */
public interface DPSectionModel extends PanelModel {

    enum DPSectionMode {
        READ_ACCESS, WRITE_ACCESS
    }

    DetailPanelContext getContext();

    /** Whether the user may change the node. */
    DPSectionMode getDPSectionMode();
    /** Where listeners may veto a change of a value; the stand-in's models have none. */
    default java.beans.VetoableChangeSupport getVetoableChangeFacade() {
        return new java.beans.VetoableChangeSupport(this);
    }
    /** Stand-in internal: the host gives a model made without context its context; the model then loads its data. */
    default void setContext(DetailPanelContext context) throws LoadDataException {
        throw new UnsupportedOperationException(getClass().getName() + " takes its context in its constructor");
    }
}
