/*
 * Exercises the group-reporting servlets end to end on a book from ServletTestModel that has a
 * mother and a daughter report unit. Most tests upload tab-separated rows through model.upload,
 * send them through executeDeleteAndImportFacts, and read the result back with the facts helper.
 * That helper exports the book's facts and keys them by unit and by field or table cell. Other
 * tests cover the structure export of an import mapping table, a round trip through the model XML
 * with task settings, the live document data model, statistics and the debug servlet. Reads and
 * writes go through model.imdb, or through a fresh IMDB a test creates.
 */
package com.calnolio.lib.grouprep1_servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.common.dom.taxonomy.elements.ChoiceElement;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.ConceptRootElement;
import com.calnolio.common.dom.taxonomy.elements.EnumElement;
import com.calnolio.common.dom.taxonomy.elements.Taxonomy;
import com.calnolio.common.dom.taxonomy.elements.enums.DataType;
import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.server.modelaccess.IllegalUserActionException;
import com.calnolio.lib.grouprep1_imdb.AbstractInstanceDocument;
import com.calnolio.lib.grouprep1_imdb.InstanceDocumentCollection;
import com.calnolio.lib.grouprep1_imdb.InstanceDocumentTaskNode;
import com.calnolio.lib.grouprep1_shared.container.InstanceDocumentCollectionTaskContainer;
import com.calnolio.lib.grouprep1_shared.container.InstanceDocumentCollectionTaskContainerWithMediaDocumentSupport;
import com.calnolio.lib.grouprep1_shared.container.assignmentTable.DimensionType;
import com.calnolio.lib.grouprep1_shared.container.assignmentTable.ReportUnitAssignment;
import com.calnolio.lib.grouprep1_shared.servlet.imdb.CreateFilledDataFileDebugServlet;
import com.calnolio.lib.grouprep1_shared.servlet.imdb.InstanceDocumentCollectionServlet;
import com.calnolio.lib.grouprep1_shared.datamodel.InstanceDocumentDelegatingDataModelGenerator;
import com.calnolio.lib.grouprep1_shared.datamodel.instancedocument.InstanceDocumentDataModel;
import com.calnolio.sarah.server.communication.framework.internal.DataModelGeneratorRegistry;
import com.calnolio.sarah.server.communication.framework.internal.ServletRegistry;
import com.calnolio.sarah.database.model.AbstractFolder;
import com.calnolio.sarah.database.model.task.TaskProjectModel;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.sarah.server.model.xml.ModelXML;
import com.calnolio.sarah.shared.datamodel.DataModelEvent;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.summa.database.model.SummaRoot;
import com.calnolio.summa.servlet.communication.imdb.servlet.misc.Statistics;
import com.calnolio.summa.servlet.model.structureio.columnhandler.StructureIO;
import com.calnolio.summa.servlet.web.action.LNActionException;
import com.calnolio.sarah.servlet.communication.imdb.servlet.task.TaskProjectPanelServletImpl;
import com.calnolio.summa.shared.SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.InstanceDocumentCollectionState;
import com.calnolio.summa.shared.SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.TaskType;
import com.calnolio.summa.shared.SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.UserTaskType;
import com.calnolio.summa.shared.communication.servlet.plain.ReportBookWriteFactsPlainServlet;
import com.calnolio.summa.shared.container.assignmentTable.AssignmentTableContainer;
import com.calnolio.summa.shared.container.assignmentTable.DimensionContainer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

import ln.base_data.identifier.OID;
import ln.base_data.text.Name;
import ln.base_data.time.point.Date;
import ln.imdb.IMDB;

/** The group-reporting servlets as the client calls them, on a book made through them (G1, G2, G8, G17, G19, G21, G22). */
class GroupReportServletsTest {

