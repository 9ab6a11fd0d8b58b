package com.calnolio.lib.grouprep1_client.script.ficategoryhelpers;

import com.calnolio.lib.grouprep1_client.widgets.InstanceDocumentCollectionSelectionFieldConfig;
import com.calnolio.summa.client.sections.fi.modelaccess.FICategoryHelperAbstractUtility;

import calnolio.api.dashboard.fidataaccess.FICategory;

/**
 * Implements a selection field to choose a single instance document from a collection that is determined (through a
 * reference node) by the current document.
 * <p>
 * Configuration (i.e., which document to select) goes via the reference node.
 */
public class InstanceDocumentCategoryHelper extends AbstractInstanceDocumentCategoryHelper {

    public InstanceDocumentCategoryHelper(FICategoryHelperAbstractUtility util) {
        super(util);
    }

    @Override
    protected boolean isRefCategorySuitable(FICategory refCat) {
        return (refCat == FICategory.InstanceDocumentCollection);
    }

    @Override
    protected InstanceDocumentCollectionSelectionFieldConfig getInstanceDocumentCollectionSelectionFieldConfig() {
        return InstanceDocumentCollectionSelectionFieldConfig.INSTANCE_DOCUMENT_OR_NULL;
    }
}
