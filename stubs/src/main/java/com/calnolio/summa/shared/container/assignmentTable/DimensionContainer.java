// Stand-in for the host platform: only what this project calls.
package com.calnolio.summa.shared.container.assignmentTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ln.base_data.Data;

/** The assignments of one dimension (its type and name), by category. */
public class DimensionContainer implements Serializable {

    private final String dimensionType;
    private final Data name;
    private final List<CategoryContainer> categoryContainers = new ArrayList<>();

    public DimensionContainer(String dimensionType, Data name) {
        this.dimensionType = dimensionType;
        this.name = name;
    }

    public String getDimensionType() {
        return dimensionType;
    }

    public Data getName() {
        return name;
    }

    public List<CategoryContainer> getCategoryContainers() {
        return categoryContainers;
    }

    public CategoryContainer getOrCreateCategoryContainer(String categoryName) {
        for (CategoryContainer category : categoryContainers) {
            if (category.getName().equals(categoryName)) {
                return category;
            }
        }
        CategoryContainer category = new CategoryContainer(categoryName);
        categoryContainers.add(category);
        return category;
    }

    /** The entries of all categories. */
    public java.util.Iterator<AssignmentEntry> getAllAssignmentEntries() {
        return entries().iterator();
    }

    private List<AssignmentEntry> entries() {
        List<AssignmentEntry> entries = new ArrayList<>();
        categoryContainers.forEach(c -> entries.addAll(c.getAssignmentEntries()));
        return entries;
    }

    /** Into the category without a name. */
    public AssignmentEntry addOrUpdateAssignment(AssignmentEntry entry, boolean overwrite) {
        return addOrUpdateAssignment("", entry, overwrite);
    }

    /** Into the category; without overwrite the entry the source has already stays and is returned. */
    public AssignmentEntry addOrUpdateAssignment(String categoryName, AssignmentEntry entry, boolean overwrite) {
        AssignmentEntry existing = findAssignment(entry.getSource());
        if (existing != null && !overwrite) {
            return existing;
        }
        if (existing != null) {
            removeAssignmentEntry(entry.getSource());
        }
        return getOrCreateCategoryContainer(categoryName == null ? "" : categoryName).addOrUpdateAssignmentEntry(entry);
    }


    /** The entry of the source, null for none. */
    public AssignmentEntry findAssignment(String source) {
        for (CategoryContainer category : categoryContainers) {
            AssignmentEntry entry = category.findAssignment(source);
            if (entry != null) {
                return entry;
            }
        }
        return null;
    }

    public java.util.Iterator<AssignmentEntry> getAllAssignmentEntriesWithoutTarget() {
        return entries().stream().filter(e -> e.getTarget() == null).iterator();
    }

    public java.util.Iterator<AssignmentEntry> getAllAssignmentEntriesWithTarget() {
        return entries().stream().filter(e -> e.getTarget() != null).iterator();
    }

    public int countNotAssigned() {
        return (int) entries().stream().filter(e -> e.getTarget() == null).count();
    }

    public boolean isEmpty() {
        return entries().isEmpty();
    }

    /** The title of the dimension's tab: its name. */
    public Data getTabName() {
        return name;
    }

    /** The removed entry, null where the source has none. */
    public AssignmentEntry removeAssignmentEntry(String source) {
        for (CategoryContainer category : categoryContainers) {
            for (AssignmentEntry entry : category.getAssignmentEntries()) {
                if (entry.getSource().equals(source)) {
                    category.getAssignmentEntries().remove(entry);
                    return entry;
                }
            }
        }
        return null;
    }

    /** The names of the containers of the fields and of the report units. */
    public static final Data FIELD_DIMENSION_CONTAINER_NAME = ln.base_data.text.Text.valueOf("Field");
    public static final Data REPORT_UNIT_DIMENSION_CONTAINER_NAME = ln.base_data.text.Text.valueOf("ReportUnit");
}
