/*
 * Lists the automatic assignment strategies. Each constant states which dimension types it applies
 * to, creates its option panel for the mode choice, builds its AssignmentLogic from the wizard
 * config, and supplies the list and empty-result messages. Shared final methods give the element
 * heading and the singular or plural summary for each dimension type. Several message methods
 * switch on the type and throw IllegalArgumentException for types their constant does not cover,
 * so they should only be called for types where appliesTo is true. getGap gives a custom gap of 6
 * unless a constant overrides it.
 */
package com.calnolio.lib.grouprep1_client.assignmentTable.autoassignment;

import com.calnolio.lib.grouprep1_client.assignmentTable.DimensionManager;
import com.calnolio.lib.grouprep1_shared.container.assignmentTable.DimensionType;
import com.calnolio.lisa.widgets.layout.FormGap;

import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

/**
 * Enum for the different possibilities to automatically create assignments between elements
 */
enum AutoAssignmentMode {
    /**
     * Applies only to REPORTUNIT, so both of its messages ignore the type argument.
     */
    EQUAL_NAME(UIText.DE("Zuordnung bei Namensgleichheit")) {
        @Override
        AutoAssignmentOptionPanel createHandler(@NotNull DimensionManager dimManager) {
            // The panel is given this constant, so it knows which mode it stands for.
            return new FixedAutoAssignmentOptionPanel(this, dimManager);
        }

        @Override
        boolean appliesTo(DimensionType type) {
            return type == DimensionType.REPORTUNIT;
        }

        @Override
        AssignmentLogic createLogic(AutomaticAssignmentWizardConfig config) {
            return new EqualNameAssignmentLogic(config.getContext(), config.getParentCollection());
        }

        @Override
        UIText getEmptyMessage(DimensionType dimType) {
            return UIText.DE("Es können keine Berichtseinheiten aufgrund von Namensgleichheit automatisch zugeordnet werden!");
        }

        @NotNull
        @Override
        UIText getListMessage(DimensionType dimType) {
            return UIText.DE("Folgende Berichtseinheiten können auf Basis der Namensgleichheit automatisch zugeordnet werden:");
        }
    },
    /**
     * Has the same label as EQUAL_NAME but applies to the taxonomy and table types. Because the
     * two appliesTo sets do not overlap, choosing modes by appliesTo never offers both for one
     * type.
     */
    EQUAL_NAME_I18N(UIText.DE("Zuordnung bei Namensgleichheit")) {
        @Override
        AutoAssignmentOptionPanel createHandler(@NotNull DimensionManager dimManager) {
            // Unlike the other constants, this panel is not given the mode.
            return new LanguageAutoAssignmentOptionPanel(dimManager);
        }

        @Override
        boolean appliesTo(DimensionType type) {
            return type == DimensionType.TAXONOMY_DIMENSION ||
                    type == DimensionType.TAXONOMY_FIELD ||
                    type == DimensionType.TABLE;
        }

        @Override
        AssignmentLogic createLogic(AutomaticAssignmentWizardConfig config) {
            // The config's language must be set before this is called, since its ID is read here.
            return new EqualNameI18NAssignmentLogic(config.getContext(), config.getParentCollection(),
                    config.getLanguage().getID());
        }

        // Covers exactly the three types accepted by appliesTo; any other type throws.
        @Override
        UIText getEmptyMessage(DimensionType type) {
            switch (type) {
                case TAXONOMY_DIMENSION:
                    return UIText.DE("Es können keine Dimensionen auf Basis von Namensgleichheit " +
                            "automatisch zugeordnet werden!");
                case TAXONOMY_FIELD:
                    return UIText.DE("Es können keine Felder auf Basis von Namensgleichheit " +
                            "automatisch zugeordnet werden!");
                case TABLE:
                    return UIText.DE("Es können keine Spalten auf Basis von Namensgleichheit " +
                            "automatisch zugeordnet werden!");
                default:
                    throw new IllegalArgumentException("snh: " + type);
            }
        }

        @Override
        @NotNull
        UIText getListMessage(DimensionType type) {
            switch (type) {
                case TAXONOMY_DIMENSION:
                    return UIText.DE("Folgende Dimensionen können auf Basis von Namensgleichheit " +
                            "automatisch zugeordnet werden:");
                case TAXONOMY_FIELD:
                    return UIText.DE("Folgende Felder können auf Basis von Namensgleichheit " +
                            "automatisch zugeordnet werden:");
                case TABLE:
                    return UIText.DE("Folgende Spalten können auf Basis von Namensgleichheit " +
                            "automatisch zugeordnet werden:");
                default:
                    throw new IllegalArgumentException("snh: " + type);
            }
        }

        @Override
        FormGap getGap() {
            // Overrides the default custom gap of 6. In the mode dialog this gap comes before the
            // option that follows this one.
            return FormGap.MINOR_GAP;
        }
    },
    /**
     * Applies to the same three types as EQUAL_NAME_I18N, and its switches cover exactly those
     * three.
     */
    EQUAL_ID(UIText.DE("Zuordnung bei identischer ID")) {
        @Override
        AutoAssignmentOptionPanel createHandler(@NotNull DimensionManager dimManager) {
            return new FixedAutoAssignmentOptionPanel(this, dimManager);
        }

        @Override
        boolean appliesTo(DimensionType type) {
            return type == DimensionType.TAXONOMY_DIMENSION ||
                    type == DimensionType.TAXONOMY_FIELD ||
                    type == DimensionType.TABLE;
        }

        @Override
        AssignmentLogic createLogic(AutomaticAssignmentWizardConfig config) {
            return new EqualIDAssignmentLogic(config.getContext(), config.getParentCollection());
        }

        @Override
        UIText getEmptyMessage(DimensionType type) {
            switch (type) {
                case TAXONOMY_DIMENSION:
                    return UIText.DE("Es können keine Dimensionen auf Basis der ID automatisch zugeordnet werden!");
                case TAXONOMY_FIELD:
                    return UIText.DE("Es können keine Felder auf Basis der ID automatisch zugeordnet werden!");
                case TABLE:
                    return UIText.DE("Es können keine Spalten auf Basis der ID automatisch zugeordnet werden!");
                default:
                    throw new IllegalArgumentException("snh: " + type);
            }
        }

        @Override
        UIText getListMessage(DimensionType type) {
            switch (type) {
                case TAXONOMY_DIMENSION:
                    return UIText.DE("Folgende Dimensionen können auf Basis der ID automatisch zugeordnet werden:");
                case TAXONOMY_FIELD:
                    return UIText.DE("Folgende Felder können auf Basis der ID automatisch zugeordnet werden:");
                case TABLE:
                    return UIText.DE("Folgende Spalten können auf Basis der ID automatisch zugeordnet werden:");
                default:
                    throw new IllegalArgumentException("snh: " + type);
            }
        }
    },
    /**
     * Applies only to TAXONOMY_FIELD, so both of its messages ignore the type argument.
     */
    EQUAL_ACCOUNT_NUMBER(UIText.DE("Zuordnung bei identischer Kontonummer")) {
        @Override
        AutoAssignmentOptionPanel createHandler(@NotNull DimensionManager dimManager) {
            return new FixedAutoAssignmentOptionPanel(this, dimManager);
        }

        @Override
        boolean appliesTo(DimensionType type) {
            return type == DimensionType.TAXONOMY_FIELD;
        }

        @Override
        AssignmentLogic createLogic(AutomaticAssignmentWizardConfig config) {
            return new EqualAccountNumberAssignmentLogic(config.getContext(), config.getParentCollection());
        }

        @Override
        UIText getEmptyMessage(DimensionType type) {
            return UIText.DE("Es können keine Konten auf Basis der Kontonummer automatisch zugeordnet werden!");
        }

        @Override
        UIText getListMessage(DimensionType type) {
            return UIText.DE("Folgende Felder können auf Basis der Kontonummer automatisch zugeordnet werden:");
        }
    },
    /**
     * Applies to REPORTUNIT and TAXONOMY_DIMENSION, and both of its message switches cover exactly
     * those two types.
     */
    EQUAL_NUMBER(UIText.DE("Zuordnung bei identischer Nummer")) {
        @Override
        AutoAssignmentOptionPanel createHandler(@NotNull DimensionManager dimManager) {
            return new FixedAutoAssignmentOptionPanel(this, dimManager);
        }

        @Override
        boolean appliesTo(DimensionType type) {
            return type == DimensionType.REPORTUNIT || type == DimensionType.TAXONOMY_DIMENSION;
        }

        @Override
        AssignmentLogic createLogic(AutomaticAssignmentWizardConfig config) {
            return new EqualNumberAssignmentLogic(config.getContext(), config.getParentCollection());
        }

        @Override
        UIText getEmptyMessage(DimensionType type) {
            switch (type) {
                case TAXONOMY_DIMENSION:
                    return UIText.DE("Es können keine Dimensionen auf Basis der Nummer automatisch zugeordnet werden!");
                case REPORTUNIT:
                    return UIText.DE("Es können keine Berichtseinheiten auf Basis der Nummer automatisch zugeordnet werden!");
                default:
                    throw new IllegalArgumentException("snh: " + type);
            }
        }

        @NotNull
        @Override
        UIText getListMessage(DimensionType type) {
            switch (type) {
                case TAXONOMY_DIMENSION:
                    return UIText.DE("Folgende Dimensionen können auf Basis der Nummer automatisch zugeordnet werden:");
                case REPORTUNIT:
                    return UIText.DE("Folgende Berichtseinheiten können auf Basis der Nummer automatisch zugeordnet werden:");
                default:
                    throw new IllegalArgumentException("snh: " + type);
            }
        }
    };