	/**
	 * Under JUnit's default per-method lifecycle every test gets a new instance, and so its own
	 * model, book and report units.
	 */
	private final ServletTestModel model = new ServletTestModel();
	private final ReportBookWriteFactsPlainServlet facts = ServletRegistry.lookup(ReportBookWriteFactsPlainServlet.class);

	/**
	 * Declares Exception because the field initializers run as part of this constructor, and any
	 * checked exception they throw must be declared here.
	 */
	GroupReportServletsTest() throws Exception {
	}

	/** The facts of the book by "report unit/field or table/column/row". */
	private Map<String, String> facts() throws Exception {
		return facts(model.imdb);
	}

	/**
	 * The export runs inside a read of the given database, so the same helper can check a second
	 * database after a model import. Rows of any unit other than the mother are labelled as the
	 * daughter. A row with a field ID is keyed by that ID, any other row by table, column and row
	 * index. Comparisons with Map.of rely on map equality, not on the TreeMap's order.
	 */
	private Map<String, String> facts(IMDB imdb) throws Exception {
		List<Map<String, String>> rows = imdb.read(() -> StructureIO.exportFacts("GroupReport", Set.of(), Map.of("id", List.of(String.valueOf(model.book)))));
		Map<String, String> values = new TreeMap<>();
		for (Map<String, String> row : rows) {
			String unit = row.get("ReportUnitID").equals(String.valueOf(model.mother)) ? "Mutter" : "Tochter";
			values.put(unit + "/" + (row.get("FieldID") != null ? row.get("FieldID") : row.get("TableID") + "/" + row.get("ColumnID") + "/" + row.get("RowIndex")),
					row.get("Value"));
		}
		return values;
	}

	@Test
	void bookWithFolderAndReportUnitsIsCreated() throws Exception {
		InstanceDocumentCollectionServlet servlet = ServletRegistry.lookup(InstanceDocumentCollectionServlet.class);
		assertEquals("Konzern 2024", servlet.readInstanceDocumentCollectionName(model.book));
		assertEquals("Open", servlet.readInstanceDocumentCollectionState(model.book));
		assertEquals("Tochter GmbH", servlet.readInstanceDocumentName(model.daughter));
		assertEquals(Map.of(model.mother, "EUR", model.daughter, "EUR"), servlet.readCurrencyNameMap(model.book));
		assertEquals(Set.of("Mutter AG", "Tochter GmbH"), servlet.readReportUnitNameToIdentifiableViewMapWithoutDuplicated(model.book).keySet());
	}

	@Test
	void factsAreImportedThenDeleted() throws Exception {
		// Arguments after the book are: delete file, load file, delete table file, load table
		// file. Here one load file carries three field rows and one load table file carries one
		// table row.
		facts.executeDeleteAndImportFacts(model.book, null,
				model.upload("ReportUnitID\tFieldID\tValue", model.mother + "\tUmsatz\t1234.5", model.mother + "\tAnteil\t40", model.daughter + "\tUmsatz\t-7"),
				null, model.upload("ReportUnitID\tTableID\tColumnID\tRowIndex\tValue", model.daughter + "\tAnlagen\tWert\t0\t99.95"), true);
		// Values come back in stored form: the two Umsatz values with two decimals (1234.5 as
		// 1234.50, -7 as -7.00), the Anteil value with one (40 as 40.0).
		assertEquals(Map.of("Mutter/Umsatz", "1234.50", "Mutter/Anteil", "40.0", "Tochter/Umsatz", "-7.00", "Tochter/Anlagen/Wert/0", "99.95"), facts());

		// one field of one report unit, and the whole table of all report units
		facts.executeDeleteAndImportFacts(model.book, model.upload("ReportUnitID\tFieldID", model.mother + "\tUmsatz"), null,
				model.upload("ReportUnitID\tTableID\tColumnID\tRowIndex", "*\tAnlagen\t*\t*"), null, true);
		// Only the listed mother field and every cell of the table, for both units, are gone; the
		// mother's other field and the daughter's field stay.
		assertEquals(Map.of("Mutter/Anteil", "40.0", "Tochter/Umsatz", "-7.00"), facts());
	}

