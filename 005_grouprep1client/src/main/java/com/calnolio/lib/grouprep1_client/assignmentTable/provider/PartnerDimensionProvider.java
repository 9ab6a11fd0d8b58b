/*
 * Supplies the partner dimension of a taxonomy as a tree root for the assignment table. The
 * constructor scans the taxonomy's dimension tree once for the first partner dimension node. That
 * node then serves as the root element, the tree root and the root of the explorer view model,
 * while a fixed key names its stored configuration.
 */
package com.calnolio.lib.grouprep1_client.assignmentTable.provider;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.taxonomy.elements.DimensionRootElement;
import com.calnolio.common.dom.taxonomy.elements.PartnerDimensionNode;
import com.calnolio.common.dom.taxonomy.elements.Taxonomy;

import java.util.Iterator;

public class PartnerDimensionProvider extends AbstractTaxonomyProvider {

	private static final String PARTNER_IDENTIFIER = "__Partner";
	/**
	 * Stays null when the dimension tree holds no partner node, and then both root getters return
	 * null.
	 */
	private PartnerDimensionNode partnerNode = null;

	public PartnerDimensionProvider(final Taxonomy taxonomy) {
		super(taxonomy);
		loadPartnerNode(taxonomy);
	}

	@Override
	public AbstractDOMNode getRootElement() {
		return partnerNode;
	}

	@Override
	AbstractDOMNode getTreeRoot() {
		return getRootElement();
	}

	@Override
	String getConfigKey() {
		return PARTNER_IDENTIFIER;
	}

	private void loadPartnerNode(final Taxonomy taxonomy) {
		DimensionRootElement dimensionRootElement = taxonomy.getChildByClassType(DimensionRootElement.class);
		Iterator<?> iterator = dimensionRootElement.getTreeIterator();
		while (iterator.hasNext()) {
			AbstractDOMNode abstractDOMNode = (AbstractDOMNode)iterator.next();
			if (abstractDOMNode instanceof PartnerDimensionNode) {
				partnerNode = (PartnerDimensionNode)abstractDOMNode;
				break;
			}
		}
	}

	@Override
	protected TaxonomyExplorerViewModel createDOMExplorerViewModel(final DOMUIContext uiContext) {
		return new ActiveNodeExplorerViewModel(
				uiContext, partnerNode, new TaxonomyExplorerViewModel.DimensionExplorerConfig(), null, this.getConfigKey());
	}

}
