// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.base.detailpanel;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.lisa.panelwidgets.MapPanelModel;

/** The model of a DOM node's detail panel: values set here, else the node's properties by key. */
public class DefaultDOMDPSectionModel extends MapPanelModel implements DOMDPSectionModel {

    private final DOMExplorerDetailSection section;
    private final AbstractDOMNode node;

    public DefaultDOMDPSectionModel(DOMExplorerDetailSection section, AbstractDOMNode node) {
        this.section = section;
        this.node = node;
    }

    public AbstractDOMNode getCurrentNode() {
        return node;
    }

    public DOMExplorerDetailSection getSection() {
        return section;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T get(String key) {
        if (values.containsKey(key)) {
            return (T) values.get(key);
        }
        AbstractDOMNode current = getCurrentNode();
        return current == null ? null : (T) current.getEditController().getValue(null, key);
    }
}
