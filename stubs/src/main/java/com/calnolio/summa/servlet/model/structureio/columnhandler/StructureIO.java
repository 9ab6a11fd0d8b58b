// Stand-in for the host platform: the host's structure import and export, plain.
package com.calnolio.summa.servlet.model.structureio.columnhandler;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.Set;

import com.calnolio.identifiable.database.model.Identifiable;
import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.lisa.util.csv.CSVParser;
import com.calnolio.summa.servlet.model.structureio.read.ReadFactsHandler;
import com.calnolio.summa.servlet.model.structureio.read.RowOutputHandler;
import com.calnolio.summa.servlet.web.action.ActionAccessRequest;
import com.calnolio.summa.servlet.web.action.LNActionException;

import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.base_util.EncodingUtil;
import ln.imdb.locking.LockOwner;

/**
 * Stand-in internal: runs structure and facts rows through the handlers the plug-ins register.
 * Export: the element handler of the category (ReadStructureElementHandlerProviderService) writes
 * the rows of its elements, or of the elements below one; facts come from the process's read
 * executor. Import: each row goes to the category's element handler (ColumnHandlerProviderService)
 * through the structure columns, then to the column handlers of the header's other columns; facts
 * rows go through the process's change executor with its write or delete column handlers. Both
 * run in the caller's write transaction. Files are UTF-16, tab separated, with a header row.
 */
public final class StructureIO {

    public static final String ENCODING = "UTF-16";

    private StructureIO() {
    }

    /** The categories that structure exports serve. */
    public static List<String> getCategories() {
        List<String> categories = new ArrayList<>();
        for (ReadStructureElementHandlerProviderService provider : ServiceLoader.load(ReadStructureElementHandlerProviderService.class)) {
            provider.getElementHandlerCreator().forEach(creator -> categories.add(creator.create(Set.of()).getCategory()));
        }
        return categories;
    }

    /** The processes that facts executors serve. */
    public static List<String> getProcesses() {
        Set<String> processes = new java.util.TreeSet<>();
        ServiceLoader.load(AdditionalFactsExecutorProviderService.class).forEach(provider -> processes.addAll(provider.getReadExecutors().keySet()));
        return new ArrayList<>(processes);
    }

    /** The rows of the category's elements (of the element with the OID and those below it, where given), filtered by column value. */
    public static List<Map<String, String>> exportStructure(String category, Set<String> parameters, Long rootOID, Map<String, String> filters) throws IOException {
        ElementHandler<?> handler = exportHandler(category, parameters);
        if (handler == null) {
            throw LNActionException.createInternalError(UIText.textDE("Die Kategorie '%1' ist unbekannt!").param("%1", Text.safeValueOf(category)).build());
        }
        RowOutputHandler output = new RowOutputHandler(new ArrayList<>(handler.getColumnsForOutput().keySet()), filters);
        for (Identifiable identifiable : identifiables(handler, rootOID)) {
            handler.exportRows(identifiable, output);
        }
        return output.getRows();
    }

