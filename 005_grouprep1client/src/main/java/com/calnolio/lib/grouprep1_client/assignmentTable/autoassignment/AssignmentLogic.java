package com.calnolio.lib.grouprep1_client.assignmentTable.autoassignment;

import com.calnolio.summa.shared.container.assignmentTable.DimensionContainer;

import java.util.Map;

/**
 * Interface for different logics for the automatic assignment of source-target-tuples. The result map of
 * {@link #getIdentifierToTargetMap} contains the source identifiers as keys and the targets as values.
 */
public interface AssignmentLogic {
    /**
     * Assigns targets to the entries of the given dimension container that have no target yet.
     *
     * @param dimensionContainer The container whose entries shall be assigned
     */
    void doAssignment(DimensionContainer dimensionContainer);

    /**
     * Delivers the mapping of source identifiers to their targets for the given dimension container.
     *
     * @param dimensionContainer The container for which the map is built
     * @return                   map of source identifiers to targets
     */
    Map<String, ?> getIdentifierToTargetMap(DimensionContainer dimensionContainer);
}
