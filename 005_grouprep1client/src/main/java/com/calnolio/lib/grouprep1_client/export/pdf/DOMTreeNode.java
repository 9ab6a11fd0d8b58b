/*
 * Wraps a DOM node as a tree data node, labelling it with the node's string form and passing row
 * format, symbol and element ID straight through to the wrapped node. Equality and hashing combine
 * the inherited tree-node state with the wrapped node, so two wrappers match only when both parts
 * agree.
 */
package com.calnolio.lib.grouprep1_client.export.pdf;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;

import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;
import ln.base_data.text.Name;

import org.jetbrains.annotations.Nullable;

/**
 * Tree node backed by a DOM node.
 */
class DOMTreeNode extends TreeDataNode {
	private final AbstractDOMNode domNode;

	DOMTreeNode(AbstractDOMNode domNode) {
		super(Name.safeValueOf(domNode.toString()), null);
		this.domNode = domNode;
	}

	@Override
	public int getRowFormatID() {
		return domNode.getRowFormatID();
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

		DOMTreeNode that = (DOMTreeNode) o;

		return domNode.equals(that.domNode);
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		// Uses the usual 31-multiplier combination of the same two parts that equals compares,
		// which keeps hashCode consistent with equals.
		result = 31 * result + domNode.hashCode();
		return result;
	}

	protected Symbol doGetSymbol() {
		return domNode.getSymbol();
	}

	UUID getElementUUID() {
		return domNode.getElementID();
	}

	AbstractDOMNode getDomNode() {
		return domNode;
	}
}
