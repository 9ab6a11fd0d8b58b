/*
 * Collects the folders changed within one transaction and updates them in a single batch. Each
 * executor adds its folder to a set that is kept in the transaction context per collection under a
 * fixed key. executeChanges removes that set and passes every collected folder to
 * updateConfigurationHolders at once. Registration in initBeforeDatabaseRunner has to happen
 * before executeChanges, or the folder is missed.
 */
package com.calnolio.lib.grouprep1_imdb;

import java.util.HashSet;
import java.util.Set;

import ln.imdb.txn.Transaction;

public class InstanceDocumentFolderTransactionExecutor extends TransactionExecutor {
	private static final String FOLDERS_CONTEXT_KEY = "instanceDocumentFoldersToHandleFor";
	private final AbstractInstanceDocumentFolder folder;

	static void execute(InstanceDocumentCollection instanceDocumentCollection, AbstractInstanceDocumentFolder folder) {
		new InstanceDocumentFolderTransactionExecutor(instanceDocumentCollection, folder).runInTransaction();
	}

	public InstanceDocumentFolderTransactionExecutor(InstanceDocumentCollection instanceDocumentCollection,
			AbstractInstanceDocumentFolder folder) {
		super(instanceDocumentCollection, ExecutionKind.INSTANCE_DOCUMENT_FOLDER);
		this.folder = folder;
	}

	@Override
	protected void initBeforeDatabaseRunner() {
		// The first folder in a transaction creates the set. The same folder registered twice
		// counts once.
		Set<AbstractInstanceDocumentFolder> affectedFolders = Transaction.current()
			.computeContextIfAbsent(instanceDocumentCollection, FOLDERS_CONTEXT_KEY, HashSet::new);
		affectedFolders.add(folder);
	}

	@Override
	void executeChanges() {
		// Removing the context uses up the set, so folders registered after this start a new set.
		Set<AbstractInstanceDocumentFolder> affectedFolders = Transaction.current()
			.removeContext(instanceDocumentCollection, FOLDERS_CONTEXT_KEY);
		updateConfigurationHolders(instanceDocumentCollection.getTaxonomyForEditing(), affectedFolders, true, true);
	}
}
