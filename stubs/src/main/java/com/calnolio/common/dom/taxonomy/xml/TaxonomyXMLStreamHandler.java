// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.xml;

/** Reads a taxonomy from its XML file. */
public class TaxonomyXMLStreamHandler {
}
