/*
 * Defines what each "new taxonomy element" kind must supply: a general panel, default values for
 * the panel model, input validation, an optional post-check and a runnable that does the creation
 * on the server. createDialog passes this configuration, the UI context and the parent view to
 * NewTaxonomyElementDialogCreator.showNewTaxonomyElementDialog and returns the result map it gets
 * back. T is the type of the dialog result that getServerAccessRunnable receives.
 */
package com.calnolio.lib.grouprep1_client.useraction.create.config;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lib.grouprep1_client.AbstractTaxonomyConfigurationGeneralPanel;
import com.calnolio.lib.grouprep1_client.useraction.create.NewTaxonomyElementDialogCreator;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.sarah.client.communication.framework.servlet.ServerAccessRunnable;

import ln.base_data.i18n.UIName;
import ln.ui_x.dialog.result.ResultMap;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractNewTaxonomyElementConfiguration<T> {

    private final UIName uiName;

    /**
     * The constructor is package-private, so only classes in this package can extend this class.
     */
    AbstractNewTaxonomyElementConfiguration(@NotNull final UIName uiName) {
        this.uiName = uiName;
    }

    public abstract AbstractTaxonomyConfigurationGeneralPanel createTaxonomyConfigurationGeneralPanel(UIContext uiContext, IdentifiableView identifiableView);

    /**
     * @param uiContext              the current ui context
     * @param identifiableView       the parent {@link IdentifiableView}
     * @return The result map of the dialog of the created taxonomy element
     */
    public ResultMap<String> createDialog(final UIContext uiContext, final IdentifiableView identifiableView) {
        return NewTaxonomyElementDialogCreator.showNewTaxonomyElementDialog(uiContext, this, identifiableView);
    }

    public abstract void setDefaultProperties(PanelModel panelModel);

    /**
     * Subclasses store this name under "key_type" in the panel model.
     */
    @NotNull
    UIName getUIName() {
        return uiName;
    }

    public abstract boolean validateSettings(UIContext uiContext, PanelModel panelModel);

    /**
     * The default accepts every parent, so subclasses with no extra check before creation need not
     * override it.
     */
    public boolean isPostCheckValid(final IdentifiableView parentNodeView, final UIContext uiContext) {
        return true;
    }

    public abstract ServerAccessRunnable getServerAccessRunnable(@NotNull IdentifiableView parentNodeView, @NotNull T dialogResultMap);
}
