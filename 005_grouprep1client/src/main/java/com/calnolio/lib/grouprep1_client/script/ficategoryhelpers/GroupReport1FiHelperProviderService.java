package com.calnolio.lib.grouprep1_client.script.ficategoryhelpers;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lib.grouprep1_client.widgets.InstanceDocumentCollectionSelectionFieldConfig;
import com.calnolio.lib.grouprep1_shared.container.TaxonomyWorkspaceType;
import com.calnolio.lisa.widgets.combobox.SelectionField;
import com.calnolio.summa.client.sections.fi.modelaccess.AbstractSummaFICategoryHelper;
import com.calnolio.summa.client.sections.script.ficategoryhelpers.utility.FICategoryHelperOIDUtility;
import com.calnolio.summa.client.sections.script.ficategoryhelpers.utility.FICategoryHelperProviderService;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;

import ln.base_data.identifier.OID;

import calnolio.api.dashboard.fidataaccess.ExternalParameterHandler;
import calnolio.api.dashboard.fidataaccess.FICategory;

/**
 * Provides the category helpers for instance documents and instance document collections (group reporting and
 * e-balance) as well as the instance document selection field creator.
 */
public class GroupReport1FiHelperProviderService implements FICategoryHelperProviderService {
    /**
     * Key under which getSelectionFieldCreatorMap registers selectionFieldCreator.
     */
    public static String INSTANCE_DOCUMENT_FIELD_KEY = "instanceDocumentSelectionField";

    @Override
    public Map<FICategory, AbstractSummaFICategoryHelper<OID>> getFICategoryMap(FICategoryHelperOIDUtility util) {
        // Each call builds fresh helpers. selectionFieldCreator looks up helpers under the
        // InstanceDocument and EBalanceInstanceDocument keys registered here.
        Map<FICategory, AbstractSummaFICategoryHelper<OID>> helperForCategoryMap = new HashMap<>();
        helperForCategoryMap.put(FICategory.InstanceDocument, new InstanceDocumentCategoryHelper(util));
        helperForCategoryMap.put(FICategory.InstanceDocumentCollection,
                new InstanceDocumentCollectionCategoryHelper(util));
        helperForCategoryMap.put(FICategory.EBalanceInstanceDocument, new EBalanceInstanceDocumentCategoryHelper(util));
        helperForCategoryMap.put(FICategory.EBalanceInstanceDocumentCollection,
                new EBalanceInstanceDocumentCollectionCategoryHelper(util));

        return helperForCategoryMap;
    }

    /**
     * Builds a single-document field for the collection passed as the external parameter
     * "instanceDocumentCollection". The collection's object ID goes in as the RU key and 0 as the
     * current document, so nothing is preselected, with allowNone false. GROUP_REPORTING uses the
     * group reporting config and every other workspace type uses the e-balance config. A missing
     * or non-TaxonomyWorkspaceType value throws.
     */
    public BiFunction<ExternalParameterHandler, Map<FICategory, AbstractSummaFICategoryHelper>, SelectionField> selectionFieldCreator = (paramHandler, helpers) -> {
        IdentifiableView ic = (IdentifiableView) paramHandler.getExternalParameter("instanceDocumentCollection");
        final Object workspaceType = paramHandler.getExternalParameter("taxonomyWorkspaceType");
        // The assert only fires when assertions are enabled. Otherwise a null collection fails
        // later at getObjectID.
        assert ic != null;

        if (workspaceType instanceof TaxonomyWorkspaceType) {
            if (workspaceType == TaxonomyWorkspaceType.GROUP_REPORTING) {
                // selected instance document must be of own instance document collection ; select single document
                AbstractInstanceDocumentCategoryHelper instanceDocCategoryHelper = (AbstractInstanceDocumentCategoryHelper) helpers.get(FICategory.InstanceDocument);
                return instanceDocCategoryHelper.createAndInitInstanceDocumentSelectionField(
                        InstanceDocumentCollectionSelectionFieldConfig.INSTANCE_DOCUMENT_OR_NULL,
                        OID.valueOf(0L),
                        OID.valueOf(ic.getObjectID()),
                        false,
                        null);
            } else {
                // selected instance document must be of own instance document collection ; select single document
                AbstractInstanceDocumentCategoryHelper eBalanceInstanceDocCategoryHelper = (AbstractInstanceDocumentCategoryHelper) helpers.get(FICategory.EBalanceInstanceDocument);
                return eBalanceInstanceDocCategoryHelper.createAndInitInstanceDocumentSelectionField(
                        InstanceDocumentCollectionSelectionFieldConfig.E_BALANCE_INSTANCE_DOCUMENT_OR_NULL,
                        OID.valueOf(0L),
                        OID.valueOf(ic.getObjectID()),
                        false,
                        null);
            }
        } else {
            throw new UnsupportedOperationException("snh: unknown workspace type");
        }
    };

    @Override
    public Map<String, BiFunction<ExternalParameterHandler, Map<FICategory, AbstractSummaFICategoryHelper>, SelectionField>> getSelectionFieldCreatorMap() {
        // Each call returns a new map holding only this instance's creator.
        Map<String, BiFunction<ExternalParameterHandler, Map<FICategory, AbstractSummaFICategoryHelper>, SelectionField>> selectionFieldCreatorMap =
                new HashMap<>();
        selectionFieldCreatorMap.put(INSTANCE_DOCUMENT_FIELD_KEY, selectionFieldCreator);
        return selectionFieldCreatorMap;
    }
}
