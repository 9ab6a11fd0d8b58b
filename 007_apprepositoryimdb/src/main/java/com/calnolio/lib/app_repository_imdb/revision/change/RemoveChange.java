package com.calnolio.lib.app_repository_imdb.revision.change;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.map.IMap;
import com.calnolio.base.collection.map.RMap;
import com.calnolio.base.collection.map.WMap;
import com.calnolio.lib.app_repository_imdb.revision.CheckoutHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import ln.base_data.AbstractDataType;
import ln.base_data.AbstractUnsortableData;
import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.ParameterCategory;
import ln.base_data.collection.ReadableDataSet;
import ln.base_data.decode.AbstractDataDecoder;
import ln.base_data.i18n.UIName;
import ln.base_data.num.Int32;
import ln.base_data.other.UUID;
import ln.base_encode.DecodingException;
import ln.base_encode.Encodings;
import ln.base_encode.TokenEncodings;
import ln.base_util.HessianCompression;

import org.jetbrains.annotations.NotNull;

/**
 * Change to capture the removal of a node.
 * 
 */
public final class RemoveChange extends AbstractUnsortableData<RemoveChange> implements Change<RemoveChange> {

    /** Singleton NIL instance of this class. */
    public static final RemoveChange NIL = new RemoveChange();

    /** Data type singleton instance. */
    public static final Type TYPE = new Type();

    /**
     * @return A new {@link RemoveChange} instance for the given element.
     * @param id Element's ID.
     * @param previousChangingRevisionID ID of the revision that previously changed the element.
     * @param childrenIds IDs of the element's children.
     * @param properties Properties of the element.
     */
    public static RemoveChange valueOf(UUID id, Int32 previousChangingRevisionID, List<UUID> childrenIds,
            Map<String, Data> properties) {
        // Always builds a new instance, never NIL.
        return new RemoveChange(id, previousChangingRevisionID, childrenIds, properties);
    }

    private final UUID changedElementId;
    private final Int32 previousChangingRevisionId;
    /**
     * Child order is kept and takes part in equality and hashing.
     */
    private final IList<UUID> childIds;
    private final RMap<String, Data> properties;

    /** Constructs a new NIL instance. Suppresses default constructor for noninstantiability. */
    private RemoveChange() {
        // The NIL instance holds NIL IDs and empty collections, so streaming and encoding never
        // meet null fields.
        super(NIL_INSTANCE);
        changedElementId = UUID.NIL;
        previousChangingRevisionId = Int32.NIL;
        this.childIds = IList.of();
        properties = IMap.<String, Data>of();
    }

    /** Constructs a new remove change for the ID, previous revision, children and properties of the removed element. */
    private RemoveChange(UUID id, Int32 previousChangingRevisionID, List<UUID> childrenIds,
            Map<String, Data> properties) {
        changedElementId = id;
        previousChangingRevisionId = previousChangingRevisionID;
        this.childIds = IList.ofAll(JdkCollectionBridge.asYdkObjectIterable(childrenIds));
        // Properties are copied entry by entry into a new map, so later changes to the caller's
        // map do not reach this instance.
        WMap<String, Data> propertiesMap = WMap.of();
        for(String key : properties.keySet()) {
            propertiesMap.inject(key, properties.get(key));
        }
        this.properties = propertiesMap;
    }

    /** @see Change#getChangedElementID() */
    @Override
    public UUID getChangedElementID() {
        return changedElementId;
    }

    /** @see com.calnolio.lib.app_repository_imdb.revision.change.Change#revertChange(CheckoutHandler) */
    @Override
    public void revertChange(final CheckoutHandler<?> checkoutHandler) {
        // Re-adds the element with its previous revision number, then restores its children and
        // properties. Dependencies are restored only when the "referencingNodesSet" property is
        // present.
        checkoutHandler.addChip(changedElementId, previousChangingRevisionId.intValue());
        checkoutHandler.setChildrenMapping(changedElementId, childIds);
        checkoutHandler.initProperties(changedElementId,
                properties.collect(Collectors.toMap(RMap.Entry::key, RMap.Entry::value)));
        if (properties.containsKey("referencingNodesSet")) {
            // The value under this key must be a ReadableDataSet, or the cast throws
            // ClassCastException. The set is also passed to initProperties above as an ordinary
            // property.
            ReadableDataSet<UUID> uuids = (ReadableDataSet<UUID>) properties.get("referencingNodesSet");
            checkoutHandler.initDependencies(changedElementId, uuids);
        }
    }

