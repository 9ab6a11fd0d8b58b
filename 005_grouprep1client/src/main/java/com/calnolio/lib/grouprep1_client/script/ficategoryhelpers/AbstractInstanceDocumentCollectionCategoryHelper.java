/*
 * Base for category helpers whose values are the instance document collection OIDs of one taxonomy
 * workspace type, which subclasses pick through getTaxonomyWorkspaceType. Display, listing and
 * validation all query the instance document data model obtained from DataModelAccess, and the
 * workspace type filters which collections count. Table columns get an
 * InstanceDocumentCollectionCellEditor instead of a selection field.
 */
package com.calnolio.lib.grouprep1_client.script.ficategoryhelpers;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lib.grouprep1_client.widgets.InstanceDocumentCollectionCellEditor;
import com.calnolio.lib.grouprep1_shared.container.TaxonomyWorkspaceType;
import com.calnolio.lib.grouprep1_shared.datamodel.InstanceDocumentDelegatingDataModelGenerator;
import com.calnolio.lib.grouprep1_shared.datamodel.instancedocument.InstanceDocumentDataModel;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.table.LNCellEditor;
import com.calnolio.sarah.client.communication.framework.datamodel.DataModelAccess;
import com.calnolio.summa.client.sections.fi.modelaccess.AbstractSummaFICategoryHelper;
import com.calnolio.summa.client.sections.fi.modelaccess.FICategoryHelperAbstractUtility;
import com.calnolio.summa.client.sections.fi.modelaccess.SingleDataModelListener;

import java.util.ArrayList;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.identifier.OID;

import calnolio.api.dashboard.data.DashboardDataKey;
import calnolio.api.dashboard.fidataaccess.DataProvider;
import calnolio.api.dashboard.fidataaccess.FICategoryHelper;
import calnolio.api.dashboard.fidataaccess.FIDataModelAccess;

/**
 * Provides instance document collection as values (OID)
 */
abstract class AbstractInstanceDocumentCollectionCategoryHelper extends AbstractSummaFICategoryHelper<OID> {

    /**
     * The same type feeds both the list and the containment check, so listing and validation agree
     * on which collections are allowed.
     */
    protected abstract TaxonomyWorkspaceType getTaxonomyWorkspaceType();

    static InstanceDocumentDataModel getInstanceDocumentDataModel() {
        // Package-private static lookup through the same generator class the constructor's
        // listener is bound to.
        return (InstanceDocumentDataModel) DataModelAccess.get(InstanceDocumentDelegatingDataModelGenerator.class);
    }

    protected AbstractInstanceDocumentCollectionCategoryHelper(FICategoryHelperAbstractUtility util) {
        super(new SingleDataModelListener(InstanceDocumentDelegatingDataModelGenerator.class), util);
    }

    @Override
    public Object toDisplayValue(FICategoryHelper ficategoryHelper, OID oid) {
        // Shows the collection object the model holds for the OID.
        return getInstanceDocumentDataModel().getInstanceDocumentCollection(oid);
    }

    @Override
    public List<Data> getDataList(DataProvider dataProvider, FICategoryHelper ficategoryHelper) {
        List<Data> dataList = new ArrayList<>();
        // Builds a new list on each call from the model's collection OIDs for this workspace type.
        // No reference node is read, unlike the document helpers.
        dataList.addAll(getInstanceDocumentDataModel().getInstanceDocumentCollectionOIDList(getTaxonomyWorkspaceType()));
        return dataList;
    }

    @Override
    public boolean validateFICategoryElements(DataProvider dataProvider, FICategoryHelper ficategoryHelper, TreeDataNode treeDataNode) {
        OID instanceDocumentCollectionOID = OID.valueOf(treeDataNode.getObjectID());
        // Valid only when the tree node's object ID names a collection of this helper's workspace
        // type.
        return getInstanceDocumentDataModel().containsInstanceDocumentCollection(instanceDocumentCollectionOID, getTaxonomyWorkspaceType());
    }

    @Override
    public LNCellEditor createSelectionFieldForTableColumn(UIContext uiContext, DataProvider dataProvider,
            FIDataModelAccess<OID> modelAccess, DashboardDataKey dataKey, FICategoryHelper ficategoryHelper) {

        // The editor is built from the UI context, the typed model access and this helper.
        return new InstanceDocumentCollectionCellEditor<>(uiContext, modelAccess, ficategoryHelper);
    }

}
