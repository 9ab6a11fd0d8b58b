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
}