    /** @see Change#getPreviousChangingRevisionID() */
    @Override
    public Int32 getPreviousChangingRevisionID() {
        return previousChangingRevisionId;
    }

    /** @return The DataType instance for this class. */
    @Override
    public DataType<RemoveChange> getDataType() {
        return TYPE;
    }

    /** @see AbstractUnsortableData#equalsNotNIL */
    @Override
    protected boolean equalsNotNIL(RemoveChange otherData) {
        // Equality compares all four fields. The hash leaves out the revision ID, which still
        // keeps equal instances hashing alike.
        return changedElementId.equals(otherData.changedElementId)
                && childIds.equals(otherData.childIds)
                && previousChangingRevisionId.equals(otherData.getPreviousChangingRevisionID())
                && properties.equals(otherData.properties);
    }

    /** @see AbstractUnsortableData#hashCodeNotNIL */
    @Override
    protected int hashCodeNotNIL() {
        return 31 * (31 * changedElementId.hashCode() + childIds.hashCode()) + properties.hashCode();
    }

    /**
     * Binary layout: element ID, revision ID, child count followed by each child, then property
     * count followed by key string and value object per entry. decodeNotNIL(InputStream) must
     * mirror this layout. Any change to it needs the version at getVersionOfBinaryRepresentation
     * raised.
     */
    protected void streamToNotNIL(OutputStream out) throws IOException {
        changedElementId.streamTo(out);
        previousChangingRevisionId.streamTo(out);
        HessianCompression.writeInt(out, childIds.size());
        for(UUID child : childIds) {
            child.streamTo(out);
        }
        HessianCompression.writeInt(out, properties.size());
        for(RMap.Entry<String, Data> property : properties) {
            HessianCompression.writeString(out, property.key());
            property.value().streamObject(out);
        }
    }

    /**
     * @return Version number of the binary representation of this data instance. Is used for keeping
     *         the binary representation backward-compatible.
     */
    @Override
    protected byte getVersionOfBinaryRepresentation() {
        // Version 2 added the revision ID after the element ID. Streams of version 1 lack it, and
        // the stream decoder checks this number to tell them apart.
        return 2;
    }

    /** Data type for {@link RemoveChange}. */
    public static final class Type extends AbstractDataType<RemoveChange> {

        /** Constructs a new type instance. */
        private Type() {
            // 3005 is the current type ID. Data stored under 3001 uses an older three-token string
            // form without a revision ID, so it is decoded with Int32.NIL as the revision.
            super(3005, NIL, ParameterCategory.NONE);
            addAdditionalDataDecoder(new AbstractDataDecoder<RemoveChange>(NIL, 3001) {
                @Override
                public RemoveChange decodeNotNIL(@NotNull String encodedData) throws DecodingException {
                    // Tokens are element ID, child ID list and property list, with no revision
                    // token.
                    final String[] tokens = TokenEncodings.decodeTokens(encodedData, 3);
                    UUID changedElementId = UUID.TYPE.decode(tokens[0]);
                    String[] encodedChildIds = TokenEncodings.decodeTokens(tokens[1]);
                    List<UUID> children = new ArrayList<>(encodedChildIds.length);
                    for(String encodedChildId : encodedChildIds) {
                        UUID childId = UUID.TYPE.decode(encodedChildId);
                        children.add(childId);
                    }
                    String[] encodedProperties = TokenEncodings.decodeTokens(tokens[2]);
                    Map<String, Data> deserializedProperties = new HashMap<>();
                    for(String encodedProperty : encodedProperties) {
                        // Each property is a two-token pair of key and encoded value.
                        String[] keyAndValue = TokenEncodings.decodeTokens(encodedProperty, 2);
                        Data decodedProperty = Encodings.decodeObject(keyAndValue[1], Data.class);
                        // A repeated key keeps the last decoded value.
                        deserializedProperties.put(keyAndValue[0], decodedProperty);
                    }
                    return RemoveChange.valueOf(changedElementId, Int32.NIL, children, deserializedProperties);
                }
            });
        }

        /** @return The German UI name of this type. */
        @Override
        public UIName getUIName() {
            return UIName.DE("PE gelöscht");
        }

