/*
 * Wraps one in-memory IMDB and gives the host window its model work: it creates the database with
 * its root, runs queries (node types, overview, statistics, task names), moves structure and fact
 * rows between the model and files, and builds the "Struktur" and "Aufgaben" menus that drive
 * these. Reads go through imdb.read and changes through imdb.write, so each export sees one
 * consistent state and each import is a single transaction. Service lookups use a fresh
 * ServiceLoader on every call, so each call makes new provider instances. Both menu methods add to
 * the frame's existing JMenuBar, so the window must have set one first.
 */
package start;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.Set;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import com.calnolio.lisa.widgets.processlogger.ProcessLogger;
import com.calnolio.sarah.database.model.nodetype.NodeMetaInfo;
import com.calnolio.sarah.database.model.nodetype.NodeMetaInfoRegistry;
import com.calnolio.sarah.database.service.XMLImportProviderService;
import com.calnolio.sarah.server.communication.framework.service.DataModelGeneratorProviderService;
import com.calnolio.sarah.server.communication.framework.service.ServletsProviderService;
import com.calnolio.sarah.server.model.xml.ModelXML;
import com.calnolio.sarah.server.task.LNInternalTaskScheduler;
import com.calnolio.summa.database.model.SummaRoot;
import com.calnolio.summa.database.model.fi.fi_conso2.accountingarea_module.businesslogic.ElementUserProviderService;
import com.calnolio.summa.database.model.report.ModelOverviewColumnValuesProvider;
import com.calnolio.summa.servlet.communication.imdb.servlet.misc.Statistics;
import com.calnolio.summa.servlet.communication.imdb.servlet.misc.StatisticsProviderService;
import com.calnolio.summa.servlet.model.structureio.columnhandler.AdditionalFactsExecutorProviderService;
import com.calnolio.summa.servlet.model.structureio.columnhandler.ColumnHandlerProviderService;
import com.calnolio.summa.servlet.model.structureio.columnhandler.ReadStructureElementHandlerProviderService;
import com.calnolio.summa.servlet.model.structureio.columnhandler.StructureColumnHandlerColumnProviderService;
import com.calnolio.summa.servlet.model.structureio.columnhandler.StructureIO;

import ln.base_data.Data;
import ln.imdb.IMDB;

/**
 * The host's part at start: the stand-in's database with its model root (whose creation loads the
 * plug-ins' sub-model roots, which register their internal tasks), and the plug-ins' services.
 */
final class HostModel {

    /**
     * The database that every instance method reads and writes through; the static methods never
     * touch it.
     */
    private final IMDB imdb;

    private HostModel(IMDB imdb) {
        this.imdb = imdb;
    }

    /** A new database whose model root holds every plug-in's sub-model root. */
    static HostModel create() throws Exception {
        // The root is made inside a write transaction, so if creating it fails, create throws and
        // no HostModel is returned.
        IMDB imdb = IMDB.create();
        imdb.write(SummaRoot::create);
        return new HostModel(imdb);
    }

    /** The host's part over a database whose model root exists already. */
    static HostModel of(IMDB imdb) {
        // Unlike create, nothing is written here: the caller must pass a database that already
        // holds its model root.
        return new HostModel(imdb);
    }

    IMDB getIMDB() {
        return imdb;
    }

    /** The names of the node types that the loaded NodeMetaInfoServices registered. */
    static List<String> nodeTypes() {
        // The order follows the registry map's values. String.valueOf turns a null type name into
        // the text "null" instead of failing.
        List<String> names = new ArrayList<>();
        for (NodeMetaInfo info : NodeMetaInfoRegistry.getAll().values()) {
            names.add(String.valueOf(info.getTypeName()));
        }
        return names;
    }

    /** The model overview: one "name: value" line per column of every loaded provider. */
    List<String> overview() throws Exception {
        // All providers are asked within one read transaction, so their columns describe the same
        // state of the model.
        return imdb.read(() -> {
            List<String> lines = new ArrayList<>();
            for (ModelOverviewColumnValuesProvider provider : ServiceLoader.load(ModelOverviewColumnValuesProvider.class)) {
                // Each column is a pair of name and value, so a column ("Nodes", 42) becomes the
                // line "Nodes: 42"; a provider with no columns adds no lines.
                provider.getColumns().forEach(c -> lines.add(c.getFirst() + ": " + c.getSecond()));
            }
            return lines;
        });
    }

