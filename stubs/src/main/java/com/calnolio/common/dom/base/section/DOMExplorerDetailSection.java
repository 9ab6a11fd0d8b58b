// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.base.section;

import java.awt.BorderLayout;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.JPanel;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.lisa.applicationframe.section.Section;
import com.calnolio.lisa.applicationframe.section.SectionClass;
import com.calnolio.lisa.applicationframe.section.explorer.Explorer;
import com.calnolio.lisa.applicationframe.toolbar.ToolBar;
import com.calnolio.lisa.applicationframe.toolbar.ToolBarPanel;

import ln.base_data.other.UUID;

/**
 * The section that edits a DOM model: an explorer of the model's nodes (the section config makes
 * its view and format model) beside the current node's detail panel. It becomes the current section
 * of its DOM context.
 */
public class DOMExplorerDetailSection implements Section {

    private final SectionClass sectionClass;
    private final DOMSectionConfig config;
    private final DOMLicenseProvider licenseProvider;
    private final DOMUIContext context;
    private final Explorer explorer = new Explorer();
    private final JPanel panel = new JPanel(new BorderLayout());

    public DOMExplorerDetailSection(SectionClass sectionClass, DOMSectionConfig config, DOMExplorerConfig explorerConfig,
                                    DOMLicenseProvider licenseProvider, DOMUIContext context, boolean editable, boolean designMode) {
        this.sectionClass = sectionClass;
        this.config = config;
        this.licenseProvider = licenseProvider;
        this.context = context;
        context.setCurrentDOMSection(this);
        ToolBar toolBar = new ToolBar();
        config.fillToolBar(toolBar, this, false);
        panel.add(new ToolBarPanel(toolBar), BorderLayout.NORTH);
        panel.add(explorer, BorderLayout.CENTER);
    }

    public DOMSectionConfig getSectionConfig() {
        return config;
    }

    public Explorer getExplorer() {
        return explorer;
    }

    @Override
    public String getKey() {
        return sectionClass.getKey();
    }

    @Override
    public JComponent getPanel() {
        return panel;
    }

    /** The node of the shown model with the id; null where there is none. */
    public AbstractDOMNode findNode(UUID elementID) {
        Object root = explorer.getViewModel() == null ? null : explorer.getModelRoot();
        if (!(root instanceof AbstractDOMNode)) {
            return null;
        }
        AbstractDOMNode top = (AbstractDOMNode) root;
        while (top.getParent() != null) {
            top = top.getParent();
        }
        for (Iterator<AbstractDOMNode> it = top.getTreeIterator(); it.hasNext();) {
            AbstractDOMNode node = it.next();
            if (node.getElementID().equals(elementID)) {
                return node;
            }
        }
        return null;
    }

    public void shutDown() {
    }

    @Override
    public com.calnolio.lisa.ui.UIContext getUIContext() {
        return context;
    }
}
