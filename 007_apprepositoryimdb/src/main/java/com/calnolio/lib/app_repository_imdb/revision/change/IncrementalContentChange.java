/*
 * Represents one revision's change to a repository element as the element's recorded properties,
 * dependencies and child IDs, together with the element ID and the ID of the revision that
 * previously changed it. A change is built through valueOf or decoded by its Type, either from a
 * five-token string or from a binary stream. The stream writer and reader must use the same field
 * order. When reverted, the change hands its stored maps and child list to a CheckoutHandler and
 * then reports itself to that handler. Instances are immutable once constructed.
 */
package com.calnolio.lib.app_repository_imdb.revision.change;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.list.RList;
import com.calnolio.base.collection.map.IMap;
import com.calnolio.base.collection.map.RMap;
import com.calnolio.lib.app_repository_imdb.revision.CheckoutHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

import ln.base_data.AbstractDataType;
import ln.base_data.AbstractUnsortableData;
import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.InvalidDataException;
import ln.base_data.ParameterCategory;
import ln.base_data.i18n.UIName;
import ln.base_data.num.Int32;
import ln.base_data.other.UUID;
import ln.base_encode.DecodingException;
import ln.base_encode.TokenEncodings;

/**
 * Change that stores only incremental changes to the properties, child IDs, and dependencies of an
 * Element instance.
 * 
 */
