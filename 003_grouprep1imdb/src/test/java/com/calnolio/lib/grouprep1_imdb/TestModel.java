/*
 * Gives the tests one IMDB with a SummaRoot, plus static helpers that create books, report units
 * and folders and attach each one to its parent before returning it. The helpers call
 * SummaRoot.current(), so they must run inside a write on a model that this constructor has set
 * up.
 */
package com.calnolio.lib.grouprep1_imdb;

import com.calnolio.lib.grouprep1_shared.container.InstanceDocumentCollectionCurrencyContainer;
import com.calnolio.lib.grouprep1_shared.container.TaxonomyWorkspaceType;
import com.calnolio.summa.database.model.SummaRoot;

import ln.base_data.text.Name;
import ln.imdb.IMDB;

/** A stand-in database with its model root, and books and report units made as the servlets make them. */
final class TestModel {

    /**
     * One EUR container with 2 decimals, shared by every unit that reportUnit makes.
     */
    static final InstanceDocumentCollectionCurrencyContainer EUR = InstanceDocumentCollectionCurrencyContainer.createNewCurrencyContainer(Name.valueOf("EUR"), 2);

    final IMDB imdb;

    TestModel() throws Exception {
        imdb = IMDB.create();
        // The root is created in its own write, before any helper looks it up.
        imdb.write(SummaRoot::create);
    }

    <T> T write(IMDB.Body<T> body) throws Exception {
        return imdb.write(body);
    }

    /** A book in the model's root folder, with its three root folders. */
    static InstanceDocumentCollection book(TaxonomyWorkspaceType type, String name) {
        // Group reporting types get a GroupReportCollection; every other type gets an
        // EBalanceCollection.
        InstanceDocumentCollection book = type.isGroupReporting() ? new GroupReportCollection(type) : new EBalanceCollection(type);
        SummaRoot.current().getRootNode().addChild(book);
        book.setName(Name.valueOf(name));
        book.initRootFolders(type);
        return book;
    }

    static InstanceDocument reportUnit(AbstractTaxonomyFolder folder, String name) {
        // The unit takes its workspace type from the folder it is put into.
        InstanceDocument unit = new InstanceDocument(EUR, folder.getWorkspaceType());
        unit.setName(Name.valueOf(name));
        folder.addChild(unit);
        return unit;
    }

    static InstanceDocumentFolder folder(AbstractTaxonomyFolder parent, String name) {
        InstanceDocumentFolder folder = new InstanceDocumentFolder(parent.getWorkspaceType());
        folder.setName(Name.valueOf(name));
        parent.addChild(folder);
        return folder;
    }
}
