// Stand-in for the host platform: only what this project calls.
package calnolio.api.dashboard.fidataaccess;

/** The kinds of data that the FI data model gives access to. */
public enum FICategory {
    InstanceDocument, EBalanceInstanceDocument, InstanceDocumentCollection, EBalanceInstanceDocumentCollection
}
