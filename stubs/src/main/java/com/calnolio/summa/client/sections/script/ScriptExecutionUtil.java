// Stand-in for the host platform: only what this project calls.
package com.calnolio.summa.client.sections.script;

import java.util.HashMap;
import java.util.Map;

/** What script runs of this client share. */
public final class ScriptExecutionUtil {

    private ScriptExecutionUtil() {
    }

    /** The properties a run's execution context starts with: the day and the user of the run. */
    public static Map<String, Object> getExecutionPropertiesMap() {
        Map<String, Object> properties = new HashMap<>();
        properties.put("executionDate", ln.base_data.time.point.Date.today());
        properties.put("userName", System.getProperty("user.name"));
        return properties;
    }
}
