/*
 * Base for category helpers whose value is one instance document OID, taken from a collection that
 * a reference node names. Subclasses choose which reference category counts as a collection and
 * which field config is used. doCreateSelectionComponent builds the field through the static
 * factory and, when a reference node exists, listens on it so the field's ancestor follows the
 * node's value. getDataList and validateFICategoryElements both read the reference node's value
 * from the DataProvider. They then look up that collection's document OID set in the data model
 * returned by getInstanceDocumentDataModel.
 */
package com.calnolio.lib.grouprep1_client.script.ficategoryhelpers;

import com.calnolio.common.dom.dashboard.elements.ui.InputFieldElement;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lib.grouprep1_client.widgets.InstanceDocumentCollectionSelectionField;
import com.calnolio.lib.grouprep1_client.widgets.InstanceDocumentCollectionSelectionFieldConfig;
import com.calnolio.lib.grouprep1_shared.datamodel.InstanceDocumentDelegatingDataModelGenerator;
import com.calnolio.lib.grouprep1_shared.datamodel.instancedocument.InstanceDocumentDataModel;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.combobox.SelectionField;
import com.calnolio.sarah.client.communication.framework.datamodel.DataModelAccess;
import com.calnolio.sarah.shared.misc.SarahPermissions;
import com.calnolio.summa.client.sections.fi.modelaccess.AbstractSummaFICategoryHelper;
import com.calnolio.summa.client.sections.fi.modelaccess.FICategoryHelperAbstractUtility;
import com.calnolio.summa.client.sections.fi.modelaccess.SingleDataModelListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.identifier.OID;

import calnolio.api.dashboard.data.DashboardDataKey;
import calnolio.api.dashboard.fidataaccess.DataProvider;
import calnolio.api.dashboard.fidataaccess.FICategory;
import calnolio.api.dashboard.fidataaccess.FICategoryHelper;
import calnolio.api.dashboard.fidataaccess.FIDataModelAccess;

/**
 * Implements a selection field to choose a single instance document from a collection that is
 * determined (through a reference node) by the current document.
 * <p>
 * @see InstanceDocumentCollectionSelectionField
 */
public abstract class AbstractInstanceDocumentCategoryHelper extends AbstractSummaFICategoryHelper<OID> {

    /**
     * getDataList lists documents only when the reference node's FI category passes this test; for
     * any other category it returns an empty list.
     */
    protected abstract boolean isRefCategorySuitable(FICategory refCat);

    /**
     * Config handed to the static factory each time doCreateSelectionComponent builds a field.
     */
    protected abstract InstanceDocumentCollectionSelectionFieldConfig getInstanceDocumentCollectionSelectionFieldConfig();

    protected AbstractInstanceDocumentCategoryHelper(FICategoryHelperAbstractUtility util) {
        // The listener is bound to the same generator class that getInstanceDocumentDataModel
        // resolves, so the helper and its lookups use one data model.
        super(new SingleDataModelListener(InstanceDocumentDelegatingDataModelGenerator.class), util);
    }

    @Override
    protected SelectionField doCreateSelectionComponent(UIContext uiContext,
            final DashboardDataKey dataKey,
            OID currentRUKey,
            OID currentValue,
            DataProvider dataProvider,
            FIDataModelAccess modelAccess,
            FICategoryHelper instanceDocumentfieldHelper,
            boolean allowNone) {
        // The five-argument overload adds 0L as the folder OID, and null tree roots are passed.
        // The field is therefore rooted at the permitted tree of currentRUKey, and currentValue is
        // preselected only if that tree exists.
        final SelectionField instanceDocSelectionField = createAndInitInstanceDocumentSelectionField(getInstanceDocumentCollectionSelectionFieldConfig(),
                currentValue,
                currentRUKey,
                allowNone,
                null);
        DashboardDataKey refNodeKey = instanceDocumentfieldHelper.createReferenceNodeKey();
        // A NIL node UUID means no reference node is configured, so no listener is added and the
        // field stays on its initial tree.
        if (!refNodeKey.getNodeUUID().isNIL()) {
            dataProvider.addDataProviderListener(refNodeKey, (changedKey, newValue) -> {
                // newValue can either be number (OID) or data
                if (newValue instanceof Number) {
                    Number newValueNumber = (Number) newValue;
                    long instanceDocumentID = newValueNumber.longValue();
                    // The cast holds because the factory always builds an
                    // InstanceDocumentCollectionSelectionField.
                    long treeID = getInstanceDocumentDataModel().getTreeOID(OID.valueOf(instanceDocumentID))
                            .longValue();
                    ((InstanceDocumentCollectionSelectionField) instanceDocSelectionField).setNewAncestor(instanceDocumentID,
                            treeID);
                } else if (newValue instanceof Data) {
                    // Data values are converted through OID.TYPE. A value that is neither a Number
                    // nor Data leaves the field unchanged.
                    OID instanceDocumentID = (OID) OID.TYPE.convert((Data) newValue);
                    OID treeID = getInstanceDocumentDataModel().getTreeOID(instanceDocumentID);
                    ((InstanceDocumentCollectionSelectionField) instanceDocSelectionField).setNewAncestor(instanceDocumentID.longValue(),
                            treeID.longValue());
                }
            });
        }
        return instanceDocSelectionField;
    }

    @Override
    public Object toDisplayValue(FICategoryHelper ficategoryHelper, OID oid) {
        // Shows the instance document object the model holds for the OID, not the raw OID.
        return getInstanceDocumentDataModel().getInstanceDocument(oid);
    }

