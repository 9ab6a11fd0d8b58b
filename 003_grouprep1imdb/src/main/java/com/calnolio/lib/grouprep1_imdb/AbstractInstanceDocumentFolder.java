/*
 * Keeps the task tree in step with this folder's children, and limits how many instance documents
 * an e-balance workspace may hold. sort first sets a "sortingInProgress" flag for the parent
 * collection in the current transaction's context, then lets the superclass reorder the children.
 * Only when that returns true are the task folders of the three task stages reordered to the new
 * child order. Subclasses supply the task folder for each stage, and checkLicensed counts the
 * documents before an insert.
 */
package com.calnolio.lib.grouprep1_imdb;

import com.calnolio.identifiable.server.modelaccess.IllegalUserActionException;
import com.calnolio.lib.grouprep1_shared.container.TaxonomyWorkspaceType;
import com.calnolio.sarah.database.model.task.TaskProjectFolder;
import com.calnolio.sarah.database.model.tree.Node;
import com.calnolio.sarah.database.model.util.HierarchyElement;
import com.calnolio.sarah.server.license.LicenseController;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ln.base_data.i18n.UIText;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;

/**
 * Responsible for sorting the tasks relating to its child {@link AbstractInstanceDocument}s to the same order as the children themselves.
 */
public abstract class AbstractInstanceDocumentFolder extends AbstractTaxonomyFolder implements DefaultObjectGraphMember {

    protected AbstractInstanceDocumentFolder(TaxonomyWorkspaceType workspaceType) {
        super(workspaceType);
    }

    protected AbstractInstanceDocumentFolder(AbstractTaxonomyFolder original) {
        super(original);
    }

    protected AbstractInstanceDocumentFolder(LNElement node) {
        super(node);
    }

    /**
     * Returns the task folder for the given stage; a null result makes sortTasks skip that stage
     * without error.
     */
    protected abstract TaskProjectFolder getTaskFolder(TaskStage stage);

    @Override
    public boolean sort(List<HierarchyElement> children) {
        // The flag is set on the parent collection before the superclass reorder runs, so it is
        // already in place during the sort; nothing here resets it.
        Transaction.current()
                   .setContext(InstanceDocumentUtil.getParentCollection(this), "sortingInProgress", Boolean.TRUE);
        boolean result = super.sort(children);
        // Task folders are resorted only when the superclass sort returned true; the stages are
        // sorted in the fixed order collect, approve, send.
        if (result) {
            sortTasks(TaskStage.COLLECT);
            sortTasks(TaskStage.APPROVE);
            sortTasks(TaskStage.SEND);
        }
        return result;
    }

    //Can be package private since only AbstractInstanceDocumentFolders occur. We need package visibility to access AbstractInstanceDocument.getTaskNode(TaskStage)
    void sortTasks(TaskStage stage) {
        TaskProjectFolder taskFolder = getTaskFolder(stage);
        if (taskFolder == null) {
            return;
        }
        // Builds the task order from the child order: a nested folder adds its whole task folder
        // for the stage and a document adds its own task node; other children and null nodes are
        // left out. For example, children [docA, subFolder, docB] where docB has no task give
        // [taskA, subFolderTasks].
        List<Node> orderedTaskNodes = new ArrayList<>();
        for (HierarchyElement childElem : getSortableChildren()) {
            Node taskNode = null;
            if (childElem instanceof InstanceDocumentFolder) {
                taskNode = ((InstanceDocumentFolder) childElem).getTaskFolder(stage);
            } else if (childElem instanceof AbstractInstanceDocument) {
                taskNode = ((AbstractInstanceDocument) childElem).getTaskNode(stage);
            }
            if (taskNode != null) {
                orderedTaskNodes.add(taskNode);
            }
        }
        taskFolder.sort(orderedTaskNodes);
    }

    protected void checkLicensed(AbstractTaxonomyElement elementToInsert) {
        if (getWorkspaceType().isEBalance()) {
            // Counts every document under the parent collection by walking the iterator to its
            // end.
            int docCount = 0;
            for (Iterator<AbstractInstanceDocument> iter = InstanceDocumentUtil.getInstanceDocumentIterator(InstanceDocumentUtil.getParentCollection(this)); iter
                    .hasNext(); ) {
                iter.next();
                docCount++;
            }
            if (elementToInsert instanceof AbstractInstanceDocument) {
                //The element about to be inserted counts as well
                docCount++;
            }

            // The check is strictly greater than the licensed maximum. With a maximum of 5 and 4
            // existing documents, inserting a document makes 5 and passes; with 5 existing, the
            // count becomes 6 and the insert is refused with a user-facing error.
            if (docCount > LicenseController.getInstance().getLicense().getMaxInstanceDocuments()) {
                UIText message = UIText.DE(
                        "Die maximale Anzahl von lizenzierten Berichtseinheiten je E-Bilanzmappe ist bereits erreicht. Eine weitere Berichtseinheit kann daher nicht angelegt werden!");
                throw new IllegalUserActionException(message);
            }
        }
    }

    public AbstractInstanceDocumentFolder(LogConstructorElement element) {
        super(element);
    }

    public AbstractInstanceDocumentFolder(InstanceConstructorElement element) {
        super(element);
    }

    /**
     * The stages sortTasks is called with; each maps to one task folder per folder and one task
     * node per document.
     */
    enum TaskStage {
        COLLECT, APPROVE, SEND;
    }
}
