// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.sections;

/** The report-unit tab of a dashboard. */
public final class InstanceDocumentTab {

    public static final String INSTANCE_DOCUMENT_SUB_MODEL_ACCESS_KEY = "instanceDocumentSubModelAccess";

    private InstanceDocumentTab() {
    }
}
