/*
 * Each constant decides whether an object picked in a tree may be used for its kind of assignment
 * dimension, through its own isValidSelection. A taxonomy field needs a ConceptElement whose field
 * type reports a field, while dimensions and table columns are rejected when they are calculated.
 * Report units are matched on the delegate class name of a tree node. None of the four constants
 * reads the entry argument.
 */
package com.calnolio.lib.grouprep1_shared.container.assignmentTable;

import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElementElement;
import com.calnolio.common.dom.taxonomy.elements.table.TableColumnElement;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.summa.shared.container.assignmentTable.AssignmentEntry;

public enum DimensionType {

    TAXONOMY_FIELD
    {
        @Override
        public boolean isValidSelection(AssignmentEntry entry, Object nodeObjectToTest)
        {
            // instanceof is false for null and for other types, and && stops before the cast, so
            // those inputs yield false.
            return nodeObjectToTest instanceof ConceptElement && ((ConceptElement) nodeObjectToTest).getFieldType().isField();
        }
    },
    TAXONOMY_DIMENSION
    {
        @Override
        public boolean isValidSelection(AssignmentEntry entry, Object nodeObjectToTest)
        {
            return nodeObjectToTest instanceof DimensionElementElement && !(((DimensionElementElement) nodeObjectToTest).isCalculated());
        }
    },
    REPORTUNIT
    {
        @Override
        public boolean isValidSelection(AssignmentEntry entry, Object nodeObjectToTest)
        {
            boolean validSelection = false;
            // Casting null succeeds in Java, so a null selection reaches the check below and
            // yields false.
            TreeDataNode node = (TreeDataNode) nodeObjectToTest;

            if (node != null)
            {
                // Only these two exact class-name strings count; any other delegate class yields
                // false.
                validSelection = (node.getDelegateClass().equals("com.calnolio.lib.grouprep1_imdb.AccountingAreaInstanceDocument") ||
                                (node.getDelegateClass().equals("com.calnolio.lib.grouprep1_imdb.InstanceDocument")));
            }

            return validSelection;
        }
    },
    TABLE
    {
        @Override
        public boolean isValidSelection(AssignmentEntry entry, Object nodeObjectToTest)
        {
            return nodeObjectToTest instanceof TableColumnElement && !(((TableColumnElement) nodeObjectToTest).isCalculated());
        }
    };

    public abstract boolean isValidSelection(AssignmentEntry entry, Object nodeObjectToTest);

}
