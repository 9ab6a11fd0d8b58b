// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.application.viewconfig;

/** The saved bounds of the host's dialogs, by dialog type. */
public final class DialogBoundsConfig {

    private DialogBoundsConfig() {
    }

    public enum Type {
        DOMInformationDialog, DomInformationDialogWithoutDocumentationTab, DOMDialog, FlyingReconciliationDialog, InstanceDocumentEditorRules,
        InstanceDocumentEditorDocumentation
    }
}
