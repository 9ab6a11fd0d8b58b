/*
 * Adds one persistent value, a nullable fixed partner UUID, to the five fields inherited from
 * PersistentAssignment, making six in all. The getter and setter reach it through the current
 * transaction's change manager at overall field index 5. The _ln_ methods expose the raw field
 * under that same index to the persistence layer. When writing XML, the UUID goes into the
 * fixedPartnerUUIDString attribute only if it is set, and the LNElement constructor reads that
 * attribute back after the superclass has read its own. createCopy and hash both include the UUID
 * alongside the inherited values.
 */
package com.calnolio.lib.grouprep1_imdb;

import java.util.Objects;

import ln.base_data.Data;
import ln.base_data.other.UUID;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PersistentFieldAssignment extends PersistentAssignment implements DefaultObjectGraphMember {

    /**
     * Raw storage slot, read and written only by _ln_getFieldValue and _ln_setFieldValue; the
     * public accessors go through the change manager instead.
     */
    @Nullable
    private UUID fixedPartnerUUID;

    /**
     * Position of the fixed partner UUID among this class's own fields; getPartnerField and
     * setPartnerField add 5 to it, which gives overall index 5.
     */
    private static int fixedPartnerIndex = 0;
    private static int secondaryIndex     = fixedPartnerIndex  + 1;

    public PersistentFieldAssignment(@NotNull Data dimensionName,
                                     String dimensionType,
                                     String categoryName,
                                     String sourceName,
                                     String targetName,
                                     @Nullable UUID fixedPartnerUUID) {
        super(dimensionName, dimensionType, categoryName, sourceName, targetName);
        // The value is recorded through the change manager of Transaction.current() rather than
        // assigned to the field directly.
        setFixedPartnerUUID(fixedPartnerUUID);
    }

    public PersistentFieldAssignment(LNElement _e) {
        super(_e);
        // Runs after super(_e), so the inherited fields are read first; the UUID comes from the
        // fixedPartnerUUIDString attribute.
        this.readFixedPartnerUUID(_e);
    }

    @Nullable
    public UUID getFixedPartnerUUID() {
        return (UUID) getPartnerField(fixedPartnerIndex);
    }

    public void setFixedPartnerUUID(@Nullable UUID fixedPartnerUUID) {
        setPartnerField(fixedPartnerUUID,fixedPartnerIndex);
    }

    @Override
    public PersistentFieldAssignment createCopy() {
        // The copy is built through the public constructor, so its fixed partner UUID is set
        // through the transaction path like that of any new instance.
        return new PersistentFieldAssignment(getDimensionName(),
                                             getDimensionType(),
                                             getCategoryName(),
                                             getSourceName(),
                                             getTargetName(),
                                             getFixedPartnerUUID());
    }

    @Override
    public LNElement getXMLElement(final String name) {
        LNElement e = super.getXMLElement(name);
        // A null UUID leaves the attribute out entirely; readFixedPartnerUUID reads the same
        // attribute name with getUUIDOrNull.
        if (getFixedPartnerUUID() != null) e.setAttribute("fixedPartnerUUIDString", XMLUtil.toString(getFixedPartnerUUID()));
        return e;
    }

    @Override
    public int hash() {
        // Combines the inherited hash with the UUID, so the fixed partner takes part in the hash.
        return Objects.hash(super.hash(),getFixedPartnerUUID());
    }

    private void readFixedPartnerUUID(LNElement _e) {
        setFixedPartnerUUID(XMLUtil.getUUIDOrNull(_e, "fixedPartnerUUIDString"));
    }

    // own fields are stored after the 5 fields of the superclass
    private Object getPartnerField(int fieldIndex)
    {
        Transaction txn = Transaction.current();
        // Example: fixedPartnerIndex 0 becomes overall index 5, the index that _ln_getFieldValue
        // and _ln_setFieldValue map to the fixedPartnerUUID field.
        return _ln_getChangeManager(txn).getFieldValue(this, fieldIndex + 5, txn);
    }

    private void setPartnerField(Object data, int fieldIndex)
    {
        Transaction txn = Transaction.current();
        _ln_getChangeManager(txn).setFieldValue(this, fieldIndex + 5, data, txn);
    }

    private Object readSwapField(int fieldIndex, Transaction txn)
    {
        return txn.readSwapData(this, fieldIndex + super._ln_getFieldCount());
    }

    private void writeSwapField(Object data, int fieldIndex, Transaction txn)
    {
        txn.writeSwapData(this, fieldIndex + super._ln_getFieldCount(), (Data) data);
    }

    // PERSISTENCE

    // Fixed partner UUID
    // ~~~~~~~~~~~~~~~~~~

    @Override
    public int _ln_getFieldCount() {
        // Five inherited fields plus fixedPartnerUUID; this count must stay in step with the
        // index-5 cases below.
        return 6;
    }

    @Override
    public Object _ln_getFieldValue(final int index) {
        try {
            Object result;
            // Indexes below 5, including any negative index, go to the superclass; index 5 is the
            // own field, and 6 or more throws.
            if (index < 5)
                result = super._ln_getFieldValue(index);
            else {
                switch (index - 5) {
                    case 0:
                        result = fixedPartnerUUID;
                        break;
                    default:
                        throw new IllegalStateException("wrong index: " + index);
                }
            }
            return result;
        } catch (IllegalStateException e) {
            throw rethrowState(e);
        }
    }

    @Override
    public void _ln_setFieldValue(final int index, final Object fieldValue) {
        try {
            if (index < 5)
                super._ln_setFieldValue(index, fieldValue);
            else {
                switch (index - 5) {
                    case 0:
                        // The cast throws ClassCastException for a value that is not a UUID; null
                        // passes through and clears the field.
                        fixedPartnerUUID = (UUID)fieldValue;
                        break;
                    default:
                        throw new IllegalStateException("wrong index: " + index);
                }
            }
        } catch (IllegalStateException e) {
            throw rethrowState(e);
        }
    }

    @Override
    public String _ln_getFieldName(final int index) {
        try {
            String result;
            if (index < 5)
                result = super._ln_getFieldName(index);
            else {
                switch (index - 5) {
                    case 0:
                        result = "fixedPartnerUUID";
                        break;
                    default:
                        throw new IllegalStateException("wrong index: " + index);
                }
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
            if (index < 5)
                result = super._ln_isSwappedField(index);
            else {
                switch (index - 5) {
                    case 0:
                        // The fixed partner UUID is never reported as swapped.
                        result = false;
                        break;
                    default:
                        throw new IllegalStateException("wrong index: " + index);
                }
            }
            return result;
        } catch (IllegalStateException e) {
            throw rethrowState(e);
        }
    }

    // CONSTRUCTORS

    public PersistentFieldAssignment(LogConstructorElement _e) {
        // Only the superclass is initialised here; this constructor does not assign the fixed
        // partner UUID.
        super(_e);
    }

    public PersistentFieldAssignment(InstanceConstructorElement _e) {
        super(_e);
    }

    /**
     * Returns its argument unchanged, so each throw rethrowState(e) rethrows the original
     * IllegalStateException.
     */
    private static IllegalStateException rethrowState(IllegalStateException e) {
        return e;
    }
}
