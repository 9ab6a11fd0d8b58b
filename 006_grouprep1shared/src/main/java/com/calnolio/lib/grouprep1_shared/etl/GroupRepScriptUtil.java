/*
 * Decides whether a value source configuration reads instance documents through the FI data model
 * by checking a chain of conditions in turn. The configuration must be FI-based, and its value
 * source must be FI_DataModel with category InstanceDocument or EBalanceInstanceDocument. Its
 * container's reference node must then resolve, through the caller-supplied finder, to an input
 * field whose system variable type is INSTANCE_DOCUMENT_COLLECTION_OID.
 */
package com.calnolio.lib.grouprep1_shared.etl;

import com.calnolio.common.dom.dashboard.elements.ui.InputFieldElement;
import com.calnolio.common.dom.dashboard.widgets.FICategoryContainer;
import com.calnolio.common.dom.script.elements.ScriptElement;
import com.calnolio.common.dom.script.elements.properties.ValueSourceCapable;
import com.calnolio.common.dom.script.elements.properties.Variable;
import com.calnolio.common.dom.script.elements.properties.valuesourceconfiguration.FIValueSourceConfiguration;
import com.calnolio.common.dom.script.elements.properties.valuesourceconfiguration.ValueSourceConfiguration;

import java.util.function.Function;

import ln.base_data.other.UUID;

import calnolio.api.dashboard.fidataaccess.FICategory;
import calnolio.api.dashboard.systemvariable.SystemVariableType;

public class GroupRepScriptUtil {
    /**
     * Checks whether the configuration reads instance documents from the FI data model via an input field
     * holding the instance document collection.
     */
    public static boolean isFIDataModelAccessToInstanceDocuments(ValueSourceConfiguration valueSourceConfiguration, Function<UUID, ScriptElement> elementFinder) {
        // Any configuration that is not FI-based, null included, fails this instanceof test and
        // drops straight to the false result.
        if (valueSourceConfiguration instanceof FIValueSourceConfiguration) {
            FICategoryContainer fiCategoryContainer = ((FIValueSourceConfiguration) valueSourceConfiguration).getFiCategoryContainer();
            final FICategory categoryFIDataAccess = fiCategoryContainer.getFICategory();
            final boolean categoryIsFiDataModel = valueSourceConfiguration.getValueSource() == ValueSourceCapable.ValueSource.FI_DataModel
                    && (categoryFIDataAccess == FICategory.InstanceDocument
                    || categoryFIDataAccess == FICategory.EBalanceInstanceDocument);
            if (categoryIsFiDataModel) {
                final Variable refNode = fiCategoryContainer.getRefNode();
                if (refNode != null) {
                    // The finder turns the reference node's UUID into a script element; if it
                    // returns null, the instanceof check below fails.
                    ScriptElement refNodeElement = elementFinder.apply(refNode.getUUID());
                    if (refNodeElement instanceof InputFieldElement) {
                        InputFieldElement inputFieldElement = (InputFieldElement) refNodeElement;
                        if (inputFieldElement.getSystemVariableType() == SystemVariableType.INSTANCE_DOCUMENT_COLLECTION_OID) {
                            return true;
                        }
                    }
                }
            }
        }
        // Reached whenever any link in the chain is missing or does not match, so the method never
        // throws for an unmatched configuration.
        return false;
    }
}
