package com.calnolio.lib.grouprep1_shared.container;

import java.io.Serializable;

import ln.base_data.other.UUID;

/**
 * Common interface for containers carrying the data of a reconciliation item.
 */
public interface ReconciliationItemContainer extends Serializable {
    /**
     * @return the {@link UUID} of the field where the {@link ReconciliationItemContainer} data is drawn from
     */
    UUID getFieldUUID();
}
