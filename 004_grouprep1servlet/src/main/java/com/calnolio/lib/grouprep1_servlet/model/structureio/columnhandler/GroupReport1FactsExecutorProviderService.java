/*
 * Supplies the delete, write, change and read executors for the "GroupReport" and "EBilanz"
 * processes, with each map keyed by process name. The change executor is the main path: it parses
 * a tab-separated upload and turns its header into column handlers. While holding a lock on the
 * facts handler, it lets every column handler process each data row, then the handler finishes
 * writing and releases the lock. The write and delete executors only build the column handler
 * lists, and the read executor creates reading facts handlers.
 */
package com.calnolio.lib.grouprep1_servlet.model.structureio.columnhandler;

import com.calnolio.identifiable.server.modelaccess.IllegalUserActionException;
import com.calnolio.lisa.datawrapper.data.DataType;
import com.calnolio.lisa.util.csv.CSVParser;
import com.calnolio.lisa.util.csv.CSVParserException;
import com.calnolio.summa.servlet.model.structureio.columnhandler.AbstractColumnHandler;
import com.calnolio.summa.servlet.model.structureio.columnhandler.AdditionalFactsExecutorProviderService;
import com.calnolio.summa.servlet.model.structureio.columnhandler.AttributableCache;
import com.calnolio.summa.servlet.model.structureio.columnhandler.ChangeFactsExecutor;
import com.calnolio.summa.servlet.model.structureio.columnhandler.FactsExecutorManager;
import com.calnolio.summa.servlet.model.structureio.columnhandler.FactsHandler;
import com.calnolio.summa.servlet.model.structureio.columnhandler.FactsRowContext;
import com.calnolio.summa.servlet.model.structureio.columnhandler.RowContext;
import com.calnolio.summa.servlet.model.structureio.read.ReadFactsHandler;
import com.calnolio.summa.servlet.web.action.ActionAccessRequest;
import com.calnolio.summa.servlet.web.action.LNActionException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.base_util.EncodingUtil;
import ln.base_util.StringUtil;
import ln.imdb.locking.LockOwner;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GroupReport1FactsExecutorProviderService implements AdditionalFactsExecutorProviderService {
	@NotNull
	public Map<String, FactsExecutorManager.AdditionalDeleteFactsExecutor> getDeleteExecutor() {
		HashMap<String, FactsExecutorManager.AdditionalDeleteFactsExecutor> additionalDeleteFactsExecutor = new HashMap<>();
		// Each key gets its own executor instance; the read map below instead shares one instance
		// between both keys, which works because ReadFactsExecutor holds no fields.
		additionalDeleteFactsExecutor.put("GroupReport", new DeleteFactsExecutor());
		additionalDeleteFactsExecutor.put("EBilanz", new DeleteFactsExecutor());
		return additionalDeleteFactsExecutor;
	}

	@NotNull
	public Map<String, FactsExecutorManager.AdditionalWriteFactsExecutor> getWriteExecutor() {
		HashMap<String, FactsExecutorManager.AdditionalWriteFactsExecutor> additionalWriteFactsExecutor = new HashMap<>();
		additionalWriteFactsExecutor.put("GroupReport", new WriteFactsExecutor());
		additionalWriteFactsExecutor.put("EBilanz", new WriteFactsExecutor());
		return additionalWriteFactsExecutor;
	}

	@NotNull
	public Map<String, FactsExecutorManager.AdditionalChangeFactsExecutor> getChangeExecutor() {
		HashMap<String, FactsExecutorManager.AdditionalChangeFactsExecutor> additionalChangeFactsExecutor = new HashMap<>();
		additionalChangeFactsExecutor.put("GroupReport", new ChangeFactsExecutorImpl());
		additionalChangeFactsExecutor.put("EBilanz", new ChangeFactsExecutorImpl());
		return additionalChangeFactsExecutor;
	}

	@NotNull
	public Map<String, FactsExecutorManager.AdditionalReadFactsExecutor> getReadExecutors() {
		Map<String, FactsExecutorManager.AdditionalReadFactsExecutor> readExecutors = new HashMap<>();
		ReadFactsExecutor executor = new ReadFactsExecutor();
		readExecutors.put("GroupReport", executor);
		readExecutors.put("EBilanz", executor);
		return readExecutors;
	}

	private class WriteFactsExecutor implements FactsExecutorManager.AdditionalWriteFactsExecutor {
		public List<AbstractColumnHandler<? extends FactsHandler<?>>> getFactsColumnHandlerList(List<String> columnNames, String processName) throws LNActionException {
			List<AbstractColumnHandler<? extends FactsHandler<?>>> factsColumnHandlerList = new ArrayList<>();
			try {
				// Any other process name yields an empty list rather than an error.
				if (processName.equals("GroupReport") || processName.equals("EBilanz")) {
					factsColumnHandlerList.add(new GroupReportWriteFactsColumnHandler(columnNames));
				}
				return factsColumnHandlerList;
			} catch (LNActionException e) {
				throw wrapException(e);
			}
		}

		private static LNActionException wrapException(LNActionException e) {
			return e;
		}
	}

	private class DeleteFactsExecutor implements FactsExecutorManager.AdditionalDeleteFactsExecutor {
		/**
		 * Returns the first "scope" value, or null when the parameter is missing or has no values;
		 * any further values are ignored.
		 */
		public String calculateFieldGroupScope(Map<String, List<String>> parameters) {
			List<String> scope = parameters.get("scope");
			return scope != null && !scope.isEmpty() ? scope.get(0) : null;
		}

		public List<AbstractColumnHandler<? extends FactsHandler<?>>> getFactsColumnHandlerList(String processName, List<String> columnNames, String fieldGroupScope) throws LNActionException {
			List<AbstractColumnHandler<? extends FactsHandler<?>>> factsColumnHandlerList = new ArrayList<>();
			try {
				if (processName.equals("GroupReport") || processName.equals("EBilanz")) {
					factsColumnHandlerList.add(new GroupReportDeleteFactsColumnHandler(columnNames, fieldGroupScope));
				}
				return factsColumnHandlerList;
			} catch (LNActionException e) {
				throw wrapException(e);
			}
		}

		private static LNActionException wrapException(LNActionException e) {
			return e;
		}
	}

	private class ChangeFactsExecutorImpl implements FactsExecutorManager.AdditionalChangeFactsExecutor {
		/**
		 * The insert stream is imported completely before the delete stream, each through its own
		 * reader that decodes with the given encoding and is closed afterwards. Either stream may
		 * be null and is then skipped, and I/O and CSV errors are rethrown as internal errors.
		 */
		public void changeFacts(Map<String, List<String>> parameters, boolean ignoreWarnings, @Nullable InputStream insertInputStream, @Nullable InputStream deleteInputStream, ChangeFactsExecutor factsExecutor, String encoding, String lockIdentifier, LockOwner userLock, String userName) throws LNActionException {
			if (insertInputStream != null) {
				try (BufferedReader insertReader = new BufferedReader(new InputStreamReader(insertInputStream, encoding))) {
					this.importRows(parameters, ignoreWarnings, factsExecutor, lockIdentifier, userLock, userName, insertReader);
				} catch (IOException | CSVParserException e) {
					throw LNActionException.createInternalError(LNException.getMessageDataFrom(e), e);
				}
			}

			if (deleteInputStream != null) {
				try (BufferedReader deleteReader = new BufferedReader(new InputStreamReader(deleteInputStream, encoding))) {
					this.importRows(parameters, ignoreWarnings, factsExecutor, lockIdentifier, userLock, userName, deleteReader);
				} catch (IOException | CSVParserException e) {
					throw LNActionException.createInternalError(LNException.getMessageDataFrom(e), e);
				}
			}

		}

		/**
		 * Imports one stream; the reader parameter is named insertReader but also receives the
		 * delete stream. The "id" parameter is required and its first value is used, while
		 * "id_attribute" is optional and may stay null.
		 */
		private void importRows(Map<String, List<String>> parameters, boolean ignoreWarnings, ChangeFactsExecutor factsExecutor, String lockIdentifier, LockOwner userLock, String userName, BufferedReader insertReader) throws LNActionException, IOException, CSVParserException {
			// read attributable and id parameter
			String id = parameters.get("id") != null ? parameters.get("id").get(0) : null;
			if (StringUtil.isEmpty(id))
				throw LNActionException.createInternalError(UIText.textDE("Der Parameter '%1' ist verpflichtend! Bitte geben Sie eine ID an.")
						.param("%1", Text.safeValueOf(id)).build());
			String attributable = parameters.get("id_attribute") != null ? parameters.get("id_attribute").get(0) : null;

			// read csv header row
			CSVParser csvParser = new CSVParser("\t", "\"", "\"", true,
					true, insertReader);
			List<String> header;
			try {
				if (!csvParser.hasMoreValues()) {
					throw LNActionException.createInternalError(Text.valueOf("empty file"));
				}
			}
			catch (CSVParserException e) {
				throw wrapParseException(e);
			}
			List<String> columnValues = csvParser.nextColumnValues();
			header = new ArrayList<>(columnValues.size());
			for (String v : columnValues) {
				header.add(EncodingUtil.replaceCharactersForCSV(v, true));
			}
			// The normalized header decides which column handlers take part, and this same list
			// then handles every data row.
			List<AbstractColumnHandler<? extends FactsHandler<?>>> handlerList =
					factsExecutor.getFactsColumnHandlerList(header);
			try {
				AttributableCache cache = new AttributableCache();
				GroupReportFactsHandler handler = GroupReportFactsHandler.createGroupReportFactsHandlerForWritingOrDeleting(
						attributable, id, lockIdentifier, userLock);
				// Only delete column handlers are registered with the facts handler; the other
				// handlers act only per row through the row context.
				for (Object o : handlerList) {
					try {
						if (!(o instanceof GroupReportDeleteFactsColumnHandler)) continue;
						handler.addDeleteColumnHandler((GroupReportDeleteFactsColumnHandler)o);
					}
					catch (CSVParserException e) {
						throw wrapParseException(e);
					}
				}
				// Replaces the passed-in lock owner with one created for userName; this owner is
				// then used to acquire the lock, to handle the rows and to release the lock.
				userLock = handler.createLockOwner(userName);
				try {
					handler.acquireLock(userLock);
					// When ignoreWarnings is set, permission checks are switched off for the whole
					// import, after the lock is held.
					if (ignoreWarnings) {
						handler.deactivatePermissionChecks();
					}
				}
				catch (CSVParserException e) {
					throw wrapParseException(e);
				}

				try {
					// read and handle data
					while (csvParser.hasMoreValues()) {
						try {
							List<String> rowValues = csvParser.nextColumnValues();
							List<String> rowValuesTemp = new ArrayList<>(rowValues.size());
							for (String v : rowValues) {
								rowValuesTemp.add(EncodingUtil.replaceCharactersForCSV(v, true));
							}

							// check columns and handle row
							FactsRowContext factsRowContext = new FactsRowContext(rowValuesTemp, cache);
							factsRowContext.setHandler(handler);
							for (AbstractColumnHandler columnHandler : handlerList) {
								// Every handler sees every row, in the order of the header-derived
								// list; the first failure ends the loop and passes to the finally
								// blocks.
								columnHandler.checkColumnsAndHandleRow((RowContext) factsRowContext, userLock);
							}
						} catch (CSVParserException | IllegalUserActionException e) {
							throw LNActionException.createInternalError(LNException.getMessageDataFrom(e), e);
						}
					}
				}
				finally {
					try {
						if (handler instanceof GroupReportFactsHandler) {
							// The presence of "ignore_update_tasks" with any value sets
							// finishPrepareLic to false; when the parameter is absent it is true.
							boolean finishPrepareLic = parameters.get("ignore_update_tasks") == null;
							handler.finishWriting(finishPrepareLic);
						}
					}
					finally {
						// A nested finally, so the lock is released even when finishWriting
						// throws.
						handler.releaseLock(userLock);
					}
				}
				// Reached only when all rows succeeded; on failure the cache is left as it is.
				cache.clear();
			} finally {
				// Drains whatever is left of the input in skips of 1024 characters, also after an
				// error, so the stream is read to its end before the reader is closed.
				while (insertReader.skip(1024L) > 0L) {
					;
				}
			}
		}

		private static CSVParserException wrapParseException(CSVParserException e) {
			return e;
		}
	}

	private class ReadFactsExecutor implements FactsExecutorManager.AdditionalReadFactsExecutor {
		public ReadFactsHandler createReadFactsHandler(String processName, Set<String> columnList, ActionAccessRequest actionAccessRequest) throws LNActionException {
			// Builds a new reading handler on every call; nothing is kept between requests.
			return GroupReportFactsHandler.createGroupReportFactsHandlerForReading(columnList, actionAccessRequest, processName);
		}

		public Map<String, DataType> createOutput(String processName, Set<String> columnList, ActionAccessRequest actionAccessRequest) throws LNActionException {
			// Constructs a full reading handler only to ask it for the output columns and their
			// data types.
			return GroupReportFactsHandler.createGroupReportFactsHandlerForReading(columnList, actionAccessRequest, processName).getColumnsForOutput();
		}
	}
}