	@Test
	void numbersAndPercentagesAreAddedToTheStoredValue() throws Exception {
		// A new upload is made on each pass, because an upload is taken out of the session when it
		// is used.
		for (int i = 0; i < 2; i++) {
			facts.executeDeleteAndImportFacts(model.book, null,
					model.upload("ReportUnitID\tFieldID\tValue", model.mother + "\tUmsatz\t10.5", model.mother + "\tAnteil\t12.5%"), null, null, true);
		}
		// Each import adds to the stored value: 10.5 plus 10.5 gives 21.00, and 12.5% twice gives
		// 25.0, without the percent sign.
		assertEquals(Map.of("Mutter/Umsatz", "21.00", "Mutter/Anteil", "25.0"), facts());
	}

	/** G17: the export writes each value as the import reads it, so "ändern" with the exported file keeps them, a day too. */
	@Test
	void exportedFactsChangedIntoTheBookKeepTheValues() throws Exception {
		// A day written day-month-year and a plain number are loaded through the servlet first.
		facts.executeDeleteAndImportFacts(model.book, null, model.upload("ReportUnitID\tFieldID\tValue", model.mother + "\tStichtag\t31.12.2024", model.mother + "\tUmsatz\t10"),
				null, null, true);
		File file = File.createTempFile("facts", ".csv");
		file.deleteOnExit();
		Map<String, List<String>> book = Map.of("id", List.of(String.valueOf(model.book)));
		// The export is written to a file and read back with CHANGE inside one write, without
		// going through the servlet.
		StructureIO.writeFile(file, model.imdb.read(() -> StructureIO.exportFacts("GroupReport", Set.of(), book)));
		model.imdb.write(() -> {
			StructureIO.importFacts("GroupReport", book, file, StructureIO.FactsImport.CHANGE);
			return null;
		});
		// The day reads back year-month-day and the number with two decimals, the same as after
		// the first load.
		assertEquals(Map.of("Mutter/Stichtag", "2024-12-31", "Mutter/Umsatz", "10.00"), facts());
	}

	/** A choice is imported for a report unit named by its name, not its ID. */
	@Test
	void choiceIsImportedForAReportUnitNamedByItsName() throws Exception {
		// Builds a single-choice concept whose selection list holds one choice, and stores the
		// edited taxonomy in the book so the import can resolve both the field and the choice.
		model.imdb.write(() -> {
			InstanceDocumentCollection collection = IdentifiableManager.current().getIdentifiable(model.book);
			Taxonomy taxonomy = collection.getTaxonomyForEditing();
			ConceptRootElement concepts = taxonomy.getChildByClassType(ConceptRootElement.class);
			EnumElement list = new EnumElement();
			concepts.addChild(null, list);
			ChoiceElement yes = new ChoiceElement();
			list.addChild(null, yes);
			yes.setIdentifier(null, "Ja");
			ConceptElement consolidated = new ConceptElement();
			consolidated.getEditController().setValue(null, "keyDataType", DataType.SINGLE_CHOICE);
			consolidated.getEditController().setValue(null, "keySelectionFromEnum", list);
			concepts.addChild(null, consolidated);
			consolidated.setIdentifier(null, "Konsolidiert");
			collection.storeTaxonomy(taxonomy, false);
			return null;
		});
		// The ReportUnitID_Attribute column states that the ReportUnitID cell holds the unit's
		// name, here the mother's.
		facts.executeDeleteAndImportFacts(model.book, null,
				model.upload("ReportUnitID\tReportUnitID_Attribute\tFieldID\tValue", "Mutter AG\tName\tKonsolidiert\tJa"), null, null, true);
		assertEquals(Map.of("Mutter/Konsolidiert", "Ja"), facts());
	}

