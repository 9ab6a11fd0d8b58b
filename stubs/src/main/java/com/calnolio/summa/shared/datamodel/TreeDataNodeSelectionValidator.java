// Stand-in for the host platform: only what this project calls.
package com.calnolio.summa.shared.datamodel;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.selection.SelectionException;

/** Decides whether a node may be selected. */
public interface TreeDataNodeSelectionValidator {

    void checkSelection(TreeDataNode selectedNode) throws SelectionException;
}
