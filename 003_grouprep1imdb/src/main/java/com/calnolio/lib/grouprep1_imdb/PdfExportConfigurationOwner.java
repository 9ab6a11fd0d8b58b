/*
 * Declares the PDF export settings a persistent owner exposes: flags for which parts to export, a
 * reconciliation column count, export values keyed by UUID, and one method taking a
 * `PDFExportInformationContainer` to update them.
 */
package com.calnolio.lib.grouprep1_imdb;

import com.calnolio.lib.grouprep1_shared.container.ExportValues;
import com.calnolio.lib.grouprep1_shared.container.PDFExportInformationContainer;

import java.util.Map;

import ln.base_data.other.UUID;
import ln.imdb.Persistent;

@Persistent
public interface PdfExportConfigurationOwner {

    boolean isExportIndividual();

    boolean isExportDetailOutlines();

    boolean isExportReconciliation();

    int getReconciliationColumnCount();

    boolean isExportNullValuesForCube();

    boolean isExportDifferencesOnlyForReconciliation();

    Map<UUID, ExportValues> getExportValues();

    void updatePDFExportInformation(PDFExportInformationContainer pdfExportInformationContainer);
}