	@Test
	void importIntoClosedBookOrFromMissingUploadChangesNothing() throws Exception {
		model.imdb.write(() -> {
			// The book is closed and committed in its own write before the import is tried.
			IdentifiableManager.current().<InstanceDocumentCollection>getIdentifiable(model.book).setDocumentCollectionState(InstanceDocumentCollectionState.Closed);
			return null;
		});
		String rows = model.upload("ReportUnitID\tFieldID\tValue", model.mother + "\tUmsatz\t1");
		// The refusal reaches the caller as a ServerAccessException whose message must mention the
		// closed state.
		ServerAccessException closed = assertThrows(ServerAccessException.class, () -> facts.executeDeleteAndImportFacts(model.book, null, rows, null, null, true));
		assertTrue(String.valueOf(closed.getMessage()).contains("geschlossen"), closed.getMessage());
		// An unknown upload key fails before any write starts.
		assertThrows(ServerAccessException.class, () -> facts.executeDeleteAndImportFacts(model.book, null, "no such upload", null, null, true));
		// Neither call left a fact behind.
		assertEquals(Map.of(), facts());
	}

	@Test
	void structureIsExportedThroughTheColumnWritersAndItsImportNeedsTheLicence() throws Exception {
		InstanceDocumentCollectionServlet servlet = ServletRegistry.lookup(InstanceDocumentCollectionServlet.class);
		long tableFolder = model.imdb.read(() -> IdentifiableManager.current().<InstanceDocumentCollection>getIdentifiable(model.book).getAssignmentTableRootFolder().getObjectID());
		servlet.createInstanceDocumentAssignmentTable(tableFolder, ServletTestModel.GR, Name.valueOf("Import"));
		long table = servlet.readInstanceDocumentAssignmentTables(model.book).get(0).getObjectID();
		// Two report unit mappings, daughter first and then mother, in the report unit dimension
		// container; the servlet stores them on the new table.
		AssignmentTableContainer mappings = new AssignmentTableContainer();
		DimensionContainer units = mappings.getOrCreateDimensionContainer(DimensionType.REPORTUNIT.name(), DimensionContainer.REPORT_UNIT_DIMENSION_CONTAINER_NAME);
		units.addOrUpdateAssignment(new ReportUnitAssignment("T100", String.valueOf(model.daughter)), true);
		units.addOrUpdateAssignment(new ReportUnitAssignment("M100", String.valueOf(model.mother)), true);
		servlet.updateByAssignmentTableContainer(table, mappings);

		// Exports the whole structure; the report unit row and the table's rows are then picked
		// out by their ID column.
		List<Map<String, String>> rows = model.imdb.read(() -> StructureIO.exportStructure("GroupReport", Set.of("*"), null, Map.of()));
		Map<String, String> unit = rows.stream().filter(r -> String.valueOf(model.daughter).equals(r.get("ID"))).findFirst().orElseThrow();
		assertEquals(List.of("ReportUnit", "Tochter GmbH", "OPEN", "OK", "Open", "EUR"),
				List.of(unit.get("Type"), unit.get("Name"), unit.get("State"), unit.get("RuleState"), unit.get("ReconciliationState"), unit.get("CurrencyID")));
		List<String> mappingRows = new ArrayList<>();
		// One row per mapping, in the order the mappings were added. Each row is typed
		// ImportMappingTable and has the unit's ID as its target element.
		rows.stream().filter(r -> String.valueOf(table).equals(r.get("ID")))
				.forEach(r -> mappingRows.add(r.get("Type") + ":" + r.get("Source_Name") + ">" + r.get("Target_Dimension_ID") + "/" + r.get("Target_Element_ID")));
		assertEquals(List.of("ImportMappingTable:T100>ReportUnit/" + model.daughter, "ImportMappingTable:M100>ReportUnit/" + model.mother), mappingRows);
		assertTrue(rows.stream().filter(r -> String.valueOf(table).equals(r.get("ID"))).allMatch(r -> r.get("State") == null), "a table has no state of the unit before it");

		// the export's own row, read-only states and all, names its element for writing, which the stand-in's unlicensed host refuses
		Map<String, String> tableRow = rows.stream().filter(r -> String.valueOf(table).equals(r.get("ID"))).findFirst().orElseThrow();
		// Header and cells both come from the exported table row, with missing values as empty
		// strings, and are imported as a one-row structure inside a write.
		LNActionException refused = assertThrows(LNActionException.class, () -> model.imdb.write(() -> StructureIO.importStructure("GroupReport",
				new ArrayList<>(tableRow.keySet()), List.of(tableRow.values().stream().map(v -> v == null ? "" : v).toList()))));
		assertTrue(refused.getMessage().contains("GROUP_REPORTING"), refused.getMessage());
	}

