// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.applicationframe.section;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

import com.calnolio.lisa.applicationframe.UIContainer;
import com.calnolio.lisa.applicationframe.context.DetailPanelContext;
import com.calnolio.lisa.applicationframe.context.ExplorerContext;
import com.calnolio.lisa.applicationframe.section.detailpanel.AbstractDetailPanelController;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSection;
import com.calnolio.lisa.applicationframe.section.explorer.Explorer;
import com.calnolio.lisa.applicationframe.toolbar.ToolBarPanel;
import com.calnolio.lisa.locale.UILocaleNameSupport;

/**
 * An explorer with a detail panel beside it: for each new current node the detail panel
 * controller names the sections, which are made (their models configured first) and activated.
 */
public class DefaultExplorerDetailSection implements Section {

    private final SectionGeneratorConfig config;
    private final UILocaleNameSupport name;
    private final Explorer explorer = new Explorer();
    private final JPanel detailPanel = new JPanel(new BorderLayout());
    private final JPanel panel = new JPanel(new BorderLayout());
    private final JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, explorer, detailPanel);
    private final List<DPSection> sections = new ArrayList<>();
    private final ExplorerContext context;
    private AbstractDetailPanelController detailPanelController;
    private String key;
    private boolean selected;

    public DefaultExplorerDetailSection(SectionGeneratorConfig config, UILocaleNameSupport name) {
        this.config = config;
        this.name = name;
        this.context = new ExplorerContext() {
            @Override
            public Object getCurrentExplorerNode() {
                return explorer.getCurrentExplorerNode();
            }

            @Override
            public UIContainer getUiContainer() {
                return config.getContainer();
            }

            @Override
            public com.calnolio.lisa.application.viewconfig.AppFrameViewConfig getAppFrameViewConfig() {
                return config.getViewConfig();
            }
        };
        panel.add(splitPane, BorderLayout.CENTER);
        explorer.addCurrentNodeListener(this::showDetails);
    }

    public Explorer getExplorer() {
        return explorer;
    }

    public ExplorerContext getEDSContext() {
        return context;
    }

    public void setToolBar(ExplorerDetailSectionToolBar toolBar) {
        panel.add(new ToolBarPanel(toolBar), BorderLayout.NORTH);
    }

    public void setDetailPanelController(AbstractDetailPanelController controller) {
        this.detailPanelController = controller;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        return key;
    }

    public void setDividerLocation(int location) {
        splitPane.setDividerLocation(location);
    }

    /** The divider location stored under the section's key, if any. */
    public void loadPropertiesFromViewConfiguration() {
        Map<String, Object> properties = config.getViewConfig().getSectionProperties(key);
        if (properties != null && properties.get("dividerLocation") instanceof Integer) {
            splitPane.setDividerLocation((Integer) properties.get("dividerLocation"));
        }
    }

    /** Stores the divider location; the section then has properties. */
    public void storePropertiesInViewConfiguration() {
        Map<String, Object> properties = config.getViewConfig().getSectionProperties(key);
        if (properties == null) {
            properties = new HashMap<>();
            config.getViewConfig().setSectionProperties(key, properties);
        }
        properties.put("dividerLocation", splitPane.getDividerLocation());
    }

    @Override
    public JComponent getPanel() {
        return panel;
    }

    public void selected() {
        selected = true;
        SectionManager.setSelected(this);
        showDetails(explorer.getCurrentExplorerNode());
    }

    public void deselected() {
        selected = false;
        sections.forEach(DPSection::deactivate);
    }

    private void showDetails(Object node) {
        sections.forEach(DPSection::deactivate);
        sections.clear();
        detailPanel.removeAll();
        if (detailPanelController != null && node != null) {
            DetailPanelContext<Object> detailContext = new DetailPanelContext<>() {
                @Override
                public Object getCurrentExplorerNode() {
                    return node;
                }

                @Override
                public Component getDetailPanel() {
                    return detailPanel;
                }

                @Override
                public UIContainer getUiContainer() {
                    return config.getContainer();
                }

                @Override
                public com.calnolio.lisa.application.viewconfig.AppFrameViewConfig getAppFrameViewConfig() {
                    return config.getViewConfig();
                }
            };
            for (Class<? extends DPSection> sectionClass : detailPanelController.getCurrentDPSectionClassList(node)) {
                try {
                    DPSection section = DPSection.create(sectionClass.getName(), detailContext,
                            model -> detailPanelController.configureDPSectionModel(model, false));
                    sections.add(section);
                    detailPanel.add(section, BorderLayout.CENTER);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        detailPanel.revalidate();
        detailPanel.repaint();
    }

    @Override
    public String toString() {
        return String.valueOf(name);
    }

    @Override
    public com.calnolio.lisa.ui.UIContext getUIContext() {
        return context;
    }
}
