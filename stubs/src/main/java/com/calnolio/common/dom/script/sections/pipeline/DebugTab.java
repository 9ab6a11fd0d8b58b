// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.script.sections.pipeline;

import javax.swing.JTextArea;

import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.script.elements.ColumnMetaData;
import com.calnolio.common.dom.script.sections.ConfigurationDPSectionTab;
import com.calnolio.common.dom.script.util.InternalScriptUtil;
import com.calnolio.lisa.widgets.layout.FormAlignment;

/** Shows the columns a pipeline step writes, for debugging. */
public class DebugTab extends ConfigurationDPSectionTab {

    public DebugTab(DOMDPSectionModel model) {
        super(false);
        setName("Debug");
        add(0, 0, new JTextArea(String.join("\n", InternalScriptUtil.getColumnNames((ColumnMetaData) model.get("outputMetaData")))),
            FormAlignment.BOTH_FILL);
        addRowToFillIfSpaceAvailable(0);
        addColToFillIfSpaceAvailable(0);
    }

    @Override
    protected void kill() {
    }
}
