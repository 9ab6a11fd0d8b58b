/*
 * Tree node for an optional DOM node with its list of dimension elements, labelled with the node's
 * string form or Name.NIL when there is no node. Its queries report whether the node is a table,
 * and whether it is a cube with at least one dimension, which offers a detail-outline option.
 * Equality and hashing cover the inherited state and the DOM node, but not the dimension list.
 */
package com.calnolio.lib.grouprep1_client.export.pdf;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.taxonomy.elements.CubeElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElement;
import com.calnolio.common.dom.taxonomy.elements.TableElement;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;

import java.util.List;

import ln.base_data.other.UUID;
import ln.base_data.text.Name;

import org.jetbrains.annotations.Nullable;

/**
 * Tree node for an optional DOM node together with its dimension elements.
 */
class ExportTreeNode extends TreeDataNode {
	@Nullable
	private final AbstractDOMNode domNode;
	private final List<DimensionElement> dimensionElements;

	ExportTreeNode(@Nullable AbstractDOMNode domNode, List<DimensionElement> dimensionElements) {
		super(domNode == null ? Name.NIL : Name.safeValueOf(domNode.toString()), null);
		this.domNode = domNode;
		this.dimensionElements = dimensionElements;
	}

	public List<DimensionElement> getDimensionElements() {
		return dimensionElements;
	}

	@Nullable
	public UUID getUUID() {
		// A node without a DOM node has a null UUID.
		return domNode == null ? null : domNode.getUUID();
	}

	public boolean isTable() {
		return domNode instanceof TableElement;
	}

	public boolean hasDetailOutlineOption() {
		// Needs both a cube and a non-empty dimension list; a null node fails the instanceof check
		// and gives false.
		return domNode instanceof CubeElement && !dimensionElements.isEmpty();
	}

	@Override
	public boolean equals(@Nullable Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		if (!super.equals(o)) {
			return false;
		}

		ExportTreeNode that = (ExportTreeNode) o;

		// Two nodes without a DOM node are equal when their inherited state matches; the dimension
		// lists are never compared.
		return domNode != null ? domNode.equals(that.domNode) : that.domNode == null;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + (domNode != null ? domNode.hashCode() : 0);
		return result;
	}
}
