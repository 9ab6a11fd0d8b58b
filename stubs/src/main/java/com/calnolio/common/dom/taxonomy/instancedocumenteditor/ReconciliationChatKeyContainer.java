// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.instancedocumenteditor;

import java.io.Serializable;
import java.util.Objects;
import java.util.Set;

import com.calnolio.common.dom.taxonomy.elements.ReconciliationFieldType;

import ln.base_data.other.UUID;
import ln.base_data.text.Name;

/** Names the chat about one reconciliation item between documents: element, documents, currency, document ID and the sides. */
public class ReconciliationChatKeyContainer implements Serializable {

    private final UUID reconciliationElementUUID;
    private final Set<Long> reportingUnitOIDs;
    private final UUID currencyUUID;
    private final Name documentID;
    private final Set<ViewKeyContainer> viewKeyContainers;

    public ReconciliationChatKeyContainer(UUID reconciliationElementUUID, Set<Long> reportingUnitOIDs, UUID currencyUUID, Name documentID,
                                          Set<ViewKeyContainer> viewKeyContainers) {
        this.reconciliationElementUUID = reconciliationElementUUID;
        this.reportingUnitOIDs = reportingUnitOIDs;
        this.currencyUUID = currencyUUID;
        this.documentID = documentID;
        this.viewKeyContainers = viewKeyContainers;
    }

    public Set<ViewKeyContainer> getViewKeyContainers() {
        return viewKeyContainers;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ReconciliationChatKeyContainer)) {
            return false;
        }
        ReconciliationChatKeyContainer that = (ReconciliationChatKeyContainer) o;
        return Objects.equals(reconciliationElementUUID, that.reconciliationElementUUID) && Objects.equals(reportingUnitOIDs, that.reportingUnitOIDs)
                && Objects.equals(currencyUUID, that.currencyUUID) && Objects.equals(documentID, that.documentID)
                && Objects.equals(viewKeyContainers, that.viewKeyContainers);
    }

    @Override
    public int hashCode() {
        return Objects.hash(reconciliationElementUUID, reportingUnitOIDs, currencyUUID, documentID, viewKeyContainers);
    }

    /** One document in its role. */
    public static class ViewKeyContainer implements Serializable {

        private final ReconciliationFieldType fieldType;
        private final long reportingUnitOID;

        public ViewKeyContainer(ReconciliationFieldType fieldType, long reportingUnitOID) {
            this.fieldType = fieldType;
            this.reportingUnitOID = reportingUnitOID;
        }

        public ReconciliationFieldType getFieldType() {
            return fieldType;
        }

        public long getReportingUnitOID() {
            return reportingUnitOID;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof ViewKeyContainer && ((ViewKeyContainer) o).fieldType == fieldType && ((ViewKeyContainer) o).reportingUnitOID == reportingUnitOID;
        }

        @Override
        public int hashCode() {
            return Objects.hash(fieldType, reportingUnitOID);
        }
    }

    public UUID getReconciliationElementUUID() {
        return reconciliationElementUUID;
    }

    public Set<Long> getReportingUnitOIDs() {
        return reportingUnitOIDs;
    }

    public UUID getCurrencyUUID() {
        return currencyUUID;
    }

    public Name getDocID() {
        return documentID;
    }
}
