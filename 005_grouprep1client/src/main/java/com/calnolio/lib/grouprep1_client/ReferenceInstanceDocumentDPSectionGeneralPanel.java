/*
 * General panel that shows a company-code hyperlink and a reporting currency for a reference
 * instance document; the name field and the currency label bind to panel model keys. While the
 * panel is active, changes to "keyReferences" and to the accounting area data model both
 * re-resolve the accounting area named in the reference map. The link and its caption are shown or
 * hidden depending on whether that lookup finds one. Clicking the link navigates to the accounting
 * area by its object ID. activate and deactivate must be paired, since they add and remove the
 * same two listeners.
 */
package com.calnolio.lib.grouprep1_client;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lib.grouprep1_shared.container.TaxonomyWorkspaceType;
import com.calnolio.lisa.applicationframe.navigation.InternalURL;
import com.calnolio.lisa.applicationframe.navigation.NavigationPoint;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.panelwidgets.PanelLabel;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.communication.framework.datamodel.DataModelAccess;
import com.calnolio.sarah.shared.datamodel.DataModelEvent;
import com.calnolio.sarah.shared.datamodel.DataModelListener;
import com.calnolio.sarah.shared.datamodel.TreeDataModel;
import com.calnolio.summa.client.serveraccess.DimensionAccess;
import com.calnolio.summa.shared.communication.datamodel.AccountingAreaElementDataModelGenerator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Map;

import ln.base_data.i18n.UIText;
import ln.base_data.text.Name;

import org.jetbrains.annotations.Nullable;

public class ReferenceInstanceDocumentDPSectionGeneralPanel extends AbstractTaxonomyConfigurationGeneralPanel {

    /**
     * Bound to the "name" key in setPanelModel.
     */
    private final PanelDataField nameField = new PanelDataField(getUIContext(), Name.TYPE);
    private final PanelLabel currencyLabel = new PanelLabel();
    private final LNLabel companyCodeCaption = LNLabel.createCaption(UIText.DE("Buchungskreis"));
    private final LNHyperlink companyCodeLink = new LNHyperlink();

    /**
     * Registered on "keyReferences" only between activate and deactivate.
     */
    private final PropertyChangeListener referencesListener = new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent event) {
            refreshCompanyCodeLink();
        }
    };

    public ReferenceInstanceDocumentDPSectionGeneralPanel(UIContext uiContext,
        TaxonomyWorkspaceType workspaceType) {
        super(uiContext, true, workspaceType);

        addGeneralPanelRow(UIText.DE("Buchungskreis:"), FormAlignment.NORTHWEST, companyCodeLink, FormAlignment.WEST);
        addGeneralPanelRow(UIText.DE("Berichtswährung:"), FormAlignment.WEST, currencyLabel, FormAlignment.WEST);

        // linkActionListener is declared further down, but field initializers run before the
        // constructor body, so it is already set here.
        companyCodeLink.addActionListener(linkActionListener);
    }

    @Nullable
    @Override
    public HelpID getHelpID() {
        return null;
    }

    @Override
    public void setPanelModel(PanelModel panelModel) {
        super.setPanelModel(panelModel);
        nameField.setModelAndKey(panelModel, "name");
        currencyLabel.setModelAndKey(panelModel, "keySelectedCurrency");
    }

    @Override
    public void activate() {
        super.activate();
        getPanelModel().getPropertyChangeFacade().addPropertyChangeListener("keyReferences", referencesListener);
        DataModelAccess.addDataModelListener(
            DimensionAccess.getInstance().getAccountingAreaDataModel(), accountingAreaModelListener);
        // Refreshes at once so the link matches the current model without waiting for the first
        // event.
        refreshCompanyCodeLink();
    }

    @Override
    public void deactivate() {
        super.deactivate();
        getPanelModel().getPropertyChangeFacade().removePropertyChangeListener("keyReferences", referencesListener);
        DataModelAccess.removeDataModelListener(
            DimensionAccess.getInstance().getAccountingAreaDataModel(), accountingAreaModelListener);
    }

    /**
     * Takes the IdentifiableView stored in the reference map under the accounting area class-name
     * key and uses its object ID. It then searches the accounting area tree from its root for the
     * first representant; a null result hides both link and caption.
     */
    private void refreshCompanyCodeLink() {
        final Map<String, Object> objectMap = (Map<String, Object>) getPanelModel().get("keyReferences");
        final TreeDataModel<IdentifiableView> dataModel = DataModelAccess.get(AccountingAreaElementDataModelGenerator.class);
        final IdentifiableView accountingArea = dataModel.getRoot().searchFirstRepresentant(((IdentifiableView) objectMap.get("com.calnolio.summa.database.model.fi.fi_conso2.accountingarea_module.businesslogic.PersistentAccountingArea")).getObjectID());
        updateLinkAndLabel(companyCodeLink, companyCodeCaption, accountingArea);
    }

    /**
     * Visibility follows whether a view is present; the text changes only when one is present, so
     * a hidden link keeps its old text.
     */
    private void updateLinkAndLabel(LNHyperlink link, LNLabel label, IdentifiableView view) {
        link.setVisible(view != null);
        label.setVisible(view != null);
        if (view != null) {
            link.setText(view.toData());
        }
    }

    /**
     * The object ID comes straight from the reference map, not from the tree lookup. It is turned
     * into an internal URL to load the navigation point; any source other than companyCodeLink
     * throws.
     */
    private final ActionListener linkActionListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            final Map<String, Object> objectMap = (Map<String, Object>) getPanelModel().get("keyReferences");
            if (e.getSource() == companyCodeLink) {
                final long accountingAreaOID = ((IdentifiableView) objectMap.get("com.calnolio.summa.database.model.fi.fi_conso2.accountingarea_module.businesslogic.PersistentAccountingArea")).getObjectID();
                final NavigationPoint navigationPoint = getSarahAccessBridge().loadNavigationPoint(getUIContext(), InternalURL.create(accountingAreaOID).toString());
                getUIContext().navigateTo(navigationPoint);
            } else {
                throw new RuntimeException("Unknown source: " + e.getSource());
            }
        }
    };

    /**
     * Any change to the accounting area data model triggers a refresh, so, for example, a renamed
     * area shows its new name.
     */
    private final DataModelListener accountingAreaModelListener = new DataModelListener() {
        @Override
        public void dataModelChanged(DataModelEvent e) {
            refreshCompanyCodeLink();
        }
    };

    /**
     * Fetches the bridge singleton inside AccessController.doPrivileged.
     */
    private static SarahAccessBridge getSarahAccessBridge() {
        return AccessController.doPrivileged((PrivilegedAction<SarahAccessBridge>) SarahAccessBridge::getInstance);
    }

}
