/*
 * Rewrites a script's user-defined parameter values that point at instance documents so they point
 * at the copies recorded in a CopyContext. processParameter resolves each parameter's script
 * element: for a table element it finds the columns whose value source reads instance documents
 * and rewrites OID cells row by row; for an input field reading instance documents it rewrites the
 * single OID value. Other element types, values that are not OIDs, and IDs with no positive copy
 * ID are left unchanged. The rewriting runs through apply in ParameterUpdate.
 */
package com.calnolio.lib.grouprep1_imdb.updates;

import com.calnolio.common.dom.dashboard.elements.ui.InputFieldElement;
import com.calnolio.common.dom.script.elements.ColumnMetaData;
import com.calnolio.common.dom.script.elements.ScriptElement;
import com.calnolio.common.dom.script.elements.properties.ColumnConfiguration;
import com.calnolio.common.dom.script.elements.properties.ScriptTableElement;
import com.calnolio.identifiable.database.model.Identifiable;
import com.calnolio.lib.grouprep1_shared.etl.GroupRepScriptUtil;
import com.calnolio.sarah.database.model.util.CopyContext;
import com.calnolio.summa.database.PersistentUserDefinedParameterWrapper;
import com.calnolio.summa.shared.etl.fsa.DOMParameter;
import com.calnolio.summa.shared.etl.fsa.ScriptTableContainer;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.identifier.OID;

import org.eclipse.collections.impl.list.mutable.FastList;

public class DEMTemplateCopyUpdate extends ParameterUpdate {

	private final CopyContext copyContext;

	public DEMTemplateCopyUpdate(PersistentUserDefinedParameterWrapper wrapper, CopyContext copyContext) {
		super(wrapper);
		this.copyContext = copyContext;
	}

	@Override
	void processParameter(DOMParameter parameter) {
		final ScriptElement element = resolveParameterElement(parameter);
		// Widening to Object first lets instanceof and the casts compile regardless of how
		// ScriptElement relates statically to these element types.
		if ((Object) element instanceof ScriptTableElement) {
			updateTableParameter(parameter, (ScriptTableElement) (Object) element);
		} else if ((Object) element instanceof InputFieldElement) {
			updateInputFieldParameter(parameter, (InputFieldElement) (Object) element);
		}
	}

	private void updateTableParameter(DOMParameter parameter, ScriptTableElement element) {
		// With no instance document column the table value is not touched.
		List<Integer> iteminstanceColumns = findInstanceDocumentColumns(element);
		if (!iteminstanceColumns.isEmpty()) {
			Serializable value = parameter.getValue();
			if (value instanceof ScriptTableContainer) {
				ScriptTableContainer table = (ScriptTableContainer) value;
				for (ScriptTableContainer.Row row : table.getRows()) {
					List<Data> values = row.getValues();
					// Rows with a null value list are skipped; others are expected to hold an
					// entry at every matching column index.
					if (values != null) {
						for (Integer idx : iteminstanceColumns) {
							Data data = values.get(idx);
							if (data instanceof OID) {
								Long copyItemId = mapToCopiedId(((OID) data).longValue());
								// Example: a cell holding OID 42 whose copy has object ID 97
								// becomes OID 97; if 42 was not copied, or the copy ID is not
								// positive, the cell keeps 42.
								if (copyItemId != null && copyItemId > 0) {
									values.set(idx, OID.valueOf(copyItemId));
								}
							}
						}
					}
				}
			}
		}
	}

	private List<Integer> findInstanceDocumentColumns(ScriptTableElement element) {
		// Allocated only on the first matching column, and an empty immutable list is returned
		// when none match, which is enough because callers only read it.
		List<Integer> iiColumns = null;
		ColumnMetaData.ColumnList columnList = element.getColumnMetaData().getColumnList();
		for (int i = 0; i < columnList.size(); i++) {
			ColumnConfiguration conf = columnList.get(i);
			if (GroupRepScriptUtil.isFIDataModelAccessToInstanceDocuments(
					conf.getValueSourceConfiguration(), this::getScriptElement)) {
				if (iiColumns == null) {
					iiColumns = FastList.newList();
				}
				iiColumns.add(i);
			}
		}
		return iiColumns == null ? Collections.emptyList() : iiColumns;
	}

	private void updateInputFieldParameter(DOMParameter parameter, InputFieldElement element) {
		if (GroupRepScriptUtil.isFIDataModelAccessToInstanceDocuments(
				element.getValueSourceConfiguration(), this::getScriptElement)) {
			Serializable value = parameter.getValue();
			if (value instanceof OID) {
				Long copyItemId = mapToCopiedId(((OID) value).longValue());
				if (copyItemId != null && copyItemId > 0) {
					parameter.setValue(OID.valueOf(copyItemId));
				}
			}
		}
	}

	private Long mapToCopiedId(Long objectId) {
		// Any ID the copy context does not know maps to null, which callers treat as "keep the
		// original".
		final Identifiable copy = copyContext.getCopiedIdentifiable(objectId);
		return copy != null ? copy.getObjectID() : null;
	}
}
