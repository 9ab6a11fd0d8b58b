// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.script.sections.pipeline;

import javax.swing.JList;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.script.elements.ColumnMetaData;
import com.calnolio.common.dom.script.sections.ConfigurationDPSectionTab;
import com.calnolio.common.dom.script.util.InternalScriptUtil;
import com.calnolio.lisa.widgets.layout.FormAlignment;

/** Shows the input columns and the fixed output columns of a pipeline step. */
public class InputFixedOutputTab extends ConfigurationDPSectionTab {

    public InputFixedOutputTab(DOMDPSectionModel model, DOMUIContext context) {
        super(false);
        setName("Eingabe/Ausgabe");
        add(0, 0, new JList<>(InternalScriptUtil.getColumnNames((ColumnMetaData) model.get("inputData"))), FormAlignment.BOTH_FILL);
        add(1, 0, new JList<>(InternalScriptUtil.getColumnNames((ColumnMetaData) model.get("outputMetaData"))), FormAlignment.BOTH_FILL);
        addRowToFillIfSpaceAvailable(0);
        addColToFillIfSpaceAvailable(0);
        addColToFillIfSpaceAvailable(1);
    }

    @Override
    protected void kill() {
    }
}
