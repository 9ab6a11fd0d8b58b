// Stand-in for the host platform: only what this project calls.
package ln.base_util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Plain big-endian ints and UTF strings. */
public final class HessianCompression {

    private HessianCompression() {
    }

    public static void writeInt(OutputStream os, int value) throws IOException {
        new DataOutputStream(os).writeInt(value);
    }

    public static int readNextInt(InputStream is) throws IOException {
        return new DataInputStream(is).readInt();
    }

    public static void writeString(OutputStream os, String value) throws IOException {
        byte[] bytes = value.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        writeInt(os, bytes.length);
        os.write(bytes);
    }

    public static String readString(InputStream is) throws IOException {
        byte[] bytes = new byte[readNextInt(is)];
        new DataInputStream(is).readFully(bytes);
        return new String(bytes, java.nio.charset.StandardCharsets.UTF_8);
    }
}
