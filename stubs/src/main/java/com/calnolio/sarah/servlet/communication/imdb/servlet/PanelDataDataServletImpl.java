// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.servlet.communication.imdb.servlet;

import java.util.Map;

import com.calnolio.identifiable.database.model.Identifiable;
import com.calnolio.sarah.database.model.tree.Node;

/** Takes a detail panel's data into its node. */
public final class PanelDataDataServletImpl {

    private PanelDataDataServletImpl() {
    }

    public static void setPanelData(Identifiable object, Map<String, Object> panelData) {
        ((Node) object).setPanelData(panelData);
    }
}
