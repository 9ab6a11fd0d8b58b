/*
 * Records the property values, keyed by name, that an element held before a change, so that
 * reverting writes them back through the checkout handler. Instances are immutable values with a
 * NIL sentinel. The nested Type encodes them as a three-token string or a binary stream. It also
 * reads a two-token string that carries no previous revision ID. The stream layout written by
 * streamToNotNIL (element ID, previous revision ID, entry count, then key and value per entry)
 * must match decodeNotNIL(InputStream, byte).
 */
package com.calnolio.lib.app_repository_imdb.revision.change;

import com.calnolio.base.collection.map.IMap;
import com.calnolio.base.collection.map.RMap;
import com.calnolio.base.collection.map.WMap;
import com.calnolio.lib.app_repository_imdb.revision.CheckoutHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import ln.base_data.AbstractDataType;
import ln.base_data.AbstractUnsortableData;
import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.InvalidDataException;
import ln.base_data.ParameterCategory;
import ln.base_data.decode.AbstractDataDecoder;
import ln.base_data.i18n.UIName;
import ln.base_data.num.Int32;
import ln.base_data.other.UUID;
import ln.base_encode.DecodingException;
import ln.base_encode.Encodings;
import ln.base_encode.TokenEncodings;
import ln.base_util.HessianCompression;

