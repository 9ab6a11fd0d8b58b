/*
 * Read-only detail panel section that shows one rule tree node in tabs: a configuration tab for
 * rules, a configuration tab and a documentation tab for rule folders, and a description tab for
 * every node. The tabs are built once when the section is initialized and handed to a
 * DPSectionTabManager. On each activation every tab is cleared, its visibility is set from the
 * type of the node held by RuleDialogDPSectionModel, the tabs are rebuilt and the matching
 * configuration tab is selected. All tabs read from that model, mostly through a new DOM section
 * model from createDomModel, so the model has to be initialized before initDPSection runs.
 */
package com.calnolio.lib.grouprep1_client;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMDescriptionDPSectionTab;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.taxonomy.elements.RuleElement;
import com.calnolio.common.dom.taxonomy.elements.RuleFolderElement;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.RuleManager;
import com.calnolio.common.dom.taxonomy.sections.DocumentationElementCreatorHelper;
import com.calnolio.common.dom.taxonomy.sections.RuleElementCreatorHelper;
import com.calnolio.common.dom.taxonomy.sections.RuleFolderDPSection;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSection;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionTab;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionTabManager;
import com.calnolio.lisa.applicationframe.section.detailpanel.NonScrollingDPSection;
import com.calnolio.lisa.doc.ui.DescriptionPanel;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.lisa.widgets.scroll.LNScrollPane;

import java.awt.Component;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;

import org.jetbrains.annotations.NotNull;

public class RuleDialogDPSection extends NonScrollingDPSection {
    /**
     * Kept in the order set by createTabs; initTabs makes the first entry the tab manager's
     * leading tab and passes the rest after it.
     */
    private final List<DPSectionTab> tabs = new ArrayList<>();
    private DPSectionTabManager tabManager;
    private final FormPanel formPanel = new FormPanel(false);


    /**
     * Tells the framework which model class backs this section; getDPSectionModel relies on it by
     * casting the inherited model to RuleDialogDPSectionModel.
     */
    public Class getDPSectionModelClass() {
        return RuleDialogDPSectionModel.class;
    }

    @Override
    public void initDPSection() {
        super.initDPSection();
        // Creating the tabs already calls createDomModel, which dereferences the model's UI
        // context, so initialize must have been called on the model before this point.
        initTabs();
    }

    @Override
    public void setUsableComponents(boolean usable) {
        super.setUsableComponents(usable);
        formPanel.setUsable(usable);
    }

    /**
     * Shows the tabs fitting the current node and selects its configuration tab.
     */
    @Override
    public void activate() {
        // removeAll drops the components built for the previously shown node, so rebuilding does
        // not stack a second copy of the forms.
        for(DPSectionTab tab : tabs) {
            tab.removeAll();
            if(tab instanceof DocumentationTab) {
                // Documentation belongs only to folders, so for a rule or a description node this
                // tab stays hidden.
                tab.setShow(getDPSectionModel().getNode() instanceof RuleFolderElement);
            } else if(tab instanceof RuleFolderConfigTab) {
                tab.setShow(getDPSectionModel().getNode() instanceof RuleFolderElement);
            } else if (tab instanceof RuleConfigTab) {
                tab.setShow(getDPSectionModel().getNode() instanceof RuleElement);
            } else if (tab instanceof DescriptionTab) {
                // The description tab is shown for every node type.
                tab.setShow(true);
            }
        }

        // The tab manager rebuilds its UI only after all visibility flags above are set, so hidden
        // tabs are left out.
        tabManager.initUI();
        for(DPSectionTab tab : tabs) {
            tab.updateTab();
            // A rule selects the rule configuration tab and a folder selects the folder
            // configuration tab; any other node keeps whatever selection the tab manager makes.
            if(tab instanceof RuleConfigTab && getDPSectionModel().getNode() instanceof RuleElement) {
                tabManager.setSelectedTab(tab);
            } else if(tab instanceof RuleFolderConfigTab && getDPSectionModel().getNode() instanceof RuleFolderElement) {
                tabManager.setSelectedTab(tab);
            }
        }
    }

    @Override
    public RuleDialogDPSectionModel getDPSectionModel() {
        return (RuleDialogDPSectionModel) this.model;
    }

    private DOMUIContext getDomUiContext() {
        return this.getDPSectionModel().getUiContext();
    }

    private DOMDPSectionModel getDomSectionModel() {
        // Each call builds a new DOM model from the current node, so the result reflects the node
        // and rule state at the time of the call.
        return this.getDPSectionModel().createDomModel();
    }

    private void initTabs()
    {
        createTabs();
        // The list is copied into a LinkedList so the first tab can be removed and passed
        // separately; with the order from createTabs, the folder configuration tab comes first and
        // the other three follow as an array.
        final LinkedList<DPSectionTab> remainingTabs = new LinkedList(tabs);
        tabManager = new DPSectionTabManager(remainingTabs.removeFirst(),
                remainingTabs.toArray(new DPSectionTab[remainingTabs.size()]));
        tabManager.initDPSection(this);
        // The whole tab manager fills a single row of the detail panel layout.
        VerticalFormFlowLayout.createForDetailPanel(this).addRow(this.tabManager.getUIComponent());
    }

