/*
 * Represents one document of a single-document reconciliation as a tree node, keyed by document
 * name plus transaction currency. Its figures come from the ReconciliationContainerItemsByDocument
 * of the parent SingleDocumentNode. Each query is filtered by the section model's current
 * reconciliation element and field type, this node's currency and the document name. getLocalValue
 * feeds getTitle, and getText supplies the debit/credit suffix of that title. allowsDifferences
 * doubles as isComplete, and field children are created by newFieldNode as
 * DocumentFieldTreeDataNode instances with this node as their parent.
 */
package com.calnolio.lib.grouprep1_client.reconciliation;

import com.calnolio.common.dom.taxonomy.elements.AbstractReconciliationElement;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.ReconciliationElement;
import com.calnolio.common.dom.taxonomy.elements.ReconciliationFieldType;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentCurrency;
import com.calnolio.lib.grouprep1_shared.container.ReconciliationContainerItemsByDocument;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.util.FormattedNumber;

import java.util.List;

import ln.base_data.i18n.UIText;
import ln.base_data.other.UUID;
import ln.base_data.text.Name;
import ln.base_util.Util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps the currency in its own field and also hands it to the superclass. Value columns, totals
 * and allowsDifferences use the field, while getCurrencyContainer and containsDifference read the
 * superclass's default user object.
 */
final class DocumentTreeDataNode extends ChatOwner {
    /**
     * Null means the node has no currency. getLocalValue then returns null, getCurrencyName yields
     * Name.NIL, and container lookups receive null as the currency and the currency ID.
     */
    @Nullable
    private final InstanceDocumentCurrency transactionCurrency;

    DocumentTreeDataNode(final ReconciliationItemDPSectionModel dpSectionModel,
                         final UIContext uiContext,
                         @NotNull final SingleDocumentNode parent,
                         @NotNull final Name documentName,
                         @Nullable InstanceDocumentCurrency transactionCurrency) {
        super(dpSectionModel, uiContext, parent, documentName, transactionCurrency);
        this.transactionCurrency = transactionCurrency;
    }

    @NotNull
    @Override
    public SingleDocumentNode getParent() {
        // The constructor requires a non-null parent, and the cast assumes it is still the
        // SingleDocumentNode passed in.
        assert super.getParent() != null;
        return (SingleDocumentNode) super.getParent();
    }

    @Nullable
    @Override
    public InstanceDocumentCurrency getTransactionCurrency() {
        return transactionCurrency;
    }

    @Nullable
    @Override
    public InstanceDocumentCurrency getCurrencyContainer() {
        // Takes the currency from the superclass user object under the default column, not from
        // the transactionCurrency field; containsDifference relies on this value.
        return (InstanceDocumentCurrency) super.getUserObject("defaultUserObject");
    }

    /**
     * Wraps the document name together with the currency of the given column, so that the node is identified
     * by both.
     */
    @Override
    public DocumentKey getUserObject(final String column) {
        // The name cast assumes getNameData holds a Name, as getDocumentNameValue also does. A
        // null currency in the column is kept as null inside the key.
        return new DocumentKey((Name) getNameData(), (InstanceDocumentCurrency) super.getUserObject(column));
    }

    /**
     * Value key that pairs document name and currency, so the same document in two currencies
     * yields two unequal keys.
     */
    static class DocumentKey {
        private final Name name;
        @Nullable
        private final InstanceDocumentCurrency currency;

        private DocumentKey(@NotNull final Name name, @Nullable final InstanceDocumentCurrency currency) {
            this.currency = currency;
            this.name = name;
        }

        @Nullable
        public InstanceDocumentCurrency getCurrencyContainer() {
            return currency;
        }

