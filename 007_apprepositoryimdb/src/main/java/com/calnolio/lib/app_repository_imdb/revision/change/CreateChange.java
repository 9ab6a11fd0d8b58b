/*
 * Represents the creation of one element. Its only state is the created element's ID, and
 * reverting removes that element through the checkout handler. The nested Type writes just the
 * encoded UUID, both as a string and on a stream, so there is no previous revision ID and no
 * version-dependent field to read back.
 */
package com.calnolio.lib.app_repository_imdb.revision.change;

import com.calnolio.lib.app_repository_imdb.revision.CheckoutHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ln.base_data.AbstractDataType;
import ln.base_data.AbstractUnsortableData;
import ln.base_data.DataType;
import ln.base_data.InvalidDataException;
import ln.base_data.ParameterCategory;
import ln.base_data.i18n.UIName;
import ln.base_data.num.Int32;
import ln.base_data.other.UUID;
import ln.base_encode.DecodingException;

import org.jetbrains.annotations.NotNull;

/**
 * A {@link Change} recording the creation of an element; reverting it removes the element.
 *
 */
public final class CreateChange extends AbstractUnsortableData<CreateChange>
    implements Change<CreateChange> {
  public static final CreateChange NIL = new CreateChange();
  /**
   * TYPE must follow NIL because the Type constructor passes NIL to its superclass, which would
   * otherwise see null.
   */
  public static final Type TYPE = new Type();

  private final UUID changedElementID;

  public static CreateChange valueOf(@NotNull UUID createdElementID) {
    return new CreateChange(createdElementID);
  }

  /**
   * Builds the NIL sentinel: NIL_INSTANCE marks it for the superclass, and the element ID is
   * UUID.NIL rather than null.
   */
  private CreateChange() {
    super(NIL_INSTANCE);

    this.changedElementID = UUID.NIL;
  }

  private CreateChange(UUID createdElementID) {
    this.changedElementID = createdElementID;
  }

  @Override
  public UUID getChangedElementID() {
    return changedElementID;
  }

  @Override
  public Int32 getPreviousChangingRevisionID() {
    // elements created by createChange did not exist in the previous revisions
    return Int32.NIL;
  }

  @Override
  public void revertChange(CheckoutHandler<?> checkout) {
    // Reverting a creation only removes the element by its ID; there is no earlier state to
    // restore.
    checkout.removeChip(changedElementID);
  }

  @Override
  public DataType<CreateChange> getDataType() {
    return TYPE;
  }

  @Override
  protected boolean equalsNotNIL(CreateChange rhs) {
    return this.changedElementID.equals(rhs.changedElementID);
  }

  /**
   * Uses only the element ID, matching equalsNotNIL, which compares nothing else.
   */
  @Override
  protected int hashCodeNotNIL() {
    return changedElementID.hashCode();
  }

  @Override
  protected void streamToNotNIL(OutputStream os) throws IOException {
    changedElementID.streamTo(os);
  }

  public static final class Type extends AbstractDataType<CreateChange> {

    private Type() {
      super(3000, NIL, ParameterCategory.NONE);
    }

    @Override
    public UIName getUIName() {
      return UIName.DE("PE erstellt");
    }

    @Override
    protected String encodeNotNIL(CreateChange data) {
      return data.getChangedElementID().encode();
    }

    @Override
    protected CreateChange decodeNotNIL(String str)
        throws DecodingException, InvalidDataException {
      // The whole string is one UUID encoding, the inverse of encodeNotNIL.
      return new CreateChange(UUID.TYPE.decode(str));
    }

    @Override
    protected CreateChange decodeNotNIL(InputStream is, byte version) throws IOException {
      // The version byte is not consulted because streamToNotNIL writes only the UUID.
      UUID changedElementID = UUID.TYPE.decode(is);
      return new CreateChange(changedElementID);
    }
  }

}
