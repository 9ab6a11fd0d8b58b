// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.instancedocumenteditor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import com.calnolio.common.dom.taxonomy.elements.ConceptElement;

import ln.base_data.other.UUID;

/** Names a value of an instance document: concept, dimension elements and, for detail rows, the row index (-1 for none). */
public class FieldKey extends ValueKey implements Serializable {

    private final UUID conceptElementUUID;
    private final List<UUID> dimensionKey;
    private final int rowIndex;

    protected FieldKey(UUID conceptElementUUID, List<UUID> dimensionKey, int rowIndex) {
        this.conceptElementUUID = conceptElementUUID;
        this.dimensionKey = dimensionKey == null ? null : new ArrayList<>(dimensionKey);
        this.rowIndex = rowIndex;
    }

    public UUID getConceptElementUUID() {
        return conceptElementUUID;
    }

    /** The dimension elements; null for a cube's field whose elements are not chosen yet. */
    public List<UUID> getDimensionKey() {
        return dimensionKey;
    }

    /** Stand-in internal: the dimension elements, empty for none. */
    List<UUID> dimensions() {
        return dimensionKey == null ? List.of() : dimensionKey;
    }

    public ConceptElement getConceptElement(TaxonomyDependencyCache cache) {
        return (ConceptElement) cache.node(conceptElementUUID);
    }

    int getRowIndex() {
        return rowIndex;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FieldKey && ((FieldKey) o).conceptElementUUID.equals(conceptElementUUID) && ((FieldKey) o).dimensions().equals(dimensions())
               && ((FieldKey) o).rowIndex == rowIndex;
    }

    @Override
    public int hashCode() {
        return Objects.hash(conceptElementUUID, dimensions(), rowIndex);
    }

    private AccountChildFilter accountChildFilter;

    protected FieldKey(UUID conceptElementUUID, List<UUID> dimensionKey, int rowIndex, AccountChildFilter accountChildFilter) {
        this(conceptElementUUID, dimensionKey, rowIndex);
        this.accountChildFilter = accountChildFilter;
    }

    /** The account a key of an account row is restricted to, null for none. */
    public AccountChildFilter getAccountChildFilter() {
        return accountChildFilter;
    }

    /** The index of the detail row, -1 for none. */
    public int getDetailOutlineIndex() {
        return rowIndex;
    }

    /** An account by code and name. */
    public static class AccountChildFilter implements Serializable {

        private final String accountCode;
        private final String accountName;

        public AccountChildFilter(String accountCode, String accountName) {
            this.accountCode = accountCode;
            this.accountName = accountName;
        }

        public String getAccountCode() {
            return accountCode;
        }

        public String getAccountName() {
            return accountName;
        }
    }
}