	/** The book's task stages (project folder, days) and the report units' tasks (stage, their folder, its folder). */
	private List<String> tasks(IMDB imdb) throws Exception {
		// Reads from the given database, so a copy can be compared with the original. The first
		// three entries are the collect, approve and send stages, in that order. They are followed
		// by the node of each user task type, first for the mother and then for the daughter.
		return imdb.read(() -> {
			InstanceDocumentCollection book = IdentifiableManager.current().getIdentifiable(model.book);
			List<String> tasks = new ArrayList<>();
			for (InstanceDocumentCollectionTaskContainer stage : List.of(book.createCollectTaskContainer(), book.createApproveTaskContainer(), book.createSendTaskContainer())) {
				tasks.add(stage.getProcessType().name() + " " + stage.getTaskProjectFolder().getObjectID() + " " + stage.getStartDay() + "-" + stage.getEndDay());
			}
			for (long unit : List.of(model.mother, model.daughter)) {
				for (UserTaskType type : UserTaskType.values()) {
					InstanceDocumentTaskNode task = IdentifiableManager.current().<AbstractInstanceDocument>getIdentifiable(unit).getTaskUsersConfiguration(type).getTaskNode();
					tasks.add(task.getNameAsString() + " " + task.getProcessType().name() + " " + task.getParent().getNameAsString() + " " + task.getParent().getParent().getObjectID());
				}
			}
			return tasks;
		});
	}

