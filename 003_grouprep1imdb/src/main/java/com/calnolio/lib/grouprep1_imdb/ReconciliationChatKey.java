/*
 * Holds a persistent key that is compared by value. It is made of a reconciliation element UUID, a
 * set of reporting unit OIDs, a currency UUID, a document ID and a set of ViewKey pairs, each
 * pairing a field type with a reporting unit OID. A key is built either from a
 * ReconciliationChatKeyContainer or from an XML element. createContainer and fillXMLElement turn
 * it back into those forms, and the XML constructor reads the layout that fillXMLElement writes.
 * equals and hashCode cover all five values, so keys holding the same data compare equal however
 * they were built. The _ln_ methods expose the five values to the persistence layer as fields 0 to
 * 4 in declaration order, and ViewKey does the same for its own two fields.
 */
package com.calnolio.lib.grouprep1_imdb;

import com.calnolio.common.dom.taxonomy.elements.ReconciliationFieldType;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.ReconciliationChatKeyContainer;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.other.UUID;
import ln.base_data.text.Name;
import ln.imdb.Persistent;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.persistent.collections.PersistentHashSet;
import ln.imdb.persistent.collections.PersistentSet;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

@Persistent
public class ReconciliationChatKey extends DefaultPersistentObject implements DefaultObjectGraphMember {

    /**
     * Dereferenced without null checks in toString, equals and fillXMLElement.
     */
    @NotNull
    private UUID      reconciliationElementUUID;

    /**
     * Created empty by both data constructors and then filled; because it is a set, repeated OIDs
     * in the source collapse to one entry.
     */
    private PersistentSet<Long> reportingUnitOIDs;

    @NotNull
    private UUID      currencyUUID;

    @NotNull
    private Name      documentID;

    /**
     * Because ViewKey compares by field type and OID, two entries with the same pair are stored
     * only once.
     */
    private PersistentSet<ViewKey> viewKeys;

    /**
     * These constants follow the field order of the _ln_ switch cases, from 0 for the
     * reconciliation element to 4 for the view keys; unusedIndex is 5, one past the last, which
     * matches _ln_getFieldCount.
     */
    private static int reconciliationElementIndex    = 0;
    private static int reportingUnitIndex            = reconciliationElementIndex    + 1;
    private static int currencyIndex                 = reportingUnitIndex            + 1;
    private static int documentIndex                 = currencyIndex                 + 1;
    private static int viewKeysIndex                 = documentIndex                 + 1;
    private static int unusedIndex                   = viewKeysIndex                 + 1;

    ReconciliationChatKey(ReconciliationChatKeyContainer source) {

        // Both sets are created before any value is copied in, so the key never holds the source's
        // own collections.
        reportingUnitOIDs     = new PersistentHashSet<>();
        viewKeys              = new PersistentHashSet<>();

        reconciliationElementUUID = source.getReconciliationElementUUID();
        // addAll copies the OIDs into this key's own set instead of keeping the container's
        // collection.
        reportingUnitOIDs.addAll(source.getReportingUnitOIDs());
        currencyUUID              = source.getCurrencyUUID();
        documentID                = source.getDocID();
        for (ReconciliationChatKeyContainer.ViewKeyContainer vk : source.getViewKeyContainers()) {
            // Each view key container becomes a new ViewKey, and containers that map to the same
            // pair merge in the set.
            viewKeys.add(new ViewKey(vk.getFieldType(),vk.getReportingUnitOID()));
        }
    }

    ReconciliationChatKey(LNElement _e) {

        reportingUnitOIDs     = new PersistentHashSet<>();
        viewKeys              = new PersistentHashSet<>();

        // The three attributes are decoded before the child elements are read.
        reconciliationElementUUID = XMLUtil.getUUIDOrNIL(_e, "reconciliationElementUUID");
        currencyUUID              = XMLUtil.getUUIDOrNIL(_e,"currencyUUID");
        documentID                = (Name) XMLUtil.decodeThrowIAE(Name.TYPE,_e,"documentID");
        // Expects one reportingUnit child per OID and one viewKey child per view key, the layout
        // fillXMLElement writes.
        for(LNElement ru : _e.getChildren("reportingUnit")) {
            // Each child carries its OID in the oid attribute, the name under which fillXMLElement
            // writes it.
            long reportingUnitOID = XMLUtil.getLong(ru,"oid");
            reportingUnitOIDs.add(reportingUnitOID);
        }
        for(LNElement vk : _e.getChildren("viewKey")) {
            // Uses the private ViewKey(LNElement), which reads the fieldType and reportingUnitOID
            // attributes from the child.
            viewKeys.add(new ViewKey(vk));
        }
    }

