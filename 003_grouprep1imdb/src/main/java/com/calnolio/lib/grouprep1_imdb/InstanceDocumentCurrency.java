/*
 * Persistent record of one currency (name, identifier, decimal digits) that can be built from a
 * shared container, a taxonomy currency node or an XML element, and turned back into a container
 * or an XML element. createContainer finds its own conversion rates by using this object as a map
 * key, so equals and hashCode over all three fields decide which rates apply. The XML constructor
 * reads the same attribute names that getLNXMLElement writes, so the two must change together or a
 * round trip loses values.
 */
package com.calnolio.lib.grouprep1_imdb;

import com.calnolio.common.dom.taxonomy.elements.CurrencyDimensionElementNode;
import com.calnolio.lib.grouprep1_shared.container.InstanceDocumentCollectionCurrencyContainer;

import java.util.Map;
import java.util.Objects;

import ln.base_data.other.UUID;
import ln.base_data.text.Name;
import ln.base_util.Util;
import ln.imdb.Persistent;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.Nullable;

/**
 * Persistent object holding data for a currency used in an Instance Document Collection.
 */
@Persistent
public class InstanceDocumentCurrency extends DefaultPersistentObject implements DefaultObjectGraphMember {
    private Name currencyName;
    private UUID uniqueIdentifier;
    private int decimalDigits;

    public InstanceDocumentCurrency(final InstanceDocumentCollectionCurrencyContainer container) {
        this.currencyName = container.getCurrencyName();
        this.uniqueIdentifier = container.getCurrencyID();
        this.decimalDigits = container.getDecimalDigits();
    }

    public InstanceDocumentCurrency(final CurrencyDimensionElementNode currencyNode) {
        this.currencyName = Name.safeValueOf(currencyNode.toString());
        this.uniqueIdentifier = currencyNode.getElementID();
        this.decimalDigits = currencyNode.getDecimalDigits();
    }

    public InstanceDocumentCurrency(final LNElement element) {
        // These attribute names must match the ones written in getLNXMLElement.
        this.uniqueIdentifier = XMLUtil.getUUIDOrNIL(element, "identifier");
        this.currencyName = Name.safeValueOf(XMLUtil.getString(element, "currencyName"));
        this.decimalDigits = XMLUtil.getInteger(element, "decimalDigits");
    }

    /**
     * Builds the shared container, adding conversion rates and a group-currency flag to this
     * currency's own three fields.
     */
    public InstanceDocumentCollectionCurrencyContainer createContainer(final Map<InstanceDocumentCurrency, CurrencyConversionRates> currencyConversionRatesMap,
                                                                       final @Nullable InstanceDocumentCurrency groupCurrency) {
        // The lookup uses equals and hashCode below. A currency with the same identifier but
        // different decimal digits finds no rates and falls into the default branch.
        final CurrencyConversionRates conversionRates = currencyConversionRatesMap.get(this);
        // groupCurrency may be null.
        final boolean isGroupCurrency = Util.equals(this, groupCurrency);
        final InstanceDocumentCollectionCurrencyContainer currencyContainer;
        // With rates present, both the instant and duration rate come from them. Otherwise both
        // are fixed at 1, so a currency without rates converts one to one.
        if (conversionRates != null) {
            currencyContainer = new InstanceDocumentCollectionCurrencyContainer(this.uniqueIdentifier, this.currencyName, this.decimalDigits,
                    conversionRates.getInstantRate(), conversionRates.getDurationRate(), isGroupCurrency);
        } else {
            // no currency conversion rates have been defined for this document currency
            currencyContainer = new InstanceDocumentCollectionCurrencyContainer(this.uniqueIdentifier, this.currencyName, this.decimalDigits, 1, 1, isGroupCurrency);
        }
        return currencyContainer;
    }

    public Name getCurrencyName() {
        return currencyName;
    }

    public int getDecimalDigits() {
        return decimalDigits;
    }

    public UUID getIdentifier() {
        return uniqueIdentifier;
    }

    public LNElement getLNXMLElement(final String elementName) {
        final LNElement element = new LNElement(elementName);
        element.setAttribute("identifier", XMLUtil.toString(this.uniqueIdentifier));
        element.setAttribute("currencyName", XMLUtil.toString(this.currencyName.stringValue()));
        element.setAttribute("decimalDigits", XMLUtil.toString(this.decimalDigits));
        return element;
    }

    /**
     * Equality needs all three fields to match, not just the identifier. It must stay in step with
     * hashCode, or map lookups in createContainer stop finding rates.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        InstanceDocumentCurrency that = (InstanceDocumentCurrency) o;
        return decimalDigits == that.decimalDigits &&
                currencyName.equals(that.currencyName) &&
                uniqueIdentifier.equals(that.uniqueIdentifier);
    }

    @Override
    public int hashCode() {
        return Objects.hash(currencyName, uniqueIdentifier, decimalDigits);
    }
}
