// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries;

import com.calnolio.common.dom.taxonomy.elements.ConceptElement;

/** The concept whose values are asked for, with its data type. */
public class FieldDataTypeContainer {

    private final ConceptElement concept;

    public FieldDataTypeContainer(ConceptElement concept) {
        this.concept = concept;
    }

    public ConceptElement getConcept() {
        return concept;
    }
}