    /** The services of the other kinds that the plug-ins provide, by kind. */
    static List<Object> importAndUsageServices() {
        // The list is typed Object and grouped by kind, XML import services first, so callers can
        // tell the kinds apart only with instanceof.
        List<Object> services = new ArrayList<>();
        ServiceLoader.load(XMLImportProviderService.class).forEach(services::add);
        ServiceLoader.load(ElementUserProviderService.class).forEach(services::add);
        return services;
    }

    /** The group-reporting servlets', generators' and handlers' services, by kind. */
    static List<Object> servletAndStructureServices() {
        // Seven kinds are loaded in this fixed order, and each kind's providers follow
        // ServiceLoader's order.
        List<Object> services = new ArrayList<>();
        ServiceLoader.load(ServletsProviderService.class).forEach(services::add);
        ServiceLoader.load(DataModelGeneratorProviderService.class).forEach(services::add);
        ServiceLoader.load(ColumnHandlerProviderService.class).forEach(services::add);
        ServiceLoader.load(AdditionalFactsExecutorProviderService.class).forEach(services::add);
        ServiceLoader.load(StructureColumnHandlerColumnProviderService.class).forEach(services::add);
        ServiceLoader.load(ReadStructureElementHandlerProviderService.class).forEach(services::add);
        ServiceLoader.load(StatisticsProviderService.class).forEach(services::add);
        return services;
    }

    /** The model statistics as JSON. */
    String statistics() throws Exception {
        // The JSON is made inside a read transaction.
        return imdb.read(Statistics::generateJSON);
    }

    /** Writes the structure of the category's elements to the file (the host's structure export). */
    int exportStructure(String category, File file) throws Exception {
        // The rows are collected in a read transaction that ends before the file is written, so
        // the file I/O does not hold the transaction; the return value is the number of rows
        // written.
        List<Map<String, String>> rows = imdb.read(() -> StructureIO.exportStructure(category, Set.of("*"), null, Map.of()));
        StructureIO.writeFile(file, rows);
        return rows.size();
    }

    /** Applies the rows of the file to the category's elements (the host's structure import), all or none. */
    int importStructure(String category, File file) throws Exception {
        // The file is read before the write starts. Its first row is taken as the header and the
        // rest as data, so an empty file returns 0 without a transaction, and a header-only file
        // imports an empty row list.
        List<List<String>> rows = StructureIO.readFile(file);
        return rows.isEmpty() ? 0 : imdb.write(() -> StructureIO.importStructure(category, rows.get(0), rows.subList(1, rows.size())));
    }

    /** Writes the facts of the book (named by its name) to the file, as the process's read executor gives them (the host's facts export). */
    int exportFacts(String process, String book, File file) throws Exception {
        // Same shape as exportStructure: the rows are read in one transaction and written to the
        // file after it.
        List<Map<String, String>> rows = imdb.read(() -> StructureIO.exportFacts(process, Set.of(), bookParameters(book)));
        StructureIO.writeFile(file, rows);
        return rows.size();
    }

    /** Writes, changes or deletes the facts of the file's rows in the book (the host's facts import), all or none. */
    void importFacts(String process, String book, StructureIO.FactsImport mode, File file) throws Exception {
        // The transaction body must return a value, hence the null. The file itself is read inside
        // the write here, unlike importStructure, which reads it first.
        imdb.write(() -> {
            StructureIO.importFacts(process, bookParameters(book), file, mode);
            return null;
        });
    }

    private static Map<String, List<String>> bookParameters(String book) {
        // The book is looked up by its "Name" attribute; for the book "Q1" this gives {id=[Q1],
        // id_attribute=[Name]}. Map.of makes the map unmodifiable.
        return Map.of("id", List.of(book), "id_attribute", List.of("Name"));
    }

