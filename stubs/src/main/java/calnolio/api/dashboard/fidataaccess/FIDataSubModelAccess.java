// Stand-in for the host platform: only what this project calls.
package calnolio.api.dashboard.fidataaccess;

/** A plug-in's part of the FI data model. */
public interface FIDataSubModelAccess {
}
