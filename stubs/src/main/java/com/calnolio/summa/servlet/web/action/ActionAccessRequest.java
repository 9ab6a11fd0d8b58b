// Stand-in for the host platform: only what this project calls.
package com.calnolio.summa.servlet.web.action;

import java.util.List;
import java.util.Map;

/** A web action's request: its URL parameters, each with its values. */
public class ActionAccessRequest {

    private final Map<String, List<String>> parameters;

    public ActionAccessRequest(Map<String, List<String>> parameters) {
        this.parameters = parameters;
    }

    /** The first value of the parameter, null where it has none. */
    public String getParameter(String name) {
        List<String> values = parameters.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }
}
