package com.calnolio.lib.grouprep1_shared.etl;

import ln.base_data.Data;

import org.jetbrains.annotations.NotNull;

import static ln.base_data.i18n.UIText.DE;
import static ln.base_data.i18n.UIText.textDE;

/**
 * Error types of the report unit import. Each type has a priority that also decides whether the row data is
 * imported anyway:
 * -1: The row data is not imported.
 * -2: The error is ignored and the valid row data is imported, e.g. if IC data is <b>already completed</b>.
 */
public enum ReportUnitImportErrorType {

    // priority 1 means critical errors which lead to an invalid row which should not be imported

    MISSING_COLUMN_VALUE(1, false) {
        @Override
        public Data getShortDescription(@NotNull Data context) {
            // The context is not used here, but the signature still requires it.
            return DE("Fehlender Wert!");
        }
    },
    UNEXPECTED_COLUMN_VALUE(1, false) {
        @Override
        public Data getShortDescription(@NotNull Data context) {
            return DE("Nicht erwarteter Wert!");
        }
    },
    REPORT_UNIT_CLOSED(1, false) {
        @Override
        public Data getShortDescription(@NotNull Data context) {
            return DE("Mindestens eine Berichtseinheit hat die Datenerfassung beendet!");
        }
    },
    REPORT_UNIT_NOT_FOUND(1, false) {
        @Override
        public Data getShortDescription(@NotNull Data context) {
            // The context fills the %1 placeholder. Types whose text has no placeholder ignore the
            // context, but callers must still pass a non-null value.
            return textDE("Die Berichtseinheit %1 konnte nicht gefunden werden!").param("%1", context).build();
        }
    },

    // priority 0 means critical errors which lead to an invalid row which should not be imported