    /** Adds the menu "Struktur": structure export and import by category, facts export and import, the statistics, the model overview, and the model XML export and import. */
    void addStructureMenu(JFrame frame) {
        JMenu menu = new JMenu("Struktur");
        JMenuItem export = new JMenuItem("Exportieren\u2026");
        // true asks withFile for a save dialog; the returned text, such as "12 Zeilen exportiert",
        // is shown as the result.
        export.addActionListener(e -> withCategoryAndFile(frame, true, (category, file) -> exportStructure(category, file) + " Zeilen exportiert"));
        JMenuItem importItem = new JMenuItem("Importieren\u2026");
        importItem.addActionListener(e -> withCategoryAndFile(frame, false, (category, file) -> importStructure(category, file) + " Zeilen importiert"));
        JMenuItem exportFacts = new JMenuItem("Fakten exportieren\u2026");
        exportFacts.addActionListener(e -> withProcessAndBook(frame, (process, book) ->
                withFile(frame, true, file -> exportFacts(process, book, file) + " Zeilen exportiert")));
        JMenuItem importFacts = new JMenuItem("Fakten importieren\u2026");
        importFacts.addActionListener(e -> withProcessAndBook(frame, (process, book) -> {
            // showOptionDialog returns the index of the chosen button, or -1 when the dialog is
            // closed. That index selects FactsImport.values()[mode], so the order of these three
            // labels is tied to the declaration order of the enum's constants.
            int mode = JOptionPane.showOptionDialog(frame, "Die Fakten der Datei", "Fakten importieren", JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE,
                    null, new String[] {"schreiben", "\u00e4ndern (l\u00f6schen und neu schreiben)", "l\u00f6schen"}, null);
            // A closed dialog (-1) ends here without asking for a file.
            if (mode >= 0) {
                withFile(frame, false, file -> {
                    importFacts(process, book, StructureIO.FactsImport.values()[mode], file);
                    return "Fakten importiert";
                });
            }
        }));
        JMenuItem statistics = new JMenuItem("Statistik");
        // The statistics are produced on the event thread, before the dialog opens.
        statistics.addActionListener(e -> showText(frame, "Statistik", this::statistics));
        JMenuItem overview = new JMenuItem("Modell\u00fcbersicht");
        overview.addActionListener(e -> showText(frame, "Modell\u00fcbersicht", () -> String.join("\n", overview())));
        JMenuItem exportXML = new JMenuItem("Modell-XML exportieren\u2026");
        // The text shown is the result of ModelXML.exportModel followed by " Knoten exportiert".
        exportXML.addActionListener(e -> withFile(frame, true, file -> ModelXML.exportModel(file) + " Knoten exportiert"));
        JMenuItem importXML = new JMenuItem("Modell-XML importieren\u2026");
        importXML.addActionListener(e -> withFile(frame, false, file -> ModelXML.importModel(file) + " Knoten importiert"));
        menu.add(export);
        menu.add(importItem);
        menu.add(exportFacts);
        menu.add(importFacts);
        menu.add(statistics);
        menu.add(overview);
        menu.add(exportXML);
        menu.add(importXML);
        // getJMenuBar must already return a bar, otherwise this throws a NullPointerException.
        // revalidate is needed because the bar may already be on screen.
        frame.getJMenuBar().add(menu);
        frame.getJMenuBar().revalidate();
    }