    @Override
    public String toString() {

        // Example: OIDs 7 and 9 give [7,9] once the trailing comma is removed; order follows the
        // set's iteration order.
        StringBuilder reportingUnitOIDsText = new StringBuilder();
        reportingUnitOIDsText.append('[');
        for(Long l : reportingUnitOIDs) {
            reportingUnitOIDsText.append(l); reportingUnitOIDsText.append(',');
        }
        // drop the trailing comma, if any
        if (reportingUnitOIDsText.length() > 1) reportingUnitOIDsText.deleteCharAt(reportingUnitOIDsText.length()-1);
        reportingUnitOIDsText.append(']');

        StringBuilder viewKeysText = new StringBuilder();
        viewKeysText.append('[');
        // Each view key is wrapped in braces, giving entries such as {reportingUnitOID: 7,
        // fieldtype: X} separated by commas.
        for(ViewKey vk : viewKeys) {
            viewKeysText.append('{'); viewKeysText.append(vk); viewKeysText.append('}'); viewKeysText.append(',');
        }
        // A length of 1 means only the opening bracket was written, so an empty set prints as [].
        if (viewKeysText.length() > 1) viewKeysText.deleteCharAt(viewKeysText.length()-1);
        viewKeysText.append(']');

        return "reportingUnitOIDs: "      + reportingUnitOIDsText + ", "
             + "reconciliationElementUUID: " + reconciliationElementUUID.stringValue() + ", "
             + "currencyUUID: "           + currencyUUID.stringValue()      + ", "
             + "documentID: "             + documentID             + ", "
             + "viewKeys: "               + viewKeysText;
    }

    @Override
    public boolean equals(Object o) {

        try {

            if (this == o) return true;
            // The class must match exactly, not by instanceof, so an instance of any subclass
            // never equals a ReconciliationChatKey.
            if (o == null || getClass() != o.getClass()) return false;
            ReconciliationChatKey that = (ReconciliationChatKey) o;
            // All five values must match, the same five that hashCode combines.
            return     reconciliationElementUUID.equals(that.reconciliationElementUUID)
                    && reportingUnitOIDs.equals(that.reportingUnitOIDs)
                    && currencyUUID.equals(that.currencyUUID)
                    && documentID.equals(that.documentID)
                    && viewKeys.equals(that.viewKeys);

        }
        catch (IllegalStateException e) {throw rethrowState(e);}
    }

    @Override
    public int hashCode() {
        // Uses the same five values as equals, so equal keys get equal hash codes.
        return Objects.hash(    reconciliationElementUUID,
                                reportingUnitOIDs,
                                currencyUUID,
                                documentID,
                                viewKeys);
    }

    @NotNull
    public UUID getReconciliationElementUUID() {
        return reconciliationElementUUID;
    }

    @NotNull
    public Set<ViewKey> getViewKeys() {
        // Read-only view over the live persistent set; callers cannot add or remove view keys
        // through it.
        return Collections.unmodifiableSet(viewKeys);
    }

    Set<Long> getReportingUnitOIDs() {
        return Collections.unmodifiableSet(reportingUnitOIDs);
    }

    @NotNull
    UUID getCurrencyUUID() {
        return currencyUUID;
    }

    @NotNull
    Name getDocumentID() {
        return documentID;
    }

    ReconciliationChatKeyContainer createContainer() {

        // View keys are converted into a new HashSet of containers, while reportingUnitOIDs is
        // passed as the persistent set object itself.
        Set<ReconciliationChatKeyContainer.ViewKeyContainer> vks = new HashSet<>();
        for (ViewKey viewKey : viewKeys) {
            vks.add(viewKey.createContainer());
        }
        return new ReconciliationChatKeyContainer(reconciliationElementUUID,
                                                  reportingUnitOIDs,
                                                  currencyUUID,
                                                  documentID,
                                                  vks);
    }

    void fillXMLElement(LNElement _e) {
        // Values are written with encode(), and the XML constructor reads them back through
        // XMLUtil under the same attribute names.
        _e.setAttribute("reconciliationElementUUID",reconciliationElementUUID.encode());
        _e.setAttribute("currencyUUID",currencyUUID.encode());
        _e.setAttribute("documentID",documentID.encode());
        // One reportingUnit child per OID, the layout that the XML constructor iterates over.
        for(Long l : reportingUnitOIDs) {
            LNElement ru = new LNElement("reportingUnit");
            ru.setAttribute("oid", XMLUtil.toString(l));
            _e.addChild(ru);
        }

        // Each ViewKey appends its viewKey child directly to _e, so view keys sit beside the
        // reportingUnit children and are not nested under them.
        for (ViewKey vk : viewKeys) {vk.fillXMLElement(_e);}
    }

    // ViewKey:
    @Persistent
    public static final class ViewKey extends DefaultPersistentObject implements DefaultObjectGraphMember {

