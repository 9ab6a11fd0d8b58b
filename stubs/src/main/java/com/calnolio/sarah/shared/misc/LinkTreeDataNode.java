// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.shared.misc;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;

import ln.base_data.uri.URIPath;

/** A link in the tree to a node elsewhere: its owner. */
public class LinkTreeDataNode extends TreeDataNode {

    private final IdentifiableView owner;

    public LinkTreeDataNode(long objectID, IdentifiableView owner, URIPath path) {
        super(objectID, owner.getNameData(), owner.getDelegateClass(), path);
        this.owner = owner;
    }

    public IdentifiableView getOwner() {
        return owner;
    }
}
