// Stand-in for the host platform: only what this project calls.
package ln.base_data.i18n;

import java.util.function.Function;

import ln.base_data.SimpleData;

/** Stand-in helper: a text for the user interface (German or language-neutral), with its builders. */
public abstract class UIData extends SimpleData<String> implements UIUnicodeData {

    protected UIData(String value) {
        super(value);
    }

    /** A text with %-placeholders, filled by param and finished by build. */
    public static class Builder<T extends UIData> implements UIUnicodeBuilder.ParamPart {

        private String text;
        private final Function<String, T> factory;

        public Builder(String text, Function<String, T> factory) {
            this.text = text;
            this.factory = factory;
        }

        public Builder<T> param(String key, Object value) {
            text = text.replace(key, value == null ? "" : value.toString());
            return this;
        }

        public T build() {
            return factory.apply(text);
        }
    }

    /** iif(condition).thenDE(a).otherwise(b) picks a or b. */
    public static class Conditional<T extends UIData> {

        private final boolean condition;
        private final Function<String, T> factory;
        private String then;

        public Conditional(boolean condition, Function<String, T> factory) {
            this.condition = condition;
            this.factory = factory;
        }

        public Conditional<T> thenDE(String text) {
            this.then = text;
            return this;
        }

        public Builder<T> otherwise(String text) {
            return new Builder<>(condition ? then : text, factory);
        }
    }
}