        /**
         * Together with reportingUnitOID this forms the whole identity of a ViewKey; equals,
         * hashCode and the persistence fields use just these two.
         */
        private ReconciliationFieldType fieldType;
        private long                   reportingUnitOID;

        /**
         * These mirror the switch cases below: fieldType 0, reportingUnitOID 1, and unusedIndex 2,
         * which equals _ln_getFieldCount.
         */
        private static int fieldTypeIndex = 0;
        private static int reportingUnitIndex = fieldTypeIndex + 1;
        private static int unusedIndex = reportingUnitIndex + 1;

        public ViewKey(@NotNull ReconciliationFieldType fieldType, long reportingUnitOID) {
            this.fieldType = fieldType;
            this.reportingUnitOID = reportingUnitOID;
        }

        private ViewKey(LNElement _e) {
            // fillXMLElement writes fieldType with toString and this constructor reads it with
            // valueOf, so the two must agree on the text.
            fieldType      = ReconciliationFieldType.valueOf(_e.getAttribute("fieldType"));
            reportingUnitOID = XMLUtil.getLong(_e,"reportingUnitOID");
        }

        @Override
        public String toString() {
            return "reportingUnitOID: " + reportingUnitOID + ", fieldtype: " + fieldType;
        }

        @Override
        public boolean equals(Object o) {
            try {

                if (this == o) return true;
                if (o == null || getClass() != o.getClass()) return false;
                ViewKey viewKey = (ViewKey) o;
                // fieldType is compared by reference with ==, and the OID by value.
                return reportingUnitOID == viewKey.reportingUnitOID && fieldType== viewKey.fieldType;

            } catch (IllegalStateException e) {
                throw rethrowState(e);
            }
        }

        @Override
        public int hashCode() {
            return Objects.hash(fieldType,reportingUnitOID);
        }

        public ReconciliationChatKeyContainer.ViewKeyContainer createContainer() {
            return new ReconciliationChatKeyContainer.ViewKeyContainer(fieldType,reportingUnitOID);
        }

        public void fillXMLElement(LNElement _e) {
            LNElement vk = new LNElement("viewKey");
            vk.setAttribute("fieldType",fieldType.toString());
            vk.setAttribute("reportingUnitOID",XMLUtil.toString(reportingUnitOID));
            _e.addChild(vk);
        }

        // PERSISTENCE

        @Override
        public int _ln_getFieldCount() {
            // Two own fields, indexed 0 and 1 in the switches below.
            return 2;
        }

        @Override
        public Object _ln_getFieldValue(final int index) {
            try {
                Object result;
                switch (index) {
                    case 0:
                        result = fieldType;
                        break;
                    case 1:
                        // The long is boxed to a Long on return.
                        result = reportingUnitOID;
                        break;
                    default:
                        throw new IllegalStateException("wrong index: " + index);
                }
                return result;
            } catch (IllegalStateException e) {
                throw rethrowState(e);
            }
        }

        @Override
        public void _ln_setFieldValue(final int index, final Object fieldValue) {
            try {
                switch (index) {
                    case 0:
                        fieldType = (ReconciliationFieldType) fieldValue;
                        break;
                    case 1:
                        // Unboxes the Long; a null value throws NullPointerException, and a value
                        // that is not a Long throws ClassCastException.
                        reportingUnitOID = (Long) fieldValue;
                        break;
                    default:
                        throw new IllegalStateException("wrong index: " + index);
                }
            } catch (IllegalStateException e) {
                throw rethrowState(e);
            }
        }

        @Override
        public String _ln_getFieldName(final int index) {
            try {
                String result;
                switch (index) {
                    case 0:
                        result = "fieldType";
                        break;
                    case 1:
                        result = "reportingUnitOID";
                        break;
                    default:
                        throw new IllegalStateException("wrong index: " + index);
                }
                return result;
            } catch (IllegalStateException e) {
                throw rethrowState(e);
            }
        }

        @Override
        public boolean _ln_isSwappedField(final int index) {
            try {
                boolean result;
                switch (index) {
                    case 0:
                        result = false;
                        break;
                    case 1:
                        result = false;
                        break;
                    default:
                        throw new IllegalStateException("wrong index: " + index);
                }
                return result;
            } catch (IllegalStateException e) {
                throw rethrowState(e);
            }
        }

        private Object getPersistedField(int fieldIndex, Transaction txn) {

            // Offset 0: this class's own fields start at index 0, unlike
            // PersistentFieldAssignment, where they start at 5.
            return _ln_getChangeManager(txn).getFieldValue(this, fieldIndex + 0, txn);
        }

