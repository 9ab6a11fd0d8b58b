/*
 * Data model that keeps one ReconciliationContainer for a context OID and applies updates to it in
 * place. The container given to the constructor is kept for the model's whole life, and update
 * copies data from a second container into it rather than swapping it. The update type decides
 * what is copied.
 */
package com.calnolio.lib.grouprep1_shared.datamodel;

import com.calnolio.lib.grouprep1_shared.container.ReconciliationContainer;
import com.calnolio.sarah.shared.datamodel.AbstractDataModel;
import com.calnolio.sarah.shared.misc.ObjectDataModelGeneratorParameter;

public class ReconciliationDataModel extends AbstractDataModel {

    private final ReconciliationContainer container;

    public ReconciliationDataModel(ReconciliationContainer container, long contextOid)
    {
        super(new ObjectDataModelGeneratorParameter(ReconciliationDelegatingDataModelGenerator.class, contextOid));
        this.container = container;
    }

    public ReconciliationContainer getContainer()
    {
        return container;
    }

    public void update(ReconciliationContainer container, ReconciliationUpdateOperation.ReconciliationUpdateType updateType)
    {
        // IC_CHAT replaces only the chat history; UPDATE, TOTAL_RESET and IC_FLAG all replace
        // values, and only TOTAL_RESET passes true.
        if (updateType == ReconciliationUpdateOperation.ReconciliationUpdateType.IC_CHAT)
        {
            this.container.replaceChatHistory(container);
        }
        else
        {
            this.container.replaceValues(container, updateType == ReconciliationUpdateOperation.ReconciliationUpdateType.TOTAL_RESET);
        }
    }

}
