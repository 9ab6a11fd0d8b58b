/*
 * Holds the state of the rule dialog's detail section: the UI context, rule manager, shown node
 * and root node. These values are set through initialize instead of being loaded. The mode is
 * always read access. createDomModel derives a fresh DOM detail-panel model from the node, and the
 * section's tabs read from it.
 */
package com.calnolio.lib.grouprep1_client;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DefaultDOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DefaultDOMDPSectionModel;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.taxonomy.elements.RuleElement;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.RuleManager;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.sarah.client.view.DefaultDPSectionModel;

public class RuleDialogDPSectionModel extends DefaultDPSectionModel {
    private RuleManager ruleManager;
    private DOMUIContext uiContext;
    private AbstractDOMNode node;
    private AbstractDOMNode rootNode;

    /**
     * The dialog only displays rules, so write access is never offered.
     */
    public DPSectionModel.DPSectionMode getDPSectionMode() {
        return DPSectionModel.DPSectionMode.READ_ACCESS;
    }

    @Override
    public void loadData() {
        // nothing to load, the data is passed in via initialize
    }

    /**
     * Package-private and called from the creating code; must run before the section is
     * initialized, because createDomModel dereferences uiContext.
     */
    void initialize(DOMUIContext uiContext, RuleManager ruleManager, AbstractDOMNode node, AbstractDOMNode rootNode)
    {
        this.uiContext = uiContext;
        this.ruleManager = ruleManager;
        this.node = node;
        this.rootNode = rootNode;
    }

    protected DOMUIContext getUiContext() {
        return uiContext;
    }

    protected AbstractDOMNode getRootNode() {
        return this.rootNode;
    }

    AbstractDOMNode getNode() {
        return this.node;
    }

    DOMDPSectionModel createDomModel() {
        AbstractDOMNode node = this.getNode();
        // A new model is created on every call, and it is bound to the context's current DOM
        // section and the shown node.
        DefaultDOMDPSectionModel model = new DefaultDOMDPSectionModel(this.getUiContext().getCurrentDOMSection(), node);
        if(node instanceof RuleElement) {
            // Only for rule elements is the rule manager's validity result stored under the
            // "keyIsRuleValid" key, for the rule form to read.
            model.set("keyIsRuleValid", ruleManager.isRuleElementValid((RuleElement) node));
        }

        // The model is wrapped in a DefaultDOMDPSection in dialog mode, with the instance document
        // tab hidden and a rules help ID, and the method returns the model as that section exposes
        // it.
        return ((DOMDPSection) new DefaultDOMDPSection(this.getUiContext(), model, HelpID.create("ReportBookDesigner.Rules"), DOMGUIController.Mode.DIALOG, new DOMGUIController.Options[]{DOMGUIController.Options.HIDE_INSTANCE_DOCUMENT_TAB})).getDPSectionModel();
    }
    public RuleManager getRuleManager() {
        return ruleManager;
    }
}
