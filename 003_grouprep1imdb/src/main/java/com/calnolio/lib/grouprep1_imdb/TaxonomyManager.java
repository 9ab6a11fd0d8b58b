/*
 * Keeps the taxonomy data of a SummaRoot model: an index of instance document collections keyed by
 * workspace type, plus one internal task configuration for group reporting and one for e-balance.
 * Queries chain iterators: collections are looked up per workspace type, then each collection's
 * tree is filtered by element class. The _ln_ methods expose the three fields by position 0 to 2,
 * so their mappings and the count of 3 must stay in step. Each task configuration builds a
 * TaxonomyDocumentUpdater, which fetches the manager from the current SummaRoot inside a write
 * access and refreshes every collection of its workspace type.
 */
package com.calnolio.lib.grouprep1_imdb;

import com.calnolio.identifiable.server.modelaccess.IllegalUserActionException;
import com.calnolio.lib.grouprep1_shared.container.TaxonomyWorkspaceType;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;
import com.calnolio.sarah.database.model.spi.SubModelRoot;
import com.calnolio.sarah.database.model.util.HierarchyElement;
import com.calnolio.sarah.database.task.LNInternalTaskConfig;
import com.calnolio.sarah.server.jobsystem.JobExecutionException;
import com.calnolio.sarah.server.license.LicenseController;
import com.calnolio.sarah.server.modelaccess.SarahWriteAccess;
import com.calnolio.sarah.server.report.ReportExecutor;
import com.calnolio.sarah.server.task.LNInternalTask;
import com.calnolio.summa.database.model.SummaRoot;

