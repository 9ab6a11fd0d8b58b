/*
 * Tests the structure rules of books in a TestModel: adding report units and folders, moving them
 * between folders and books, and the IllegalUserActionException refusals from a Closed state, from
 * a book's fixed root folders and from an E-Balance licence limit. Each model.write runs one
 * lambda. One-element arrays carry objects between write blocks, because lambdas can capture only
 * effectively final variables.
 */
package com.calnolio.lib.grouprep1_imdb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.calnolio.identifiable.server.modelaccess.IllegalUserActionException;
import com.calnolio.lib.grouprep1_shared.container.TaxonomyWorkspaceType;
import com.calnolio.summa.database.model.SummaRoot;
import com.calnolio.summa.shared.SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.InstanceDocumentCollectionState;

import ln.base_util.IteratorUtil;

class BookStructureTest {

    private static final TaxonomyWorkspaceType GR = TaxonomyWorkspaceType.GROUP_REPORTING;

    @Test
    void childrenAreAddedAndMovedUnlessTheBookIsClosed() throws Exception {
        TestModel model = new TestModel();
        InstanceDocumentCollection[] books = new InstanceDocumentCollection[2];
        InstanceDocument[] units = new InstanceDocument[2];
        InstanceDocumentFolder[] folders = new InstanceDocumentFolder[1];
        model.write(() -> {
            books[0] = TestModel.book(GR, "Konzern 2024");
            books[1] = TestModel.book(GR, "Konzern 2025");
            folders[0] = TestModel.folder(books[0].getReportUnitRootFolder(), "Inland");
            units[0] = TestModel.reportUnit(books[0].getReportUnitRootFolder(), "Mutter AG");
            units[1] = TestModel.reportUnit(books[0].getReportUnitRootFolder(), "Tochter GmbH");
            return null;
        });
        model.write(() -> {
            TaxonomyManager manager = SummaRoot.current().getSubModelRoot(TaxonomyManager.class);
            // The iterator returns the books in the order they were created.
            assertEquals(List.of(books[0], books[1]), IteratorUtil.buildList(manager.getAllInstanceDocumentCollectionIterator(GR), new java.util.ArrayList<>()));
            // every new report unit got its partner element and the book's currency
            assertFalse(units[0].getPartnerDimensionElementUUID().isNIL());
            assertEquals(units[0].getCurrencyIdentifier(), books[0].getGroupCurrency().getIdentifier());
            assertEquals(List.of(units[0], units[1]), IteratorUtil.buildList(books[0].getInstanceDocumentIterator(), new java.util.ArrayList<>()));

            // Moving into the folder changes the unit's parent, but not its book, because the
            // folder lies inside that same book.
            folders[0].moveChildToIndex(units[1], 0);
            assertSame(folders[0], units[1].getParent());
            assertSame(books[0], InstanceDocumentUtil.getParentCollection(units[1]));
            // a book takes only its three root folders
            assertThrows(IllegalUserActionException.class, () -> books[0].addChild(new InstanceDocumentFolder(GR)));

            // The book is closed as the last step of this block; the refusals are checked in the
            // following write.
            books[0].setDocumentCollectionState(InstanceDocumentCollectionState.Closed);
            return null;
        });
        model.write(() -> {
            InstanceDocumentFolder closedRoot = books[0].getReportUnitRootFolder();
            assertThrows(IllegalUserActionException.class, () -> TestModel.reportUnit(closedRoot, "Enkel GmbH"));
            // nothing leaves a closed book, and nothing enters it
            assertThrows(IllegalUserActionException.class, () -> books[1].getReportUnitRootFolder().moveChildToIndex(units[0], 0));
            InstanceDocument other = TestModel.reportUnit(books[1].getReportUnitRootFolder(), "Fremd AG");
            assertThrows(IllegalUserActionException.class, () -> closedRoot.moveChildToIndex(other, 0));
            // The unit can't be killed while its book is closed, and the refused move left it
            // under the closed root.
            assertFalse(units[0].isKillAllowed());
            assertSame(closedRoot, units[0].getParent());
            return null;
        });
        model.write(() -> {
            books[0].setDocumentCollectionState(InstanceDocumentCollectionState.Open);
            // Once the first book is open again, the same move that was refused now goes through.
            books[1].getReportUnitRootFolder().moveChildToIndex(units[0], 0);
            return null;
        });
        model.write(() -> {
            // The second book now holds the moved unit and the unit added while the first book was
            // closed, so the count is 2, and the moved unit can be killed again.
            assertSame(books[1], InstanceDocumentUtil.getParentCollection(units[0]));
            assertEquals(2, IteratorUtil.getIterationCount(books[1].getInstanceDocumentIterator()));
            assertTrue(units[0].isKillAllowed());
            return null;
        });
    }

    @Test
    void eBalanceBookRefusesReportUnitsPastTheLicence() throws Exception {
        TestModel model = new TestModel();
        model.write(() -> {
            InstanceDocumentCollection book = TestModel.book(TaxonomyWorkspaceType.E_BALANCE, "E-Bilanz 2024");
            assertTrue(book instanceof EBalanceCollection);
            // the stand-in's licence allows no report units; folders do not count
            InstanceDocumentFolder folder = TestModel.folder(book.getReportUnitRootFolder(), "Gesellschaften");
            IllegalUserActionException refused = assertThrows(IllegalUserActionException.class, () -> TestModel.reportUnit(folder, "Mutter AG"));
            // String.valueOf keeps a null message from throwing in contains, and the message is
            // passed as the failure text.
            assertTrue(String.valueOf(refused.getMessage()).contains("lizenzierten"), refused.getMessage());
            // The refused unit left nothing behind, so the book iterates no instance documents.
            assertEquals(0, IteratorUtil.getIterationCount(book.getInstanceDocumentIterator()));
            return null;
        });
    }
}
