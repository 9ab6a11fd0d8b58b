/*
 * Supplies e-balance instance document collections as OID values. Listing and validation come from
 * the base class, restricted to the E_BALANCE workspace type. Single-value selection uses a
 * TaxonomyElementOIDSelectionPanel configured for e-balance collections.
 */
package com.calnolio.lib.grouprep1_client.script.ficategoryhelpers;

import com.calnolio.lib.grouprep1_client.widgets.InstanceDocumentCollectionSelectionFieldConfig;
import com.calnolio.lib.grouprep1_client.widgets.TaxonomyElementOIDSelectionPanel;
import com.calnolio.lib.grouprep1_shared.container.TaxonomyWorkspaceType;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.util.LocalizedTooltipJComponent;
import com.calnolio.summa.client.sections.fi.modelaccess.FICategoryHelperAbstractUtility;

import ln.base_data.identifier.OID;

import calnolio.api.dashboard.data.DashboardDataKey;
import calnolio.api.dashboard.fidataaccess.DataProvider;
import calnolio.api.dashboard.fidataaccess.FICategoryHelper;
import calnolio.api.dashboard.fidataaccess.FIDataModelAccess;

/**
 * Provides the instance document collections of the e-balance workspace as values (OID).
 */
public class EBalanceInstanceDocumentCollectionCategoryHelper extends AbstractInstanceDocumentCollectionCategoryHelper {

    public EBalanceInstanceDocumentCollectionCategoryHelper(FICategoryHelperAbstractUtility util) {
        super(util);
    }

    @Override
    protected TaxonomyWorkspaceType getTaxonomyWorkspaceType() {
        // Makes the inherited getDataList and validateFICategoryElements consider only e-balance
        // collections.
        return TaxonomyWorkspaceType.E_BALANCE;
    }

    @Override
    protected LocalizedTooltipJComponent doCreateSelectionComponent(UIContext uiContext, DashboardDataKey dataKey,
            OID currentRUKey, OID currentValue, DataProvider dataProvider, FIDataModelAccess modelAccess,
            FICategoryHelper fICategoryHelper, boolean showValueVariants) {

        // The panel is configured for e-balance collections and is given the model access, this
        // helper's FI category helper, the data provider and the data key along with the UI
        // context.
        return new TaxonomyElementOIDSelectionPanel(
                InstanceDocumentCollectionSelectionFieldConfig.E_BALANCE_INSTANCE_DOCUMENT_COLLECTION_OR_NULL, modelAccess, fICategoryHelper,
                dataProvider, dataKey, uiContext);
    }

}
