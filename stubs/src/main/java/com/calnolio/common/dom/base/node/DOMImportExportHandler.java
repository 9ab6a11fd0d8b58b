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
    /** A handler for reading models in this JVM. */
    static DOMImportExportHandler createHandlerForDOMExecution() {
        com.calnolio.common.dom.base.DOMExecutionContext context = new com.calnolio.common.dom.base.DefaultDOMExecutionContext(new java.util.HashMap<>());
        return new DOMImportExportHandler() {
            @Override
            public void addImportFinalizer(ImportFinalizer finalizer) {
            }

            @Override
            public com.calnolio.common.dom.base.DOMExecutionContext getDOMExecutionContext() {
                return context;
            }
        };
    }

    /**
     * Reads a taxonomy file as the stand-in writes models: the taxonomy, serialized and gzipped (the
     * host's own file format is not rebuilt).
     */
    default com.calnolio.common.dom.taxonomy.elements.Taxonomy loadWithoutLicenseChecking(java.io.File file,
            com.calnolio.common.dom.taxonomy.xml.TaxonomyXMLStreamHandler handler, String name) throws java.io.IOException {
        return handler.read(file);
    }
}
