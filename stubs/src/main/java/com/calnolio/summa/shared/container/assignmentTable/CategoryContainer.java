// Stand-in for the host platform: only what this project calls.
package com.calnolio.summa.shared.container.assignmentTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The assignments of one category of a dimension, one per source. */
public class CategoryContainer implements Serializable {

    private final String name;
    private final List<AssignmentEntry> assignmentEntries = new ArrayList<>();

    public CategoryContainer(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<AssignmentEntry> getAssignmentEntries() {
        return assignmentEntries;
    }

    /** Replaces the entry of the same source, or adds it. */
    public AssignmentEntry addOrUpdateAssignmentEntry(AssignmentEntry entry) {
        assignmentEntries.removeIf(e -> e.getSource().equals(entry.getSource()));
        assignmentEntries.add(entry);
        return entry;
    }
}
