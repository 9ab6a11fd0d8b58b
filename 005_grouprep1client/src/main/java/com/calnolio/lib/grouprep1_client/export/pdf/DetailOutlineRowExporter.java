/*
 * Holds the cube, instance document, detail-outline option and null-value flag shared by
 * detail-outline row exporters, and decides which concept rows are exported. A concept is dropped
 * only when null values are not exported, the concept resolves to a field, and the value manager
 * holds no value for its field key.
 */
package com.calnolio.lib.grouprep1_client.export.pdf;

import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.CubeElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElementElement;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.lib.grouprep1_shared.container.DetailOutlineExportOption;

abstract class DetailOutlineRowExporter extends DetailOutlineBaseExporter {
	private final CubeElement cube;
	private final DimensionElementElement currentInstanceDocument;
	private final DetailOutlineExportOption detailOutlineShowType;
	private final boolean exportNullValues;

	DetailOutlineRowExporter(CubeElement cube, DimensionElementElement currentInstanceDocument,
							 InstanceDocumentValueManager valueManager, boolean exportNullValues,
							 DetailOutlineExportOption detailOutlineOption) {
		super(valueManager);
		this.cube = cube;
		this.currentInstanceDocument = currentInstanceDocument;
		this.detailOutlineShowType = detailOutlineOption;
		this.exportNullValues = exportNullValues;
	}

	protected CubeElement getCube() {
		return cube;
	}

	protected DimensionElementElement getCurrentInstanceDocument() {
		return currentInstanceDocument;
	}

	protected DetailOutlineExportOption getDetailOutlineShowType() {
		return detailOutlineShowType;
	}

	protected boolean isExportNullValues() {
		return exportNullValues;
	}

	protected boolean exportRow(ConceptElement element) {
		// A concept whose type is neither a field nor a reference is always exported, even without
		// a value.
		if (!exportNullValues && isFieldElement(element)
				&& !getValueManager().containsValue(getValueManager().createFieldKey(element))) {
			return false;
		}
		return true;
	}

	private boolean isFieldElement(ConceptElement element) {
		if (element.getFieldType().isField()) {
			return true;
		} else if (element.getFieldType().isReference()) {
			// Follows the reference chain to the first concept that is not a reference; that
			// concept's type decides whether the original counts as a field.
			ConceptElement e = element;
			while (e.getFieldType().isReference()) {
				e = e.getReference();
			}
			return e.getFieldType().isField();
		} else {
			return false;
		}
	}
}
