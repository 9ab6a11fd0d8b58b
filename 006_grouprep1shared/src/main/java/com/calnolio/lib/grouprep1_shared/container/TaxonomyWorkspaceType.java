/*
 * Enumerates the two taxonomy workspace kinds and bundles the values each one needs. For each kind
 * it holds German display names for a folder of instance document collections and for a single
 * collection, a suffix for notification keys, a taxonomy model name and the taxonomy's display
 * name. Callers pick a constant and read these through the getters instead of branching on the
 * kind; isGroupReporting and isEBalance cover the places where code still has to branch.
 */
package com.calnolio.lib.grouprep1_shared.container;

import java.io.Serializable;

import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

public enum TaxonomyWorkspaceType implements Serializable {
    GROUP_REPORTING(
            UIName.DE("Datenerfassungsmappen"),
            UIName.DE("Datenerfassungsmappe"),
            "_GroupReportingKey",
            "InstanceDocumentTaxonomyModel",
            UIText.DE("Group-Reporting-Taxonomie")
    ),
    E_BALANCE(
            UIName.DE("E-Bilanzmappen"),
            UIName.DE("E-Bilanzmappe"),
            "_EBalanceKey",
            "EBalanceTaxonomyModel",
            UIText.DE("E-Bilanz-Taxonomie")
    );

    private final UIName instanceDocumentCollectionFolderType;
    private final UIName instanceDocumentCollectionType;
    private final String notificationKeySuffix;
    private final String modelName;
    private final UIText taxonomyName;

    /**
     * Arguments are positional: the plural folder name comes before the singular collection name,
     * so swapping them would swap the labels shown for folder and collection.
     */
    TaxonomyWorkspaceType(@NotNull UIName instanceDocumentCollectionFolderType, @NotNull UIName instanceDocumentCollectionType, String notificationKeySuffix, String modelName, @NotNull UIText taxonomyName) {
        this.instanceDocumentCollectionFolderType = instanceDocumentCollectionFolderType;
        this.instanceDocumentCollectionType = instanceDocumentCollectionType;
        this.notificationKeySuffix = notificationKeySuffix;
        this.modelName = modelName;
        this.taxonomyName = taxonomyName;
    }

    public boolean isGroupReporting() {
        return this == GROUP_REPORTING;
    }

    public boolean isEBalance() {
        return this == E_BALANCE;
    }

    @NotNull
    public UIName getInstanceDocumentCollectionFolderType() {
        return instanceDocumentCollectionFolderType;
    }

    @NotNull
    public UIName getInstanceDocumentCollectionType() {
        return instanceDocumentCollectionType;
    }

    public String getNotificationKeySuffix() {
        return notificationKeySuffix;
    }

    public String getModelName() {
        return modelName;
    }

    @NotNull
    public UIText getTaxonomyName() {
        return taxonomyName;
    }
}
