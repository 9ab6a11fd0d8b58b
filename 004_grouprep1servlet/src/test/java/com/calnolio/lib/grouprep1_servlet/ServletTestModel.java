/*
 * Builds an in-memory database holding one group reporting collection with a folder, two report
 * units and a small taxonomy, driving the collection servlet through the same calls the client
 * makes. The constructor has to run in a fixed order: it creates the root, then the collection
 * below it, reads the collection's object ID back, adds the folder and the units, reads their IDs,
 * and finally edits and stores the taxonomy in one write. Tests use the IDs kept in the fields.
 * upload puts a temporary file into the current session's upload manager and returns the key it
 * was stored under.
 */
package com.calnolio.lib.grouprep1_servlet;

import com.calnolio.common.dom.base.DefaultDOMExecutionContext;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.ConceptRootElement;
import com.calnolio.common.dom.taxonomy.elements.TableElement;
import com.calnolio.common.dom.taxonomy.elements.Taxonomy;
import com.calnolio.common.dom.taxonomy.elements.enums.DataType;
import com.calnolio.common.dom.taxonomy.elements.table.TableColumnElement;
import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.lib.grouprep1_imdb.InstanceDocumentCollection;
import com.calnolio.lib.grouprep1_shared.container.InstanceDocumentCollectionCurrencyContainer;
import com.calnolio.lib.grouprep1_shared.container.InstanceDocumentContainer;
import com.calnolio.lib.grouprep1_shared.container.InstanceDocumentTaskUsersContainer;
import com.calnolio.lib.grouprep1_shared.container.TaxonomyWorkspaceType;
import com.calnolio.lib.grouprep1_shared.servlet.imdb.InstanceDocumentCollectionServlet;
import com.calnolio.lisa.util.FormattedNumber;
import com.calnolio.sarah.server.communication.framework.internal.ServletRegistry;
import com.calnolio.sarah.server.file.io.UploadFile;
import com.calnolio.sarah.server.session.CalnoLioClientSession;
import com.calnolio.sarah.server.session.SessionManager;
import com.calnolio.summa.database.model.SummaRoot;
import com.calnolio.summa.shared.SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.TaskType;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

import ln.base_data.text.Name;
import ln.imdb.IMDB;

/**
 * A stand-in database with a book made through the servlets as the client makes it: the folder
 * "Inland" with the report units "Mutter AG" and "Tochter GmbH", and a small taxonomy (the fields
 * "Umsatz" in local currency, "Stichtag" a day and "Anteil" in percent, the table "Anlagen" with the column "Wert").
 */
final class ServletTestModel {

	static final TaxonomyWorkspaceType GR = TaxonomyWorkspaceType.GROUP_REPORTING;

	/**
	 * Each model owns its own database, and the reads and writes in the constructor run against
	 * it.
	 */
	final IMDB imdb = IMDB.create();
	final long book;
	final long mother;
	final long daughter;

