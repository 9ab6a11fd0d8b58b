/*
 * Holds the UI context and the taxonomy element node that subclasses create elements under, and
 * gives them the node's workspace type and the task type of the node's parent collection. The task
 * type is fetched from the server on first use and then cached in a field, so only the first
 * successful call costs two round trips.
 */
package com.calnolio.lib.grouprep1_client.useraction.create.config;

import com.calnolio.lib.grouprep1_shared.container.TaxonomyWorkspaceType;
import com.calnolio.lib.grouprep1_shared.treedatanodes.TaxonomyElementTreeDataNode;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.summa.shared.SummaKeys;
import com.calnolio.summa.shared.communication.servlet.imdb.TaxonomyConfigurationServlet;

import ln.base_data.i18n.UIName;

import org.jetbrains.annotations.NotNull;

/**
 * Base for configurations that work on a taxonomy element node; offers its workspace type and the lazily loaded task
 * type of its parent collection.
 */
abstract class AbstractInstanceDocumentConfiguration<T> extends AbstractNewTaxonomyElementConfiguration<T> {

    private final UIContext context;
    private final TaxonomyElementTreeDataNode node;
    /**
     * Cache for loadTaskType; null until a fetch succeeds, so a failed fetch is tried again on the
     * next call.
     */
    private SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.TaskType taskType;

    AbstractInstanceDocumentConfiguration(@NotNull UIName uiName, UIContext context, TaxonomyElementTreeDataNode node) {
        super(uiName);
        this.context = context;
        this.node = node;
    }

    /**
     * Resolves the task type in two steps: first the object id of the node's parent collection,
     * then the task type of that collection. On a ServerAccessException the error is shown in the
     * given context and null is returned, so callers must accept a null task type.
     */
    SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.TaskType loadTaskType() {
        if (taskType == null) {
            try {
                long oid = ((TaxonomyConfigurationServlet) ServletAccess.get(TaxonomyConfigurationServlet.class))
                        .readParentCollectionOID(node.getObjectID());
                taskType = ((TaxonomyConfigurationServlet) ServletAccess.get(TaxonomyConfigurationServlet.class))
                        .readTaskType(oid);
            } catch (ServerAccessException ex) {
                // The exception is not rethrown; taskType stays null here.
                ServerAccessUIUtil.showErrorMessage(context, ex);
            }
        }
        return taskType;
    }


    public TaxonomyWorkspaceType getWorkspaceType() {
        return node.getWorkspaceType();
    }

}
