// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.database.model.util;

import java.util.Iterator;
import java.util.List;

/** An element of the model tree that can be copied. */
public interface HierarchyElement extends com.calnolio.identifiable.database.model.Identifiable {

    long getObjectID();

    HierarchyElement getParent();

    String getNameAsString();

    boolean isKillingInProgress();

    List<? extends HierarchyElement> getChildren();

    List<HierarchyElement> getSortableChildren();

    Iterator<HierarchyElement> getTreeIterator();
}
