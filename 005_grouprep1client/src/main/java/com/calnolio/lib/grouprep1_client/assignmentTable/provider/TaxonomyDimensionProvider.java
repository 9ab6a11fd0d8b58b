/*
 * Supplies one dimension of a taxonomy, picked by identifier, as a tree root for the assignment
 * table. The constructor scans the taxonomy's dimension tree for the first dimension element with
 * that identifier and otherwise puts an error element in its place, so the root is never null.
 * That element then roots the explorer view model, gives the configuration key and decides whether
 * automatic assignment is allowed.
 */
package com.calnolio.lib.grouprep1_client.assignmentTable.provider;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.taxonomy.elements.DimensionElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionRootElement;
import com.calnolio.common.dom.taxonomy.elements.Taxonomy;

import java.util.Iterator;

import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

public class TaxonomyDimensionProvider extends AbstractTaxonomyProvider {

    private DimensionElement dimensionElement;
    /**
     * Kept so the error element can report this taxonomy as its root node.
     */
    private final Taxonomy ownerTaxonomy;

    public TaxonomyDimensionProvider(final Taxonomy taxonomy, final String rootIdentifier) {
        super(taxonomy);
        this.ownerTaxonomy = taxonomy;
        loadDimension(taxonomy, rootIdentifier);
    }

    @Override
    public AbstractDOMNode getRootElement() {
        return dimensionElement;
    }

    @Override
    AbstractDOMNode getTreeRoot() {
        return getRootElement();
    }

    @Override
    String getConfigKey() {
        return dimensionElement.getIdentifier();
    }

    @Override
    public boolean isAutoAssignable() {
        // The error element marks a dimension that was not found, so it is excluded from automatic
        // assignment.
        return !(dimensionElement instanceof MissingDimensionElement);
    }

    @Override
    protected TaxonomyExplorerViewModel createDOMExplorerViewModel(final DOMUIContext uiContext) {
        return new ActiveNodeExplorerViewModel(uiContext, dimensionElement, new TaxonomyExplorerViewModel.DimensionExplorerConfig(),
                null, this.getConfigKey());
    }

    private void loadDimension(final Taxonomy taxonomy, final String rootIdentifier) {
        final DimensionRootElement dimensionRootElement = taxonomy.getChildByClassType(DimensionRootElement.class);
        final Iterator<?> iterator = dimensionRootElement.getTreeIterator();
        while (iterator.hasNext()) {
            final AbstractDOMNode abstractDOMNode = (AbstractDOMNode)iterator.next();
            if (abstractDOMNode instanceof DimensionElement) {
                // Matching is exact and case-sensitive; the first hit in tree order wins.
                if (abstractDOMNode.getIdentifier().equals(rootIdentifier)) {
                    dimensionElement = (DimensionElement)abstractDOMNode;
                    break;
                }
            }
        }
        if (dimensionElement == null) {
            dimensionElement = new MissingDimensionElement(rootIdentifier);
        }
    }

    /**
     * Replacement for a dimension absent from the taxonomy: it shows an error symbol and, as its
     * text, a message naming the missing identifier.
     */
    private class MissingDimensionElement extends DimensionElement {
        private final String identifier;

        private MissingDimensionElement(final String identifier) {
            this.identifier = identifier;
        }

        @Override
        @NotNull
        public Symbol getSymbol() {
            return Symbol.ERROR_16;
        }

        @Override
        public String toString() {
            // FIXME Remove manual text!
            return DisplayDataFormatContextManager.toDisplayString(UIText.textDE(
                    "Die Dimension '%1' konnte im Berichtsaufbau nicht gefunden werden!").param("%1", Text.valueOf(identifier)).build());
        }

        @Override
        public Taxonomy getDOMRootNode() {
            return ownerTaxonomy;
        }
    }

}