	@Test
	void bookWithTasksComesBackFromTheModelXMLAndAnEBalanceBookWithReportUnitsIsRefused() throws Exception {
		// task management on: each stage in the root folder of a task project, with its days
		long project = model.imdb.write(() -> {
			InstanceDocumentCollection book = IdentifiableManager.current().getIdentifiable(model.book);
			TaskProjectModel taskProject = (TaskProjectModel) IdentifiableManager.current().getIdentifiable(new TaskProjectPanelServletImpl()
					.createTaskProjectModel(SummaRoot.current().getRootNode().getObjectID(), Name.valueOf("Aufgaben")).getObjectID());
			// Panel data is read as a whole map, changed, and set back as a whole.
			Map<String, Object> data = book.getPanelData();
			data.put("keyActivateTaskManagement", true);
			data.put("keyTaskType", TaskType.CollectAndApproveAndSend);
			List<String> keys = List.of("keyDataCollectionTaskContainer", "keyApproveTaskContainer", "keySendTaskContainer");
			for (int i = 0; i < keys.size(); i++) {
				InstanceDocumentCollectionTaskContainer stage = (InstanceDocumentCollectionTaskContainer) data.get(keys.get(i));
				stage.setTaskProjectFolder(taskProject.getRoot().createTreeDataNode());
				stage.setStartDay(Date.valueOf(2024, 3, 1 + 10 * i));
				stage.setEndDay(Date.valueOf(2024, 3, 10 + 10 * i));
			}
			data.put("descriptionMediaDocument", MediaDocument.ofHTML("Konzernabschluss"));
			((InstanceDocumentCollectionTaskContainerWithMediaDocumentSupport) data.get("keySendTaskContainer")).setDescriptionMediaDocument(MediaDocument.ofHTML("Senden"));
			book.setPanelData(data);
			Map<String, Object> unit = IdentifiableManager.current().<AbstractInstanceDocument>getIdentifiable(model.mother).getPanelData();
			unit.put("descriptionMediaDocument", MediaDocument.ofHTML("Obergesellschaft"));
			IdentifiableManager.current().<AbstractInstanceDocument>getIdentifiable(model.mother).setPanelData(unit);
			return taskProject.getRoot().getObjectID();
		});
		List<String> tasks = tasks(model.imdb);
		// Entry 2 is the send stage, in the project's root folder, with days 21 to 30.
		assertEquals("SEND " + project + " 2024-03-21-2024-03-30", tasks.get(2));
		assertEquals("Tochter GmbH APPROVE Inland " + project, tasks.get(7));
		facts.executeDeleteAndImportFacts(model.book, null, model.upload("ReportUnitID\tFieldID\tValue", model.mother + "\tUmsatz\t1234.5", model.daughter + "\tAnteil\t40"),
				null, model.upload("ReportUnitID\tTableID\tColumnID\tRowIndex\tValue", model.daughter + "\tAnlagen\tWert\t0\t99.95"), true);
		Map<String, String> values = facts();
		File file = File.createTempFile("model", ".xml");
		file.deleteOnExit();
		// The whole model, tasks and facts included, is written out only after the facts are
		// loaded, so the copy can be checked against them.
		ModelXML.exportModel(file);

		// A new, empty database with only a root; after the import, its facts and tasks must equal
		// those read from the original.
		IMDB imported = IMDB.create();
		imported.write(SummaRoot::create);
		// the book's 7 nodes, the task project with its root folder, a task folder and 2 tasks per stage
		assertEquals(18, ModelXML.importModel(file));
		assertEquals(values, facts(imported));
		assertEquals(tasks, tasks(imported));
		assertEquals(List.of(MediaDocument.ofHTML("Konzernabschluss"), MediaDocument.ofHTML("Senden"), MediaDocument.ofHTML("Obergesellschaft")), imported.read(() -> List.of(
				IdentifiableManager.current().<InstanceDocumentCollection>getIdentifiable(model.book).getPanelData().get("descriptionMediaDocument"),
				((InstanceDocumentCollectionTaskContainerWithMediaDocumentSupport) IdentifiableManager.current().<InstanceDocumentCollection>getIdentifiable(model.book)
						.createSendTaskContainer()).getDescriptionMediaDocument(),
				IdentifiableManager.current().<AbstractInstanceDocument>getIdentifiable(model.mother).getPanelData().get("descriptionMediaDocument"))));
		// Also pins the compared values themselves, so the comparison with the copy cannot pass on
		// an empty map.
		assertEquals(Map.of("Mutter/Umsatz", "1234.50", "Tochter/Anteil", "40.0", "Tochter/Anlagen/Wert/0", "99.95"), values);

		// the same book as an e-balance book: the stand-in's licence allows it no report unit
		Files.writeString(file.toPath(), Files.readString(file.toPath()).replace("groupreport:2\"", "groupreport:11\"").replace("GROUP_REPORTING", "E_BALANCE"));
		IMDB refused = IMDB.create();
		refused.write(SummaRoot::create);
		assertThrows(IllegalUserActionException.class, () -> ModelXML.importModel(file));
		// The refused import must leave the fresh root without children, so no part of the book
		// remains.
		assertEquals(0, refused.read(() -> SummaRoot.current().getRootNode().getChildCount()));
	}