        private void setPersistedField(Object data, int fieldIndex, Transaction txn) {

            _ln_getChangeManager(txn).setFieldValue(this, fieldIndex + 0, data, txn);
        }

        private Object readSwapField(int fieldIndex, Transaction txn) {

            return txn.readSwapData(this, fieldIndex + super._ln_getFieldCount());
        }

        private void writeSwapField(Object data, int fieldIndex, Transaction txn) {

            txn.writeSwapData(this, fieldIndex + super._ln_getFieldCount(), (Data) data);
        }

        // CONSTRUCTORS

        public ViewKey(LogConstructorElement _e) {
            // Only the superclass is initialised; fieldType and reportingUnitOID are not assigned
            // here.
            super(_e);
        }

        public ViewKey(InstanceConstructorElement _e) {
            super(_e);
        }

        private static IllegalStateException rethrowState(IllegalStateException e) {
            // Returns its argument unchanged, so each catch rethrows the original exception.
            return e;
        }
    }

    // PERSISTENCE

    @Override
    public int _ln_getFieldCount() {
        // Five own fields; this count must match cases 0 to 4 in the switches below and the index
        // constants above.
        return 5;
    }

    @Override
    public Object _ln_getFieldValue(final int index) {
        try {
            // Returns the raw field and bypasses the change manager; the sets come back as the
            // stored objects, not copies.
            switch (index) {
                case 0:
                    return reconciliationElementUUID;
                case 1:
                    return reportingUnitOIDs;
                case 2:
                    return currencyUUID;
                case 3:
                    return documentID;
                case 4:
                    return viewKeys;
                default:
                    throw new IllegalStateException("wrong index: " + index);
            }
        } catch (IllegalStateException e) {
            throw rethrowState(e);
        }
    }

    @Override
    public void _ln_setFieldValue(final int index, final Object fieldValue) {
        try {
            switch (index) {
                case 0:
                    reconciliationElementUUID = (UUID) fieldValue;
                    break;
                case 1:
                    // Unchecked cast: at run time only the PersistentSet type is checked, not the
                    // element type.
                    reportingUnitOIDs = (PersistentSet<Long>) fieldValue;
                    break;
                case 2:
                    currencyUUID = (UUID) fieldValue;
                    break;
                case 3:
                    documentID = (Name) fieldValue;
                    break;
                case 4:
                    viewKeys = (PersistentSet<ViewKey>) fieldValue;
                    break;
                default:
                    throw new IllegalStateException("wrong index: " + index);
            }
        } catch (IllegalStateException e) {
            throw rethrowState(e);
        }
    }

    @Override
    public String _ln_getFieldName(final int index) {
        try {
            switch (index) {
                case 0:
                    return "reconciliationElementUUID";
                case 1:
                    return "reportingUnitOIDs";
                case 2:
                    return "currencyUUID";
                case 3:
                    return "documentID";
                case 4:
                    return "viewKeys";
                default:
                    throw new IllegalStateException("wrong index: " + index);
            }
        } catch (IllegalStateException e) {
            throw rethrowState(e);
        }
    }

    @Override
    public boolean _ln_isSwappedField(final int index) {
        try {
            switch (index) {
                case 0:
                    // None of the five fields is reported as swapped.
                    return false;
                case 1:
                    return false;
                case 2:
                    return false;
                case 3:
                    return false;
                case 4:
                    return false;
                default:
                    throw new IllegalStateException("wrong index: " + index);
            }
        } catch (IllegalStateException e) {
            throw rethrowState(e);
        }
    }

    private Object getPersistedField(int fieldIndex, Transaction txn)
    {
        // Offset 0, because the persistent field indexes start at this class's own first field.
        return _ln_getChangeManager(txn).getFieldValue(this, fieldIndex + 0, txn);
    }

    private void setPersistedField(Object data, int fieldIndex, Transaction txn)
    {
        _ln_getChangeManager(txn).setFieldValue(this, fieldIndex + 0, data, txn);
    }

    private Object readSwapField(int fieldIndex, Transaction txn)
    {
        return txn.readSwapData(this, fieldIndex + super._ln_getFieldCount());
    }

    private void writeSwapField(Object data, int fieldIndex, Transaction txn)
    {
        txn.writeSwapData(this, fieldIndex + super._ln_getFieldCount(), (Data) data);
    }

    public ReconciliationChatKey(LogConstructorElement _e) {
        // Only DefaultPersistentObject is initialised here; none of the five fields is assigned.
        super(_e);
    }

    public ReconciliationChatKey(InstanceConstructorElement _e) {
        super(_e);
    }

    /**
     * Returns its argument unchanged, so throw rethrowState(e) in each catch rethrows the original
     * IllegalStateException.
     */
    private static IllegalStateException rethrowState(IllegalStateException e) {
        return e;
    }
}
