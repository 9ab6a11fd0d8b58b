// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.base.node;

import com.calnolio.common.dom.base.DOMExecutionContext;

/** Reads DOM nodes from XML; finalizers run once the whole import is done. */
public interface DOMImportExportHandler {

    void addImportFinalizer(ImportFinalizer finalizer);

    DOMExecutionContext getDOMExecutionContext();

    enum ImportType {
        IMPORT, PASTE
    }

    interface ImportFinalizer {

        void finalizeImport(ImportType importType, AbstractDOMRootNode<?> rootNode);
    }
}