public final class IncrementalContentChange extends AbstractUnsortableData<IncrementalContentChange>
        implements Change<IncrementalContentChange> {

    /** Singleton NIL instance. */
    public static final IncrementalContentChange NIL = new IncrementalContentChange();

    /** Data type singleton instance. */
    public static final DataType<IncrementalContentChange> TYPE = new Type();

    /** @return A new IncrementalContentChange instance given the current state of the Element. */
    public static IncrementalContentChange valueOf(UUID changedElementID,
            Int32 previousChangingRevisionID, Map<String, Data> properties,
            Map<String, Data> dependencies, Collection<String> childIDs) {
        return new IncrementalContentChange(changedElementID, previousChangingRevisionID,
                properties, dependencies, childIDs);
    }

    /** First token of String encoding in revision file */
    private final UUID changedElementId;
    private final Int32 previousChangingRevisionId;
    private final RMap<String, Data> properties;
    private final RMap<String, Data> dependencies;
    /** List of the child IDs of the Element. */
    private final RList<String> childIds;

    /** Constructs a new NIL instance. Suppresses default constructor for noninstantiability. */
    private IncrementalContentChange() {
        // NIL_INSTANCE marks this object as the NIL value, so the base class handles its equality,
        // hashing and encoding rather than the NotNIL methods below. The fields still get NIL IDs
        // and empty collections, so no getter returns null.
        super(NIL_INSTANCE);
        changedElementId = UUID.NIL;
        previousChangingRevisionId = Int32.NIL;
        properties = IMap.<String, Data>of();
        dependencies = IMap.<String, Data>of();
        childIds = IList.of();
    }

    /** Constructs a new IncrementalContentChange instance given the current state of the Element. */
    private IncrementalContentChange(UUID pChangedElementId, Int32 pPreviousChangingRevisionId,
            Map<String, Data> pProperties, Map<String, Data> pDependencies, Collection<String> pChildIds) {
        // The IDs are stored as given. Both maps go through ChangeUtils.toReadOnlyMap, and the
        // child IDs are built into the library's list type through the JDK bridge, so the stored
        // fields use the library collection types whatever JDK collections the caller passes.
        changedElementId = pChangedElementId;
        previousChangingRevisionId = pPreviousChangingRevisionId;
        properties = ChangeUtils.toReadOnlyMap(pProperties);
        dependencies = ChangeUtils.toReadOnlyMap(pDependencies);
        childIds = IList.ofAll(JdkCollectionBridge.asYdkObjectIterable(pChildIds));
    }

    /** @see com.calnolio.lib.app_repository_imdb.revision.change.Change#getChangedElementID() */
    @Override
    public UUID getChangedElementID() {
        return changedElementId;
    }

    /** @see Change#getPreviousChangingRevisionID() */
    @Override
    public Int32 getPreviousChangingRevisionID() {
        return previousChangingRevisionId;
    }

    /** @see com.calnolio.lib.app_repository_imdb.revision.change.Change#revertChange(CheckoutHandler) */
    @Override
    public void revertChange(final CheckoutHandler<?> checkoutHandler) {
        // The handler receives the stored properties, dependencies and child IDs for the changed
        // element before it is told about the change itself in visitChange.
        checkoutHandler.updateProperties(changedElementId, properties, dependencies, childIds);
        checkoutHandler.visitChange(this);
    }

    /** @return The DataType instance for this class. */
    @Override
    public DataType<IncrementalContentChange> getDataType() {
        return TYPE;
    }

    /** @see AbstractUnsortableData#equalsNotNIL */
    @Override
    protected boolean equalsNotNIL(IncrementalContentChange pOtherData) {
        // All five fields take part, so two changes are equal only when the element, the previous
        // revision, both maps and the child ID order all match.
        return pOtherData.changedElementId.equals(changedElementId)
                && pOtherData.previousChangingRevisionId.equals(previousChangingRevisionId)
                && pOtherData.properties.equals(properties)
                && pOtherData.dependencies.equals(dependencies)
                && pOtherData.childIds.equals(childIds);
    }

    /** @see AbstractUnsortableData#hashCodeNotNIL */
    @Override
    protected int hashCodeNotNIL() {
        // Only the element ID feeds the hash. Changes that differ only in their maps or child IDs
        // therefore collide, which stays consistent with equalsNotNIL because equal instances
        // always share an ID.
        int hashCode = changedElementId.hashCode();
        // The constant 3008 is the same number passed as the type identifier in the Type
        // constructor.
        return 31 * hashCode + 3008;
    }

    /**
     * Streams the changed element ID, the previous changing revision ID, the property and
     * dependency maps and the child IDs of this instance.
     * 
     * @see ln.base_data.AbstractData#streamToNotNIL(OutputStream)
     */
    @Override
    protected void streamToNotNIL(OutputStream out) throws IOException {
        // This write order must match the read order in the stream decodeNotNIL: ID, revision,
        // properties map, dependencies map, then child IDs.
        changedElementId.streamTo(out);
        previousChangingRevisionId.streamTo(out);
        ChangeUtils.writeDataMap(out, properties);
        ChangeUtils.writeDataMap(out, dependencies);
        ChangeUtils.writeStringList(out, childIds);
    }

    /**
     * Data type for {@link IncrementalContentChange}.
     * 
     */
    public static final class Type extends AbstractDataType<IncrementalContentChange> {

        /** Constructs a new type instance. */
        protected Type() {
            // 3008 is the number this type is registered with. NIL is passed as the type's NIL
            // value, so it must already be initialised, and it is declared before TYPE.
            super(3008, NIL, ParameterCategory.NONE);
        }

        /** @return The German UI name of this type. */
        @Override
        public UIName getUIName() {
            return UIName.DE("PE Inkrementelle Inhaltsänderung");
        }

        /** @see AbstractDataType#encodeNotNIL */
        @Override
        protected String encodeNotNIL(IncrementalContentChange data) {
            // Each slot holds one field's encoding. The maps and the child list are first
            // token-encoded themselves and then nested as single tokens, so their separators
            // cannot clash with the outer list.
            final String[] tokens = new String[5];
            tokens[0] = data.getChangedElementID().encode();
            tokens[1] = data.getPreviousChangingRevisionID().encode();
            tokens[2] = TokenEncodings.encodeTokens(ChangeUtils.encodeDataMap(data.properties));
            tokens[3] = TokenEncodings.encodeTokens(ChangeUtils.encodeDataMap(data.dependencies));
            tokens[4] = TokenEncodings.encodeTokens(data.childIds.toArray(String.class));
            return TokenEncodings.encodeTokens(tokens);
        }

        /** @see AbstractDataType#decodeNotNIL(String) */
        @Override
        protected IncrementalContentChange decodeNotNIL(String encodedData)
                throws DecodingException, InvalidDataException {
            // This reads back the five tokens in the order written by encodeNotNIL. Tokens 2 and 3
            // go back through ChangeUtils for the maps, and token 4 is split again into the child
            // ID strings.
            final String[] tokens = TokenEncodings.decodeTokens(encodedData, 5);
            return IncrementalContentChange.valueOf(UUID.TYPE.decode(tokens[0]),
                    Int32.TYPE.decode(tokens[1]), ChangeUtils.decodeDataMap(tokens[2]),
                    ChangeUtils.decodeDataMap(tokens[3]), Arrays.asList(TokenEncodings.decodeTokens(tokens[4])));
        }

        /** @see AbstractDataType#decodeNotNIL(java.io.InputStream, byte) */
        @Override
        protected IncrementalContentChange decodeNotNIL(InputStream in, byte version)
                throws IOException, InvalidDataException {
            // The version byte is not consulted, so every stream version is read with the same
            // layout that streamToNotNIL writes.
            UUID changedElementID = UUID.TYPE.decode(in);
            Int32 prevChangingRevisionID = Int32.TYPE.decode(in);
            Map<String, Data> properties = ChangeUtils.readDataMap(in);
            Map<String, Data> dependencies = ChangeUtils.readDataMap(in);
            Collection<String> childIDs = ChangeUtils.readStringList(in);
            // Building the result through valueOf converts the decoded JDK maps and list into the
            // read-only library collections, just as it does for changes created in code.
            return valueOf(changedElementID, prevChangingRevisionID, properties, dependencies, childIDs);
        }
    }
}
