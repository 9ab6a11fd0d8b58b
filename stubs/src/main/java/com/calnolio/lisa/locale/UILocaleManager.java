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

    /** Translates texts (the stand-in keeps them as they are) and sorts them as the user's language does. */
    public static final class TranslationService implements java.util.function.UnaryOperator<String> {

        @Override
        public String apply(String text) {
            return text;
        }

        public java.text.Collator getCollator() {
            return java.text.Collator.getInstance(java.util.Locale.GERMAN);
        }
    }

    public static com.calnolio.common.dom.taxonomy.instancedocumenteditor.UIDebitCreditCode getUIDebitCreditCode() {
        return new com.calnolio.common.dom.taxonomy.instancedocumenteditor.UIDebitCreditCode();
    }

    public ln.base_data.locale.DataFormatContext getDataFormatContext() {
        return BaseLocaleManager.getDataFormatContext();
    }

    /** The user's font size (the stand-in's is 100 %). */
    public UIFontSize getUIFontSize() {
        return new UIFontSize();
    }

    /** The user's language and formatting settings by key (none in the stand-in). */
    public java.util.Map<String, Object> getUILanguageAndFormattingAsMap() {
        return new java.util.HashMap<>();
    }

    public static final class UIFontSize {
        public double getZoomFactor() {
            return 1;
        }
    }
}
