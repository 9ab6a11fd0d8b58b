package com.calnolio.lib.grouprep1_shared.servlet.imdb;

import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentDataContainer;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.ReconciliationChatKeyContainer;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.ReconciliationChatMessageEntryContainer;
import com.calnolio.lib.grouprep1_shared.container.InstanceDocumentPermissionContainer;
import com.calnolio.lib.grouprep1_shared.container.LockObjectContainer;
import com.calnolio.lib.grouprep1_shared.container.ZippedTaxonomy;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.annotation.Create;
import com.calnolio.sarah.shared.communication.framework.annotation.Delete;
import com.calnolio.sarah.shared.communication.framework.annotation.ExecuteReading;
import com.calnolio.sarah.shared.communication.framework.annotation.ExecuteWriting;
import com.calnolio.sarah.shared.communication.framework.annotation.MethodKey;
import com.calnolio.sarah.shared.communication.framework.annotation.Read;
import com.calnolio.sarah.shared.communication.framework.annotation.Servlet;
import com.calnolio.sarah.shared.communication.framework.servlet.PackagedResponseServlet;

import java.util.List;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.text.Name;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Servlet to manage methods used for taxonomy upload
 */
@Servlet(651)
public interface TaxonomyElementUploadServlet extends PackagedResponseServlet {

	//**********************REMOTE METHODS**********************//

	/**
	 * Executes reading a non-persistable method which sends specified notification to all users in the set.
	 * @param userNamesToNotify set of user names to be notified.
	 * @param notification node data containing information about the reporting package.
	 */
	@ExecuteReading
	@MethodKey(3621)
	void executeReadingSendNotificationToAllUsers(final Set<Name> userNamesToNotify, @NotNull final Data notification) throws ServerAccessException;

	/**
	 * Reads the e-mail addresses for the specified set of user names.
	 *
	 * @param userNames the set of user names.
	 * @return list of e-mails
	 */
	@Read
	@MethodKey(3627)
	List<String> readUserEmails(final Set<Name> userNames) throws ServerAccessException;

	/**
	 * This method reads user name and user information from lock objects of <code>lockedInstanceDocumentCollectionOID</code>'s children
	 *
	 * @param lockedInstanceDocumentCollectionOID              instance document collection object port OID
	 * @return a list of collected {@link LockObjectContainer}s
	 */
	@Read
	@MethodKey(154)
	List<LockObjectContainer> readLockOwners(
			final long lockedInstanceDocumentCollectionOID
	) throws ServerAccessException;

	/**
	 * Gets the current users OID
	 *
	 * @return the current users OID
	 */
	@Read
	@MethodKey(3902)
	long readCurrentUser() throws ServerAccessException;

	@Read
	@MethodKey(155)
	@NotNull
	InstanceDocumentPermissionContainer readPermissionContainer(final long submasterCollectionOID, final long accountingAreaOID) throws ServerAccessException;

	/**
	 *
	 * @param instanceDocumentCollectionOID must be a distinct instance document
	 * @param zippedTaxonomyOfUploadFile The zipped taxonomy from the upload file
	 */
	@ExecuteWriting
	@MethodKey(151)
	void executeWritingUploadTaxonomyElementFile(
			final long instanceDocumentCollectionOID,
			final ZippedTaxonomy zippedTaxonomyOfUploadFile
			) throws ServerAccessException;

	/**
	 * Saves the instance document data.
	 */
	@ExecuteWriting
	@MethodKey(1918)
	void executeWritingSaveInstanceDocumentData(
			final long instanceDocumentReportingPackageOID,
			@NotNull final InstanceDocumentDataContainer instanceDocumentReportingPackageData,
			final boolean validate
	) throws ServerAccessException;

    /**
     * A chat is identified by the instance document oid together with the key container. Saving
     * and marking as read use the same pair, so all three must be given matching values.
     */
    @Read
    @MethodKey(5530)
    List<ReconciliationChatMessageEntryContainer> readChatHistory(
            final long instanceDocumentOID,
            final ReconciliationChatKeyContainer reconciliationChatKeyContainer) throws ServerAccessException;

    /**
     * Stores the chat data as a MediaDocument under the same document oid and key pair that
     * readChatHistory reads.
     */
    @ExecuteWriting
    @MethodKey(5500)
    void executeWritingSaveReconciliationChatData(
            final long instanceDocumentOID, final ReconciliationChatKeyContainer reconciliationChatKeyContainer, final MediaDocument chatData) throws ServerAccessException;

    /**
     * Marks as read the chat identified by this same oid and key pair.
     */
    @ExecuteWriting
    @MethodKey(5525)
    void executeWritingSaveReconciliationChatIsRead(
            final long instanceDocumentOID,
            final ReconciliationChatKeyContainer reconciliationChatKeyContainer) throws ServerAccessException;

	/**
	 * May return null, so check the result before use. The lock is identified by the instance
	 * document oid and reporting unit oid, the same pair deleteLockForEditingReportingUnit takes.
	 */
	@Create
	@MethodKey(5795)
	@Nullable
	LockObjectContainer createLockForEditingReportingUnit(long instanceDocumentOID, long reportingUnitOID, String errorMessage) throws ServerAccessException;

	/**
	 * Releases the lock for the same instance document and reporting unit pair that was passed to
	 * createLockForEditingReportingUnit.
	 */
	@Delete
	@MethodKey(5796)
	void deleteLockForEditingReportingUnit(long instanceDocumentOID, long reportingUnitOID, String errorMessage) throws ServerAccessException;
}
