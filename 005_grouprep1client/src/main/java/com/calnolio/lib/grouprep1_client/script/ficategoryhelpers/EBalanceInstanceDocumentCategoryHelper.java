/*
 * Specialises the instance document helper for e-balance: only e-balance collection reference
 * nodes let documents be listed, and fields use the e-balance document config.
 */
package com.calnolio.lib.grouprep1_client.script.ficategoryhelpers;

import com.calnolio.lib.grouprep1_client.widgets.InstanceDocumentCollectionSelectionFieldConfig;
import com.calnolio.summa.client.sections.fi.modelaccess.FICategoryHelperAbstractUtility;

import calnolio.api.dashboard.fidataaccess.FICategory;

/**
 * Implements a helper for e-balance instance documents
 *
 * @see AbstractInstanceDocumentCategoryHelper
 */
public class EBalanceInstanceDocumentCategoryHelper extends AbstractInstanceDocumentCategoryHelper {

    public EBalanceInstanceDocumentCategoryHelper(FICategoryHelperAbstractUtility util) {
        super(util);
    }

    @Override
    protected boolean isRefCategorySuitable(FICategory refCat) {
        // getDataList returns an empty list unless the reference node's category is
        // EBalanceInstanceDocumentCollection.
        return (refCat == FICategory.EBalanceInstanceDocumentCollection);
    }

    @Override
    protected InstanceDocumentCollectionSelectionFieldConfig getInstanceDocumentCollectionSelectionFieldConfig() {
        // The config the inherited factory uses for fields built by this helper.
        return InstanceDocumentCollectionSelectionFieldConfig.E_BALANCE_INSTANCE_DOCUMENT_OR_NULL;
    }
}
