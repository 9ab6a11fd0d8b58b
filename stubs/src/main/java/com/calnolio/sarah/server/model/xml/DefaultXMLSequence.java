// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.server.model.xml;

/** The order in which a model XML import reads elements of a kind. */
public class DefaultXMLSequence {
}
