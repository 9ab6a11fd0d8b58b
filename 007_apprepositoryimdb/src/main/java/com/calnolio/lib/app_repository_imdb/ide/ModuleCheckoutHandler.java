/*
 * Extends the checkout handler so that every chip revision it learns of, from added chips and
 * visited changes, is also kept locally. createCheckout copies that record into the tree it
 * returns, and removed chips drop out of it.
 */
package com.calnolio.lib.app_repository_imdb.ide;

import com.calnolio.common.ide.io.IDESerializedTree;
import com.calnolio.lib.app_repository_imdb.revision.IDECheckoutHandler;
import com.calnolio.lib.app_repository_imdb.revision.change.Change;

import java.util.HashMap;
import java.util.Map;

import ln.base_data.other.UUID;

/**
 * Checkout handler that also records the revision of each chip in the checkout's local revision map.
 */
public class ModuleCheckoutHandler extends IDECheckoutHandler {

    private final Map<UUID, Integer> chipRevisions = new HashMap<>();

    @Override
    public void addChip(UUID chipID, int revisionID) {
        super.addChip(chipID, revisionID);
        chipRevisions.put(chipID, revisionID);
    }

    @Override
    public void removeChip(UUID chipID) {
        super.removeChip(chipID);
        chipRevisions.remove(chipID);
    }

    @Override
    public void visitChange(Change<?> change) {
        super.visitChange(change);
        // Records the change's previous changing revision, overwriting any earlier entry for the
        // same element.
        chipRevisions.put(change.getChangedElementID(), change.getPreviousChangingRevisionID().intValue());
    }

    @Override
    public IDESerializedTree createCheckout(UUID chipID) {
        IDESerializedTree tree = super.createCheckout(chipID);
        assert tree.getLocalRevisionMap() != null;
        // Copies all recorded revisions, not only those of chipID.
        tree.getLocalRevisionMap().putAll(chipRevisions);
        return tree;
    }
}
