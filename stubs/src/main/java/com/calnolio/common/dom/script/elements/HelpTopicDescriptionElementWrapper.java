// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.script.elements;

import com.calnolio.common.dom.base.node.DOMDescriptionRootNode;

/** The help text of a topic: its title, the descriptions it comes from and the object it describes. */
public class HelpTopicDescriptionElementWrapper {

    private final String title;
    private final DOMDescriptionRootNode descriptionRoot;
    private final long objectID;

    public HelpTopicDescriptionElementWrapper(String title, DOMDescriptionRootNode descriptionRoot, long objectID) {
        this.title = title;
        this.descriptionRoot = descriptionRoot;
        this.objectID = objectID;
    }

    public String getTitle() {
        return title;
    }

    public DOMDescriptionRootNode getDescriptionRoot() {
        return descriptionRoot;
    }

    public long getObjectID() {
        return objectID;
    }
    /** The description document of the topic: that of the description root; null without one. */
    public com.calnolio.lisa.doc.html.MediaDocument getMediaDocument() {
        return descriptionRoot == null ? null : descriptionRoot.getMediaDocument();
    }

    public int getChildCount() {
        return descriptionRoot == null ? 0 : descriptionRoot.getChildren().size();
    }
}
