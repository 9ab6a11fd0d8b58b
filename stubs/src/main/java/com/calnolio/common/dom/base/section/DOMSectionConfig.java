// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.base.section;

/** How a DOM model is shown and edited. */
public interface DOMSectionConfig {

    /** The extension of the model's files. */
    String getFileExtension();

    /** The name of the section this config makes. */
    default ln.base_data.text.Name getDOMSectionName() {
        return ln.base_data.text.Name.valueOf(getClass().getSimpleName());
    }

    /** The tree of the section's explorer. */
    default DOMExplorerViewModel createDOMExplorerViewModel(com.calnolio.common.dom.base.DOMUIContext context,
                                                            com.calnolio.common.dom.base.node.AbstractDOMRootNode rootNode, DOMExplorerConfig config) {
        return new DOMExplorerViewModel(context, rootNode, config, new DefaultDOMUserInteractionController(context.getCurrentDOMSection(),
                DefaultDOMUserInteractionController.DEFAULT_NODE_LIST_BUILDER));
    }

    default com.calnolio.lisa.widgets.treetable.LNTreeTableFormatModel createNodeFormatModel(com.calnolio.common.dom.base.DOMUIContext context) {
        return new com.calnolio.lisa.widgets.treetable.DefaultLNTreeTableFormatModel();
    }

    default void fillToolBar(com.calnolio.lisa.applicationframe.toolbar.ToolBar toolBar, DOMExplorerDetailSection section, boolean addFilterTreeTableButton) {
    }
}
