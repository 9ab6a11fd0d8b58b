// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.database.model.tree;

/** A node that stands for another node of the model. */
public abstract class LinkNode extends Node {

    /** The node the link stands for. */
    public abstract Node getOwner();
}