    private void createTabs()
    {
        final DPSectionTab ruleFolderConfigTab = new RuleFolderConfigTab();
        // Configuration and documentation tabs start hidden; activate shows them once the node
        // type is known.
        ruleFolderConfigTab.setShow(false);
        final DPSectionTab ruleConfigTab = new RuleConfigTab();
        ruleConfigTab.setShow(false);
        final DPSectionTab documentationTab = new DocumentationTab();
        documentationTab.setShow(false);
        // The description tab needs a DOM model at construction to register its property listener.
        final DPSectionTab descriptionTab = new DescriptionTab(getDomSectionModel());

        tabs.add(ruleFolderConfigTab);
        tabs.add(ruleConfigTab);
        tabs.add(documentationTab);
        tabs.add(descriptionTab);
    }

    private class RuleConfigTab extends DPSectionTab {
        private RuleElementCreatorHelper ruleHelper;

        private RuleConfigTab() {
            super(UIText.DE("Konfiguration"));
        }

        protected void initDPSection(DPSection section) {
            this.initUI();
        }

        protected void activate() {
        }

        protected void deactivate() {
        }

        protected void initUI() {
            AbstractDOMNode node  = RuleDialogDPSection.this.getDPSectionModel().getNode();
            if(node instanceof RuleElement) {
                // Stays null for an ordinary rule; it is set only when the node is a violated row.
                Integer cloudRowIndex = null;
                RuleElement ruleElement = (RuleElement)node;

                // a violated row is shown with the configuration of its parent rule
                if (node instanceof RuleManager.RowViolatedContainer) {
                    // A violated row has no configuration of its own, so the form shows its parent
                    // rule and passes the row index to the helper.
                    ruleElement = ((RuleManager.RowViolatedContainer) ruleElement).getParentRule();
                    cloudRowIndex = ((RuleManager.RowViolatedContainer) node).getRowIndex();
                }

                // The helper builds the rule form into this tab in dialog mode and receives the
                // rule manager from the section model.
                ruleHelper = new RuleElementCreatorHelper(getDomSectionModel(),
                        getDomUiContext(), ruleElement, RuleDialogDPSection.this.getDPSectionModel().getRuleManager(),
                        cloudRowIndex);
                ruleHelper.initGUI(this, DOMGUIController.Mode.DIALOG);
            }
        }
    }

    /**
     * Implements LayoutHolder so the shared folder GUI builder can place its components into this
     * tab's form layout through addToLayout.
     */
    private class RuleFolderConfigTab extends DPSectionTab implements RuleFolderDPSection.LayoutHolder {
        private RuleFolderConfigTab() {
            super(UIText.DE("Konfiguration"));
        }

        protected void initDPSection(DPSection section) {
            this.initUI();
        }

        protected void activate() {
        }

        protected void deactivate() {
        }

        protected void initUI() {
            AbstractDOMNode node = RuleDialogDPSection.this.getDPSectionModel().getNode();
            if(node instanceof RuleFolderElement) {
                RuleFolderDPSection.RuleFolderCreatorHelper.createGUI(getDomSectionModel(), this, false);
            }
        }

        public void addToLayout(int row, int column, Component component, FormAlignment alignment) {
            this.getFormLayout().add(row, column, component, alignment);
        }
    }

    private class DescriptionTab extends DPSectionTab {
        private VerticalFormFlowLayout layout;

        private DescriptionTab(final DOMDPSectionModel model) {
            super(UIText.DE("Beschreibung"));
            // Whenever the description property changes, updateTab refreshes the tab, for example
            // its symbol from getSymbol.
            model.getPropertyChangeFacade().addPropertyChangeListener("keyDescription", (event) -> {
                this.updateTab();
            });
        }

        @Override
        protected void initDPSection(DPSection section) {
            // The layout is created at section initialization; initUI later adds the panel to it.
            layout = VerticalFormFlowLayout.createDefault(this);
        }

        @Override
        protected void activate() {

        }

        @Override
        protected void deactivate() {

        }

        @Override
        protected void initUI() {
            final DOMDescriptionDPSectionTab section = new DOMDescriptionDPSectionTab(getDomUiContext(), getDomSectionModel());
            final DescriptionPanel panel = section.getDescriptionPanel();
            // Both the editor and the panel are disabled, so the description can be read but not
            // edited.
            panel.getDescriptionHTMLEditor().setUsable(false);
            panel.setEnabled(false);
            layout.addFillableRow(panel);
        }

        @NotNull
        @Override
        public Symbol getSymbol() {
            // A tip icon marks the tab only when the node has a description; otherwise it gets no
            // symbol.
            return getDomSectionModel().get("keyDescription") == null ? Symbol.NIL : Symbol.IMAGE_TIP_16;
        }
    }

    private class DocumentationTab extends DPSectionTab {
        private DocumentationElementCreatorHelper documentationHelper;
        private VerticalFormFlowLayout layout;

        private DocumentationTab() {
            super(UIText.DE("Dokumentation"));
        }

        @Override
        protected void initDPSection(DPSection section) {
            layout = VerticalFormFlowLayout.createDefault(this);
        }

        @Override
        protected void activate() {

        }

        @Override
        protected void deactivate() {

        }

        @NotNull
        @Override
        public Symbol getSymbol() {
            // A new helper is built on each call, so the symbol follows the currently shown node.
            documentationHelper = new DocumentationElementCreatorHelper(getDomSectionModel());
            return documentationHelper.getSymbol();
        }

        @Override
        protected void initUI() {
            documentationHelper = new DocumentationElementCreatorHelper(getDomSectionModel());
            LNScrollPane scrollPane = documentationHelper.initUI();
            // The documentation is shown read-only, matching the section's read access mode.
            scrollPane.setUsable(false);
            scrollPane.setEnabled(false);
            layout.addRow(scrollPane);
        }
    }
}