        @Override
        public int hashCode() {
            // A null currency contributes 0, so a key whose name hashes to 7 and has no currency
            // hashes to 31 * 7 + 0 = 217.
            return 31 * name.hashCode() + (currency != null ? currency.hashCode() : 0);
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof DocumentKey)) {
                return false;
            }
            final DocumentKey other = (DocumentKey) obj;
            // Names are compared first; the currency comparison through Util.equals runs only once
            // the names match.
            if (!name.equals(other.name)) {
                return false;
            }
            if (!Util.equals(currency, other.currency)) {
                return false;
            }
            return true;
        }
    }

    @Override
    public AbstractReconciliationElement.DetailType getReconciliationDetailType() {
        return AbstractReconciliationElement.DetailType.SINGLE_DOCUMENT;
    }

    @Override
    protected Name getDocIDForChatKey() {
        // Chat entries for this node are keyed by the document name.
        return getDocumentNameValue();
    }

    @Override
    AbstractFieldTreeDataNode newFieldNode(final ConceptElement fieldConcept, final boolean own) {
        return new DocumentFieldTreeDataNode(getDPSectionModel(), getContext(), this, fieldConcept, own);
    }

    @Override
    boolean isComplete() {
        // A document node counts as complete exactly when allowsDifferences holds, that is, when
        // the opposite side has no values for this document and currency.
        return allowsDifferences();
    }

    Name getDocumentName() {
        return getDocumentNameValue();
    }

    @Nullable
    @Override
    InstanceDocumentCurrency getValueColumnCurrency() {
        return transactionCurrency;
    }

    @Override
    @NotNull
    Name getCurrencyName() {
        return transactionCurrency == null ? Name.NIL : transactionCurrency.getCurrencyName();
    }

    @Override
    FormattedNumber getLocalValue() {
        final ReconciliationContainerItemsByDocument items = getItems();
        final Name documentName = getDocumentNameValue();
        final ReconciliationItemDPSectionModel dpSectionModel = getDPSectionModel();
        // Without a transaction currency there is no amount, so getTitle leaves the value out of
        // the title.
        if (transactionCurrency == null) {
            return null;
        }
        final FormattedNumber result;
        // In debit/credit look the container returns an already formatted difference. Otherwise
        // the signed long total is wrapped with the currency's decimal digits; a signed total of
        // -500 with 2 decimal digits becomes new FormattedNumber(-500, 2, false).
        if (dpSectionModel.hasDebitCreditLookAndFeel()) {
            result = items.getTotalDifferenceForCurrencyAndID(dpSectionModel.getCurrentReconciliationElement(),
                                                              dpSectionModel.getReconciliationFieldType(),
                                                              transactionCurrency,
                                                              documentName);
        } else {
            final long totalDifferenceSignedForCurrency = items.getTotalDifferenceSignedForCurrency(
                    dpSectionModel.getCurrentReconciliationElement(),
                    dpSectionModel.getReconciliationFieldType(),
                    transactionCurrency,
                    documentName);
            result = new FormattedNumber(totalDifferenceSignedForCurrency, transactionCurrency.getDecimalDigits(), false);
        }
        return result;
    }

    @Override
    String getText() {
        final ReconciliationContainerItemsByDocument items = getItems();
        final Name documentName = getDocumentNameValue();
        final UUID currencyUUID = transactionCurrency == null ? null : transactionCurrency.getCurrencyID();
        final ReconciliationItemDPSectionModel sectionModel = getDPSectionModel();
        FormattedNumber differenceForCurrency =
                items.getTotalDifferenceForCurrencyAndID(sectionModel.getCurrentReconciliationElement(),
                                                         sectionModel.getReconciliationFieldType(),
                                 transactionCurrency, documentName);
        // Debit/credit text is returned when the difference is non-null and either non-zero, or
        // zero while the container holds no values for this element, field type, currency ID and
        // document. A zero difference over existing values yields null, as does a null difference.
        return differenceForCurrency != null && (differenceForCurrency.longValue() != 0L
                                                 || !items.containsValues(sectionModel.getCurrentReconciliationElement(),
                                                                          sectionModel.getReconciliationFieldType(),
                                                                          currencyUUID,
                                                                          documentName))
               ? items.getTotalDebitCreditForCurrency(sectionModel.getCurrentReconciliationElement(),
                                                      sectionModel.getReconciliationFieldType(),
                                                      transactionCurrency,
                                                      documentName) : null;
    }

    @Override
    protected ReconciliationContainerItemsByDocument getItems() {
        // Uses the parent's container, so every document node under one SingleDocumentNode queries
        // the same item set.
        return getParent().getItems();
    }

    @Override
    protected boolean containsDifference(boolean own) {
        final ReconciliationItemDPSectionModel sectionModel = getDPSectionModel();
        // Passes getCurrencyContainer rather than transactionCurrency, with the own flag forwarded
        // unchanged.
        return getItems().containsDifferenceForCurrencyAndID(sectionModel.getCurrentReconciliationElement(),
                                                                    sectionModel.getReconciliationFieldType(),
                                                                    getCurrencyContainer(), getDocumentNameValue(),
                                                                     own);
    }

    Name getDocumentNameValue() {
        return (Name) getNameData();
    }

    @Override
    boolean allowsDifferences() {
        final ReconciliationFieldType fieldType = getDPSectionModel().getReconciliationFieldType();
        // For PAIR the opposite side is the set of non-own fields. Otherwise RECEIVER looks at
        // supplier fields and any other field type looks at receiver fields.
        if (fieldType == ReconciliationFieldType.PAIR) {
            final List<ConceptElement> fields = getNonOwnFields();
            return !getItems().containsOtherValuesForCurrency(fields, getDocumentNameValue(),
                                      transactionCurrency == null ? null : transactionCurrency.getCurrencyID());
        } else {
            AbstractReconciliationElement dataNode = getDPSectionModel().getCurrentReconciliationElement();
            // This cast requires the current element to be a ReconciliationElement whenever the
            // field type is not PAIR.
            ReconciliationElement currentReconciliationElement = (ReconciliationElement) dataNode;
            // Differences are allowed only while the opposite side holds no values for this
            // document in this currency. A missing currency is passed as a null currency ID.
            return !getItems().containsOtherValuesForCurrency(
                    fieldType == ReconciliationFieldType.RECEIVER ? currentReconciliationElement.getSupplierFields()
                                                                  : currentReconciliationElement.getReceiverFields(),
                    getDocumentNameValue(),
                    transactionCurrency == null ? null : transactionCurrency.getCurrencyID());
        }
    }

    @Override
    UIText getTitle() {
        final FormattedNumber value = getLocalValue();
        final String hierarchyTitle = getDPSectionModel().getInstanceDocument().getNameData().getGlobalName()
                                      + " - " + getItems().getOtherDocument().getNameData().getGlobalName()
                                      + " - " + getDocumentName() + " " + getCurrencyName()
                                      + " " + (value != null && value.longValue() != 0L
                                               ? value + (getDPSectionModel().hasDebitCreditLookAndFeel() ? " " + getText()
                                                                                                          : "") : "");
        return UIText.GLOBAL(hierarchyTitle);
    }

    @Override
    Object getDetailObject() {
        // The document name serves as the detail object of this node.
        return getDocumentName();
    }

}
