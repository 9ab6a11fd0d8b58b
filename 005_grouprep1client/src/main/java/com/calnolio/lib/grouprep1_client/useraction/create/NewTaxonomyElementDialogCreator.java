/*
 * Builds an OK/Cancel dialog whose content is the configuration's general panel, bound to a fresh
 * panel model that the configuration first fills with its default values. After show returns, the
 * caller receives whether the dialog was cancelled, together with that panel model under the key
 * "panelModel". The constructor activates the general panel, and both onCommit and onCancel
 * deactivate it before closing, so every path that closes the dialog ends that activation. OK
 * closes the dialog only when the configuration's validateSettings accepts the model. A listener
 * on the model repacks the surrounding dialog after every property change, so the dialog grows or
 * shrinks with the panel's contents.
 */
package com.calnolio.lib.grouprep1_client.useraction.create;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lib.grouprep1_client.AbstractTaxonomyConfigurationGeneralPanel;
import com.calnolio.lib.grouprep1_client.useraction.create.config.AbstractNewTaxonomyElementConfiguration;
import com.calnolio.lisa.panelwidgets.MapPanelModel;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.LNPanel;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.beans.PropertyChangeListener;

import ln.base_data.i18n.UIText;
import ln.ui_x.dialog.DialogBuilder;
import ln.ui_x.dialog.XOKCancelDialog;
import ln.ui_x.dialog.result.ResultMap;

/**
 * Shows the dialog in which the settings of a new taxonomy element are entered, as provided by an {@link AbstractNewTaxonomyElementConfiguration}.
 */
public final class NewTaxonomyElementDialogCreator {

    /**
     * Holds both the defaults and the user's input, and is returned to the caller whether or not
     * the dialog was cancelled.
     */
    private final PanelModel panelModel = new MapPanelModel();
    private final AbstractNewTaxonomyElementConfiguration configuration;
    private final AbstractTaxonomyConfigurationGeneralPanel generalPanel;
    private final LNPanel contentPanel = new LNPanel();
    private final UIContext uiContext;

    private NewTaxonomyElementDialogCreator(UIContext uiContext, AbstractNewTaxonomyElementConfiguration newInstanceNodeConfiguration, IdentifiableView parentNode) {
        this.uiContext = uiContext;
        this.configuration = newInstanceNodeConfiguration;
        // Defaults are written before the panel is created and bound to the model.
        newInstanceNodeConfiguration.setDefaultProperties(panelModel);
        this.generalPanel = newInstanceNodeConfiguration.createTaxonomyConfigurationGeneralPanel(uiContext, parentNode);
        this.generalPanel.setPanelModel(panelModel);

        // resize the dialog whenever the panel model changes
        PropertyChangeListener pcl = evt -> LNSwingUtilities.invokeLater(() -> LNSwingUtilities.getXDialogAncestor(contentPanel).pack());
        panelModel.getPropertyChangeFacade().addPropertyChangeListener(pcl);

        // A single-cell layout whose column and row 0 are set to grow, so the general panel takes
        // all the space the dialog offers.
        FormLayout layout = FormLayout.createEmbeddedDefault(contentPanel);
        layout.add(0, 0, generalPanel, FormLayout.BOTH_FILL);
        layout.addColumnToFillIfSpaceAvailable(0);
        layout.addRowToFillIfSpaceAvailable(0);
        // Paired with the deactivate calls in onCommit and onCancel.
        generalPanel.activate();
    }

    public static ResultMap<String> showNewTaxonomyElementDialog(UIContext uiContext, AbstractNewTaxonomyElementConfiguration newDialogCreator,
            IdentifiableView parentNode) {
        NewTaxonomyElementDialogCreator creator = new NewTaxonomyElementDialogCreator(uiContext, newDialogCreator, parentNode);
        final XOKCancelDialog dialog = // @formatter:off
        DialogBuilder.forOKCancel(uiContext)
               .owner(uiContext.getXWindow())
               .title(UIText.DE("Element anlegen"))
               .content(creator.contentPanel)
               .onCommit(creator::onCommit)
               .onCancel(creator::onCancel)
               .create(); // @formatter:on
        dialog.show();
        
        // dialog.isCanceled() is read immediately after show() returns.
        ResultMap<String> resultMap = new ResultMap<String>(dialog.isCanceled());
        resultMap.set("panelModel", creator.getPanelModel());
        return resultMap;
    }

    /**
     * If validation fails, the dialog stays open and the panel stays active, so the user can
     * correct the input and press OK again.
     */
    public void onCommit(Runnable dialogCloser) {
        if (configuration.validateSettings(uiContext, panelModel)) {
            generalPanel.deactivate();
            dialogCloser.run();
        }
    }

    /**
     * Cancelling skips validation entirely.
     */
    private void onCancel(Runnable dialogCloser) {
        generalPanel.deactivate();
        dialogCloser.run();
    }
    
    public PanelModel getPanelModel() {
        return panelModel;
    }
}
