// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries;

import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.additionalchildren.AccountChildKey;

/** The field of a value entry, with its account row where it has one. */
public final class ValueEntryElementContainer {

    private final ConceptElement conceptElement;
    private final AccountChildKey accountChildKey;

    public ValueEntryElementContainer(ConceptElement conceptElement, AccountChildKey accountChildKey) {
        this.conceptElement = conceptElement;
        this.accountChildKey = accountChildKey;
    }

    public ConceptElement getConceptElement() {
        return conceptElement;
    }

    public AccountChildKey getAccountChildKey() {
        return accountChildKey;
    }
}
