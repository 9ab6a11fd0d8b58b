// Stand-in for the host platform: only what this project calls.
package ln.base_data.uri;

import ln.base_data.SimpleData;

public final class URI extends SimpleData<String> {

    public static final URI NIL = new URI(null);
    public static final SimpleData.Type<URI, String> TYPE = new SimpleData.Type<>(95, NIL, "URI", URI::new, s -> s, s -> s);

    private URI(String value) {
        super(value);
    }

    @Override
    public SimpleData.Type<URI, String> getDataType() {
        return TYPE;
    }
}
