/*
 * Describes the label, enabled state and visibility of the back, next and cancel buttons shown
 * below an import dialog stage. Instances come from Builder or from copy. Builder starts with all
 * three buttons enabled and visible under German default labels. Instances stay mutable through
 * their setters. ImportDialogCreator reads a stage's configuration each time it shows that stage
 * and applies the values to its real buttons.
 */
package com.calnolio.lib.grouprep1_client.importdialog;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

class ButtonConfiguration {
    private Data backButtonName;
    private boolean backButtonEnabled;
    private boolean backButtonVisible;
    private Data nextButtonName;
    private boolean nextButtonEnabled;
    private boolean nextButtonVisible;
    private Data cancelButtonName;
    private boolean cancelButtonEnabled;
    private boolean cancelButtonVisible;
    
    /**
     * Copy constructor used by copy. It copies the flags and shares the same label Data objects.
     * Setting a flag or replacing a label on one instance therefore never changes the other.
     */
    ButtonConfiguration(ButtonConfiguration buttonConfig) {
        this.backButtonName = buttonConfig.backButtonName;
        this.backButtonEnabled = buttonConfig.backButtonEnabled;
        this.backButtonVisible = buttonConfig.backButtonVisible;
        this.nextButtonName = buttonConfig.nextButtonName;
        this.nextButtonEnabled = buttonConfig.nextButtonEnabled;
        this.nextButtonVisible = buttonConfig.nextButtonVisible;
        this.cancelButtonName = buttonConfig.cancelButtonName;
        this.cancelButtonEnabled = buttonConfig.cancelButtonEnabled;
        this.cancelButtonVisible = buttonConfig.cancelButtonVisible;
    }
    
    /**
     * Takes the builder's current values; the builder stays usable, and later changes to it do not
     * alter this instance.
     */
    ButtonConfiguration(ButtonConfiguration.Builder builder) {
        this.backButtonName = builder.backButtonName;
        this.backButtonEnabled = builder.backButtonEnabled;
        this.backButtonVisible = builder.backButtonVisible;
        this.nextButtonName = builder.nextButtonName;
        this.nextButtonEnabled = builder.nextButtonEnabled;
        this.nextButtonVisible = builder.nextButtonVisible;
        this.cancelButtonName = builder.cancelButtonName;
        this.cancelButtonEnabled = builder.cancelButtonEnabled;
        this.cancelButtonVisible = builder.cancelButtonVisible;
    }
    
    /**
     * Lets a stage derive a variant of a configuration, for example copy followed by
     * setNextButtonEnabled(false), without changing the source.
     */
    public ButtonConfiguration copy() {
        return new ButtonConfiguration(this);
    }
    
    public boolean isBackButtonEnabled() {
        return this.backButtonEnabled;
    }
    
    public void setBackButtonEnabled(boolean backButtonEnabled) {
        this.backButtonEnabled = backButtonEnabled;
    }
    
    /**
     * Not null for a configuration built by Builder with non-null names, since the builder gives
     * every label a default.
     */
    public @NotNull Data getBackButtonName() {
        return this.backButtonName;
    }
    
    public void setBackButtonName(@NotNull Data backButtonName) {
        this.backButtonName = backButtonName;
    }
    
    public boolean isBackButtonVisible() {
        return this.backButtonVisible;
    }
    
    public void setBackButtonVisibility(boolean backButtonVisible) {
        this.backButtonVisible = backButtonVisible;
    }
    
    public boolean isCancelButtonEnabled() {
        return this.cancelButtonEnabled;
    }
    
    public void setCancelButtonEnabled(boolean cancelButtonEnabled) {
        this.cancelButtonEnabled = cancelButtonEnabled;
    }
    
    public @NotNull Data getCancelButtonName() {
        return this.cancelButtonName;
    }
    
    public void setCancelButtonName(@NotNull Data cancelButtonName) {
        this.cancelButtonName = cancelButtonName;
    }
    
    public boolean isCancelButtonVisible() {
        return this.cancelButtonVisible;
    }
    
    public void setCancelButtonVisibility(boolean cancelButtonVisible) {
        this.cancelButtonVisible = cancelButtonVisible;
    }
    
    public boolean isNextButtonEnabled() {
        return this.nextButtonEnabled;
    }
    
    public void setNextButtonEnabled(boolean nextButtonEnabled) {
        this.nextButtonEnabled = nextButtonEnabled;
    }
    
    public @NotNull Data getNextButtonName() {
        return this.nextButtonName;
    }
    
    public void setNextButtonName(@NotNull Data nextButtonName) {
        this.nextButtonName = nextButtonName;
    }
    
    public boolean isNextButtonVisible() {
        return this.nextButtonVisible;
    }
    
    public void setNextButtonVisibility(boolean nextButtonVisible) {
        this.nextButtonVisible = nextButtonVisible;
    }
    
    public static class Builder {
        private Data backButtonName;
        private boolean backButtonEnabled;
        private boolean backButtonVisible;
        private Data nextButtonName;
        private boolean nextButtonEnabled;
        private boolean nextButtonVisible;
        private Data cancelButtonName;
        private boolean cancelButtonEnabled;
        private boolean cancelButtonVisible;
        
        /**
         * Defaults: labels Zurück, Weiter and Abbrechen, the same texts the buttons in
         * ImportDialogCreator start with, and every button enabled and visible.
         */
        public Builder() {
            this.backButtonName = UIText.DE("Zur\u00fcck");
            this.backButtonEnabled = true;
            this.backButtonVisible = true;
            this.nextButtonName = UIText.DE("Weiter");
            this.nextButtonEnabled = true;
            this.nextButtonVisible = true;
            this.cancelButtonName = UIText.DE("Abbrechen");
            this.cancelButtonEnabled = true;
            this.cancelButtonVisible = true;
        }
        
        /**
         * Sets the label, then delegates to the two-flag overload so the flag handling lives in
         * one place; returns this for chaining.
         */
        public ButtonConfiguration.Builder backButton(@NotNull Data name, boolean enabled, boolean visible) {
            this.backButtonName = name;
            return this.backButton(enabled, visible);
        }
        
        /**
         * Keeps the current label. For example, new Builder().backButton(false, false).build()
         * hides and disables back but leaves it labelled Zurück.
         */
        public ButtonConfiguration.Builder backButton(boolean enabled, boolean visible) {
            this.backButtonEnabled = enabled;
            this.backButtonVisible = visible;
            return this;
        }
        
        /**
         * Same pattern as backButton: label first, then the shared flag overload.
         */
        public ButtonConfiguration.Builder nextButton(@NotNull Data name, boolean enabled, boolean visible) {
            this.nextButtonName = name;
            return this.nextButton(enabled, visible);
        }
        
        /**
         * Changes only the flags; new Builder().nextButton(false, true) keeps next visible as
         * Weiter but disabled.
         */
        public ButtonConfiguration.Builder nextButton(boolean enabled, boolean visible) {
            this.nextButtonEnabled = enabled;
            this.nextButtonVisible = visible;
            return this;
        }
        
        public ButtonConfiguration.Builder cancelButton(@NotNull Data name, boolean enabled, boolean visible) {
            this.cancelButtonName = name;
            return this.cancelButton(enabled, visible);
        }
        
        public ButtonConfiguration.Builder cancelButton(boolean enabled, boolean visible) {
            this.cancelButtonEnabled = enabled;
            this.cancelButtonVisible = visible;
            return this;
        }
        
        /**
         * Each call returns a new configuration from the builder's current state.
         */
        public ButtonConfiguration build() {
            return new ButtonConfiguration(this);
        }
    }
}
