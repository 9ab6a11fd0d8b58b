// Stand-in for the host platform: only what this project calls.
package com.calnolio.summa.database.model;

import java.util.ServiceLoader;

import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.sarah.database.model.spi.SubModelRoot;
import com.calnolio.sarah.database.model.spi.SubModelRootProviderService;
import com.calnolio.sarah.database.model.tree.FolderNode;

import ln.base_data.text.Name;
import ln.imdb.IMDB;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.maps.PersistentHashMap;
import ln.imdb.persistent.maps.PersistentMap;
import ln.imdb.txn.Transaction;

/** The model root of a database: the root folder of the node tree and the plug-ins' sub-model roots. */
public final class SummaRoot extends DefaultPersistentObject implements ModelRoot {

    private final PersistentMap<String, SubModelRoot> subModelRoots = new PersistentHashMap<>();
    private final SummaIndexManager indexManager = new SummaIndexManager();
    private final FolderNode rootNode;

    private SummaRoot() {
        rootNode = new FolderNode(Name.valueOf("Modell"));
    }

    /** Creates the root of the current database, in a write transaction, with every SubModelRootProviderService's sub model. */
    public static SummaRoot create() {
        IMDB imdb = Transaction.current().getIMDB();
        SummaRoot root = new SummaRoot();
        imdb.setRoot(SummaRoot.class, root);
        // the session's user administers the new database
        com.calnolio.user.database.model.UserModel.currentUser();
        for (SubModelRootProviderService provider : ServiceLoader.load(SubModelRootProviderService.class)) {
            SubModelRoot subModelRoot = provider.createSubModelRoot(root);
            if (subModelRoot != null) {
                root.subModelRoots.put(subModelRoot.getClass().getName(), subModelRoot);
            }
        }
        return root;
    }

    public static SummaRoot current() {
        SummaRoot root = IMDB.current().getRoot(SummaRoot.class);
        if (root == null) {
            throw new IllegalStateException("The database has no model root");
        }
        return root;
    }

    @SuppressWarnings("unchecked")
    public <T extends SubModelRoot> T getSubModelRoot(Class<T> subModelRootClass) {
        return (T) subModelRoots.get(subModelRootClass.getName());
    }

    public FolderNode getRootNode() {
        return rootNode;
    }

    public SummaIndexManager getIndexManager() {
        return indexManager;
    }

    public com.calnolio.user.database.model.UserModel getUserModel() {
        return com.calnolio.user.database.model.UserModel.current();
    }
}
