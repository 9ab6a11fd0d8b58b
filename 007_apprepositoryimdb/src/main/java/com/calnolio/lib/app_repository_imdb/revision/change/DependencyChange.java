/*
 * Records an element's two dependency sets, ordinary and extra, as they were before a change, so
 * that reverting hands both back to the checkout handler in one updateDependencies call. Instances
 * are immutable values with a NIL sentinel. Unlike the other change kinds here, fields are written
 * with streamObject and read back through Encodings.decodeObject and ChangeUtils.readDataSet, and
 * the stream decoder does not consult the version byte. The string form has four tokens: element
 * ID, previous revision ID and the two sets, each set nested as one token.
 */
package com.calnolio.lib.app_repository_imdb.revision.change;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.set.ISet;
import com.calnolio.lib.app_repository_imdb.revision.CheckoutHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;

import ln.base_data.AbstractDataType;
import ln.base_data.AbstractUnsortableData;
import ln.base_data.DataType;
import ln.base_data.InvalidDataException;
import ln.base_data.ParameterCategory;
import ln.base_data.i18n.UIName;
import ln.base_data.num.Int32;
import ln.base_data.other.UUID;
import ln.base_encode.DecodingException;
import ln.base_encode.Encodings;
import ln.base_encode.TokenEncodings;

public class DependencyChange extends AbstractUnsortableData<DependencyChange>
    implements Change<DependencyChange> {
  public static final DependencyChange NIL = new DependencyChange();
  /**
   * TYPE must follow NIL because the Type constructor passes DependencyChange.NIL to its
   * superclass.
   */
  public static final DataType<DependencyChange> TYPE = new Type();

  private final UUID changedElementID;
  private final Int32 previousChangingRevisionID;

  /**
   * Held as sets, so element order is not kept and duplicate IDs collapse.
   */
  private final ISet<UUID> dependencies;
  private final ISet<UUID> extraDependencies;

  public static DependencyChange valueOf(UUID changedElementID, Int32 previousRevisionID,
      Set<UUID> dependencies, Set<UUID> extraDependencies) {
    return new DependencyChange(changedElementID, previousRevisionID, dependencies,
        extraDependencies);
  }

  /**
   * Builds the NIL sentinel, whose fields hold NIL IDs and empty sets rather than null.
   */
  private DependencyChange() {
    super(NIL_INSTANCE);

    this.changedElementID = UUID.NIL;
    this.previousChangingRevisionID = Int32.NIL;
    this.dependencies = ISet.of();
    this.extraDependencies = ISet.of();
  }

  private DependencyChange(UUID changedElementID, Int32 previousRevisionID, Set<UUID> dependencies,
      Set<UUID> extraDependencies) {
    this.changedElementID = changedElementID;
    this.previousChangingRevisionID = previousRevisionID;
    this.dependencies = ISet.ofAll(JdkCollectionBridge.asYdkObjectIterable(dependencies));
    this.extraDependencies = ISet.ofAll(JdkCollectionBridge.asYdkObjectIterable(extraDependencies));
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
    checkout.updateDependencies(changedElementID, dependencies, extraDependencies);
  }

  @Override
  public DataType<DependencyChange> getDataType() {
    return TYPE;
  }

  @Override
  protected boolean equalsNotNIL(DependencyChange rhs) {
    return rhs.changedElementID.equals(this.changedElementID)
        && rhs.previousChangingRevisionID.equals(this.previousChangingRevisionID)
        && rhs.dependencies.equals(this.dependencies)
        && rhs.extraDependencies.equals(this.extraDependencies);
  }

  @Override
  protected int hashCodeNotNIL() {
    // Uses only the element ID plus a constant, so changes for the same element share a hash while
    // equalsNotNIL still tells them apart by all four fields; e.g. an element hash of 2 gives 2 *
    // 31 + 3009 = 3071.
    return changedElementID.hashCode() * 31 + 3009;
  }

  @Override
  protected void streamToNotNIL(OutputStream os) throws IOException {
    changedElementID.streamObject(os);
    // Both IDs are written with streamObject rather than streamTo, matching the
    // Encodings.decodeObject calls in the stream decoder.
    previousChangingRevisionID.streamObject(os);

    // Dependencies are written before extra dependencies, and the decoder reads them back in that
    // same order.
    ChangeUtils.writeDataSet(os, dependencies);
    ChangeUtils.writeDataSet(os, extraDependencies);
  }

  public static final class Type extends AbstractDataType<DependencyChange> {
    protected Type() {
      super(3009, DependencyChange.NIL, ParameterCategory.NONE);
    }

    @Override
    public UIName getUIName() {
      return UIName.DE("PE Abhängigkeitsänderung");
    }

    @Override
    protected String encodeNotNIL(DependencyChange data) {
      // Each set becomes one nested token through ChangeUtils.encodeDataSet, giving exactly four
      // top-level tokens for decodeNotNIL(String) to split.
      return TokenEncodings.encodeTokens(data.getChangedElementID().encode(),
          data.getPreviousChangingRevisionID().encode(),
          TokenEncodings.encodeTokens(ChangeUtils.encodeDataSet(data.dependencies)),
          TokenEncodings.encodeTokens(ChangeUtils.encodeDataSet(data.extraDependencies)));
    }

    @Override
    protected DependencyChange decodeNotNIL(String str)
        throws DecodingException, InvalidDataException {
      String[] tokens = TokenEncodings.decodeTokens(str, 4);

      UUID changedElementID = UUID.TYPE.decode(tokens[0]);
      Int32 previousRevisionID = Int32.TYPE.decode(tokens[1]);
      // Repeated UUID tokens collapse into one set entry.
      Set<UUID> dependencies = ChangeUtils.decodeDataSet(tokens[2], UUID.class);
      Set<UUID> extraDependencies = ChangeUtils.decodeDataSet(tokens[3], UUID.class);

      return DependencyChange.valueOf(changedElementID, previousRevisionID, dependencies,
          extraDependencies);
    }

    @Override
    protected DependencyChange decodeNotNIL(InputStream is, byte version)
        throws IOException, InvalidDataException {
      // The version byte is not consulted because streamToNotNIL has a single layout.
      UUID changedElementID = Encodings.decodeObject(is);
      Int32 previousRevisionID = Encodings.decodeObject(is);

      // readDataSet raises InvalidDataException for any element whose data type is not UUID.TYPE.
      Set<UUID> dependencies = ChangeUtils.readDataSet(is, UUID.TYPE);
      Set<UUID> extraDependencies = ChangeUtils.readDataSet(is, UUID.TYPE);

      return DependencyChange.valueOf(changedElementID, previousRevisionID, dependencies,
          extraDependencies);
    }
  }

}
