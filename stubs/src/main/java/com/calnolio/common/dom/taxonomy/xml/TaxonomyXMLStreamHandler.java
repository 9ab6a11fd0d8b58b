// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.xml;

/** Reads a taxonomy from its XML file. */
public class TaxonomyXMLStreamHandler {
    public com.calnolio.common.dom.taxonomy.elements.Taxonomy read(java.io.File file) throws java.io.IOException {
        try (java.io.ObjectInputStream in = new java.io.ObjectInputStream(new java.util.zip.GZIPInputStream(new java.io.FileInputStream(file)))) {
            com.calnolio.common.dom.taxonomy.elements.Taxonomy taxonomy = (com.calnolio.common.dom.taxonomy.elements.Taxonomy) in.readObject();
            taxonomy.initNameSpace();
            return taxonomy;
        } catch (ClassNotFoundException | ClassCastException e) {
            throw new java.io.IOException(file.getName() + " is no taxonomy file", e);
        }
    }
}
