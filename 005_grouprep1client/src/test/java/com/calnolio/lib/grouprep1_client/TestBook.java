/*
 * Builds a group-reporting book in a fresh in-memory database the way the client would: it calls
 * the collection servlet for the book, a report-unit folder and two report units, then edits and
 * stores the book's taxonomy in one write. The constructor fills the public fields in that order,
 * because each step reads the object ids made by the step before. Tests use the ids of the book,
 * the two units and the revenue concept as the targets they expect. The helpers read the book's
 * tree, wrap a node as a view, and push fact rows into the book through an upload.
 */
package com.calnolio.lib.grouprep1_client;

import com.calnolio.common.dom.base.DefaultDOMExecutionContext;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.ConceptRootElement;
import com.calnolio.common.dom.taxonomy.elements.FieldGroupElement;
import com.calnolio.common.dom.taxonomy.elements.FieldGroupRootElement;
import com.calnolio.common.dom.taxonomy.elements.TableElement;
import com.calnolio.common.dom.taxonomy.elements.Taxonomy;
import com.calnolio.common.dom.taxonomy.elements.enums.DataType;
import com.calnolio.common.dom.taxonomy.elements.table.TableColumnElement;
import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lib.grouprep1_imdb.InstanceDocumentCollection;
import com.calnolio.lib.grouprep1_shared.container.InstanceDocumentCollectionCurrencyContainer;
import com.calnolio.lib.grouprep1_shared.container.InstanceDocumentContainer;
import com.calnolio.lib.grouprep1_shared.container.InstanceDocumentTaskUsersContainer;
import com.calnolio.lib.grouprep1_shared.container.TaxonomyWorkspaceType;
import com.calnolio.lib.grouprep1_shared.servlet.imdb.InstanceDocumentCollectionServlet;
import com.calnolio.lisa.applicationframe.UIContainer;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.summa.database.model.SummaRoot;
import com.calnolio.summa.shared.SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.TaskType;

import java.util.List;

import javax.swing.JPanel;

import ln.base_data.other.UUID;
import ln.base_data.text.Name;
import ln.imdb.IMDB;

/**
 * A stand-in database with a book made through the servlets as the client makes it: the report units
 * "100 Mutter AG" and "200 Tochter GmbH" in a folder, and the fields "4400_Umsatz" (local currency) and
 * "Stichtag" (a day), and the table "Beteiligungen" with the text column "Anteil"; with its assignment table and data source.
 */
public final class TestBook {

    public final IMDB imdb = IMDB.create();
    /**
     * The UI context creates a new JPanel as its container on each request.
     */
    public final UIContext ui = () -> (UIContainer) JPanel::new;
    public final InstanceDocumentCollectionServlet servlet;
    /**
     * Object ids of the book and its two report units; tests use mother and daughter as the
     * targets a report-unit assignment should reach.
     */
    public final long book;
    public final long mother;
    public final long daughter;
    /**
     * Element id of the concept 4400_Umsatz, the target expected when a field assignment is
     * matched by id or by account number.
     */
    public final UUID revenue;

    public TestBook(TaxonomyWorkspaceType type) throws Exception {
        // The summa root must exist before the servlet can be asked for its root node, so it is
        // created in its own write first.
        imdb.write(SummaRoot::create);
        servlet = ServletAccess.get(InstanceDocumentCollectionServlet.class);
        long root = imdb.read(() -> SummaRoot.current().getRootNode().getObjectID());
        // Creates the book directly under the root; nothing returned here is used, so the book is
        // looked up again on the next line.
        servlet.createAndInitElement(Name.valueOf("Konzern 2024"), root, TaskType.Collect, type, null, null, null);
        // Takes the root's first child as the book, which relies on the new book being that first
        // child.
        book = imdb.read(() -> SummaRoot.current().getRootNode().getChild(0).getObjectID());
        // The folder is created inside the book's report-unit folder as an instance-document
        // folder, so the units created next belong to the book.
        long folder = servlet.createTaxonomyFolder(Name.valueOf("Inland"), servlet.readReportUnitFolderOID(book), type,
                InstanceDocumentCollectionServlet.TaxonomyFolderType.INSTANCE_DOCUMENT_FOLDER).getObjectID();
        servlet.createInstanceDocuments(folder, List.of(unit("100 Mutter AG"), unit("200 Tochter GmbH")), type);
        // Reads the units back to get their ids; indexes 0 and 1 are expected to be the units in
        // the order they were passed, mother first.
        List<IdentifiableView> units = servlet.readInstanceDocuments(book);
        mother = units.get(0).getObjectID();
        daughter = units.get(1).getObjectID();
        // Edits the taxonomy in one write transaction and returns the new concept's element id
        // from it, so revenue is set only after the taxonomy is stored.
        revenue = imdb.write(() -> {
            InstanceDocumentCollection collection = IdentifiableManager.current().getIdentifiable(book);
            DefaultDOMExecutionContext context = new DefaultDOMExecutionContext();
            Taxonomy taxonomy = collection.getTaxonomyForEditing();
            ConceptRootElement concepts = taxonomy.getChildByClassType(ConceptRootElement.class);
            ConceptElement umsatz = concept(concepts, "4400_Umsatz", DataType.VALUE_IN_LOCAL_CURRENCY, context);
            // A new field group is added to the field-group root and linked to the revenue concept
            // through its fieldGroupElement property.
            FieldGroupElement group = new FieldGroupElement();
            taxonomy.getChildByClassType(FieldGroupRootElement.class).addChild(context, group);
            umsatz.getEditController().setValue(null, "fieldGroupElement", group);
            concept(concepts, "Stichtag", DataType.DATE, context);
            // The table is attached to the concept root and gets its identifier afterwards, the
            // same order that concept() uses.
            TableElement table = new TableElement();
            concepts.addChild(context, table);
            table.setIdentifier(context, "Beteiligungen");
            TableColumnElement share = new TableColumnElement();
            // The column's data type is set before it is attached, and then it is named Anteil;
            // tests look it up by that identifier.
            share.getEditController().setValue(null, "keyDataType", DataType.SINGLE_LINE_TEXT);
            table.addChild(context, share);
            share.setIdentifier(context, "Anteil");
            collection.storeTaxonomy(taxonomy, false);
            return umsatz.getElementID();
        });
    }

