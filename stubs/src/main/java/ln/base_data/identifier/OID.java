// Stand-in for the host platform: only what this project calls.
package ln.base_data.identifier;

import ln.base_data.SimpleData;

/** The object id of a persistent object in the host's database. */
public final class OID extends SimpleData<Long> {

    public static final OID NIL = new OID(null);
    public static final SimpleData.Type<OID, Long> TYPE = new SimpleData.Type<>(50, NIL, "OID", OID::new, Long::valueOf);

    private OID(Long value) {
        super(value);
    }

    public static OID valueOf(long value) {
        return new OID(value);
    }

    @Override
    public SimpleData.Type<OID, Long> getDataType() {
        return TYPE;
    }

    public long longValue() {
        return value == null ? 0 : value;
    }
}