	ServletTestModel() throws Exception {
		// The root has to exist before anything is created. The SummaRoot.current() calls in the
		// later reads depend on it.
		imdb.write(SummaRoot::create);
		InstanceDocumentCollectionServlet servlet = ServletRegistry.lookup(InstanceDocumentCollectionServlet.class);
		long root = imdb.read(() -> SummaRoot.current().getRootNode().getObjectID());
		// Creates the collection "Konzern 2024" directly below the root, with task type Collect
		// and the group reporting workspace.
		servlet.createAndInitElement(Name.valueOf("Konzern 2024"), root, TaskType.Collect, GR, null, null, null);
		// The collection is taken as the root's first child. That holds only because the root had
		// no children before the collection was created.
		book = imdb.read(() -> SummaRoot.current().getRootNode().getChild(0).getObjectID());
		// The folder goes into the collection's report unit folder, whose object ID the servlet
		// reads from the book.
		long folder = servlet.createTaxonomyFolder(Name.valueOf("Inland"), servlet.readReportUnitFolderOID(book), GR,
				InstanceDocumentCollectionServlet.TaxonomyFolderType.INSTANCE_DOCUMENT_FOLDER).getObjectID();
		servlet.createInstanceDocuments(folder, List.of(unit("Mutter AG"), unit("Tochter GmbH")), GR);
		// mother and daughter assume that readInstanceDocuments returns the units in the order
		// they were created. If the order were different, the two fields would be swapped.
		List<Long> units = servlet.readInstanceDocuments(book).stream().map(v -> v.getObjectID()).toList();
		mother = units.get(0);
		daughter = units.get(1);
		// All taxonomy edits happen in one write, on the collection looked up by its object ID.
		imdb.write(() -> {
			InstanceDocumentCollection collection = IdentifiableManager.current().getIdentifiable(book);
			DefaultDOMExecutionContext context = new DefaultDOMExecutionContext();
			// Changes to this taxonomy are kept only by the storeTaxonomy call at the end of the
			// write.
			Taxonomy taxonomy = collection.getTaxonomyForEditing();
			ConceptRootElement concepts = taxonomy.getChildByClassType(ConceptRootElement.class);
			concept(concepts, "Umsatz", DataType.VALUE_IN_LOCAL_CURRENCY, context);
			concept(concepts, "Stichtag", DataType.DATE, context);
			// "Anteil" additionally gets keyDecimals, set to a FormattedNumber built from 1.
			concept(concepts, "Anteil", DataType.PERCENT, context).getEditController().setValue(null, "keyDecimals", new FormattedNumber(1, 0, false));
			TableElement table = new TableElement();
			// The table is attached to the concept root before its identifier is set, the same
			// order concept() uses.
			concepts.addChild(context, table);
			table.setIdentifier(context, "Anlagen");
			TableColumnElement column = new TableColumnElement();
			table.addChild(context, column);
			column.setIdentifier(context, "Wert");
			// The column "Wert" gets keyDecimals built from 2.
			column.getEditController().setValue(null, "keyDecimals", new FormattedNumber(2, 0, false));
			collection.storeTaxonomy(taxonomy, false);
			// The write lambda has to return a value, and nothing is needed from it.
			return null;
		});
	}

	/** A report unit in EUR, without users. */
	static InstanceDocumentContainer unit(String name) {
		// Each unit gets report currency EUR with 2 decimal digits and empty user containers for
		// data collection, approval and sending.
		return InstanceDocumentContainer.InstanceDocumentContainerBuilder.create().setReportElementName(name)
				.setCurrencyContainer(InstanceDocumentCollectionCurrencyContainer.createNewCurrencyContainer(Name.valueOf("EUR"), 2))
				.setDataCollectionUsersContainer(new InstanceDocumentTaskUsersContainer()).setApproveUsersContainer(new InstanceDocumentTaskUsersContainer())
				.setSendUsersContainer(new InstanceDocumentTaskUsersContainer()).build();
	}

	/**
	 * Sets the data type on the new concept, attaches it to parent, and only then sets its
	 * identifier; returns the concept so callers can set further values.
	 */
	private static ConceptElement concept(ConceptRootElement parent, String identifier, DataType dataType, DefaultDOMExecutionContext context) {
		ConceptElement concept = new ConceptElement();
		concept.getEditController().setValue(null, "keyDataType", dataType);
		parent.addChild(context, concept);
		concept.setIdentifier(context, identifier);
		return concept;
	}

	/** The upload key of a UTF-16, tab separated file with the lines, as the client's upload leaves it in the session. */
	String upload(String... lines) throws Exception {
		// The file is written as UTF-16, which Java writes big-endian with a byte order mark.
		// Lines are joined with "\n" and no trailing newline, so upload("a", "b") writes exactly
		// "a\nb".
		File file = File.createTempFile("facts", ".csv");
		// The temporary file is removed only when the JVM exits.
		file.deleteOnExit();
		Files.writeString(file.toPath(), String.join("\n", lines), StandardCharsets.UTF_16);
		// A random key keeps several uploads in the same session apart. The cast on the next line
		// needs a current session of type CalnoLioClientSession.
		String key = UUID.randomUUID().toString();
		((CalnoLioClientSession) SessionManager.currentSession()).getUploadManager().addFile(key, new UploadFile(file, file.getName()));
		return key;
	}
}
