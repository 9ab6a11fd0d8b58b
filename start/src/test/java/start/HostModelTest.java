/*
 * Creates a HostModel per test and checks what HostModel.create() brings in: a TaxonomyManager
 * sub-model root, the "Datenerfassungsmappe" node type, its services and tasks, and an overview
 * and statistics at their starting values. The fixed counts (2, 2 and 7) fail as soon as a service
 * or task is added or dropped.
 */
package start;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.calnolio.lib.grouprep1_imdb.TaxonomyManager;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;
import com.calnolio.summa.database.model.SummaRoot;

import ln.base_data.Data;

/** The start joins 003: its sub-model root, node types, services and the Document Updater task. */
class HostModelTest {

    @Test
    void startLoadsGroupReportingModel() throws Exception {
        HostModel model = HostModel.create();
        assertNotNull(model.getIMDB().read(() -> SummaRoot.current().getSubModelRoot(TaxonomyManager.class)));
        assertTrue(HostModel.nodeTypes().contains("Datenerfassungsmappe"), HostModel.nodeTypes().toString());
        assertEquals(2, HostModel.importAndUsageServices().size());
        // Compared as whole strings, so a new model must list both counters, in this order, at 0.
        assertEquals(List.of("Datenerfassungsmappe: 0", "max. Anzahl Berichtseinheiten einer E-Bilanzmappe: 0"), model.overview());

        List<Data> tasks = model.taskNames();
        assertEquals(2, tasks.size(), tasks.toString());
        // After every task has run, the overview only has to be non-empty; no particular counts
        // are checked.
        for (Data task : tasks) {
            model.runTask(task, new ProcessLogger());
        }
        assertFalse(model.overview().isEmpty());
    }

    @Test
    void startJoinsGroupReportServletsAndHandlers() throws Exception {
        HostModel model = HostModel.create();
        // Services are counted by the package prefix of their class name, so services from other
        // packages don't change the 7.
        long joined = HostModel.servletAndStructureServices().stream().filter(s -> s.getClass().getName().startsWith("com.calnolio.lib.grouprep1_servlet")).count();
        assertEquals(7, joined);
        // Compared as text, so key order and spacing matter; with no data files the array is
        // empty.
        assertEquals("{\"GroupReport\":{\"dataFiles\":[]}}", model.statistics());
    }
}
