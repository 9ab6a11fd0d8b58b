// Stand-in for the host platform: only what this project calls.
package calnolio.api.dashboard.systemvariable;

/** Values the system fills into dashboard input fields. */
public enum SystemVariableType {
    INSTANCE_DOCUMENT_COLLECTION_OID, EXECUTED_BY_DESIGNER, IS_E_BALANCE_BOOK_DATA_SOURCE, IS_E_BALANCE_BOOK_UNIT, IS_REPORT_BOOK_DATA_SOURCE,
    IS_REPORT_BOOK_UNIT, REPORTING_UNIT_NAME, REPORTING_UNIT_OID
}