public final class ContentChange extends AbstractUnsortableData<ContentChange>
    implements Change<ContentChange> {
  public static final ContentChange NIL = new ContentChange();
  /**
   * TYPE must follow NIL because the Type constructor hands NIL to its superclass; in the reverse
   * order that argument would be null.
   */
  public static final Type TYPE = new Type();

  private final UUID changedElementID;
  private final Int32 previousChangingRevisionID;
  /**
   * Filled once in the constructor and only read afterwards.
   */
  private final RMap<String, Data> contents;

  public static ContentChange valueOf(UUID changedElementID, Int32 previousRevisionID,
      Map<String, Data> contents) {
    return new ContentChange(changedElementID, previousRevisionID, contents);
  }

  private ContentChange() {
    super(NIL_INSTANCE);

    this.changedElementID = UUID.NIL;
    this.previousChangingRevisionID = Int32.NIL;
    this.contents = IMap.of();
  }

  /**
   * Each entry of the JDK map is injected into a new WMap; the caller's map reference is not
   * stored.
   */
  private ContentChange(UUID changedElementID, Int32 previousRevisionID,
      Map<String, Data> contents) {
    this.changedElementID = changedElementID;
    this.previousChangingRevisionID = previousRevisionID;

    WMap<String, Data> dataMap = WMap.of();
    for (Map.Entry<String, Data> entry : contents.entrySet()) {
      dataMap.inject(entry.getKey(), entry.getValue());
    }
    this.contents = dataMap;
  }

  @Override
  public UUID getChangedElementID() {
    return changedElementID;
  }

  @Override
  public Int32 getPreviousChangingRevisionID() {
    return previousChangingRevisionID;
  }

  @Override
  public void revertChange(CheckoutHandler<?> checkout) {
    // The old properties are restored before visitChange is handed this change.
    checkout.updateProperties(changedElementID, contents);
    checkout.visitChange(this);
  }

  @Override
  public DataType<ContentChange> getDataType() {
    return TYPE;
  }

  @Override
  protected boolean equalsNotNIL(ContentChange rhs) {
    // The previous revision ID takes no part here or in hashCodeNotNIL, so two changes that differ
    // only in it are equal and hash alike.
    return this.changedElementID.equals(rhs.changedElementID) && this.contents.equals(rhs.contents);
  }

  @Override
  protected int hashCodeNotNIL() {
    return changedElementID.hashCode() * 31 + contents.hashCode();
  }

  @Override
  protected byte getVersionOfBinaryRepresentation() {
    // Version 2 streams carry the previous revision ID; the stream decoder reads it only when the
    // version is above 1.
    return 2;
  }

  @Override
  protected void streamToNotNIL(OutputStream os) throws IOException {
    changedElementID.streamTo(os);
    previousChangingRevisionID.streamTo(os);

    HessianCompression.writeInt(os, contents.size());

    // Values are written with streamObject to match the Encodings.decodeObject call that reads
    // them back without a type argument.
    for (RMap.Entry<String, Data> entry : contents) {
      HessianCompression.writeString(os, entry.key());
      entry.value().streamObject(os);
    }
  }

  public static final class Type extends AbstractDataType<ContentChange> {

    private Type() {
      super(3007, NIL, ParameterCategory.NONE);

      // This extra decoder reads a two-token form (element ID and property map) and fills the
      // missing previous revision ID with Int32.NIL.
      addAdditionalDataDecoder(new AbstractDataDecoder<ContentChange>(NIL, 3003) {
        @Override
        protected ContentChange decodeNotNIL(String str)
            throws DecodingException, InvalidDataException {
          String[] tokens = TokenEncodings.decodeTokens(str, 2);

          UUID changedElementID = UUID.TYPE.decode(tokens[0]);

          Map<String, Data> contents;
          {
            String[] stringContents = TokenEncodings.decodeTokens(tokens[1]);
            contents = new HashMap<>();

            for (String child : stringContents) {
              // Each entry token splits into a key and an encoded value; a repeated key keeps the
              // last value.
              String[] kv = TokenEncodings.decodeTokens(child, 2);
              contents.put(kv[0], Encodings.decodeObject(kv[1], Data.class));
            }
          }

          return ContentChange.valueOf(changedElementID, Int32.NIL, contents);
        }
      });
    }

    @Override
    public UIName getUIName() {
      return UIName.DE("PE Inhalt geändert");
    }

    @Override
    protected String encodeNotNIL(ContentChange data) {
      // Each entry uses the same key/value token pair as ChangeUtils.encodeDataMap, and all
      // entries are nested into one token so the outer string keeps exactly three tokens.
      String[] entries = new String[data.contents.size()];
      int index = 0;

      for (String key : data.contents.keys()) {
        Data value = data.contents.get(key);
        entries[index++] = TokenEncodings.encodeTokens(key, value.encodeObject());
      }

      String encodedMap = TokenEncodings.encodeTokens(entries);
      return TokenEncodings.encodeTokens(data.getChangedElementID().encode(),
          data.getPreviousChangingRevisionID().encode(), encodedMap);
    }

    @Override
    protected ContentChange decodeNotNIL(String str) throws DecodingException, InvalidDataException {
      String[] tokens = TokenEncodings.decodeTokens(str, 3);

      UUID changedElementID = UUID.TYPE.decode(tokens[0]);
      Int32 previousRevisionID = Int32.TYPE.decode(tokens[1]);

      Map<String, Data> contents;
      {
        String[] stringContents = TokenEncodings.decodeTokens(tokens[2]);
        contents = new HashMap<>();

        for (String child : stringContents) {
          String[] kv = TokenEncodings.decodeTokens(child, 2);
          contents.put(kv[0], Encodings.decodeObject(kv[1], Data.class));
        }
      }

      return ContentChange.valueOf(changedElementID, previousRevisionID, contents);
    }

    @Override
    protected ContentChange decodeNotNIL(InputStream is, byte version) throws IOException {
      UUID changedElementID = UUID.TYPE.decode(is);

      Int32 previousRevisionID;
      // Streams of version 1 or lower hold no revision ID; reading one there would consume the
      // entry count instead.
      if (version > 1) {
        previousRevisionID = Int32.TYPE.decode(is);
      } else {
        previousRevisionID = Int32.NIL;
      }

      int numContents = HessianCompression.readNextInt(is);
      Map<String, Data> contents = new HashMap<>();

      // A count of zero or less leaves the map empty; a repeated key keeps the last value read.
      for (int i = 0; i < numContents; i++) {
        String key = HessianCompression.readString(is);
        Data value = Encodings.decodeObject(is);

        contents.put(key, value);
      }

      return new ContentChange(changedElementID, previousRevisionID, contents);
    }
  }

}
