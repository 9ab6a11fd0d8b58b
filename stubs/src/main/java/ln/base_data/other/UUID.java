// Stand-in for the host platform: only what this project calls.
package ln.base_data.other;

import ln.base_data.SimpleData;

public final class UUID extends SimpleData<java.util.UUID> {

    public static final UUID NIL = new UUID(null);
    public static final SimpleData.Type<UUID, java.util.UUID> TYPE = new SimpleData.Type<>(20, NIL, "UUID", UUID::new, java.util.UUID::fromString);

    private UUID(java.util.UUID value) {
        super(value);
    }

    /** The UUID of its text, also of the text that encode() writes ("+" before it). */
    public static UUID fromString(String str) {
        return new UUID(java.util.UUID.fromString(str.startsWith("+") ? str.substring(1) : str));
    }

    /** The UUID of the text, NIL for null; a text that is no UUID is refused. */
    public static UUID tryValueOf(String str) throws ln.base_data.InvalidDataException {
        try {
            return str == null ? NIL : fromString(str);
        } catch (IllegalArgumentException e) {
            throw new ln.base_data.InvalidDataException("No UUID: " + str);
        }
    }

    @Override
    public SimpleData.Type<UUID, java.util.UUID> getDataType() {
        return TYPE;
    }

    public String stringValue() {
        return toString();
    }
}
