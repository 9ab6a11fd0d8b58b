// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.applicationframe.section;

import com.calnolio.lisa.application.viewconfig.AppFrameViewConfig;
import com.calnolio.lisa.applicationframe.UIContainer;

import ln.ui_x.XWindow;

/** Where generated sections live: window, container and view settings. */
public final class SectionGeneratorConfig {

    private final XWindow window;
    private final UIContainer container;
    private final AppFrameViewConfig viewConfig;

    public SectionGeneratorConfig(XWindow window, UIContainer container, AppFrameViewConfig viewConfig) {
        this.window = window;
        this.container = container;
        this.viewConfig = viewConfig;
    }

    public XWindow getWindow() {
        return window;
    }

    public UIContainer getContainer() {
        return container;
    }

    public AppFrameViewConfig getViewConfig() {
        return viewConfig;
    }
}