    /**
     * Label text, fixed per constant when the constant is created.
     */
    @NotNull
    private final UIText description;

    AutoAssignmentMode(@NotNull UIText description) {
        this.description = description;
    }

    @NotNull
    final UIText getDescription() {
        return description;
    }

    /**
     * Depends only on the type, not on the mode. It accepts all four dimension types and throws
     * for any other.
     */
    @NotNull
    final UIText getElementName(DimensionType type) {
        switch (type) {
            case REPORTUNIT:
                return UIText.DE("Berichtseinheit");
            case TAXONOMY_DIMENSION:
                return UIText.DE("Dimensionselement der Dimension");
            case TAXONOMY_FIELD:
                return UIText.DE("Feld in der Berichtseinheit");
            case TABLE:
                return UIText.DE("Spaltenelement in der Tabelle");
            default:
                throw new IllegalArgumentException("snh: " + type);
        }
    }

    /**
     * A size of exactly 1 picks the singular sentence; any other size, 0 included, picks the
     * plural one with %1 replaced by the size. For example, TABLE with 3 gives "Insgesamt können 3
     * Spalten zugeordnet werden."
     */
    @NotNull
    final UIText getSummary(DimensionType type, int size) {
        switch (type) {
            case REPORTUNIT:
                return UIText.iif(size == 1)
                        .thenDE("Insgesamt kann eine Berichtseinheit zugeordnet werden.")
                        .otherwise("Insgesamt können %1 Berichtseinheiten zugeordnet werden.")
                        .param("%1", size)
                        .build();
            case TAXONOMY_DIMENSION:
                return UIText.iif(size == 1)
                        .thenDE("Insgesamt kann ein Dimensionselement zugeordnet werden.")
                        .otherwise("Insgesamt können %1 Dimensionselemente zugeordnet werden.")
                        .param("%1", size)
                        .build();
            case TAXONOMY_FIELD:
                return UIText.iif(size == 1)
                        .thenDE("Insgesamt kann ein Feld zugeordnet werden.")
                        .otherwise("Insgesamt können %1 Felder zugeordnet werden.")
                        .param("%1", size)
                        .build();
            case TABLE:
                return UIText.iif(size == 1)
                        .thenDE("Insgesamt kann eine Spalte zugeordnet werden.")
                        .otherwise("Insgesamt können %1 Spalten zugeordnet werden.")
                        .param("%1", size)
                        .build();
            default:
                throw new IllegalArgumentException("snh: " + type);
        }
    }

    /**
     * Not final, so a constant can override it; only EQUAL_NAME_I18N does.
     */
    FormGap getGap() {
        return FormGap.createCustomFormGap(6);
    }

    /**
     * Returns a new panel on each call, built for the given dimension manager.
     */
    abstract AutoAssignmentOptionPanel createHandler(@NotNull DimensionManager dimManager);

    /**
     * Decides whether this mode can be offered for a dimension type. The type-switching message
     * methods rely on it being true.
     */
    abstract boolean appliesTo(DimensionType type);

    /**
     * Builds the matching logic from the context and parent collection in the config.
     */
    abstract AssignmentLogic createLogic(AutomaticAssignmentWizardConfig config);

    /**
     * Message for the case where this mode can assign nothing for the given type.
     */
    @NotNull
    abstract UIText getEmptyMessage(DimensionType type);

    @NotNull
    abstract UIText getListMessage(DimensionType type);
}
