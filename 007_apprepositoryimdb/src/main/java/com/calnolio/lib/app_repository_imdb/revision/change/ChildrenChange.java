/*
 * Records the ordered child list an element had before a change, so that reverting puts that list
 * back through the checkout handler. Instances are immutable values with a NIL sentinel. The
 * nested Type converts them to and from a three-token string and a binary stream, and also accepts
 * a two-token string that has no previous revision ID. streamToNotNIL and the stream decoder in
 * Type must keep the same field order: element ID, previous revision ID, child count, children.
 */
package com.calnolio.lib.app_repository_imdb.revision.change;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.list.RList;
import com.calnolio.lib.app_repository_imdb.revision.CheckoutHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import ln.base_data.AbstractDataType;
import ln.base_data.AbstractUnsortableData;
import ln.base_data.DataType;
import ln.base_data.InvalidDataException;
import ln.base_data.ParameterCategory;
import ln.base_data.decode.AbstractDataDecoder;
import ln.base_data.i18n.UIName;
import ln.base_data.num.Int32;
import ln.base_data.other.UUID;
import ln.base_encode.DecodingException;
import ln.base_encode.TokenEncodings;
import ln.base_util.HessianCompression;

import org.jetbrains.annotations.NotNull;

public final class ChildrenChange extends AbstractUnsortableData<ChildrenChange>
    implements Change<ChildrenChange> {
  public static final ChildrenChange NIL = new ChildrenChange();
  /**
   * TYPE is created after NIL because the Type constructor passes NIL to its superclass; if the
   * two declarations were swapped, it would receive null during static initialization.
   */
  public static final Type TYPE = new Type();

  private final UUID changedElementID;
  private final Int32 previousChangingRevisionID;
  /**
   * Kept as a list, so the order of the children is part of the value and counts for equality.
   */
  private final IList<UUID> oldChildren;

  public static ChildrenChange valueOf(UUID changedElementID, Int32 previousRevisionID,
      Iterable<UUID> oldChildren) {
    return new ChildrenChange(changedElementID, previousRevisionID, oldChildren);
  }

  /**
   * Builds the NIL sentinel: NIL_INSTANCE marks it for the superclass, and the fields hold NIL or
   * empty values rather than null.
   */
  private ChildrenChange() {
    super(NIL_INSTANCE);

    this.changedElementID = UUID.NIL;
    this.previousChangingRevisionID = Int32.NIL;
    this.oldChildren = IList.of();
  }

  private ChildrenChange(UUID changedElementID, Int32 previousRevisionID,
      Iterable<UUID> oldChildren) {
    this.changedElementID = changedElementID;
    this.previousChangingRevisionID = previousRevisionID;
    this.oldChildren = IList.ofAll(JdkCollectionBridge.asYdkObjectIterable(oldChildren));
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
    // The old child list is restored before visitChange is handed this change.
    checkout.setChildrenMapping(changedElementID, oldChildren);
    checkout.visitChange(this);
  }

  @Override
  public DataType<ChildrenChange> getDataType() {
    return TYPE;
  }

  public final RList<UUID> getOldChildrenList() {
    return oldChildren;
  }

  @Override
  protected boolean equalsNotNIL(ChildrenChange rhs) {
    return this.changedElementID.equals(rhs.changedElementID)
        && this.previousChangingRevisionID.equals(rhs.getPreviousChangingRevisionID())
        && this.oldChildren.equals(rhs.oldChildren);
  }

  @Override
  protected int hashCodeNotNIL() {
    // Leaves out the previous revision ID, which equalsNotNIL does compare, so equal changes still
    // get equal hashes; e.g. an element hash of 7 and a list hash of 5 give 7 * 31 + 5 = 222.
    return changedElementID.hashCode() * 31 + oldChildren.hashCode();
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

    // The count tells the decoder how many UUIDs follow and sizes its list.
    HessianCompression.writeInt(os, oldChildren.size());

    for (UUID child : oldChildren) {
      child.streamTo(os);
    }
  }

  public static final class Type extends AbstractDataType<ChildrenChange> {

    private Type() {
      super(3006, NIL, ParameterCategory.NONE);

      // This extra decoder reads a two-token form (element ID and child list) and fills the
      // missing previous revision ID with Int32.NIL.
      addAdditionalDataDecoder(new AbstractDataDecoder<ChildrenChange>(NIL, 3002) {
        @Override
        public ChildrenChange decodeNotNIL(@NotNull String str) throws DecodingException {
          String[] tokens = TokenEncodings.decodeTokens(str, 2);

          UUID changedElementID = UUID.TYPE.decode(tokens[0]);
          List<UUID> oldChildren;
          {
            String[] stringChildren = TokenEncodings.decodeTokens(tokens[1]);
            oldChildren = new ArrayList<>(stringChildren.length);
            for (String child : stringChildren) {
              oldChildren.add(UUID.TYPE.decode(child));
            }
          }

          return ChildrenChange.valueOf(changedElementID, Int32.NIL, oldChildren);
        }
      });
    }

    @Override
    public UIName getUIName() {
      return UIName.DE("PE Kinder geändert");
    }

    @Override
    protected String encodeNotNIL(ChildrenChange data) {
      String[] oldChildren = new String[data.oldChildren.size()];
      for (int i = 0; i < data.oldChildren.size(); i++) {
        oldChildren[i] = data.oldChildren.get(i).encode();
      }

      // The children are nested into one token, so the outer string has three tokens whatever the
      // child count; e.g. two children still give the element token, the revision token and one
      // joined child token.
      String stringChildren = TokenEncodings.encodeTokens(oldChildren);
      return TokenEncodings.encodeTokens(data.changedElementID.encode(),
          data.getPreviousChangingRevisionID().encode(), stringChildren);
    }

    @Override
    protected ChildrenChange decodeNotNIL(String str) throws DecodingException, InvalidDataException {
      String[] tokens = TokenEncodings.decodeTokens(str, 3);

      UUID changedElementID = UUID.TYPE.decode(tokens[0]);
      Int32 previousRevisionID = Int32.TYPE.decode(tokens[1]);
      List<UUID> oldChildren;
      {
        String[] stringChildren = TokenEncodings.decodeTokens(tokens[2]);
        oldChildren = new ArrayList<>(stringChildren.length);
        for (String child : stringChildren) {
          oldChildren.add(UUID.TYPE.decode(child));
        }
      }

      return ChildrenChange.valueOf(changedElementID, previousRevisionID, oldChildren);
    }

    @Override
    protected ChildrenChange decodeNotNIL(InputStream is, byte version) throws IOException {
      UUID changedElementID = UUID.TYPE.decode(is);

      Int32 previousRevisionID;
      // Streams of version 1 or lower hold no revision ID, so reading one there would consume the
      // child count instead.
      if (version > 1) {
        previousRevisionID = Int32.TYPE.decode(is);
      } else {
        previousRevisionID = Int32.NIL;
      }

      int size = HessianCompression.readNextInt(is);
      List<UUID> oldChildren = new ArrayList<>(size);

      try {
        for (int i = 0; i < size; i++) {
          oldChildren.add(UUID.TYPE.decode(is));

        }

      } catch (IOException ex) {
        throw unwrapIOException(ex);
      }

      return new ChildrenChange(changedElementID, previousRevisionID, oldChildren);
    }

    private static IOException unwrapIOException(IOException ex) {
      return ex;
    }
  }

}
