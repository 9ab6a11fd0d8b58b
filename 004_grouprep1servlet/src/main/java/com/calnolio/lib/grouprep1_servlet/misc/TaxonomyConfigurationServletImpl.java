/*
 * Answers configuration queries about taxonomy elements, instance documents and their collections,
 * each looked up by object ID through the current IdentifiableManager. Reads either walk from an
 * element to its parent collection for the collection state, task type or open check, or read a
 * flag or Eric server config container off a document. Writes push an assignment table container,
 * and in one overload panel data as well, into an assignment table object. Lookups through
 * getIdentifiable wrap a not-found error in ServerAccessException, while
 * getIdentifiableThrowRuntimeException lets the failure surface unchecked. Missing-object keys are
 * found by parsing each key as a long and resolving it.
 */
package com.calnolio.lib.grouprep1_servlet.misc;

import com.calnolio.identifiable.database.model.Identifiable;
import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.server.modelaccess.IdentifiableNotFoundException;
import com.calnolio.lib.grouprep1_imdb.AbstractInstanceDocument;
import com.calnolio.lib.grouprep1_imdb.AbstractTaxonomyElement;
import com.calnolio.lib.grouprep1_imdb.InstanceDocumentAssignmentTable;
import com.calnolio.lib.grouprep1_imdb.InstanceDocumentCollection;
import com.calnolio.lib.grouprep1_imdb.InstanceDocumentUtil;
import com.calnolio.sarah.servlet.communication.framework.AbstractIMDBServlet;
import com.calnolio.sarah.servlet.communication.imdb.servlet.PanelDataDataServletImpl;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.SarahTaxonomyConfigurationViewConfigServlet;
import com.calnolio.summa.shared.SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.InstanceDocumentCollectionState;
import com.calnolio.summa.shared.SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.TaskType;
import com.calnolio.summa.shared.communication.servlet.imdb.TaxonomyConfigurationServlet;
import com.calnolio.summa.shared.container.assignmentTable.AssignmentTableContainer;
import com.calnolio.summa.shared.container.eric.EricServerConfigContainer;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public class TaxonomyConfigurationServletImpl extends AbstractIMDBServlet implements
        TaxonomyConfigurationServlet, SarahTaxonomyConfigurationViewConfigServlet {

    @Override
    public InstanceDocumentCollectionState readParentCollection(long oid) {

        // This uses the runtime-exception lookup, so an unknown oid surfaces unchecked instead of
        // as a ServerAccessException, and the method declares no checked exception.
        AbstractTaxonomyElement abstractTaxonomyElement =
                IdentifiableManager.current().getIdentifiableThrowRuntimeException(oid);

        // The parent is found through InstanceDocumentUtil from the element itself, unlike
        // readParentCollectionOID, which returns the element's stored parent OID.
        InstanceDocumentCollection parentCollection =
                InstanceDocumentUtil.getParentCollection(abstractTaxonomyElement);

        return parentCollection.getDocumentCollectionState();
    }

    @Override
    public long readParentCollectionOID(long oid) throws ServerAccessException {

        AbstractTaxonomyElement abstractTaxonomyElement;
        try {
            abstractTaxonomyElement = IdentifiableManager.current().getIdentifiable(oid);
        } catch (IdentifiableNotFoundException e) {
            throw new ServerAccessException(e);
        }

        // Only the stored parent OID is returned, and the parent collection is not loaded here.
        return abstractTaxonomyElement.getParentCollectionOID();
    }

    @Override
    public TaskType readTaskType(long oid) throws ServerAccessException {
        InstanceDocumentCollection idc;
        try {
            idc = IdentifiableManager.current().getIdentifiable(oid);
        } catch (IdentifiableNotFoundException e) {
            throw new ServerAccessException(e);
        }
        // The oid must name an InstanceDocumentCollection itself, not a child element, because the
        // task type is read directly off the looked-up object.
        return idc.getTaskType();
    }

    @Override
    public void updateByAssignmentTableContainer(long objectID, AssignmentTableContainer assignmentTableContainer) throws ServerAccessException {
        try {
            InstanceDocumentAssignmentTable obj = IdentifiableManager.current().getIdentifiable(objectID);
            obj.updateByAssignmentTableContainer(assignmentTableContainer);
        } catch (IdentifiableNotFoundException e) {
            throw new ServerAccessException(e);
        }
    }

    @Override
    public void updateByAssignmentTableContainer(long objectID, @NotNull Map<String, Object> params) throws ServerAccessException {
        try {
            InstanceDocumentAssignmentTable obj = IdentifiableManager.current().getIdentifiable(objectID);
            // The container update runs before setPanelData. A map without the
            // "assignmentTableContainer" key passes null to the update, and a value of another
            // type fails this cast with a ClassCastException.
            obj.updateByAssignmentTableContainer((AssignmentTableContainer) params.get("assignmentTableContainer"));
            PanelDataDataServletImpl.setPanelData(obj, params);
        } catch (IdentifiableNotFoundException e) {
            throw new ServerAccessException(e);
        }
    }

    @Override
    public boolean readIsInstanceDocumentCollectionOpen(long oid) {

        AbstractTaxonomyElement abstractTaxonomyElement = IdentifiableManager.current()
                .getIdentifiableThrowRuntimeException(oid);
        // The result is true only for the Open state of the parent collection, and every other
        // state gives false. Enum constants are compared by reference with ==, which is exact for
        // Java enums.
        return InstanceDocumentUtil.getParentCollection(abstractTaxonomyElement).getDocumentCollectionState()
                == InstanceDocumentCollectionState.Open;
    }

    /**
     * This method takes a list of keys and returns all keys, for which the {@link IdentifiableManager} cannot load a valid {@link com.calnolio.identifiable.database.model.Identifiable}
     *
     * @param keys a list of keys that could potentially be invalid
     */
    @Override
    public @NotNull List<String> readKeysFromMissingObjects(@NotNull List<String> keys) {
        // Input order and duplicates are kept, so a missing key listed twice appears twice.
        // Example: ["12", "abc"] with no object 12 stored gives ["12", "abc"], because "12"
        // resolves to nothing and "abc" cannot be parsed.
        return keys.stream().filter(key -> !hasIdentifiable(key)).collect(Collectors.toList());
    }

    @Override
    public @NotNull EricServerConfigContainer readEricServerConfigContainer(long oid) throws ServerAccessException {
        AbstractInstanceDocument inst;
        try {
            inst = IdentifiableManager.current().getIdentifiable(oid);
        } catch (IdentifiableNotFoundException e) {
            throw new ServerAccessException(e);
        }
        // The oid must resolve to an AbstractInstanceDocument, and the container is returned as
        // the document provides it.
        return inst.getEricServerConfigContainer();
    }

    @Override
    public boolean readIsICDataCollected(long reportingUnitOID) throws ServerAccessException {
        try {
            AbstractInstanceDocument idc = IdentifiableManager.current().getIdentifiable(reportingUnitOID);
            return idc.isICDataCollected();
        } catch (IdentifiableNotFoundException e) {
            throw new ServerAccessException(e);
        }
    }

    // helper
    private boolean hasIdentifiable(String key) {
        // a key that cannot be resolved leaves the optional empty
        Optional<Identifiable> identifiableOptional = Optional.empty();
        // Long.valueOf accepts an optional sign and decimal digits within long range. So "42" and
        // "-7" reach the lookup, while "", "4x" or "99999999999999999999" throw first. Any
        // exception leaves the Optional unassigned, and the method returns false.
        try {
            Long identifiableKey = Long.valueOf(key);
            identifiableOptional = IdentifiableManager.current().getIdentifiableOptional(identifiableKey);
        } catch (NumberFormatException exception) {
            return identifiableOptional.isPresent();
            // this failure may occur if #valueOf(key) fails with a NumberFormatException due to the key not being a valid number (e.g. is empty, too large or of non-number format)
        } catch (Throwable throwable) {
            // any other failure counts as a missing object as well
            return identifiableOptional.isPresent();
        }

        // This point is reached only when both parsing and lookup returned normally. An empty
        // Optional from the manager still gives false here.
        return identifiableOptional.isPresent();
    }

}