        /** @see AbstractDataType#encodeNotNIL */
        @Override
        protected String encodeNotNIL(RemoveChange data) {
            // Four tokens, in the order decodeNotNIL(String) reads them: element ID, revision ID,
            // child IDs, properties.
            final String[] tokens = new String[4];
            tokens[0] = data.getChangedElementID().encode();
            tokens[1] = data.getPreviousChangingRevisionID().encode();
            final String[] encodedChildIds = new String[data.childIds.size()];
            for(int i = 0; i < data.childIds.size(); i++) {
                UUID uuid = data.childIds.get(i);
                encodedChildIds[i] = uuid.encode();
            }
            tokens[2] = TokenEncodings.encodeTokens(encodedChildIds);
            final String[] encodedProperties = new String[data.properties.size()];
            RMap<String, Data> properties = data.properties;
            // One slot per key. The array was sized from properties.size(), so every slot is
            // filled.
            int i = 0;
            for(String key : properties.keys()) {
                String[] keyAndValue = new String[2];
                Data dataValue = data.properties.get(key);
                keyAndValue[0] = key;
                // Values are written with encodeObject, which pairs with Encodings.decodeObject in
                // both string decoders.
                keyAndValue[1] = dataValue.encodeObject();
                encodedProperties[i++] = TokenEncodings.encodeTokens(keyAndValue);
            }
            tokens[3] = TokenEncodings.encodeTokens(encodedProperties);
            return TokenEncodings.encodeTokens(tokens);
        }

        /** @see AbstractDataType#decodeNotNIL(String) */
        @Override
        protected RemoveChange decodeNotNIL(String encodedData) throws DecodingException {
            final String[] tokens = TokenEncodings.decodeTokens(encodedData, 4);
            UUID changedElementId = UUID.TYPE.decode(tokens[0]);
            Int32 previousRevisionId = Int32.TYPE.decode(tokens[1]);
            String[] encodedChildIds = TokenEncodings.decodeTokens(tokens[2]);
            List<UUID> children = new ArrayList<>(encodedChildIds.length);
            for(String encodedChildId : encodedChildIds) {
                UUID childId = UUID.TYPE.decode(encodedChildId);
                children.add(childId);
            }
            String[] encodedProperties = TokenEncodings.decodeTokens(tokens[3]);
            Map<String, Data> deserializedProperties = new HashMap<>();
            for(String encodedProperty : encodedProperties) {
                String[] keyAndValue = TokenEncodings.decodeTokens(encodedProperty, 2);
                Data decodedProperty = Encodings.decodeObject(keyAndValue[1], Data.class);
                deserializedProperties.put(keyAndValue[0], decodedProperty);
            }
            return RemoveChange.valueOf(changedElementId, previousRevisionId, children, deserializedProperties);
        }

        /**
         * Decodes a {@link RemoveChange} from a byte array streamed by
         * {@link #streamToNotNIL(OutputStream)}. This method is supposed to be revisited whenever
         * data manipulation on the persistence layer is necessary due to e.g. schema changes in the
         * data structure of this class. In this case, the version number of the current binary
         * representation of the data class as returned by
         * {@link RemoveChange#getVersionOfBinaryRepresentation()} needs to be incremented by one to reflect
         * the new binary representation. The decoding process has to handle the adequate decoding
         * of instances that were saved using the current and the previous binary representation
         * version.
         * 
         * @see ln.base_data.AbstractDataType#decodeNotNIL(java.io.InputStream, byte)
         */
        @Override
        protected RemoveChange decodeNotNIL(InputStream in, byte version) throws IOException {
            final UUID id = UUID.TYPE.decode(in);
            // Version 1 streams carry no revision ID, so those entries get Int32.NIL.
            final Int32 previousRevisionID = version > 1 ? Int32.TYPE.decode(in) : Int32.NIL;
            // A negative count makes the ArrayList constructor throw IllegalArgumentException. A
            // count of zero yields an empty child list.
            int childrenCount = HessianCompression.readNextInt(in);
            List<UUID> children = new ArrayList<>(childrenCount);
            try {
                for(int i = 0; i < childrenCount; i++){
                    UUID decodedChild = UUID.TYPE.decode(in);
                    children.add(decodedChild);
                }
            } catch(IOException e) {
                throw checkedIOException(e);
            }
            int propertiesCount = HessianCompression.readNextInt(in);
            Map<String, Data> properties = new HashMap<>();
            for(int i = 0; i < propertiesCount; i++) {
                String propertyKey = HessianCompression.readString(in);
                // Reads what streamObject wrote in streamToNotNIL. A repeated key keeps the last
                // value read.
                Data property = Encodings.decodeObject(in);
                properties.put(propertyKey, property);
            }
            return RemoveChange.valueOf(id, previousRevisionID, children, properties);
        }

        private static IOException checkedIOException(IOException e) {
            return e;
        }
    }
}
