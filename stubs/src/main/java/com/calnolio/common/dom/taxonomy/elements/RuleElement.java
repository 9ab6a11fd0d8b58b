// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.elements;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.taxonomy.VariableDelegate;

/**
 * A rule over the values of instance documents; its texts are properties, its variables name the values: the names
 * in its main and if texts (a name followed by "(" is a function). A variable keeps its delegate while its name stays.
 */
public class RuleElement extends AbstractDOMNode implements InstanceDocumentConfigurationHolder, HttpOutputTaxonomyNode {

    private static final List<String> TEXT_KEYS = List.of("keyMainRuleText", "keyIfRuleText");
    private static final Pattern NAME = Pattern.compile("(?<![\\w.])([A-Za-z_]\\w*)(\\s*\\()?");

    private final List<VariableDelegate> variableDelegates = new ArrayList<>();

    public List<VariableDelegate> getVariableDelegates() {
        return variableDelegates;
    }

    @Override
    public DOMEditController getEditController() {
        DOMEditController properties = super.getEditController();
        return new DOMEditController() {
            @Override
            public List<String> setValue(DOMUIContext context, String key, Object value) {
                List<String> changed = properties.setValue(context, key, value);
                if (TEXT_KEYS.contains(key)) {
                    updateVariables(properties);
                }
                return changed;
            }

            @Override
            public Object getValue(DOMUIContext context, String key) {
                return properties.getValue(context, key);
            }
        };
    }

    private void updateVariables(DOMEditController properties) {
        Set<String> names = new LinkedHashSet<>();
        for (String key : TEXT_KEYS) {
            Object text = properties.getValue(null, key);
            for (Matcher name = NAME.matcher(text == null ? "" : text.toString()); name.find();) {
                if (name.group(2) == null) {
                    names.add(name.group(1));
                }
            }
        }
        variableDelegates.removeIf(variable -> !names.contains(variable.getVariableName()));
        for (String name : names) {
            if (variableDelegates.stream().noneMatch(variable -> variable.getVariableName().equals(name))) {
                variableDelegates.add(new VariableDelegate(name, null));
            }
        }
    }

    public boolean isValidateAgainstEachRow() {
        return property("keyValidateAgainstEachRow", false);
    }

    public boolean isActivated() {
        return property("keyActivated", true);
    }

    /** The milestone (by its id, "keyMilestone") and the variables with the fields they name. */
    @Override
    public void fillHTTPOutputMap(java.util.Map<String, String> httpOutputMap) {
        Object milestone = getEditController().getValue(null, "keyMilestone");
        getDOMRootNode().getTreeIterator().forEachRemaining(node -> putHttpOutput(httpOutputMap, "Milestone", node.getElementID().equals(milestone) ? node : null));
        putHttpOutput(httpOutputMap, "Deactivated", !isActivated());
    }

    @Override
    public java.util.Iterator<java.util.Map<String, String>> getHttpOutputVariableIterator() {
        return variableDelegates.stream().map(variable -> java.util.Map.of("VariableName", variable.getVariableName(),
                "VariableNode", java.util.Objects.toString(variable.getDelegateNode(), ""))).iterator();
    }
}
