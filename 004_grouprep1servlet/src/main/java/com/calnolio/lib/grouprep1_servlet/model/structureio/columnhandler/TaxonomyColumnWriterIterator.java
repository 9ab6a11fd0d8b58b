package com.calnolio.lib.grouprep1_servlet.model.structureio.columnhandler;

import com.calnolio.summa.servlet.model.structureio.read.RowOutputHandler;

import java.util.Iterator;
import java.util.Map;

/**
 * Writes the entries of an {@code Iterator<Map<String, String>>} into the given output columns.
 * Columns names are to be supplied as ctor arguments.
 *
 * The columns are defined by the structure of contained map elements: (fill column) = (map key) with values from (map value).
 */
public class TaxonomyColumnWriterIterator {

    private String[] columnNames;

    //Indicates whether the data columns depend on a filter
    private Boolean hasFilterDependency;

    private Iterator<Map<String, String>> rowIterator;

    public TaxonomyColumnWriterIterator(final String... columnNames) {
        this.columnNames = columnNames;
    }

    public void setIterator(Iterator<Map<String, String>> rowIterator) {
        this.rowIterator = rowIterator;
    }

    /**
     * Writes the next row that is not filtered out and returns true. Filtered rows are skipped.
     * Returns false once the iterator is null or exhausted. The columns are cleared first, so a
     * writer with nothing left leaves its columns empty.
     */
    public boolean next(RowOutputHandler helper) {
        //clear everything in case we skip one
        clearColumns(helper);

        if (rowIterator == null) {
            return false;
        }

        while (rowIterator.hasNext()) {
            Map<String, String> row = rowIterator.next();
            try {
                for (Map.Entry<String, String> entry : row.entrySet()) {
                    helper.setValue(entry.getKey(), entry.getValue());
                }
                // Set only by prepareForRow(), which must have run before this.
                if (hasFilterDependency) {
                    helper.addTemporaryFilterExceptionColumns(columnNames);
                }
                return true;
            } catch (RowOutputHandler.OutputRowFilteredException e) {
                //row filtered, continue in loop
            }
        }
        return false;
    }

    private void clearColumns(RowOutputHandler helper) {
        for (String col : columnNames) {
            helper.clearValue(col);
        }
    }

    /**
     * @return Indicates whether a call to next() would return results.
     */
    public boolean hasNext() {
        // A true result does not promise that next() writes anything, because all remaining rows
        // may still be filtered out.
        return rowIterator != null && rowIterator.hasNext();
    }

    /**
     * Should be called before any access to next()
     */
    void prepareForRow(RowOutputHandler handler) {
        rowIterator = null;
        // Worked out once, on the first call, and kept for all later nodes. It is true as soon as
        // any one of this writer's columns depends on a filter.
        if (hasFilterDependency == null) {
            hasFilterDependency = false;
            for (String col : columnNames) {
                if (handler.columnDependsOnFilter(col)) {
                    hasFilterDependency = true;
                    return;
                }
            }
        }
    }
}