	@Test
	void liveDocumentModelFollowsNewReportUnits() throws Exception {
		InstanceDocumentDataModel documents = DataModelGeneratorRegistry.get(InstanceDocumentDelegatingDataModelGenerator.class);
		List<DataModelEvent> events = new ArrayList<>();
		// The listener is registered before the change, so any event from creating the unit is
		// collected.
		DataModelGeneratorRegistry.access(documents.getDataModelGeneratorParameter()).addListener(events::add);
		assertEquals(Set.of(OID.valueOf(model.mother), OID.valueOf(model.daughter)), documents.getInstanceDocumentOIDSet(OID.valueOf(model.book)));

		InstanceDocumentCollectionServlet servlet = ServletRegistry.lookup(InstanceDocumentCollectionServlet.class);
		// Creating a third unit in the book's report unit folder must grow the model's set from
		// two to three and fire at least one event.
		servlet.createInstanceDocuments(servlet.readReportUnitFolderOID(model.book), List.of(ServletTestModel.unit("Enkel GmbH")), ServletTestModel.GR);
		assertEquals(3, documents.getInstanceDocumentOIDSet(OID.valueOf(model.book)).size());
		assertTrue(!events.isEmpty());
	}

	@Test
	void statisticsCountTheBooksReportUnits() throws Exception {
		// Two field values for the mother and no table rows.
		facts.executeDeleteAndImportFacts(model.book, null, model.upload("ReportUnitID\tFieldID\tValue", model.mother + "\tUmsatz\t1", model.mother + "\tAnteil\t2"),
				null, null, true);
		String json = model.imdb.read(Statistics::generateJSON);
		// The book's entry comes first, with no assignment tables and one currency, since both
		// units use the same one.
		assertTrue(json.startsWith("{\"GroupReport\":{\"dataFiles\":[{\"assignmentTables\":{},\"currencyCount\":1,\"name\":\"Konzern 2024\""), json);
		// Two report units, two value entries in all and at most two in one unit, no table rows
		// and no users.
		assertTrue(json.contains("\"reportUnits\":{\"count\":2,\"maxTableRowCount\":0,\"maxValueEntriesCount\":2,\"tableRowCount\":0,\"userCount\":0,\"valueEntriesCount\":2}"), json);
	}

	@Test
	void filledDataFileGoesIntoTheDebugFolderWithAReportUnitInTheStructuresCurrency() throws Exception {
		File file = File.createTempFile("debug", ".xml");
		file.deleteOnExit();
		// A minimal model holding only a debug folder node under a fixed object ID; the lookup
		// below finds the folder by that ID.
		Files.writeString(file.toPath(), "<Model><Node nodeID=\"sarah:1\" oid=\"2406664\" name=\"+Debug\"><ChildNodes/></Node></Model>");
		IMDB debug = IMDB.create();
		// The login property is set only around the import and the servlet call, and is cleared in
		// finally so later tests do not run under it.
		System.setProperty("calnolio.login", "Master");
		try {
			debug.write(SummaRoot::create);
			ModelXML.importModel(file);
			ServletRegistry.lookup(CreateFilledDataFileDebugServlet.class).createGroupReport(null, true);
		} finally {
			System.clearProperty("calnolio.login");
		}
		// the folder holds the tree, whose root holds the book, and the task project
		long book = debug.read(() -> IdentifiableManager.current().<AbstractFolder>getIdentifiable(2406664L).getChild(0).getChild(0).getObjectID());
		InstanceDocumentCollectionServlet servlet = ServletRegistry.lookup(InstanceDocumentCollectionServlet.class);
		// The first report unit in the created book's report unit folder.
		long unit = debug.read(() -> IdentifiableManager.current().<InstanceDocumentCollection>getIdentifiable(book).getReportUnitRootFolder().getChild(0).getObjectID());
		assertEquals("Test GmbH", servlet.readInstanceDocumentName(unit));
		// The unit takes the structure's currency, named by its identifier.
		assertEquals(Map.of(unit, "id_Euro"), servlet.readCurrencyNameMap(book));
	}
}
