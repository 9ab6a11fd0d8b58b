/*
 * Provides the general panel of a report unit, with an editable name and a read-only
 * report-currency label. setPanelModel binds them to the model keys name and keySelectedCurrency,
 * and each activation reloads the currency list from the same model into a combo box model.
 */
package com.calnolio.lib.grouprep1_client;

import com.calnolio.lib.grouprep1_shared.container.TaxonomyWorkspaceType;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.panelwidgets.PanelComboBoxModel;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.panelwidgets.PanelLabel;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import java.util.List;

import ln.base_data.i18n.UIText;
import ln.base_data.text.Name;

import org.jetbrains.annotations.Nullable;

public class InstanceDocumentDPSectionGeneralPanel extends AbstractTaxonomyConfigurationGeneralPanel {

    private final PanelDataField nameField = new PanelDataField(getUIContext(), Name.TYPE);

    private final PanelLabel currencyLabel = new PanelLabel();
    private final PanelComboBoxModel currencyComboModel = new PanelComboBoxModel();

    public InstanceDocumentDPSectionGeneralPanel(UIContext context, TaxonomyWorkspaceType taxonomyWorkspaceType) {
        super(context, true, taxonomyWorkspaceType);
        addGeneralPanelRow(UIText.DE("Name:"), FormAlignment.LABEL_WEST, nameField, FormAlignment.HORIZONTAL_FILL);
        addGeneralPanelRow(UIText.DE("Berichtswährung:"), FormAlignment.LABEL_WEST, currencyLabel, FormAlignment.WEST);
    }

    @Override
    public void setPanelModel(PanelModel model) {
        // The superclass gets the model before the two fields are bound to it.
        super.setPanelModel(model);
        nameField.setModelAndKey(model, "name");
        currencyLabel.setModelAndKey(model, "keySelectedCurrency");
    }

    @Override
    public void activate() {
        super.activate();
        // Read again on every activation, so changes to keyCurrencyList in the model show up the
        // next time the panel is activated.
        List keyCurrencyList = getPanelModel().get("keyCurrencyList");
        currencyComboModel.setItemList(keyCurrencyList);
    }

    @Override
    public @Nullable HelpID getHelpID() {
        // This panel has no help topic of its own.
        return null;
    }
}
