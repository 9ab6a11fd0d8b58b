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

    public List<AssignmentEntry> getAllAssignmentEntries() {
        List<AssignmentEntry> entries = new ArrayList<>();
        categoryContainers.forEach(c -> entries.addAll(c.getAssignmentEntries()));
        return entries;
    }

    /** Into the category without a name. */
    public AssignmentEntry addOrUpdateAssignment(AssignmentEntry entry, boolean overwrite) {
        return getOrCreateCategoryContainer("").addOrUpdateAssignmentEntry(entry);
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
