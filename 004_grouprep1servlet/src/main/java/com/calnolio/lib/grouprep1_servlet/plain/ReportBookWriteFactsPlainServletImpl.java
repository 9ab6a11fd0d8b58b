/*
 * Runs one delete-and-import request for a book. It picks the facts executors registered under the
 * book's process name and takes the uploaded files out of the session. It then feeds every file
 * through the same change executor inside a single IMDB write. Delete and load files differ only
 * in the column handler factory passed along and in which stream argument carries the file. The
 * tree ID parameter map, the field group scope and one lock identifier are shared by all files of
 * the request.
 */
package com.calnolio.lib.grouprep1_servlet.plain;

import com.calnolio.lib.grouprep1_servlet.model.structureio.columnhandler.EBalanceReportElementHandler;
import com.calnolio.lib.grouprep1_servlet.model.structureio.columnhandler.GroupReport1FactsExecutorProviderService;
import com.calnolio.lib.grouprep1_servlet.model.structureio.columnhandler.GroupReportElementHandler;
import com.calnolio.sarah.server.communication.framework.servlet.AbstractPlainServlet;
import com.calnolio.sarah.server.file.io.UploadFile;
import com.calnolio.sarah.server.session.CalnoLioClientSession;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.summa.servlet.model.structureio.columnhandler.ChangeFactsExecutor;
import com.calnolio.summa.servlet.model.structureio.columnhandler.FactsExecutorManager;
import com.calnolio.summa.servlet.web.action.LNActionException;
import com.calnolio.summa.shared.communication.servlet.plain.ReportBookWriteFactsPlainServlet;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ln.base_data.text.Text;
import ln.imdb.IMDB;

import org.jetbrains.annotations.Nullable;

/**
 * Deletes and imports the facts of a book from the files a client uploaded for it (UTF-16, tab
 * separated, with a header row). The delete files run first, then the load files, each through
 * the change executor of this module with the delete or the write column handlers; all of it in
 * one write transaction, so that a failing row leaves the book as it was.
 */
public class ReportBookWriteFactsPlainServletImpl extends AbstractPlainServlet implements ReportBookWriteFactsPlainServlet {

	/**
	 * Used for every file of the request, delete and load alike.
	 */
	private static final String ENCODING = "UTF-16";

	@Override
	public void executeDeleteAndImportFacts(long treeId, @Nullable String deleteFileId, @Nullable String loadFileId, @Nullable String deleteTableFileId,
			@Nullable String loadTableFileId, boolean isGroupReporting) throws ServerAccessException {
		// the process names the facts executors of the book's kind
		String processName = isGroupReporting ? GroupReportElementHandler.CATEGORY_GROUP_REPORT : EBalanceReportElementHandler.CATEGORY_E_BALANCE;
		GroupReport1FactsExecutorProviderService executors = new GroupReport1FactsExecutorProviderService();
		FactsExecutorManager.AdditionalChangeFactsExecutor changeExecutor = executors.getChangeExecutor().get(processName);
		FactsExecutorManager.AdditionalDeleteFactsExecutor deleteExecutor = executors.getDeleteExecutor().get(processName);
		FactsExecutorManager.AdditionalWriteFactsExecutor writeExecutor = executors.getWriteExecutor().get(processName);
		// The executors see the book only as the "id" parameter, holding the tree ID in text form.
		Map<String, List<String>> parameters = Map.of("id", List.of(String.valueOf(treeId)));
		// Computed once and captured by the delete handler factory, so every delete file works in
		// the same scope.
		String fieldGroupScope = deleteExecutor.calculateFieldGroupScope(parameters);
		// Each factory is called with a file's header columns and returns handlers for exactly
		// those columns, so files of one kind may carry different columns.
		ChangeFactsExecutor deleteHandlers = columnNames -> deleteExecutor.getFactsColumnHandlerList(processName, columnNames, fieldGroupScope);
		ChangeFactsExecutor writeHandlers = columnNames -> writeExecutor.getFactsColumnHandlerList(columnNames, processName);

		// every upload is taken before anything changes, so that a missing one changes nothing
		List<UploadFile> deleteFiles = takeUploads(deleteFileId, deleteTableFileId);
		List<UploadFile> loadFiles = takeUploads(loadFileId, loadTableFileId);
		String userName = getSession().getUserName();
		// One random identifier for the whole request, passed to every changeFacts call it makes.
		String lockIdentifier = "EDIT_DATA;" + java.util.UUID.randomUUID();
		try {
			IMDB.current().write(() -> {
				for (UploadFile file : deleteFiles) {
					// Each stream is closed before the next file is opened.
					try (InputStream in = new FileInputStream(file.getFile())) {
						// Deletes come before loads, so a load in the same request can set again
						// what a delete removed; here the stream goes in the fourth argument with
						// null in the third, the reverse of the load call.
						changeExecutor.changeFacts(parameters, false, null, in, deleteHandlers, ENCODING, lockIdentifier, null, userName);
					}
				}
				for (UploadFile file : loadFiles) {
					try (InputStream in = new FileInputStream(file.getFile())) {
						changeExecutor.changeFacts(parameters, false, in, null, writeHandlers, ENCODING, lockIdentifier, null, userName);
					}
				}
				return null;
			});
		} catch (LNActionException e) {
			throw new ServerAccessException(e.getMessageData());
		} catch (Exception e) {
			throw new ServerAccessException(e);
		}
	}

	/** The uploads of the ids that are given, in their order. */
	private List<UploadFile> takeUploads(String... uploadKeys) throws ServerAccessException {
		// Null keys are skipped. The upload manager hands each file over and removes it, so an
		// upload key serves only one request.
		List<UploadFile> files = new ArrayList<>();
		for (String uploadKey : uploadKeys) {
			if (uploadKey != null) {
				UploadFile file = ((CalnoLioClientSession) getSession()).getUploadManager().getAndRemoveFile(uploadKey);
				if (file == null) {
					// The message names the unknown key.
					throw new ServerAccessException(Text.safeValueOf("Upload for uploadKey '" + uploadKey + "' does not exist!"));
				}
				files.add(file);
			}
		}
		return files;
	}
}