    /** The export's element handler of the category, for the parameters; null where none serves it. */
    private static ElementHandler<?> exportHandler(String category, Set<String> parameters) {
        for (ReadStructureElementHandlerProviderService provider : ServiceLoader.load(ReadStructureElementHandlerProviderService.class)) {
            for (ColumnHandlerProviderService.ElementHandlerCreator creator : provider.getElementHandlerCreator()) {
                ElementHandler<?> handler = creator.create(parameters);
                if (handler.categoryMatches(category)) {
                    return handler;
                }
            }
        }
        return null;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static List<Identifiable> identifiables(ElementHandler handler, Long rootOID) {
        List<Identifiable> result = new ArrayList<>();
        if (rootOID == null) {
            for (Iterator<? extends Identifiable> it = handler.getAllIdentifiables(); it.hasNext(); ) {
                result.add(it.next());
            }
        } else {
            Identifiable root = IdentifiableManager.current().getIdentifiableThrowRuntimeException(rootOID);
            handler.fillDeepIdentifiableList(result, handler.checkAccessibility(root, false));
        }
        return result;
    }

    /** Applies the rows to the category's elements; returns how many rows were handled. */
    public static int importStructure(String category, List<String> header, List<List<String>> rows) throws LNActionException {
        ElementHandler<?> elementHandler = null;
        List<AbstractColumnHandler<?>> columnHandlers = new ArrayList<>();
        StructureColumnHandler structureColumns = new StructureColumnHandler(header);
        for (ColumnHandlerProviderService provider : ServiceLoader.load(ColumnHandlerProviderService.class)) {
            ColumnHandlerProviderService.ElementHandlerCreator creator = provider.getElementHandlerCreators().get(category);
            if (creator != null && elementHandler == null) {
                elementHandler = creator.create(Set.of());
            }
            for (Map.Entry<String, ColumnHandlerProviderService.ColumnHandlerCreator> entry : provider.getColumnHandlerCreators().entrySet()) {
                if (header.contains(entry.getKey()) && columnHandlers.stream().noneMatch(h -> h.handlesColumn(entry.getKey()))) {
                    columnHandlers.add(entry.getValue().create(header));
                }
            }
        }
        if (elementHandler == null) {
            throw LNActionException.createInternalError(UIText.textDE("Die Kategorie '%1' ist unbekannt!").param("%1", Text.safeValueOf(category)).build());
        }
        // a column that the category's export writes but no import handler takes (a state) is read only: left alone
        ElementHandler<?> exportHandler = exportHandler(category, Set.of("*"));
        Set<String> exported = exportHandler == null ? Set.of() : exportHandler.getColumnsForOutput().keySet();
        for (String column : header) {
            if (!structureColumns.handlesColumn(column) && columnHandlers.stream().noneMatch(h -> h.handlesColumn(column)) && !exported.contains(column)) {
                throw LNActionException.createInternalError(UIText.textDE("Die Spalte '%1' ist unbekannt!").param("%1", Text.safeValueOf(column)).build());
            }
        }
        AttributableCache cache = new AttributableCache();
        LockOwner owner = new LockOwner(com.calnolio.sarah.server.session.SessionManager.currentSession().getUserName());
        for (List<String> row : rows) {
            RowContext<ElementHandler<?>> context = new RowContext<>(decode(row), cache);
            context.setHandler(elementHandler);
            structureColumns.checkColumnsAndHandleRow(context, owner);
            for (AbstractColumnHandler<?> columnHandler : columnHandlers) {
                columnHandler.checkColumnsAndHandleRow(context, owner);
            }
        }
        return rows.size();
    }

    /** The facts of the process in the columns asked for (all where none), as its read executor writes them for the request's parameters. */
    public static List<Map<String, String>> exportFacts(String processName, Set<String> columns, Map<String, List<String>> parameters) throws IOException {
        for (AdditionalFactsExecutorProviderService provider : ServiceLoader.load(AdditionalFactsExecutorProviderService.class)) {
            FactsExecutorManager.AdditionalReadFactsExecutor executor = provider.getReadExecutors().get(processName);
            if (executor != null) {
                ActionAccessRequest request = new ActionAccessRequest(parameters);
                ReadFactsHandler handler = executor.createReadFactsHandler(processName, columns, request);
                RowOutputHandler output = new RowOutputHandler(new ArrayList<>(executor.createOutput(processName, columns, request).keySet()), Map.of());
                handler.createRows(output);
                return output.getRows();
            }
        }
        throw LNActionException.createInternalError(UIText.textDE("Der Prozess '%1' ist unbekannt!").param("%1", Text.safeValueOf(processName)).build());
    }

    /** What a facts import does with the rows: writes their facts, deletes them, or changes them (deletes, then writes them anew). */
    public enum FactsImport {
        WRITE, CHANGE, DELETE
    }

    /** Applies the facts rows of the file (as exportFacts writes them) to the process's facts through its change executor, in the caller's write transaction. */
    public static void importFacts(String processName, Map<String, List<String>> parameters, File file, FactsImport mode) throws IOException {
        for (AdditionalFactsExecutorProviderService provider : ServiceLoader.load(AdditionalFactsExecutorProviderService.class)) {
            FactsExecutorManager.AdditionalChangeFactsExecutor executor = provider.getChangeExecutor().get(processName);
            if (executor != null) {
                FactsExecutorManager.AdditionalDeleteFactsExecutor delete = provider.getDeleteExecutor().get(processName);
                FactsExecutorManager.AdditionalWriteFactsExecutor write = provider.getWriteExecutor().get(processName);
                String scope = delete.calculateFieldGroupScope(parameters);
                String user = com.calnolio.sarah.server.session.SessionManager.currentSession().getUserName();
                String lockIdentifier = "EDIT_DATA;" + java.util.UUID.randomUUID();
                if (mode != FactsImport.WRITE) {
                    try (InputStream in = Files.newInputStream(file.toPath())) {
                        executor.changeFacts(parameters, false, null, in, columns -> delete.getFactsColumnHandlerList(processName, columns, scope), ENCODING, lockIdentifier, null, user);
                    }
                }
                if (mode != FactsImport.DELETE) {
                    try (InputStream in = Files.newInputStream(file.toPath())) {
                        executor.changeFacts(parameters, false, in, null, columns -> write.getFactsColumnHandlerList(columns, processName), ENCODING, lockIdentifier, null, user);
                    }
                }
                return;
            }
        }
        throw LNActionException.createInternalError(UIText.textDE("Der Prozess '%1' ist unbekannt!").param("%1", Text.safeValueOf(processName)).build());
    }

    private static List<String> decode(List<String> row) {
        List<String> values = new ArrayList<>();
        row.forEach(v -> values.add(EncodingUtil.replaceCharactersForCSV(v, true)));
        return values;
    }

    /** The rows of a file, the header first. */
    public static List<List<String>> readFile(File file) throws IOException {
        List<List<String>> rows = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(Files.newInputStream(file.toPath()), ENCODING))) {
            CSVParser parser = new CSVParser("\t", "\"", "\"", true, true, reader);
            while (parser.hasMoreValues()) {
                rows.add(parser.nextColumnValues());
            }
        }
        return rows;
    }

    /** Writes the rows with a header of their columns. */
    public static void writeFile(File file, List<Map<String, String>> rows) throws IOException {
        List<String> header = rows.isEmpty() ? List.of() : new ArrayList<>(rows.get(0).keySet());
        try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(Files.newOutputStream(file.toPath()), StandardCharsets.UTF_16))) {
            writer.write(String.join("\t", header));
            for (Map<String, String> row : rows) {
                writer.write("\n");
                List<String> cells = new ArrayList<>();
                header.forEach(column -> cells.add(row.get(column) == null ? "" : EncodingUtil.replaceCharactersForCSV(row.get(column), false)));
                writer.write(String.join("\t", cells));
            }
        }
    }

}
