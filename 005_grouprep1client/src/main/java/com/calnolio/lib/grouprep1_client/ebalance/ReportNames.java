/*
 * Maps the identifier of a report choice element to an internal report identifier, and provides
 * the fixed set of known report identifiers. Both methods are static and keep no state.
 */
package com.calnolio.lib.grouprep1_client.ebalance;

import com.calnolio.common.dom.taxonomy.elements.ChoiceElement;

import java.util.Set;

import org.eclipse.collections.impl.set.mutable.UnifiedSet;

class ReportNames {
  /**
   * Each call builds a new mutable set with fifteen identifiers, the last of which is the capital
   * account report identifier.
   */
  static Set<String> getReportIdentifiers() {
    return UnifiedSet.newSetWith("LN_AllgemeineInformationen", "LN_Nichtzulässig",
        "LN_Ergebnisverwendung", "LN_GuV", "LN_Bilanz", "LN_Lagebericht", "LN_Sonderbilanzen",
        "LN_SteuerlicheGewinnermittlung", "LN_SteuerlicheGewinnermittlungbeiPersonengesellschaften",
        "LN_Anhang", "LN_Bestätigungsvermerk", "LN_SteuerlicheGewinnermittlungFuerBesondereFaelle",
        "LN_SteuerlicherBetriebsvermögensvergleich", "LN_Anlagenspiegel",
        CapitalAccountWriter.CAPITAL_ACCOUNT_REPORT_ID);
  }

  /**
   * Compares the choice identifier against fixed values. B and EB both give LN_Bilanz, while BAL,
   * BAK and NA all give LN_Anlagenspiegel. For example, an identifier ending in .SGEP gives
   * LN_SteuerlicheGewinnermittlungbeiPersonengesellschaften. A null identifier throws
   * NullPointerException, because equals is called on it.
   */
  static String getReportName(final ChoiceElement reportNameElement) {
    String reportName = null;

    if (reportNameElement.getIdentifier()
        .equals("genInfo.report.id.reportElement.reportElements.L")) {
      reportName = "LN_Lagebericht";
    } else if (reportNameElement.getIdentifier()
        .equals("genInfo.report.id.reportElement.reportElements.B")) {
      reportName = "LN_Bilanz";
    } else if (reportNameElement.getIdentifier()
        .equals("genInfo.report.id.reportElement.reportElements.EB")) {
      reportName = "LN_Bilanz";
    } else if (reportNameElement.getIdentifier()
        .equals("genInfo.report.id.reportElement.reportElements.GuV")
        || reportNameElement.getIdentifier()
            .equals("genInfo.report.id.reportElement.reportElements.GuVMicroBilG")) {
      // GuV, GuVMicroBilG, EV and KS explicitly give null. Identifiers not listed here also give
      // null, so callers cannot tell the two cases apart.
      reportName = null;
    } else if (reportNameElement.getIdentifier()
        .equals("genInfo.report.id.reportElement.reportElements.EV")) {
      reportName = null;
    } else if (reportNameElement.getIdentifier()
        .equals("genInfo.report.id.reportElement.reportElements.KS")) {
      reportName = null;
    } else if (reportNameElement.getIdentifier()
        .equals("genInfo.report.id.reportElement.reportElements.SEF")) {
      reportName = "LN_Sonderbilanzen";
    } else if (reportNameElement.getIdentifier()
        .equals("genInfo.report.id.reportElement.reportElements.SGE")) {
      reportName = "LN_SteuerlicheGewinnermittlung";
    } else if (reportNameElement.getIdentifier()
        .equals("genInfo.report.id.reportElement.reportElements.SGEP")) {
      reportName = "LN_SteuerlicheGewinnermittlungbeiPersonengesellschaften";
    } else if (reportNameElement.getIdentifier()
        .equals("genInfo.report.id.reportElement.reportElements.SA")) {
      reportName = "LN_Anhang";
    } else if (reportNameElement.getIdentifier()
        .equals("genInfo.report.id.reportElement.reportElements.S")) {
      reportName = "LN_Bestätigungsvermerk";
    } else if (reportNameElement.getIdentifier()
        .equals("genInfo.report.id.reportElement.reportElements.SGEB")) {
      reportName = "LN_SteuerlicheGewinnermittlungFuerBesondereFaelle";
    } else if (reportNameElement.getIdentifier()
        .equals("genInfo.report.id.reportElement.reportElements.BAL")
        || reportNameElement.getIdentifier()
            .equals("genInfo.report.id.reportElement.reportElements.BAK")
        || reportNameElement.getIdentifier()
            .equals("genInfo.report.id.reportElement.reportElements.NA")) {
      reportName = "LN_Anlagenspiegel";
    } else if (reportNameElement.getIdentifier()
        .equals("genInfo.report.id.reportElement.reportElements.KKE")) {
      // KKE maps to the capital account report, the same identifier CapitalAccountWriter checks
      // for.
      reportName = CapitalAccountWriter.CAPITAL_ACCOUNT_REPORT_ID;
    }

    return reportName;
  }
}
