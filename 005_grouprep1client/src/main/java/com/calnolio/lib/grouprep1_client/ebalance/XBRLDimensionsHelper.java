/*
 * Holds one static check for ConceptElementValueEntryHolder. It walks two ancestor chains, first
 * from the parent of the value entry element and then from the holder's parent container, and
 * answers true at the first node whose identifier equals the given one.
 */
package com.calnolio.lib.grouprep1_client.ebalance;

import com.calnolio.common.dom.base.node.AbstractDOMNode;

/**
 * Shared by the writers of reports whose concepts are written per dimension element (asset
 * roll-forward, capital accounts).
 */
interface XBRLDimensionsHelper {

	/**
	 * Whether the element of the holder, or the container it is written in, lies below an element
	 * with the identifier.
	 */
	static boolean parentHierarchyContainsElementWithID(InstanceDocumentValueEntryXBRLWriter.ConceptElementValueEntryHolder holder, String identifier) {
		// The walk starts at the parent, so the element's own identifier never counts; the
		// container, by contrast, is tested itself.
		for (AbstractDOMNode node = holder.getValueEntryElement().getParent(); node != null; node = node.getParent()) {
			if (identifier.equals(node.getIdentifier())) {
				return true;
			}
		}
		// A holder without a container skips this walk, since the loop starts at null.
		for (AbstractDOMNode node = holder.getParentContainer(); node != null; node = node.getParent()) {
			if (identifier.equals(node.getIdentifier())) {
				return true;
			}
		}
		return false;
	}
}
