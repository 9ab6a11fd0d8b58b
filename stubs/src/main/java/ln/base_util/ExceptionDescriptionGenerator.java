// Stand-in for the host platform: only what this project calls.
package ln.base_util;

/** Describes the situation in which an exception happened. */
public interface ExceptionDescriptionGenerator {

    String generateExceptionDescription();
}
