// Stand-in for the host platform: only what this project calls.
package calnolio.api.dashboard.fidataaccess;

/** Access to the FI data model for values of type T. */
public interface FIDataModelAccess<T> {
}
