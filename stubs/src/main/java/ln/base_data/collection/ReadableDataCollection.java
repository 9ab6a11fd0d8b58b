// Stand-in for the host platform: only what this project calls (the stand-in's own base of its list and set data).
package ln.base_data.collection;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import ln.base_data.AbstractUnsortableData;
import ln.base_data.Data;
import ln.base_encode.TokenEncodings;
import ln.base_util.HessianCompression;

/** An immutable collection of data: equal by its elements, streamed as their count and each element with its type. */
abstract class ReadableDataCollection<E extends Data, C extends Iterable<E>, D extends ReadableDataCollection<E, C, D>>
        extends AbstractUnsortableData<D> {

    final C elements;

    ReadableDataCollection(Object nilMarker, C elements) {
        super(nilMarker);
        this.elements = elements;
    }

    ReadableDataCollection(C elements) {
        this.elements = elements;
    }

    public abstract int size();

    public Iterator<E> iterator() {
        return elements.iterator();
    }

    @Override
    protected boolean equalsNotNIL(D rhs) {
        return elements.equals(rhs.elements);
    }

    @Override
    protected int hashCodeNotNIL() {
        return elements.hashCode();
    }

    @Override
    protected void streamToNotNIL(OutputStream os) throws IOException {
        HessianCompression.writeInt(os, size());
        for (E element : elements) {
            element.streamObject(os);
        }
    }

    /** The elements' tokens, each with its type. */
    String encodeElements() {
        String[] tokens = new String[size()];
        int i = 0;
        for (E element : elements) {
            tokens[i++] = element.encodeObject();
        }
        return TokenEncodings.encodeTokens(tokens);
    }
}