import java.util.Iterator;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_util.IteratorUtil;
import ln.imdb.DatabaseAccessException;
import ln.imdb.DatabaseAccessExecutor;
import ln.imdb.DatabaseException;
import ln.imdb.TimeoutException;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.persistent.indices.ListChangeListBasedSingleKeyIndex;
import ln.imdb.persistent.indices.SingleKeyIndex;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.WriteTransaction;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TaxonomyManager extends DefaultPersistentObject implements SubModelRoot, DefaultObjectGraphMember {

    /**
     * Index from workspace type to the collections of that type. The getter returns this same
     * object, so anything done through the getter acts on this manager's index.
     */
    private SingleKeyIndex<TaxonomyWorkspaceType, InstanceDocumentCollection> instanceDocumentCollectionIndex;
    /**
     * Both task configurations are registered through getOrAdd on the task config class index of
     * the current SummaRoot in the no-argument constructor, and the field keeps whatever that call
     * returns.
     */
    private TaxonomyLNInternalTaskConfig groupReportTaskConfig;
    private TaxonomyLNInternalTaskConfig eBalanceTaskConfig;

    /**
     * Needs SummaRoot.current() to be available, because both task configurations are registered
     * through its index manager. The two element constructors below only pass the element on and
     * leave all three fields unset; _ln_setFieldValue is the path that fills them by index.
     */
    public TaxonomyManager() {
        super();
        // The raw cast lets the untyped index fit the typed field. The string names the property
        // of InstanceDocumentCollection that serves as the key.
        instanceDocumentCollectionIndex = (SingleKeyIndex) new ListChangeListBasedSingleKeyIndex(InstanceDocumentCollection.class, "workspaceType");
        groupReportTaskConfig = (TaxonomyLNInternalTaskConfig) SummaRoot.current().getIndexManager().getLNinternalTaskConfigClassIndex()
                .getOrAdd(new TaxonomyLNInternalTaskConfig(TaxonomyWorkspaceType.GROUP_REPORTING));
        eBalanceTaskConfig = (TaxonomyLNInternalTaskConfig) SummaRoot.current().getIndexManager().getLNinternalTaskConfigClassIndex()
                .getOrAdd(new TaxonomyLNInternalTaskConfig(TaxonomyWorkspaceType.E_BALANCE));
    }

    public TaxonomyManager(LogConstructorElement element) {
        super(element);
    }

    public TaxonomyManager(InstanceConstructorElement element) {
        super(element);
    }

    /**
     * Null or empty varargs yields GROUP_REPORTING collections, then E_BALANCE ones. Otherwise the
     * given types are used in the given order with no de-duplication, so (E_BALANCE, E_BALANCE)
     * returns every e-balance collection twice.
     */
    public Iterator<InstanceDocumentCollection> getAllInstanceDocumentCollectionIterator(@Nullable TaxonomyWorkspaceType... workspaceTypes) {
        IteratorUtil.MultipleIterator<InstanceDocumentCollection> result = new IteratorUtil.MultipleIterator<>();
        if (workspaceTypes == null || workspaceTypes.length == 0) {
            result.addIterator(instanceDocumentCollectionIndex.getElements(TaxonomyWorkspaceType.GROUP_REPORTING));
            result.addIterator(instanceDocumentCollectionIndex.getElements(TaxonomyWorkspaceType.E_BALANCE));
        } else {
            for (TaxonomyWorkspaceType workspaceType : workspaceTypes) {
                result.addIterator(instanceDocumentCollectionIndex.getElements(workspaceType));
            }
        }
        return result;
    }

    /**
     * Takes the same workspace type rules as getAllInstanceDocumentCollectionIterator. The
     * collections are walked right away, but each collection's tree stays an iterator that is
     * wrapped in a class filter, so the elements are read only as the result is consumed.
     */
    public <T> Iterator<T> getAllElementsInCollections(Class<T> elementClazz, @Nullable TaxonomyWorkspaceType... workspaceTypes) {
        IteratorUtil.MultipleIterator<T> result = new IteratorUtil.MultipleIterator<>();
        Iterator<InstanceDocumentCollection> collections = getAllInstanceDocumentCollectionIterator(workspaceTypes);
        while (collections.hasNext()) {
            Iterator<HierarchyElement> treeIterator = collections.next().getTreeIterator();
            result.addIterator(new IteratorUtil.ClassFilterIterator<>(treeIterator, elementClazz));
        }
        return result;
    }

    /**
     * The limit applies to each collection on its own, not to the total. With a licensed maximum
     * of 5, a collection with 5 documents passes and one with 6 throws IllegalUserActionException.
     * The check stops at the first collection over the limit, and returns normally when there are
     * no e-balance collections.
     */
    public void checkMaxInstanceDocumentCountInEBalanceCollections() {//throw bei Verstoß
        Iterator<InstanceDocumentCollection> collectionIterator = getAllInstanceDocumentCollectionIterator(TaxonomyWorkspaceType.E_BALANCE);
        while (collectionIterator.hasNext()) {
            int idCount = 0;
            Iterator<AbstractInstanceDocument> idIterator = InstanceDocumentUtil.getInstanceDocumentIterator(collectionIterator.next());
            while (idIterator.hasNext()) {
                idIterator.next();
                idCount++;
            }
            if (idCount > LicenseController.getInstance().getLicense().getMaxInstanceDocuments()) {
                throw new IllegalUserActionException(UIText.DE("Die maximale Anzahl von lizenzierten Berichtseinheiten je E-Bilanzmappe wurde in dieser Datenbank überschritten!"));
            }
        }

    }

    public SingleKeyIndex<TaxonomyWorkspaceType, InstanceDocumentCollection> getInstanceDocumentCollectionIndex() {
        return instanceDocumentCollectionIndex;
    }

    /**
     * Index 0 maps to the collection index, 1 to the group report config and 2 to the e-balance
     * config, matching _ln_setFieldValue and _ln_getFieldName. Any other index throws
     * IllegalStateException.
     */
    public Object _ln_getFieldValue(int index) {
        switch (index) {
            case 0:
                return instanceDocumentCollectionIndex;
            case 1:
                return groupReportTaskConfig;
            case 2:
                return eBalanceTaskConfig;
            default:
                throw new IllegalStateException("wrong index: " + index);
        }
    }

    /**
     * For indices 1 and 2 a wrongly typed value fails with ClassCastException at the cast. The
     * generic cast for index 0 is unchecked, so wrong key or element types only surface later,
     * when the index is used.
     */
    public void _ln_setFieldValue(int index, Object value) {
        switch (index) {
            case 0:
                instanceDocumentCollectionIndex = (SingleKeyIndex<TaxonomyWorkspaceType, InstanceDocumentCollection>) value;
                return;
            case 1:
                groupReportTaskConfig = (TaxonomyLNInternalTaskConfig) value;
                return;
            case 2:
                eBalanceTaskConfig = (TaxonomyLNInternalTaskConfig) value;
                return;
            default:
                throw new IllegalStateException("wrong index: " + index);
        }
    }

    @Override
    public int _ln_getFieldCount() {
        return 3;
    }

    public String _ln_getFieldName(int index) {
        switch (index) {
            case 0:
                return "instanceDocumentCollectionIndex";
            case 1:
                return "groupReportTaskConfig";
            case 2:
                return "eBalanceTaskConfig";
            default:
                throw new IllegalStateException("wrong index: " + index);
        }
    }

    /**
     * None of the three fields is reported as swapped, and any other index throws.
     */
    public boolean _ln_isSwappedField(int index) {
        switch (index) {
            case 0:
            case 1:
            case 2:
                return false;
            default:
                throw new IllegalStateException("wrong index: " + index);
        }
    }

    /**
     * One configuration per workspace type. It always reports itself as configured, takes its name
     * from the workspace type, and builds a fresh updater on each getLNInternalTask call.
     */
    public static class TaxonomyLNInternalTaskConfig extends LNInternalTaskConfig implements DefaultObjectGraphMember {

        private TaxonomyWorkspaceType workspaceType;

        /**
         * Private, so only TaxonomyManager creates configurations with a workspace type. The
         * element constructors leave workspaceType null until _ln_setFieldValue(0, …) runs. Before
         * that, getLNInternalTaskName and the updater constructor would both dereference null.
         */
        private TaxonomyLNInternalTaskConfig(TaxonomyWorkspaceType workspaceType) {
            super();
            this.workspaceType = workspaceType;
        }

        public TaxonomyLNInternalTaskConfig(LogConstructorElement element) {
            super(element);
        }

        public TaxonomyLNInternalTaskConfig(InstanceConstructorElement element) {
            super(element);
        }

        @Override
        public boolean isLNInternalTaskConfigured() {
            return true;
        }

        @Override
        public
        @NotNull
        Data getLNInternalTaskName() {
            // The updater computes its name with the same call, so the configuration and its task
            // carry matching names.
            return workspaceType.getInstanceDocumentCollectionFolderType();
        }

        @Override
        public LNInternalTask getLNInternalTask(DatabaseAccessExecutor dbaExecutor) {
            return new TaxonomyDocumentUpdater(workspaceType, dbaExecutor);
        }

        public Object _ln_getFieldValue(int index) {
            switch (index) {
                case 0:
                    return workspaceType;
                default:
                    throw new IllegalStateException("wrong index: " + index);
            }
        }

        public void _ln_setFieldValue(int index, Object value) {
            switch (index) {
                case 0:
                    workspaceType = (TaxonomyWorkspaceType) value;
                    return;
                default:
                    throw new IllegalStateException("wrong index: " + index);
            }
        }

        @Override
        public int _ln_getFieldCount() {
            return 1;
        }

        public String _ln_getFieldName(int index) {
            switch (index) {
                case 0:
                    return "workspaceType";
                default:
                    throw new IllegalStateException("wrong index: " + index);
            }
        }

        public boolean _ln_isSwappedField(int index) {
            switch (index) {
                case 0:
                    return false;
                default:
                    throw new IllegalStateException("wrong index: " + index);
            }
        }
    }

    /**
     * Refreshes all collections of one workspace type. The name is computed once, in the
     * constructor.
     */
    private static class TaxonomyDocumentUpdater implements LNInternalTask {

        private final ReportExecutor reportExecutor;
        private final UIName name;

        private final TaxonomyWorkspaceType workspaceType;

        /**
         * The name must be assigned before the report executor is created, because getName() is
         * passed to createForLNInternalTask. With the order swapped, that call would receive null.
         */
        private TaxonomyDocumentUpdater(TaxonomyWorkspaceType workspaceType, DatabaseAccessExecutor dbaExecutor) {
            super();
            this.name = workspaceType.getInstanceDocumentCollectionFolderType();
            this.reportExecutor = ReportExecutor.createForLNInternalTask(dbaExecutor, getName());
            this.workspaceType = workspaceType;
        }

        @Override
        public void execute(ProcessLogger l) throws JobExecutionException, UserAbortedException {
            SarahWriteAccess update = new SarahWriteAccess("LN.Internal Task - Document Updater", "LN.Internal Task - Document Updater", WriteTransaction.ExecutionPriority.NORMAL) {
                @Override
                protected void execute() throws Exception {
                    // The manager is looked up inside the write access rather than captured in
                    // advance, so the instance used is the one current when the access runs.
                    TaxonomyManager taxonomyManager = (TaxonomyManager) SummaRoot.current().getSubModelRoot(TaxonomyManager.class);
                    Iterator<InstanceDocumentCollection> collectionIt = taxonomyManager.getAllInstanceDocumentCollectionIterator(workspaceType);
                    while (collectionIt.hasNext()) {
                        InstanceDocumentCollection collection = collectionIt.next();
                        // Only group reporting collections rebuild their group reporting elements.
                        // Every collection, of either type, then updates its tasks.
                        if (workspaceType == TaxonomyWorkspaceType.GROUP_REPORTING) {
                            collection.updateGroupReportingElements();
                        }
                        collection.updateTasks();
                    }
                }
            };
            try {
                reportExecutor.execute(update);
            } catch (DatabaseAccessException | DatabaseException e) {
                throw new JobExecutionException(e);
            } catch (TimeoutException e) {
                l.logError(e);
            }
        }

        @Override
        public
        @NotNull
        UIName getName() {
            return name;
        }
    }
}
