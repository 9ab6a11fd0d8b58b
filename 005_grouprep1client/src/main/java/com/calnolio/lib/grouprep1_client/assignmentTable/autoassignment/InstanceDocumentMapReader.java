/*
 * Static helpers that each read one lookup map for an instance document from the instance document
 * collection servlet, keyed by the document's object ID. The helpers fall into table, dimension
 * and report-unit groups, mapping identifiers, prefix numbers or language strings to UUIDs,
 * identifiers or views. Every helper catches ServerAccessException, shows it in the given UI
 * context and returns null. A null result therefore means the read failed and the user has already
 * seen the error, so callers should stop rather than report again.
 */
package com.calnolio.lib.grouprep1_client.assignmentTable.autoassignment;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lib.grouprep1_shared.servlet.imdb.InstanceDocumentCollectionServlet;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;

import java.util.Map;

import ln.base_data.other.UUID;

import org.jetbrains.annotations.Nullable;

final class InstanceDocumentMapReader {

	/**
	 * Throwing here stops instances being made even through reflection, so only the static helpers
	 * are usable.
	 */
	private InstanceDocumentMapReader() {
		throw new UnsupportedOperationException();
	}

	// -------------------- Tables --------------------

	@Nullable
	static Map<String, UUID> fieldIdentifierUUIDMap(UIContext context, IdentifiableView instanceDocument) {
		try {
			// Each helper fetches the servlet access afresh and makes one server read keyed by the
			// document's object ID; nothing is cached, so repeated calls repeat the round trip.
			return ServletAccess.get(InstanceDocumentCollectionServlet.class).readFieldIdentifierToUUIDMap(instanceDocument.getObjectID());
		} catch (ServerAccessException e) {
			ServerAccessUIUtil.showErrorMessage(context, e);
			return null;
		}
	}

	@Nullable
	static Map<String, UUID> fieldPrefixNumberUUIDMap(UIContext context, IdentifiableView instanceDocument) {
		try {
			// Same pattern as above, but asks for field prefix numbers mapped to UUIDs, using the
			// servlet's variant that leaves out duplicated keys.
			return ServletAccess.get(InstanceDocumentCollectionServlet.class).readFieldPrefixNumberToUUIDMapWithoutDuplicated(instanceDocument.getObjectID());
		} catch (ServerAccessException e) {
			ServerAccessUIUtil.showErrorMessage(context, e);
			return null;
		}
	}

	@Nullable
	static Map<String, String> languageStringToFieldIdentifierMap(UIContext context, IdentifiableView instanceDocument, String value) {
		try {
			// The given value is passed through unchanged to the servlet; the result maps language
			// strings to field identifiers, again from the variant without duplicated keys.
			return ServletAccess.get(InstanceDocumentCollectionServlet.class).readLanguageStringToFieldIdentifierMapWithoutDuplicated(instanceDocument.getObjectID(), value);
		} catch (ServerAccessException e) {
			ServerAccessUIUtil.showErrorMessage(context, e);
			return null;
		}
	}

	@Nullable
	static Map<String, String> languageStringToTableColumnIdentifierMap(UIContext context, IdentifiableView instanceDocument, String value, String language) {
		try {
			// Unlike the field variant, this one also passes a language next to the value, so the
			// lookup is made for that one language.
			return ServletAccess.get(InstanceDocumentCollectionServlet.class).readLanguageStringToTableColumnIdentifierMapWithoutDuplicated(instanceDocument.getObjectID(), value,
					language);
		} catch (ServerAccessException e) {
			ServerAccessUIUtil.showErrorMessage(context, e);
			return null;
		}
	}

	/**
	 * Returns null after showing the error when the read fails, exactly like the annotated
	 * helpers, so callers must check for null here too.
	 */
	static Map<String, UUID> tableColumnIdentifierUUIDMap(UIContext context, IdentifiableView instanceDocument, String id) {
		try {
			return ServletAccess.get(InstanceDocumentCollectionServlet.class).readTableColumnIdentifierToUUIDMap(instanceDocument.getObjectID(), id);
		} catch (ServerAccessException e) {
			ServerAccessUIUtil.showErrorMessage(context, e);
			return null;
		}
	}

	// -------------------- Dimensions --------------------

	@Nullable
	static Map<String, UUID> dimensionIdentifierUUIDMap(UIContext context, IdentifiableView instanceDocument, String dimension) {
		try {
			// Dimension lookups take the dimension name as an extra argument; the map is read for
			// that dimension only.
			return ServletAccess.get(InstanceDocumentCollectionServlet.class).readDimensionIdentifierToUUIDMap(instanceDocument.getObjectID(), dimension);
		} catch (ServerAccessException e) {
			ServerAccessUIUtil.showErrorMessage(context, e);
			return null;
		}
	}

	@Nullable
	static Map<String, UUID> dimensionElementPrefixNumberUUIDMap(UIContext context, IdentifiableView instanceDocument, String dimension) {
		try {
			return ServletAccess.get(InstanceDocumentCollectionServlet.class).readDimensionElementElementPrefixNumberToUUIDMapWithoutDuplicated(instanceDocument.getObjectID(), dimension);
		} catch (ServerAccessException e) {
			ServerAccessUIUtil.showErrorMessage(context, e);
			return null;
		}
	}

	@Nullable
	static Map<String, String> languageStringToDimensionIdentifierMap(UIContext context, IdentifiableView instanceDocument, String value, String dimension) {
		try {
			// Pairs the given value with the dimension name for a language-string to dimension
			// identifier map, without duplicated keys.
			return ServletAccess.get(InstanceDocumentCollectionServlet.class).readLanguageStringToDimensionIdentifierMapWithoutDuplicated(instanceDocument.getObjectID(), value, dimension);
		} catch (ServerAccessException e) {
			ServerAccessUIUtil.showErrorMessage(context, e);
			return null;
		}
	}

	// -------------------- Report Units --------------------

	@Nullable
	static Map<String, IdentifiableView> reportUnitNameViewMap(UIContext context, IdentifiableView instanceDocument) {
		try {
			// Report unit reads return whole identifiable views rather than UUIDs, keyed by unit
			// name here and by prefix number in the next helper.
			return ServletAccess.get(InstanceDocumentCollectionServlet.class).readReportUnitNameToIdentifiableViewMapWithoutDuplicated(instanceDocument.getObjectID());
		} catch (ServerAccessException e) {
			ServerAccessUIUtil.showErrorMessage(context, e);
			return null;
		}
	}

	@Nullable
	static Map<String, IdentifiableView> reportUnitPrefixNumberViewMap(UIContext context, IdentifiableView instanceDocument) {
		try {
			return ServletAccess.get(InstanceDocumentCollectionServlet.class).readReportUnitPrefixNumberToIdentifiableViewMapWithoutDuplicated(instanceDocument.getObjectID());
		} catch (ServerAccessException e) {
			ServerAccessUIUtil.showErrorMessage(context, e);
			return null;
		}
	}

}