    WRONG_FORMAT(0, false) {
        @Override
        public Data getShortDescription(@NotNull Data context) {
            return textDE("Format entspricht nicht dem Datentyp '%1'!").param("%1", context).build();
        }
    },
    CURRENCY_NOT_FOUND(0, false) {
        @Override
        public Data getShortDescription(@NotNull Data context) {
            return DE("Währung konnte nicht gefunden werden!");
        }
    },
    CURRENCY_NOT_UNIQUE(0, false) {
        @Override
        public @NotNull Data getShortDescription(@NotNull Data context) {
            return DE("Währung konnte nicht eindeutig identifiziert werden!");
        }
    },
    ALREADY_HANDLED_FIELD(0, false) {
        @Override
        public @NotNull Data getShortDescription(@NotNull Data context) {
            return DE("Wert wurde bereits eingetragen und kann nicht kumuliert werden!");
        }
    },
    PARTNER_DIMENSION_ENTRY(0, false) {
        @Override
        public Data getShortDescription(@NotNull Data context) {
            return DE("Die Werte für Berichtseinheit und Partnerdimension dürfen nicht identisch sein!");
        }
    },
    WRONG_REPORT_UNIT_IN_IMPORT_CONTEXT(0, false) {
        @Override
        public @NotNull Data getShortDescription(@NotNull Data context) {
            return DE("Sie sind nicht berechtigt, Daten in andere Berichtseinheiten zu importieren!");
        }
    },
    WRONG_REPORT_UNIT_IN_DELETE_CONTEXT(0, false) {
        @Override
        public Data getShortDescription(@NotNull Data context) {
            return DE("Sie sind nicht berechtigt, Daten anderer Berichtseinheiten zu löschen!");
        }
    },
    DIFFERENT_TRANSACTION_CURRENCY_VALUE(0, false) {
        @Override
        public @NotNull Data getShortDescription(@NotNull Data context) {
            return DE("Bei identischer Währung für TW und BW muss der Wert übereinstimmen!");
        }
    },
    SELECTION_ELEMENT_NOT_FOUND(0, false) {
        @Override
        public Data getShortDescription(@NotNull Data context) {
            return textDE("Das Element %1 konnte nicht gefunden werden!").param("%1", context).build();
        }
    },
    SELECTION_ELEMENT_RESTRICTED(0, false) {
        @Override
        public Data getShortDescription(@NotNull Data context) {
            return textDE("Das Element '%1' darf für die angegebene Berichtseinheit nicht verwendet werden!")
                    .param("%1", context).build();
        }
    },
    ELEMENT_NOT_FOUND(0, false) {
        @Override
        public @NotNull Data getShortDescription(@NotNull Data context) {
            return DE("Element konnte nicht gefunden werden!");
        }
    },
    NO_FIELD_TO_DELETE_FOUND(0, false) {
        @Override
        public Data getShortDescription(@NotNull Data context) {
            return DE("Es wurde kein Feld zum Löschen gefunden!");
        }
    },
    FIELD_GROUP_NOT_FOUND(0, false) {
        @Override
        public @NotNull Data getShortDescription(@NotNull Data context) {
            return DE("Die Feldgruppe konnte nicht gefunden werden!");
        }
    },
    PARTNER_CAN_NOT_BE_OPENED(0, false) {
        @Override
        public Data getShortDescription(@NotNull Data context) {
            return DE("Die Datenerfassung des Partners ist beendet und kann nicht wieder geöffnet werden!");
        }
    },
    NO_WRITE_PERMISSION_FOR_DIMENSION_ELEMENT(0, false) {
        @Override
        public @NotNull Data getShortDescription(@NotNull Data context) {
            return textDE("Sie haben kein Schreibrecht für das Dimensionselement '%1'!").param("%1", context).build();
        }
    },
    NO_WRITE_PERMISSION_FOR_CONCEPT_ELEMENT(0, false) {
        @Override
        public Data getShortDescription(@NotNull Data context) {
            return textDE("Sie haben kein Schreibrecht für das Feld '%1'!").param("%1", context).build();
        }
    },
    NO_WRITE_PERMISSION_FOR_TABLE_COLUMN_ELEMENT(0, false) {
        @Override
        public @NotNull Data getShortDescription(@NotNull Data context) {
            return textDE("Sie haben keine Schreibberechtigung für die Spalte '%1'!").param("%1", context).build();
        }
    },
    /**
     * This is the only type with priority -2, so it is the only non-critical type. It is also the
     * only type marked IC relevant. The row is still imported and only the access to this field is
     * ignored.
     */
    IC_DATA_COMPLETED_FOR_CONCEPT_ELEMENT(-2, true) {
        @Override
        public @NotNull Data getShortDescription(@NotNull Data context) {
            return textDE("Der Zugriff auf das Feld '%1' wird ignoriert, weil die IC-Abstimmung bereits beendet ist!")
                    .param("%1", context).build();
        }
    },
    // priority -1 means that the row data is not imported
    MULTI_DIMENSIONAL_ERROR(-1, false) {
        @Override
        public Data getShortDescription(@NotNull Data context) {
            return DE("Falscher multidimensionaler Aufriss!");
        }
    },
    DETAIL_OUTLINE_ERROR(-1, false) {
        @Override
        public Data getShortDescription(@NotNull Data context) {
            return DE("Falscher Detailaufriss!");
        }
    };

    /**
     * The constants use only values from -2 to 1. isCritical depends on the threshold -2, so any
     * new priority must fit that rule.
     */
    private final int priority;
    private final boolean critical;
    /**
     * This flag is set per constant and does not depend on the priority.
     */
    private final boolean icRelevant;

    /**
     * The constructor takes only priority and IC relevance. Criticality is derived from the
     * priority, so callers cannot choose a priority and a critical flag that disagree.
     */
    ReportUnitImportErrorType(int priority, boolean icRelevant) {
        this.priority = priority;
        // Only -2 counts as non-critical. Priorities 1, 0 and -1 all give true, so a row with any
        // of those errors is not imported.
        this.critical = (priority > -2);
        this.icRelevant = icRelevant;
    }

    /**
     * Returns the priority of this error type.
     * @return A value between -2 and 1
     */
    public int getPriority() { return priority; }

    /**
     * This method returns if the priority of the error type is critical, which means if the row should not be imported.
     * @return true, if the row should not be imported; otherwise no critical error happened.
     */
    public boolean isCritical() { return critical; }

    /**
     * This method returns if the error type is important for the IC data entry handling.
     * @return true, if it is important.
     */
    public boolean isIcRelevant() { return icRelevant; }

    /**
     * This method must return a description of the error type, which is useful for the user.
     * @param context A context argument.
     * @return An import error description
     */
    public abstract @NotNull Data getShortDescription(@NotNull Data context);
}
