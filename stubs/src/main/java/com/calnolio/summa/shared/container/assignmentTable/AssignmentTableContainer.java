// Stand-in for the host platform: only what this project calls.
package com.calnolio.summa.shared.container.assignmentTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ln.base_data.Data;

/** The rows of an assignment table, as the client reads them: by dimension and category. */
public class AssignmentTableContainer implements Serializable {

    private final List<DimensionContainer> dimensionContainers = new ArrayList<>();

    public DimensionContainer getOrCreateDimensionContainer(String dimensionType, Data name) {
        for (DimensionContainer dimension : dimensionContainers) {
            if (dimension.getDimensionType().equals(dimensionType) && dimension.getName().equals(name)) {
                return dimension;
            }
        }
        DimensionContainer dimension = new DimensionContainer(dimensionType, name);
        dimensionContainers.add(dimension);
        return dimension;
    }

    public List<DimensionContainer> getDimensionContainerList() {
        return dimensionContainers;
    }

    /** Assigns the entry of the dimension's category to the target; the entry is taken into the category where it is not yet. */
    @SuppressWarnings("unchecked")
    public void updateAssignment(String dimensionType, Data dimensionName, String categoryName, AssignmentEntry entry, Object target) {
        entry.setTarget(target);
        getOrCreateDimensionContainer(dimensionType, dimensionName).getOrCreateCategoryContainer(categoryName == null ? "" : categoryName)
                .addOrUpdateAssignmentEntry(entry, true);
    }

    public AssignmentTableContainer createClone() {
        AssignmentTableContainer clone = new AssignmentTableContainer();
        for (DimensionContainer dimension : dimensionContainers) {
            for (CategoryContainer category : dimension.getCategoryContainers()) {
                CategoryContainer cloneCategory = clone.getOrCreateDimensionContainer(dimension.getDimensionType(), dimension.getName())
                        .getOrCreateCategoryContainer(category.getName());
                category.getAssignmentEntries().forEach(e -> cloneCategory.addOrUpdateAssignmentEntry(e.createClone()));
            }
        }
        return clone;
    }
}
