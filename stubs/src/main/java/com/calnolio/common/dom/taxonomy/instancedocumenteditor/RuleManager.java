// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.instancedocumenteditor;

import java.util.ArrayList;
import java.util.List;

import com.calnolio.common.dom.taxonomy.VariableDelegate;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.RuleElement;
import com.calnolio.common.dom.taxonomy.elements.RuleRootElement;
import com.calnolio.common.dom.taxonomy.elements.Taxonomy;

import ln.base_data.other.UUID;

/**
 * Checks the rules of a taxonomy against the values of a document. The stand-in has no formula
 * engine: a rule is violated where a field it refers to has no value.
 */
public class RuleManager {

    private final InstanceDocumentValueManager valueManager;
    private final Taxonomy taxonomy;

    public RuleManager(InstanceDocumentValueManager valueManager, Taxonomy taxonomy) {
        this.valueManager = valueManager;
        this.taxonomy = taxonomy;
    }

    private List<RuleElement> rules(RuleRootElement root) {
        return root == null ? new ArrayList<>() : taxonomy.getAllElements(root, RuleElement.class);
    }

    private boolean isViolated(RuleElement rule) {
        for (VariableDelegate variable : rule.getVariableDelegates()) {
            if (variable.getDelegateNode() instanceof ConceptElement
                    && valueManager.read().isEmpty(valueManager.createFieldKey((ConceptElement) variable.getDelegateNode()))) {
                return true;
            }
        }
        return false;
    }

    public int calculateRuleViolationCount() {
        return (int) rules(taxonomy.getChildByClassType(RuleRootElement.class)).stream().filter(this::isViolated).count();
    }

    /** 0 where no rule of the milestone is violated, else 1. */
    public int fillRuleViolationContainer(UUID milestoneUUID, RuleRootElement root) {
        return rules(root).stream().filter(r -> milestoneUUID.equals(r.getEditController().getValue(null, "keyMilestone"))).anyMatch(this::isViolated) ? 1 : 0;
    }

    private final java.util.Map<UUID, Integer> violationsByConcept = new java.util.HashMap<>();

    /** The value manager the rules are checked against. */
    public InstanceDocumentValueManager getValueManger() {
        return valueManager;
    }

    public boolean isRuleElementValid(RuleElement rule) {
        return !rule.isActivated() || !isViolated(rule);
    }

    /** The violated rows of a rule checked per row: the stand-in checks the rule once, so one row (0) where it is violated. */
    public List<RowViolatedContainer> getViolatedRows(RuleElement rule) {
        List<RowViolatedContainer> rows = new ArrayList<>();
        if (rule.isValidateAgainstEachRow() && rule.isActivated() && isViolated(rule)) {
            rows.add(new RowViolatedContainer(rule, 0));
        }
        return rows;
    }

    /** The violated activated rules at any depth below the folder. */
    public int getRuleFolderElementViolations(com.calnolio.common.dom.taxonomy.elements.RuleFolderElement folder) {
        return (int) taxonomy.getAllElements(folder, RuleElement.class).stream().filter(r -> r.isActivated() && isViolated(r)).count();
    }

    public int getAllRuleValuations() {
        return calculateRuleViolationCount();
    }

    /** Counts the violations anew. */
    public int fillRuleViolationContainer(RuleRootElement root) {
        violationsByConcept.clear();
        return (int) rules(root).stream().filter(this::isViolated).count();
    }

    /** Counts the violations of the rules that read the concept anew. */
    public void updateRuleViolationCount(UUID conceptID) {
        violationsByConcept.put(conceptID, (int) rules(taxonomy.getRuleRoot()).stream()
                .filter(r -> r.getVariableDelegates().stream().anyMatch(v -> v.getDelegateNode() != null && v.getDelegateNode() instanceof com.calnolio.common.dom.base.node.AbstractDOMNode && conceptID.equals(((com.calnolio.common.dom.base.node.AbstractDOMNode) v.getDelegateNode()).getElementID())))
                .filter(this::isViolated).count());
    }

    /** The activated rules assigned to the milestone that are violated. */
    public List<RuleElement> getViolatedMilestoneRules(UUID milestoneID) {
        List<RuleElement> violated = new ArrayList<>();
        for (RuleElement rule : rules(taxonomy.getRuleRoot())) {
            if (milestoneID.equals(rule.getEditController().getValue(null, "keyMilestone")) && rule.isActivated() && isViolated(rule)) {
                violated.add(rule);
            }
        }
        return violated;
    }

    public int getNumberOfMilestoneViolatedRuleUnderGivenParent(com.calnolio.common.dom.base.node.AbstractDOMNode milestone,
                                                              com.calnolio.common.dom.base.node.AbstractDOMNode parent) {
        List<RuleElement> below = taxonomy.getAllElements(parent, RuleElement.class);
        return (int) getViolatedMilestoneRules(milestone.getElementID()).stream().filter(below::contains).count();
    }

    public boolean hasAnyMilestoneViolatedRuleUnderFolderElement(com.calnolio.common.dom.base.node.AbstractDOMNode milestone,
                                                                 com.calnolio.common.dom.taxonomy.elements.RuleFolderElement folder) {
        return getNumberOfMilestoneViolatedRuleUnderGivenParent(milestone, folder) > 0;
    }

    /** The first collection milestone (not an IC one) with violated rules, with their number; null for none. */
    public ln.base_util.Tuple<com.calnolio.common.dom.taxonomy.elements.MilestoneElement, Integer> getCurrentMilestoneValuation(
            com.calnolio.common.dom.taxonomy.elements.MilestoneRootElement milestoneRoot, RuleRootElement ruleRoot) {
        if (milestoneRoot == null) {
            return null;
        }
        for (com.calnolio.common.dom.base.node.AbstractDOMNode node : milestoneRoot.getCollectFolder().getChildren()) {
            if (node instanceof com.calnolio.common.dom.taxonomy.elements.MilestoneElement
                    && !((com.calnolio.common.dom.taxonomy.elements.MilestoneElement) node).isICMilestone()) {
                int violated = getViolatedMilestoneRules(node.getElementID()).size();
                if (violated > 0) {
                    return new ln.base_util.Tuple<>((com.calnolio.common.dom.taxonomy.elements.MilestoneElement) node, violated);
                }
            }
        }
        return null;
    }

    /** Where the current milestone's rules stand: the rule root. */
    public com.calnolio.common.dom.base.node.AbstractDOMNode getCurrentMilestoneRuleFolder(com.calnolio.common.dom.taxonomy.elements.MilestoneRootElement milestoneRoot,
                                                                                          RuleRootElement ruleRoot) {
        return ruleRoot;
    }

    /** A violated row of a rule checked per row; it stands in the tree in place of the rule. */
    public static class RowViolatedContainer extends RuleElement {

        private final RuleElement parentRule;
        private final int rowIndex;

        public RowViolatedContainer(RuleElement parentRule, int rowIndex) {
            this.parentRule = parentRule;
            this.rowIndex = rowIndex;
        }

        public RuleElement getParentRule() {
            return parentRule;
        }

        public int getRowIndex() {
            return rowIndex;
        }

        @Override
        public com.calnolio.common.dom.base.node.AbstractDOMNode getParent() {
            return parentRule.getParent();
        }

        @Override
        public String toString() {
            return parentRule + " (Zeile " + (rowIndex + 1) + ")";
        }
    }
}
