// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.base.detailpanel;

import java.util.HashMap;
import java.util.Map;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.lisa.beans.PropertyChangeFacade;

/** The model of a DOM node's detail panel: values set here, else the node's properties by key. */
public class DefaultDOMDPSectionModel implements DOMDPSectionModel {

    private final DOMExplorerDetailSection section;
    private final AbstractDOMNode node;
    private final Map<String, Object> values = new HashMap<>();
    private final PropertyChangeFacade propertyChangeFacade = new PropertyChangeFacade(this);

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

    @Override
    public void set(String key, Object value) {
        Object old = values.put(key, value);
        propertyChangeFacade.firePropertyChange(key, old, value);
    }

    @Override
    public PropertyChangeFacade getPropertyChangeFacade() {
        return propertyChangeFacade;
    }
}
