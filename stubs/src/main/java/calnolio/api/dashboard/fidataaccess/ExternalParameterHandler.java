// Stand-in for the host platform: only what this project calls.
package calnolio.api.dashboard.fidataaccess;

/** The parameters a dashboard hands in from outside, by name. */
public interface ExternalParameterHandler {

    Object getExternalParameter(String name);
}
