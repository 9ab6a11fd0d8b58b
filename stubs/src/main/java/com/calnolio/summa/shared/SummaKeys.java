// Stand-in for the host platform: only what this project calls.
package com.calnolio.summa.shared;

/** Keys and constants of the reporting platform. */
public final class SummaKeys {

    private SummaKeys() {
    }

    public static final class Constants {

        private Constants() {
        }

        public enum LockType {
            USER, SHOW, EDIT, EDIT_DATA, SHOW_IMPORT
        }
    }

    public static final class DPSectionParams {

        private DPSectionParams() {
        }

        public static final class TaxonomyConfigurationDPSection {

            private TaxonomyConfigurationDPSection() {
            }

            public enum InstanceDocumentState {
                OPEN, COLLECTED, APPROVED, SEND;

                /** The name structure imports and exports use. */
                public String getStructureIOName() {
                    return name();
                }

                public ln.base_data.other.Symbol getSymbol() {
                    return this == OPEN ? ln.base_data.other.Symbol.SQUARE_GREY_16 : ln.base_data.other.Symbol.OK_16;
                }

                public ln.base_data.i18n.UIText getStateText() {
                    return ln.base_data.i18n.UIText.DE(this == OPEN ? "Offen" : this == COLLECTED ? "Erfasst" : "Gesendet");
                }
            }

            public enum InstanceDocumentReportState {
                VALID, WARNING, INVALID
            }

            public enum UserTaskType {
                COLLECT, APPROVE, SEND
            }

            public enum InstanceDocumentCollectionState {
                Open(ln.base_data.other.Symbol.NIL), Closed(ln.base_data.other.Symbol.NIL);

                private final ln.base_data.other.Symbol symbol;

                InstanceDocumentCollectionState(ln.base_data.other.Symbol symbol) {
                    this.symbol = symbol;
                }

                public ln.base_data.other.Symbol getSymbol() {
                    return symbol;
                }

                public ln.base_data.i18n.UIName toData() {
                    return ln.base_data.i18n.UIName.DE(this == Open ? "Offen" : "Geschlossen");
    }

                public String getStructureIOName() {
                    return name();
                }
            }

            public enum TaskType {
                Collect, CollectAndApprove, CollectAndApproveAndSend;

                public ln.base_data.i18n.UIName getDisplayName() {
                    switch (this) {
                        case Collect:
                            return ln.base_data.i18n.UIName.DE("Erfassen");
                        case CollectAndApprove:
                            return ln.base_data.i18n.UIName.DE("Erfassen und Freigeben");
                        default:
                            return ln.base_data.i18n.UIName.DE("Erfassen, Freigeben und Versenden");
                    }
    }

                public String getStructureIOName() {
                    return name();
                }
            }

            public enum UserType {
                EDITOR, WATCHER;

                public ln.base_data.i18n.UIName getColumnLabel() {
                    return ln.base_data.i18n.UIName.DE(this == EDITOR ? "Bearbeiter" : "Beobachter");
                }
            }
        }
    }
}
