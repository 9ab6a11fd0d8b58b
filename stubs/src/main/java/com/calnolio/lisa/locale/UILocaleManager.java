// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.locale;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import ln.base_data.locale.DataFormatContext;
import ln.base_locale.BaseLocaleManager;

/** The user's language; tells the registered components when it changes. */
public final class UILocaleManager {

    private static final UILocaleManager INSTANCE = new UILocaleManager();
    private final List<WeakReference<Localizable>> localizables = new ArrayList<>();

    private UILocaleManager() {
    }

    public static UILocaleManager getInstance() {
        return INSTANCE;
    }

    public static DataFormatContext getUILocale() {
        return BaseLocaleManager.getDataFormatContext();
    }

    public synchronized void addLocalizableWeakReference(Localizable localizable) {
        localizables.add(new WeakReference<>(localizable));
    }

    private static final TranslationService TRANSLATION_SERVICE = new TranslationService();

    public static TranslationService getTranslationService() {
        return TRANSLATION_SERVICE;
    }

    /** Sorts and compares texts as the user's language does. */
    public static final class TranslationService {

        public java.text.Collator getCollator() {
            return java.text.Collator.getInstance(java.util.Locale.GERMAN);
        }
    }
}
