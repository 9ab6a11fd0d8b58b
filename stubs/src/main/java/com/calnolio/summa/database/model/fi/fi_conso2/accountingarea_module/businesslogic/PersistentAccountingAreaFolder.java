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

/** A folder of accounting areas; the database keeps their root folder apart from the model tree. */
public class PersistentAccountingAreaFolder extends Node implements AccountingAreaElement {

    public static final NodeID NODE_ID = NodeID.valueOf("summa", 31);

    public PersistentAccountingAreaFolder(NameData name) {
        setName(name);
    }

    /** The root folder of the current database, made on first need in a write transaction; null before. */
    public static PersistentAccountingAreaFolder root() {
        IMDB imdb = IMDB.current();
        PersistentAccountingAreaFolder root = imdb.getRoot(PersistentAccountingAreaFolder.class);
        Transaction transaction = Transaction.currentOrNull();
        if (root == null && transaction != null && transaction.isWriting()) {
            root = new PersistentAccountingAreaFolder(Name.valueOf("Buchungskreise"));
            imdb.setRoot(PersistentAccountingAreaFolder.class, root);
            transaction.recordUndo(root, "root", () -> imdb.setRoot(PersistentAccountingAreaFolder.class, null));
        }
        return root;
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