    /** Shows the text that the job gives, or its error. */
    private void showText(JFrame frame, String title, java.util.concurrent.Callable<String> job) {
        try {
            // The job runs on the calling thread before the dialog is built; the area is 12 rows
            // by 60 columns, and its text is wrapped and read-only.
            javax.swing.JTextArea text = new javax.swing.JTextArea(job.call(), 12, 60);
            text.setLineWrap(true);
            text.setEditable(false);
            JOptionPane.showMessageDialog(frame, new javax.swing.JScrollPane(text), title, JOptionPane.INFORMATION_MESSAGE);
        } catch (Exception ex) {
            // The whole exception is shown as text, class name included, unlike withFile, which
            // shows only the message.
            JOptionPane.showMessageDialog(frame, String.valueOf(ex), title, JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * The category job. Checked exceptions pass through to withFile, which shows them.
     */
    private interface FileJob {
        String run(String category, File file) throws Exception;
    }

    /**
     * The job for a file alone; its returned text is shown as the result.
     */
    private interface ModelFileJob {
        String run(File file) throws Exception;
    }

    private void withCategoryAndFile(JFrame frame, boolean save, FileJob job) {
        // The choices come from StructureIO.getCategories, and the dialog returns null when it is
        // cancelled.
        Object category = JOptionPane.showInputDialog(frame, "Kategorie", "Struktur", JOptionPane.QUESTION_MESSAGE, null,
                StructureIO.getCategories().toArray(), null);
        if (category != null) {
            withFile(frame, save, file -> job.run(String.valueOf(category), file));
        }
    }

    /** Asks for the process and the book's name, then runs the job. */
    private void withProcessAndBook(JFrame frame, java.util.function.BiConsumer<String, String> job) {
        // The book's name is asked for only after a process is chosen. A cancel at either step
        // leaves book null, and a blank name also ends here without running the job.
        Object process = JOptionPane.showInputDialog(frame, "Prozess", "Fakten", JOptionPane.QUESTION_MESSAGE, null, StructureIO.getProcesses().toArray(), null);
        String book = process == null ? null : JOptionPane.showInputDialog(frame, "Mappe (Name)", "Fakten", JOptionPane.QUESTION_MESSAGE);
        if (book != null && !book.isBlank()) {
            // The name is trimmed, so " Q1 " looks up the book "Q1".
            job.accept(String.valueOf(process), book.trim());
        }
    }

    /** Runs the job on the chosen file and shows its result or error. */
    private void withFile(JFrame frame, boolean save, ModelFileJob job) {
        JFileChooser chooser = new JFileChooser();
        // Cancel or an error in the chooser returns without running the job.
        if ((save ? chooser.showSaveDialog(frame) : chooser.showOpenDialog(frame)) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        try {
            // The dialog title is "Struktur" for every job, facts and model XML included. On
            // failure only the message is shown, or "null" when the exception has none.
            JOptionPane.showMessageDialog(frame, job.run(chooser.getSelectedFile()), "Struktur", JOptionPane.INFORMATION_MESSAGE);
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(frame, String.valueOf(ex.getMessage()), "Struktur", JOptionPane.ERROR_MESSAGE);
        }
    }

    /** The internal tasks that the sub-model roots registered with the host's scheduler. */
    List<Data> taskNames() throws Exception {
        // The names come from the scheduler's registrations in this database.
        return LNInternalTaskScheduler.getTaskNames(imdb);
    }

    /**
     * Adds the menu "Aufgaben" with an entry per internal task (such as the Document Updater) that
     * runs it on demand and shows its log.
     */
    void addTaskMenu(JFrame frame) throws Exception {
        JMenu menu = new JMenu("Aufgaben");
        // The entries are built once, from the tasks known when this is called; tasks registered
        // later get no entry.
        for (Data name : taskNames()) {
            JMenuItem item = new JMenuItem(String.valueOf(name));
            item.addActionListener(e -> {
                // A fresh logger for each click, so the dialog shows only the log of this run.
                ProcessLogger logger = new ProcessLogger();
                try {
                    runTask(name, logger);
                    JOptionPane.showMessageDialog(frame, String.valueOf(logger.getProcessLogElement()), String.valueOf(name), JOptionPane.INFORMATION_MESSAGE);
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(frame, String.valueOf(ex), String.valueOf(name), JOptionPane.ERROR_MESSAGE);
                }
            });
            menu.add(item);
        }
        frame.getJMenuBar().add(menu);
        frame.getJMenuBar().revalidate();
    }

    /** Runs the internal tasks of the name now, as the scheduler would at its time. */
    void runTask(Data name, ProcessLogger logger) throws Exception {
        // The run is synchronous on the caller's thread, which is the event thread when it comes
        // from the menu.
        LNInternalTaskScheduler.run(imdb, name, logger);
    }
}
