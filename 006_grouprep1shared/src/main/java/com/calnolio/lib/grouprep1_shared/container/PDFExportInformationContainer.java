/*
 * Carries the settings for a PDF export of a folder or document as one serializable value: the
 * export values keyed by element UUID, fixed report flags, and the reconciliation column count.
 * Every field is set once in the constructor and only read afterwards, though the export value map
 * is handed out as is.
 */
package com.calnolio.lib.grouprep1_shared.container;

import com.calnolio.lisa.util.FormattedNumber;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import ln.base_data.other.UUID;

/**
 * The PDF export settings of a folder or document: the export values per element and the report
 * options.
 */
public class PDFExportInformationContainer implements Serializable {

    /**
     * A LinkedHashMap keeps the copied entries in the caller's iteration order. The field is
     * final, so the map is never replaced; the constructor fills it once.
     */
    private final LinkedHashMap<UUID, ExportValues> exportValues = new LinkedHashMap<>();
    private final boolean exportIndividual;
    private final boolean exportDetailOutlines;
    private final boolean exportReconciliation;
    private final boolean exportNullValuesForCube;
    private final boolean exportDifferencesOnlyForReconciliation;
    private final FormattedNumber reconciliationColumnCount;

    /**
     * The map is copied in its iteration order.
     */
    public PDFExportInformationContainer(Map<UUID, ExportValues> exportValues, boolean exportIndividual, boolean exportDetailOutlines, boolean exportReconciliation,
                                         boolean exportNullValuesForCube, boolean exportDifferencesOnlyForReconciliation, FormattedNumber reconciliationColumnCount) {
        // putAll copies the entries, so later changes to the caller's map do not reach this one. A
        // null map throws NullPointerException here.
        this.exportValues.putAll(exportValues);
        this.exportIndividual = exportIndividual;
        this.exportDetailOutlines = exportDetailOutlines;
        this.exportReconciliation = exportReconciliation;
        this.exportNullValuesForCube = exportNullValuesForCube;
        this.exportDifferencesOnlyForReconciliation = exportDifferencesOnlyForReconciliation;
        this.reconciliationColumnCount = reconciliationColumnCount;
    }

    /**
     * Returns the stored map itself, not a copy, so a caller that changes it changes this
     * container's settings.
     */
    public Map<UUID, ExportValues> getExportValues() {
        return exportValues;
    }

    public boolean isExportIndividual() {
        return exportIndividual;
    }

    public boolean isExportDetailOutlines() {
        return exportDetailOutlines;
    }

    public boolean isExportReconciliation() {
        return exportReconciliation;
    }

    public boolean isExportNullValuesForCube() {
        return exportNullValuesForCube;
    }

    public boolean isExportDifferencesOnlyForReconciliation() {
        return exportDifferencesOnlyForReconciliation;
    }

    public FormattedNumber getReconciliationColumnCount() {
        return reconciliationColumnCount;
    }
}
