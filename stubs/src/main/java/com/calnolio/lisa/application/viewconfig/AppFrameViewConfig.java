// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.application.viewconfig;

import java.util.HashMap;
import java.util.Map;

/** The user's view settings of the application window: per section its properties, and the taxonomy views' options. */
public class AppFrameViewConfig {

    private static AppFrameViewConfig current;

    private final Map<String, Map<String, Object>> sectionProperties = new HashMap<>();
    private final TaxonomyConfigurationViewConfig taxonomyConfigurationViewConfig = new TaxonomyConfigurationViewConfig();

    /** Stand-in internal: the settings of this client (one user). */
    public static synchronized AppFrameViewConfig current() {
        if (current == null) {
            current = new com.calnolio.summa.client.viewconfig.ClarkAppFrameViewConfig();
        }
        return current;
    }

    /** Null where the section has none yet. */
    public Map<String, Object> getSectionProperties(String sectionKey) {
        return sectionProperties.get(sectionKey);
    }

    public void setSectionProperties(String sectionKey, Map<String, Object> properties) {
        sectionProperties.put(sectionKey, properties);
    }

    public TaxonomyConfigurationViewConfig getTaxonomyConfigurationViewConfig() {
        return taxonomyConfigurationViewConfig;
    }

    /** The options of the taxonomy views. */
    public static final class TaxonomyConfigurationViewConfig {

        private boolean removeRowsWithoutValues;
        private final Map<String, Map<String, Object>> sectionProperties = new java.util.HashMap<>();

        /** The properties kept for the section (made on first use). */
        @SuppressWarnings({"rawtypes", "unchecked"})
        public Map getSectionProperties(String sectionKey) {
            return sectionProperties.computeIfAbsent(sectionKey, k -> new java.util.HashMap<>());
        }

        public boolean isRemoveRowsWithoutValuesActivated() {
            return removeRowsWithoutValues;
        }

        public void setRemoveRowsWithoutValues(boolean remove) {
            this.removeRowsWithoutValues = remove;
        }
    }
}