    /** A report unit in EUR, without users. */
    static InstanceDocumentContainer unit(String name) {
        return InstanceDocumentContainer.InstanceDocumentContainerBuilder.create().setReportElementName(name)
                .setCurrencyContainer(InstanceDocumentCollectionCurrencyContainer.createNewCurrencyContainer(Name.valueOf("EUR"), 2))
                .setDataCollectionUsersContainer(new InstanceDocumentTaskUsersContainer()).setApproveUsersContainer(new InstanceDocumentTaskUsersContainer())
                .setSendUsersContainer(new InstanceDocumentTaskUsersContainer()).build();
    }

    /**
     * Creates a concept of the given data type under parent and names it: the data type is set on
     * the detached node, and the identifier only after addChild has attached it. The attached
     * concept is returned so callers can link it further.
     */
    public static ConceptElement concept(ConceptRootElement parent, String identifier, DataType dataType, DefaultDOMExecutionContext context) {
        ConceptElement concept = new ConceptElement();
        concept.getEditController().setValue(null, "keyDataType", dataType);
        parent.addChild(context, concept);
        concept.setIdentifier(context, identifier);
        return concept;
    }

    /** The book's tree (the panels' "keyTreeOID"). */
    public long tree() throws Exception {
        return imdb.read(() -> ((InstanceDocumentCollection) IdentifiableManager.current().getIdentifiable(book)).getTreeOID());
    }

    /** Imports the tab separated rows ("ReportUnitID\tFieldID\tValue" first) into the book, as a facts import of an upload. */
    public void importFacts(String... lines) throws Exception {
        // Writes the rows to a temporary file, joined by line feeds with no trailing one and
        // encoded as UTF-16; the file is removed when the JVM exits.
        java.io.File file = java.io.File.createTempFile("facts", ".csv");
        file.deleteOnExit();
        java.nio.file.Files.writeString(file.toPath(), String.join("\n", lines), java.nio.charset.StandardCharsets.UTF_16);
        // The file is registered with the current session's upload manager under a random key, so
        // repeated imports do not collide; this needs a current session of the client-session
        // type, or the cast fails.
        String key = java.util.UUID.randomUUID().toString();
        ((com.calnolio.sarah.server.session.CalnoLioClientSession) com.calnolio.sarah.server.session.SessionManager.currentSession()).getUploadManager()
                .addFile(key, new com.calnolio.sarah.server.file.io.UploadFile(file, file.getName()));
        // The facts servlet gets the book and the upload key, and finds the file through the
        // upload manager.
        ServletAccess.get(com.calnolio.summa.shared.communication.servlet.plain.ReportBookWriteFactsPlainServlet.class)
                .executeDeleteAndImportFacts(book, null, key, null, null, true);
    }

    public IdentifiableView view(long oid) throws Exception {
        // Wraps the identifiable with the given id as a view; the id must belong to a tree node,
        // or the cast fails.
        return imdb.read(() -> ((com.calnolio.sarah.database.model.tree.Node) IdentifiableManager.current().getIdentifiable(oid)).createIdentifiableView());
    }
}
