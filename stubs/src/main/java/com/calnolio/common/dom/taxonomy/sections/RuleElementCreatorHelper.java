// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.sections;

import javax.swing.JLabel;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.taxonomy.elements.RuleElement;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.RuleManager;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.layout.FormAlignment;

/** The form of a rule: its name, whether it holds (and in which row it is violated). */
public class RuleElementCreatorHelper {

    private final RuleElement rule;
    private final RuleManager ruleManager;
    private final Integer rowIndex;

    public RuleElementCreatorHelper(DOMDPSectionModel model, DOMUIContext context, RuleElement rule, RuleManager ruleManager, Integer rowIndex) {
        this.rule = rule;
        this.ruleManager = ruleManager;
        this.rowIndex = rowIndex;
    }

    public void initGUI(FormPanel panel, DOMGUIController.Mode mode) {
        panel.add(0, 0, new JLabel("Regel:"), FormAlignment.LABEL_WEST);
        panel.add(1, 0, new JLabel(rule.toString()), FormAlignment.WEST);
        panel.add(0, 1, new JLabel("Erf\u00fcllt:"), FormAlignment.LABEL_WEST);
        panel.add(1, 1, new JLabel(ruleManager.isRuleElementValid(rule) ? "ja" : "nein"), FormAlignment.WEST);
        if (rowIndex != null) {
            panel.add(0, 2, new JLabel("Zeile:"), FormAlignment.LABEL_WEST);
            panel.add(1, 2, new JLabel(String.valueOf(rowIndex + 1)), FormAlignment.WEST);
        }
    }
}
