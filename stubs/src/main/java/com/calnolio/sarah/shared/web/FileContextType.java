// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.shared.web;

/** What a transmitted file is for. */
public enum FileContextType {
    LNApp, LNGroupReportTaxonomy, LNGroupReportCsv
}
