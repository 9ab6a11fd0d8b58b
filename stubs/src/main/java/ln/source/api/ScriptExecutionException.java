// Stand-in for the host platform: only what this project calls.
package ln.source.api;

public class ScriptExecutionException extends Exception {
}
