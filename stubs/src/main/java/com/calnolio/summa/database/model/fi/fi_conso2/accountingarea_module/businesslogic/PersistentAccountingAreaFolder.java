// Stand-in for the host platform: only what this project calls.
package com.calnolio.summa.database.model.fi.fi_conso2.accountingarea_module.businesslogic;

import com.calnolio.sarah.database.model.tree.Node;
import com.calnolio.sarah.database.model.util.CopyContext;
import com.calnolio.sarah.database.model.util.HierarchyElement;
import com.calnolio.sarah.shared.misc.DPSectionJavaClassNameInfo;
import com.calnolio.summa.database.model.fi.fi_conso2.accountingarea_module.api.AccountingAreaElement;

import ln.base_data.other.Symbol;
import ln.base_data.text.Name;
import ln.base_data.text.NameData;
import ln.imdb.IMDB;
import ln.imdb.txn.Transaction;
import ln.modeling.node.NodeID;
import ln.xml.LNElement;

/** A folder of accounting areas; the database keeps their root folder apart from the model tree. */
public class PersistentAccountingAreaFolder extends Node implements AccountingAreaElement {

    public static final NodeID NODE_ID = NodeID.valueOf("summa", 31);

    public PersistentAccountingAreaFolder(NameData name) {
        setName(name);
    }

    /** The root folder of the current database, made on first need in a write transaction; null before. */
    public static PersistentAccountingAreaFolder root() {
        PersistentAccountingAreaFolder root = IMDB.current().getRoot(PersistentAccountingAreaFolder.class);
        Transaction transaction = Transaction.currentOrNull();
        return root == null && transaction != null && transaction.isWriting() ? setRoot(new PersistentAccountingAreaFolder(Name.valueOf("Buchungskreise"))) : root;
    }

    /** Makes the folder the root folder of the current database, in its write transaction; a database that has one refuses. */
    public static PersistentAccountingAreaFolder setRoot(PersistentAccountingAreaFolder root) {
        IMDB imdb = IMDB.current();
        if (imdb.getRoot(PersistentAccountingAreaFolder.class) != null) {
            throw new IllegalStateException("The database holds accounting areas already");
        }
        imdb.setRoot(PersistentAccountingAreaFolder.class, root);
        Transaction.current().recordUndo(root, "root", () -> imdb.setRoot(PersistentAccountingAreaFolder.class, null));
        return root;
    }

    /** A folder read from the model XML. */
    public PersistentAccountingAreaFolder(LNElement element) {
        super(element);
    }

    @Override
    public NodeID getNodeID() {
        return NODE_ID;
    }

    @Override
    public Symbol getSymbol() {
        return Symbol.FOLDER;
    }

    @Override
    protected DPSectionJavaClassNameInfo getDPSectionJavaClassNames() {
        return DPSectionJavaClassNameInfo.create("com.calnolio.sarah.client.sections.folder.FolderDPSection");
    }

    @Override
    protected HierarchyElement newInstance(CopyContext copyContext) {
        return new PersistentAccountingAreaFolder(getNameData());
    }
}
