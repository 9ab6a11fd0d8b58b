// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.applicationframe.section;

import com.calnolio.lisa.doc.html.MediaDocument;

import ln.base_data.other.Symbol;
import ln.base_data.text.Name;

/** A section class by its values. */
public class DefaultSectionClass implements SectionClass {

    private final String key;
    private final Name name;
    private final MediaDocument description;
    private final Symbol symbol;
    private final String generatorClassName;

    public DefaultSectionClass(String key, Name name, MediaDocument description, Symbol symbol, String generatorClassName) {
        this.key = key;
        this.name = name;
        this.description = description;
        this.symbol = symbol;
        this.generatorClassName = generatorClassName;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public Name getName() {
        return name;
    }

    @Override
    public String getGeneratorClassName() {
        return generatorClassName;
    }

    public Symbol getSymbol() {
        return symbol;
    }

    public MediaDocument getDescription() {
        return description;
    }
}
