package com.calnolio.lib.grouprep1_client.reconciliation;

import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElementElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionReconciliationRestrictionContainer;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.FieldKey;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentCurrency;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.common.dom.taxonomy.sections.CubeWriteProtectionSupport;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.LNOptionPane;

import java.util.ArrayList;
import java.util.List;

import ln.base_data.i18n.UIText;
import ln.base_data.other.UUID;
import ln.base_data.text.NameData;

import org.jetbrains.annotations.NotNull;

/**
 * Base class of common functionality of nodes that represent values.
 *
 *
 */
public abstract class AbstractValueTreeDataNode extends ReconciliationNode implements ValueTreeDataNode {


		/**
		 * Constructor.
		 *
		 * @param owner    The owning model
		 * @param context  The ui context
		 * @param parent   The parent node
		 * @param bottomNamedObject The name data
		 * @param sumObject        The user object
		 */
		protected AbstractValueTreeDataNode(ReconciliationItemDPSectionModel owner, UIContext context, TreeDataNode parent, @NotNull NameData bottomNamedObject, Object sumObject) {
				super(owner, context, parent, bottomNamedObject, sumObject);
		}

		/**
		 * Constructor that uses the next temporary ID.
		 *
		 * @param owner    The owning model
		 * @param context  The ui context
		 * @param parent   The parent node
		 * @param nameData        The name data
		 * @param isGroup  group flag handed over to the parent class
		 * @param sumParent        The user object
		 */
		protected AbstractValueTreeDataNode(ReconciliationItemDPSectionModel owner, UIContext context, TreeDataNode parent, @NotNull NameData nameData, boolean isGroup, Object sumParent) {
			super(owner, context, ReconciliationItemDPSection.nextTemporaryId(), parent, nameData, isGroup, sumParent);
		}



	/**
	 * Gets the FieldKey for the current dimension restrictions.
	 *
	 * @param showDialog Whether to ask about opening the data editor if no key can be built.
	 * @return FieldKey for the current dimension restrictions, or {@code null} if no key can be built.
	 */
	@SuppressWarnings({"ConstantConditions", "Duplicates"})
	protected FieldKey getMultiDimFieldKey(boolean showDialog) {
		// Builds one element UUID per dimension, in the order of the field's dimension list.
		List<DimensionElement> dimElements = getField().getDimensionList();
		List<UUID> dimensionKey = new ArrayList<>(dimElements.size());

		int numResolved = 0;
		for (DimensionElement dimElement : getField().getDimensionList()) {
			boolean numResolvedIncreased = false;
			for (DimensionReconciliationRestrictionContainer container : getDPSectionModel().getCurrentReconciliationElement().getDrilldownDimensionRestrictionContainers()) {
				if (dimElement == container.getDimension()) {
					List<DimensionElementElement> elements = container.getRelevantDimensionElementElements();
					// A restriction resolves a dimension only if it leaves exactly one element.
					// Zero or several elements leave the dimension unresolved.
					if (elements.size() == 1) {
						dimensionKey.add(elements.get(0).getUUID());
						numResolvedIncreased = true;
					}
					break;
				}
			}
			if (!numResolvedIncreased) {
				// numResolved counts dimensions that no restriction resolved. One of them is
				// filled with the partner document's element, but a second one means no key can be
				// built.
				if (++numResolved > 1) {
					return handleMissingFieldKey(showDialog);
				}

				// The translation map is keyed by the partner document, and the element it yields
				// is looked up in the taxonomy cache.
				UUID otherDocumentDimensionUUID = getDPSectionModel().getValueManager().getTaxonomyCache().getDimensionElementForUUID(getDPSectionModel().getValueManager().getDimensionElementUUIDTranslationMap().get(this.getSumParent().getItems().getOtherDocument())).getUUID();
				dimensionKey.add(otherDocumentDimensionUUID);
			}
		}

		// Ensures every dimension got exactly one UUID before the key is created.
		if (getField().getDimensionList().size() != dimensionKey.size()) {
			return handleMissingFieldKey(showDialog);
		}

		return InstanceDocumentValueManager.createFieldKey(getField(), dimensionKey);
	}

	private FieldKey handleMissingFieldKey(boolean showDialog) {
		// Always returns null. followLink runs only when a dialog was requested and
		// askOpenDataEditor returned false.
		if (showDialog && !ComputedValueDialog.askOpenDataEditor(getContext())) {
			getDPSectionModel().followLink(this);
		}
		return null;
	}

	@NotNull
	@Override
	public InstanceDocumentCurrency getLocalCurrency() {
		ReconciliationItemDPSectionModel dpSectionModel = getDPSectionModel();
		// Own values use the local currency. Partner values load the partner document's currency.
		InstanceDocumentCurrency localCurrency = isOwnValue() ? dpSectionModel.getValueManager().getLocalCurrency() : dpSectionModel.loadCurrency(getItems().getOtherDocument(), getContext());
		// Checked only when assertions are enabled.
		assert localCurrency != null;
		return localCurrency;
	}

	/**
	 * Checks whether the current node can be edited and displays a dialog if necessary.
	 * @return Whether the current node can be edited.
	 */
	boolean checkWritePermission() {
		ReconciliationItemDPSectionModel dpSectionModel = getDPSectionModel();
		FieldKey fieldKey = this.getMultiDimFieldKey(true);
		if (fieldKey == null) {
			return false;
		}

		ConceptElement concept = getField();
		CubeWriteProtectionSupport wps = concept.getParentCube().getWriteProtectionSupport();
		boolean handleWriteProtection = wps.isActive() && CubeWriteProtectionSupport.isConfigurable(concept);

		boolean writePermission = true;

		// fieldKey's dimension key follows the order of concept.getDimensionList(), so index i
		// refers to the same dimension in both.
		for (int i = 0; i < concept.getDimensionList().size(); i++) {
			UUID dimensionElementUUID = fieldKey.getDimensionKey().get(i);
			// The first hidden or write-protected element denies permission and ends the loop.
			if (dpSectionModel.getValueManager().getHiddenUUIDs(concept.getDimensionList().get(i)).contains(dimensionElementUUID)) {
				writePermission = false;
				break;
			}

			if (handleWriteProtection && wps.isWriteProtected(concept, dimensionElementUUID)) {
				writePermission = false;
				break;
			}
		}

		if (!writePermission) {
			LNOptionPane.showInformationMessage(getContext().getXWindow(), UIText.DE("Information"), UIText.DE("Sie haben nicht die Berechtigung, diesen Wert zu bearbeiten."));
		}
		return writePermission;

	}
}