    @Override
    public List<Data> getDataList(DataProvider dataProvider, FICategoryHelper ficategoryHelper) {
        List<Data> dataList = new ArrayList<>();
        // The cast assumes the reference node is an InputFieldElement. A null reference node skips
        // straight to the empty result.
        InputFieldElement instanceDocumentOIDElement = (InputFieldElement) ficategoryHelper.getRefNode();
        if (instanceDocumentOIDElement != null &&
                isRefCategorySuitable(instanceDocumentOIDElement.getValueSourceConfiguration().getFICategory())) {
            DashboardDataKey refNodeKey = ficategoryHelper.createReferenceNodeKey();
            // Reads the node's current value, so the list reflects whichever collection is
            // selected at call time.
            OID instanceDocumentCollectionOID = (OID) OID.TYPE.convert(dataProvider.getValue(refNodeKey));
            // A NIL collection OID means nothing is referenced yet and falls through to the empty
            // list.
            if (!instanceDocumentCollectionOID.isNIL()) {
                // Copies the set into a fresh ArrayList, so this branch returns a mutable list,
                // whereas the fallback returns the immutable Collections.emptyList.
                dataList.addAll(getInstanceDocumentDataModel().getInstanceDocumentOIDSet(instanceDocumentCollectionOID));
                return dataList;
            }
        }
        // no instance document collection referenced: empty data list
        return Collections.emptyList();
    }

    @Override
    public boolean validateFICategoryElements(
            DataProvider dataProvider,
            FICategoryHelper ficategoryHelper,
            TreeDataNode treeDataNode) {
        DashboardDataKey refNodeKey = ficategoryHelper.createReferenceNodeKey();
        // Without a reference node there is no collection to check against, so every element is
        // rejected.
        if (refNodeKey.getNodeUUID().isNIL()) {
            return false;
        }
        // Unlike getDataList, this check applies no category test and no NIL test. The tree node
        // is valid only if its object ID is in the OID set of the collection the node currently
        // holds.
        OID instanceDocumentCollectionOID = (OID) OID.TYPE.convert(dataProvider.getValue(refNodeKey));
        OID instanceDocumentOID = OID.valueOf(treeDataNode.getObjectID());
        return getInstanceDocumentDataModel().getInstanceDocumentOIDSet(instanceDocumentCollectionOID).contains(instanceDocumentOID);
    }

    /**
     * Convenience overload that passes 0L as the instance document folder OID.
     */
    public static SelectionField createAndInitInstanceDocumentSelectionField(
            final InstanceDocumentCollectionSelectionFieldConfig config,
            OID currentInstanceDocumentOIDInput,
            OID currentRUKey,
            boolean allowNone,
            List<OID> treeRootElements) {
        return createAndInitInstanceDocumentSelectionField(config,
                currentInstanceDocumentOIDInput,
                currentRUKey,
                allowNone,
                0L,
                treeRootElements);
    }

    public static SelectionField createAndInitInstanceDocumentSelectionField(
            final InstanceDocumentCollectionSelectionFieldConfig config,
            OID currentInstanceDocumentOIDInput,
            OID currentRUKey,
            boolean allowNone,
            long instanceDocumentFolderOID,
            List<OID> treeRootElements) {
        // Yields 0 when the RU key is not positive, when its tree OID is not positive, or when the
        // current user lacks permission on that tree.
        long treeOID = getPermittedTreeOID(currentRUKey);
        InstanceDocumentCollectionSelectionField instanceDocumentSelectionField;
        instanceDocumentSelectionField = new InstanceDocumentCollectionSelectionField(config,
                currentRUKey.longValue(),
                treeOID,
                treeRootElements);
        // Initialised with the folder OID before any preselection, so setSelectedTarget below
        // works on a populated field.
        instanceDocumentSelectionField.initSelectionField(instanceDocumentFolderOID);
        // A document is preselected only if a non-zero document is given and a
        // permitted tree exists. Otherwise the field keeps the state set by initSelectionField.
        if (currentInstanceDocumentOIDInput.longValue() != 0 && treeOID > 0) {
            instanceDocumentSelectionField.setSelectedTarget(currentInstanceDocumentOIDInput.longValue());
        }
        return instanceDocumentSelectionField;
    }

    public static InstanceDocumentDataModel getInstanceDocumentDataModel() {
        // The model is fetched from DataModelAccess on every call rather than cached. The cast
        // assumes the generator's model is an InstanceDocumentDataModel.
        return (InstanceDocumentDataModel) DataModelAccess.get(InstanceDocumentDelegatingDataModelGenerator.class);
    }

    private static long getPermittedTreeOID(OID currentRUKey) {
        long rawRUKey = currentRUKey.longValue();
        // For example, an RU key of 0 or -5 gives 0 without any lookup. An RU key of 7 whose tree
        // OID is 12 gives 12 only if the permission check below passes.
        long treeOID = rawRUKey <= 0 ? 0L : getInstanceDocumentDataModel().getTreeOID(OID.valueOf(rawRUKey)).longValue();
        // Asks the current SecurityManager for the tree permission built from the tree OID with
        // the flag false. Any failure maps to 0, which the factory treats as "no permitted tree".
        if (treeOID > 0 && com.calnolio.permission.SecurityManager.current()
                .hasPermission(SarahPermissions.TreePermissions.create(treeOID, false))) {
            return treeOID;
        } else {
            return 0;
        }
    }

}
