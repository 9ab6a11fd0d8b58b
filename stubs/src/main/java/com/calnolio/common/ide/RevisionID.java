// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.ide;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ln.base_data.AbstractDataType;
import ln.base_data.AbstractUnsortableData;
import ln.base_data.DataType;
import ln.base_data.ParameterCategory;
import ln.base_data.i18n.UIName;
import ln.base_data.num.Int32;
import ln.base_data.other.UUID;
import ln.base_encode.DecodingException;
import ln.base_encode.TokenEncodings;

/** A revision of a repository branch: the branch's id and the revision's number. */
public final class RevisionID extends AbstractUnsortableData<RevisionID> {

    public static final RevisionID EMPTY = new RevisionID();
    public static final Type TYPE = new Type();

    private final UUID branchID;
    private final Int32 revisionNumber;

    private RevisionID() {
        super(NIL_INSTANCE);
        this.branchID = UUID.NIL;
        this.revisionNumber = Int32.NIL;
    }

    public RevisionID(UUID branchID, Int32 revisionNumber) {
        this.branchID = branchID;
        this.revisionNumber = revisionNumber;
    }

    public UUID getBranchID() {
        return branchID;
    }

    public Int32 getRevisionNumber() {
        return revisionNumber;
    }

    @Override
    public DataType<RevisionID> getDataType() {
        return TYPE;
    }

    @Override
    protected boolean equalsNotNIL(RevisionID rhs) {
        return branchID.equals(rhs.branchID) && revisionNumber.equals(rhs.revisionNumber);
    }

    @Override
    protected int hashCodeNotNIL() {
        return branchID.hashCode() * 31 + revisionNumber.hashCode();
    }

    @Override
    protected byte getVersionOfBinaryRepresentation() {
        return 1;
    }

    @Override
    protected void streamToNotNIL(OutputStream os) throws IOException {
        branchID.streamTo(os);
        revisionNumber.streamTo(os);
    }

    public static final class Type extends AbstractDataType<RevisionID> {

        private Type() {
            super(900, EMPTY, ParameterCategory.NONE);
        }

        @Override
        public UIName getUIName() {
            return UIName.GLOBAL("RevisionID");
        }

        @Override
        protected String encodeNotNIL(RevisionID data) {
            return TokenEncodings.encodeTokens(data.branchID.encode(), data.revisionNumber.encode());
        }

        @Override
        protected RevisionID decodeNotNIL(String str) throws DecodingException {
            String[] tokens = TokenEncodings.decodeTokens(str, 2);
            try {
                return new RevisionID(UUID.TYPE.decode(tokens[0]), Int32.TYPE.decode(tokens[1]));
            } catch (ln.base_data.InvalidDataException e) {
                throw new DecodingException(e);
            }
        }

        @Override
        protected RevisionID decodeNotNIL(InputStream is, byte version) throws IOException {
            return new RevisionID(UUID.TYPE.decode(is), Int32.TYPE.decode(is));
        }
    }

    /** The revision's number. */
    @Override
    public String toString() {
        return String.valueOf(revisionNumber);
    }
}
