/*
 * Pairs a base Column with a NecessityType; only GENERAL is passed on as true to the base flag,
 * while FIELD and TABLE are kept just for callers that read getNecessityType.
 */
package com.calnolio.lib.grouprep1_servlet.model.structureio.columnhandler;

import com.calnolio.summa.servlet.model.structureio.columnhandler.Column;

/**
 * Represents a column handled by the data change handler for the group report 1.
 *
 */
class GroupReportChangeFactsColumn extends Column {

    public enum NecessityType {NONE, GENERAL, FIELD, TABLE}

    private final NecessityType necessityType;

    GroupReportChangeFactsColumn(final String columnId, final boolean general) {
        // The boolean form can only produce GENERAL or NONE; FIELD and TABLE need the enum
        // constructor.
        this(columnId, general ? NecessityType.GENERAL : NecessityType.NONE);
    }

    GroupReportChangeFactsColumn(final String columnId, final NecessityType necessityType) {
        super(columnId, (necessityType == NecessityType.GENERAL));
        this.necessityType = necessityType;
    }

    NecessityType getNecessityType() {
        return necessityType;
    }
}
