// Stand-in for the host platform: only what this project calls.
package ln.base_data;

import java.io.IOException;
import java.io.OutputStream;

/** Base of data that has no order: NIL is the instance built with NIL_INSTANCE. */
public abstract class AbstractUnsortableData<D extends AbstractUnsortableData<D>> implements Data<D> {

    protected static final Object NIL_INSTANCE = new Object();

    private final boolean nil;

    protected AbstractUnsortableData() {
        this.nil = false;
    }

    protected AbstractUnsortableData(Object nilMarker) {
        this.nil = nilMarker == NIL_INSTANCE;
    }

    @Override
    public abstract DataType<D> getDataType();

    @Override
    public boolean isNIL() {
        return nil;
    }

    protected abstract boolean equalsNotNIL(D rhs);

    protected abstract int hashCodeNotNIL();

    /** 1 unless the type changed its binary form. */
    protected byte getVersionOfBinaryRepresentation() {
        return 1;
    }

    protected abstract void streamToNotNIL(OutputStream os) throws IOException;

    @Override
    @SuppressWarnings("unchecked")
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        D rhs = (D) obj;
        if (isNIL() || rhs.isNIL()) {
            return isNIL() == rhs.isNIL();
        }
        return equalsNotNIL(rhs);
    }

    @Override
    public final int hashCode() {
        return isNIL() ? 0 : hashCodeNotNIL();
    }

    @Override
    @SuppressWarnings("unchecked")
    public String encode() {
        return getDataType().encode((D) this);
    }

    @Override
    public void streamTo(OutputStream os) throws IOException {
        if (isNIL()) {
            os.write(0);
            return;
        }
        os.write(1);
        os.write(getVersionOfBinaryRepresentation());
        streamToNotNIL(os);
    }

    @Override
    public String toString() {
        return isNIL() ? "" : encode();
    }
}
