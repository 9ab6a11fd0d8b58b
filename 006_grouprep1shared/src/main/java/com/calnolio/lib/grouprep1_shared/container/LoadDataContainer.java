/*
 * Bundles the load data of an instance document: its parent collection, the document state, the
 * collection state and an icEndReached flag. All four values are fixed at construction and are
 * exposed only through getters.
 */
package com.calnolio.lib.grouprep1_shared.container;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.summa.shared.SummaKeys;

import java.io.Serializable;

public class LoadDataContainer implements Serializable {

    private final IdentifiableView parentCollection;

    /**
     * Both state types come from SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection, so
     * their possible values are defined there.
     */
    private final SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.InstanceDocumentState instanceDocumentState;

    private final SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.InstanceDocumentCollectionState collectionState;

    /**
     * Exposed as isICEndReached, with an upper-case IC in the getter name.
     */
    private final boolean icEndReached;

    public LoadDataContainer(IdentifiableView parentCollection, SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.InstanceDocumentState instanceDocumentState,
                             SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.InstanceDocumentCollectionState collectionState, boolean icEndReached) {
        this.parentCollection = parentCollection;
        this.instanceDocumentState = instanceDocumentState;
        this.collectionState = collectionState;
        this.icEndReached = icEndReached;
    }

    public IdentifiableView getParentCollection() {
        return parentCollection;
    }

    public SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.InstanceDocumentState getInstanceDocumentState() {
        return instanceDocumentState;
    }

    public SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.InstanceDocumentCollectionState getCollectionState() {
        return collectionState;
    }

    public boolean isICEndReached() {
        return icEndReached;
    }
}
