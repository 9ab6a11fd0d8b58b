// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.instancedocumenteditor;

import com.calnolio.common.dom.taxonomy.elements.RuleElement;
import com.calnolio.common.dom.taxonomy.elements.Taxonomy;

/** Evaluates the rules of a document. */
public final class InstanceDocumentCalculator {

    private InstanceDocumentCalculator() {
    }

    public static boolean isRuleElementValid(InstanceDocumentValueManager valueManager, long instanceDocumentOID, RuleElement rule) {
        return new RuleManager(valueManager, (Taxonomy) rule.getDOMRootNode()).isRuleElementValid(rule);
    }
}
