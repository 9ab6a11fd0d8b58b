// Stand-in for the host platform: only what this project calls.
package calnolio.api.dashboard.fidataaccess;

/** Access to the FI data model for values of type T. */
public interface FIDataModelAccess<T> {

    /** The value of the category with the OID. */
    T toData(Long oid, FICategory category);

    /** What a field shows for the value. */
    Object toDisplayValue(FICategoryHelper helper, T value);
}
