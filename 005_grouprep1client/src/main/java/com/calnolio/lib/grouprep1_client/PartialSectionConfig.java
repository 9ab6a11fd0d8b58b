/*
 * Section configuration for an explorer over taxonomy nodes that belong to one instance document.
 * The two factories differ only in the RuleManager: createWithRuleValidation passes one, and
 * createDefault passes null. The config builds the tree format model and the explorer view model
 * around the rule manager, the node, the document OID and the rule-filter supplier. Navigation
 * goes through a dashboard navigation controller, and the toolbar gets a single search box. The
 * detail panel controller builds one section model per selected node and records whether each rule
 * element is valid for this document.
 */
package com.calnolio.lib.grouprep1_client;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DefaultDOMDPSectionModel;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.AbstractDOMRootNode;
import com.calnolio.common.dom.base.section.DOMAdditionalDetailPerspective;
import com.calnolio.common.dom.base.section.DOMDetailPanelController;
import com.calnolio.common.dom.base.section.DOMExplorerConfig;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMExplorerViewModel;
import com.calnolio.common.dom.base.section.DOMNavigationController;
import com.calnolio.common.dom.base.section.DefaultDOMSearchProvider;
import com.calnolio.common.dom.dashboard.widgets.DOMDashboardTarget;
import com.calnolio.common.dom.taxonomy.LNTaxSectionConfig;
import com.calnolio.common.dom.taxonomy.elements.RuleElement;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentCalculator;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.RuleManager;
import com.calnolio.lisa.applicationframe.toolbar.ToolBar;
import com.calnolio.lisa.applicationframe.toolbar.ToolBarGroup;
import com.calnolio.lisa.widgets.SearchComponent;
import com.calnolio.lisa.widgets.treetable.LNTreeTableFormatModel;

import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import ln.base_data.text.Name;

public class PartialSectionConfig
  extends LNTaxSectionConfig
{
  private final DOMDashboardTarget dashboardTarget;
  /**
   * Passed on unchanged to each explorer view model that this config creates.
   */
  private Supplier<RuleDialogCreator.RuleFilter> ruleDialogSupplier;
  private final InstanceDocumentValueManager instanceDocumentValueManager;
  private final AbstractDOMNode node;
  /**
   * Null when the config was built with createDefault; the format model and the view model then
   * receive null.
   */
  private final RuleManager ruleManager;
  
  public static PartialSectionConfig createWithRuleValidation(InstanceDocumentValueManager instanceDocumentValueManager, RuleManager ruleManager, AbstractDOMNode node, DOMDashboardTarget dashboardTarget, String baseTaxonomyName, Supplier<RuleDialogCreator.RuleFilter> ruleDialogSupplier)
  {
    return new PartialSectionConfig(instanceDocumentValueManager, node, dashboardTarget, baseTaxonomyName, ruleDialogSupplier, ruleManager);
  }
  
  public static PartialSectionConfig createDefault(InstanceDocumentValueManager instanceDocumentValueManager, AbstractDOMNode node, DOMDashboardTarget dashboardTarget, String baseTaxonomyName, Supplier<RuleDialogCreator.RuleFilter> ruleDialogSupplier)
  {
    return new PartialSectionConfig(instanceDocumentValueManager, node, dashboardTarget, baseTaxonomyName, ruleDialogSupplier, null);
  }
  
  private PartialSectionConfig(InstanceDocumentValueManager instanceDocumentValueManager, AbstractDOMNode node, DOMDashboardTarget dashboardTarget, String baseTaxonomyName, Supplier<RuleDialogCreator.RuleFilter> ruleDialogSupplier, RuleManager ruleManager)
  {
    super(Name.safeValueOf(baseTaxonomyName), "Application");
    this.instanceDocumentValueManager = instanceDocumentValueManager;
    this.node = node;
    this.dashboardTarget = dashboardTarget;
    this.ruleDialogSupplier = ruleDialogSupplier;
    this.ruleManager = ruleManager;
  }
  
  @Override
  public LNTreeTableFormatModel createNodeFormatModel(DOMUIContext context)
  {
    // Receives the rule manager as given, including null from createDefault.
    return new RuleTreeFormatModel(this.ruleManager);
  }
  
  @Override
  public DOMExplorerViewModel createDOMExplorerViewModel(DOMUIContext context, AbstractDOMRootNode rootNode, DOMExplorerConfig config)
  {
    // The document OID from the value manager is narrowed to int here, while the detail panel
    // controller passes the value as returned.
    return new RuleAndDescriptionExplorerViewModel(this.node, this.ruleManager, (int) this.instanceDocumentValueManager.getInstanceDocumentOID(), 
      context, config, this.ruleDialogSupplier);
  }
  
  @Override
  public void fillToolBar(ToolBar bar, DOMExplorerDetailSection section, boolean addFilterTreeTableButton)
  {
    // Only a search component is added, into the "Show" group; the addFilterTreeTableButton flag
    // is not used here.
    ToolBarGroup group = bar.getOrCreateToolBarGroup("Show");
    SearchComponent searchComponent = new SearchComponent(new DefaultDOMSearchProvider(section));
    searchComponent.addToGroup(group);
  }
  
  public DOMNavigationController createDOMNavigationController(DOMExplorerDetailSection detailSection)
  {
    // Navigation carries the configured node and the dashboard target, so moving through the tree
    // can act on the dashboard.
    return new DashboardNavigationController(detailSection, this.node, this.dashboardTarget);
  }
  
  public List<DOMAdditionalDetailPerspective> createAdditionalDetailPerspectives(DOMUIContext context)
  {
    // This section has no extra detail perspectives.
    return Collections.emptyList();
  }
  
  public DOMDetailPanelController createDetailPanelController() {
      // Runs for each selected node: no node means no detail section, and otherwise a new section
      // model is bound to the current section and node.
      return (currentNode, context, lifetime) -> {
          if (currentNode == null) {
              return null;
          }
          DefaultDOMDPSectionModel sectionModel = new DefaultDOMDPSectionModel(context.getCurrentDOMSection(), currentNode);
          // For rule elements, the validity computed against this instance document is stored
          // under keyIsRuleValid before the section is built, so the section can read it from the
          // model.
          if (currentNode instanceof RuleElement) {
              sectionModel.set("keyIsRuleValid", InstanceDocumentCalculator.isRuleElementValid(instanceDocumentValueManager,
                      instanceDocumentValueManager.getInstanceDocumentOID(), (RuleElement) currentNode));
          }
          // The section is built by the node's own GUI controller, with the taxonomy mode option
          // as the only option.
          return currentNode.getGUIController().createDOMDPSection(context, sectionModel, true, lifetime,
                  new DOMGUIController.Options[]{getTaxonomyModeOption()});
      };
  }
}
