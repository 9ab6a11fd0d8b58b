// Stand-in for the host platform: only what this project calls.
package ln.base_data;

public enum ParameterCategory {
    NONE, TEXT, NUMBER, DATE, OTHER
}
