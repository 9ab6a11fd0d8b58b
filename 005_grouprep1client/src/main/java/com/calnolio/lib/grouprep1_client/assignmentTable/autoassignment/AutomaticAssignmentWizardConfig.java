/*
 * Mutable settings object shared by AutomaticAssignmentWizard, its dialogs and the assignment
 * modes. The nested Builder fills the fields the caller supplies and hands that same instance to
 * the wizard. The wizard later stores the working dimension container in it, while the mode and
 * language fields have package-private setters that the builder does not call. Getters are
 * package-private, so only this package reads the settings.
 */
package com.calnolio.lib.grouprep1_client.assignmentTable.autoassignment;

import com.calnolio.common.dom.base.node.DOMLanguage;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lib.grouprep1_client.assignmentTable.DimensionManager;
import com.calnolio.lib.grouprep1_client.assignmentTable.provider.DimensionProvider;
import com.calnolio.lib.grouprep1_shared.container.assignmentTable.DimensionType;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.summa.shared.container.assignmentTable.DimensionContainer;

import ln.base_data.Data;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.ui_x.XComponent;
import ln.ui_x.XWindow;

import org.jetbrains.annotations.NotNull;

public final class AutomaticAssignmentWizardConfig {

    private UIContext context;
    private XWindow parentWindow;
    private IdentifiableView parentCollection;
    private DimensionManager dimensionManager;
    @NotNull
    private Data dimensionName;
    private DimensionType dimensionType;
    /**
     * Set by the wizard to the dimension container of the cloned table; null until doMagic runs.
     */
    private DimensionContainer dimensionContainer;
    /**
     * Holds the assignment mode chosen for the run, not an AutomaticAssignmentWizard.EntryFilter.
     * It is read when the logic is created and for the empty-result message.
     */
    private AutoAssignmentMode entryFilter;
    private DOMLanguage language;

    UIContext getContext() {
        return context;
    }

    XWindow getParentWindow() {
        return parentWindow;
    }

    DimensionManager getDimensionManager() {
        return dimensionManager;
    }

    /**
     * @return NON-NULL!
     */
    @NotNull
    Data getDimensionName() {
        return dimensionName;
    }

    DimensionType getDimensionType() {
        return dimensionType;
    }

    AutoAssignmentMode getEntryFilter() {
        return entryFilter;
    }

    DOMLanguage getLanguage() {
        return language;
    }

    void setEntryFilter(AutoAssignmentMode entryFilter) {
        this.entryFilter = entryFilter;
    }

    void setLanguage(DOMLanguage language) {
        this.language = language;
    }

    DimensionContainer getDimensionContainer() {
        return dimensionContainer;
    }

    IdentifiableView getParentCollection() {
        return parentCollection;
    }

    void setDimensionContainer(DimensionContainer dimensionContainer) {
        this.dimensionContainer = dimensionContainer;
    }

    /**
     * Helper method for ease of use
     */
    DimensionProvider getDimensionProvider() {
        return getDimensionManager().getOrCreateProvider(getDimensionType().name(),
            DisplayDataFormatContextManager.toDisplayString(getDimensionName()));
    }

    public static class Builder {

        /**
         * Every setter writes into this single instance, and build passes it on without copying.
         * Setters called after build therefore change the built wizard, and two builds share one
         * config.
         */
        private AutomaticAssignmentWizardConfig config = new AutomaticAssignmentWizardConfig();

        public Builder setContext(UIContext context) {
            this.config.context = context;
            return this;
        }

        public Builder setParentComponent(XComponent parentComponent) {
            // Only the component's window is kept, taken at the time of the call; the component
            // itself is not stored.
            this.config.parentWindow = parentComponent.getXWindow();
            return this;
        }

        public Builder setDimensionManager(DimensionManager dimensionManager) {
            this.config.dimensionManager = dimensionManager;
            return this;
        }

        public Builder setDimensionName(@NotNull Data dimensionName) {
            this.config.dimensionName = dimensionName;
            return this;
        }

        public Builder setDimensionType(String typeName) {
            // The name must match a DimensionType constant exactly. Enum.valueOf throws
            // IllegalArgumentException for any other string and NullPointerException for null.
            this.config.dimensionType = DimensionType.valueOf(typeName);
            return this;
        }

        public Builder setParentCollection(IdentifiableView parentCollection) {
            this.config.parentCollection = parentCollection;
            return this;
        }
        public AutomaticAssignmentWizard build() {
            return new AutomaticAssignmentWizard(this.config);
        }
    }
}
