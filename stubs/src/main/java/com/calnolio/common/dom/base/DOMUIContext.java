// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.base;

import java.util.HashMap;
import java.util.Map;

import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.lisa.applicationframe.UIContainer;
import com.calnolio.lisa.ui.UIContext;

import ln.ui_x.XWindow;

/** The context of DOM changes made in the user interface: window, container, the DOM section shown and properties by key. */
public class DOMUIContext implements DOMExecutionContext, UIContext {

    private final XWindow window;
    private final UIContainer container;
    private final Map<String, Object> properties = new HashMap<>();
    private DOMExplorerDetailSection currentDOMSection;

    public DOMUIContext(XWindow window, UIContainer container) {
        this.window = window;
        this.container = container;
    }

    @Override
    public UIContainer getUiContainer() {
        return container;
    }

    @Override
    public XWindow getXWindow() {
        return window != null ? window : UIContext.super.getXWindow();
    }

    public DOMExplorerDetailSection getCurrentDOMSection() {
        return currentDOMSection;
    }

    /** Stand-in internal: a DOM section made in this context becomes its current one. */
    public void setCurrentDOMSection(DOMExplorerDetailSection section) {
        this.currentDOMSection = section;
    }

    public void addProperty(String key, Object value) {
        properties.put(key, value);
    }

    public Object getProperty(String key) {
        return properties.get(key);
    }

    private com.calnolio.common.dom.base.node.DOMNodeValidationManager nodeValidationManager;

    /** Checks the nodes changed in this context. */
    public com.calnolio.common.dom.base.node.DOMNodeValidationManager getNodeValidationManager() {
        if (nodeValidationManager == null) {
            nodeValidationManager = new com.calnolio.common.dom.base.node.ExecutionDOMNodeValidationManager();
        }
        return nodeValidationManager;
    }
}
