// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.locale;

import java.util.HashMap;
import java.util.Map;

import ln.base_data.locale.DataFormatContext;
import ln.base_data.text.NameData;

/** Names of model objects in other languages; an object without a translation keeps its name. */
public final class ModelLocaleManager {

    private static final ModelLocaleManager INSTANCE = new ModelLocaleManager();

    private final Map<Long, NameData> translations = new HashMap<>();

    private ModelLocaleManager() {
    }

    public static ModelLocaleManager getInstance() {
        return INSTANCE;
    }

    public NameData translate(long objectID, NameData name, DataFormatContext context) {
        return translations.getOrDefault(objectID, name);
    }
}
