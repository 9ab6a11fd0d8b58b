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

    public AssignmentEntry findAssignment(String source) {
        for (AssignmentEntry entry : assignmentEntries) {
            if (entry.getSource().equals(source)) {
                return entry;
            }
        }
        return null;
    }

    /** Replaces the entry of the same source, or adds it where overwrite is set or the source has none. */
    public AssignmentEntry addOrUpdateAssignmentEntry(AssignmentEntry entry, boolean overwrite) {
        AssignmentEntry existing = findAssignment(entry.getSource());
        return existing != null && !overwrite ? existing : addOrUpdateAssignmentEntry(entry);
    }

    public AssignmentEntry removeAssignment(String source) {
        AssignmentEntry entry = findAssignment(source);
        assignmentEntries.remove(entry);
        return entry;
    }

    public java.util.Iterator<AssignmentEntry> getAllAssignmentsIterator() {
        return new java.util.ArrayList<>(assignmentEntries).iterator();
    }

    public java.util.Iterator<AssignmentEntry> getAssignmentsWithoutTargetIterator() {
        return assignmentEntries.stream().filter(e -> e.getTarget() == null).iterator();
    }

    public int getAllAssignmentCount() {
        return assignmentEntries.size();
    }

    public int getUnassignedEntryCount() {
        return (int) assignmentEntries.stream().filter(e -> e.getTarget() == null).count();
    }

    public void sortAssignments(java.util.Comparator<? super AssignmentEntry> comparator) {
        assignmentEntries.sort(comparator);
    }

    /** The title of the category's tab: its name, "Alle" for the category without one. */
    public ln.base_data.Data getTabName() {
        return name.isEmpty() ? ln.base_data.i18n.UIText.DE("Alle") : ln.base_data.text.Text.valueOf(name);
    }

    /** Replaces the entry of the same source, or adds it. */
    public AssignmentEntry addOrUpdateAssignmentEntry(AssignmentEntry entry) {
        assignmentEntries.removeIf(e -> e.getSource().equals(entry.getSource()));
        assignmentEntries.add(entry);
        return entry;
    }
}
