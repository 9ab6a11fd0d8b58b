/*
 * Represents one transaction currency in a value-per-transaction reconciliation. Totals and
 * difference checks come from the parent ValuePerTransactionNode's
 * ReconciliationContainerItemsByField, restricted to this node's currency container. Children are
 * TransactionFieldTreeDataNode instances made by newFieldNode, and the node is complete only when
 * all of them are. getLocalValue supplies the difference amount and getText its debit/credit text.
 * hasValuesToDisplay limits field lines to transaction-value concepts.
 */
package com.calnolio.lib.grouprep1_client.reconciliation;

import com.calnolio.common.dom.taxonomy.elements.AbstractReconciliationElement;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.ReconciliationElement;
import com.calnolio.common.dom.taxonomy.elements.ReconciliationFieldType;
import com.calnolio.common.dom.taxonomy.elements.enums.DetailOutlineEnum;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentCurrency;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lib.grouprep1_shared.container.ReconciliationContainerItemsByField;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.util.FormattedNumber;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A tree node for a transaction currency. It contains {@link TransactionFieldTreeDataNode} nodes.
 */
class TransactionCurrencyTreeDataNode extends CurrencyReconciliationItemNode {

    /**
     * @param parent must not be null
     * @param currencyContainer must not be null
     */
    TransactionCurrencyTreeDataNode(@NotNull final ReconciliationItemDPSectionModel dpSectionModel,
                                    final UIContext uiContext,
                                    @NotNull final ValuePerTransactionNode parent,
                                    @NotNull final InstanceDocumentCurrency currencyContainer) {
        super(dpSectionModel, uiContext, parent, currencyContainer);
    }

    @NotNull
    @Override
    public ValuePerTransactionNode getParent() {
        // The constructor requires a non-null ValuePerTransactionNode, and this cast depends on
        // that parent remaining in place.
        assert super.getParent() != null;
        return (ValuePerTransactionNode) super.getParent();
    }

    @Override
    public InstanceDocumentCurrency getTransactionCurrency() {
        // Reads the currency from the default user-object column; the cast fails if that column
        // holds anything other than an InstanceDocumentCurrency.
        return (InstanceDocumentCurrency) getUserObject("defaultUserObject");
    }

    @Override
    public AbstractReconciliationElement.DetailType getReconciliationDetailType() {
        return AbstractReconciliationElement.DetailType.VALUE_PER_TRANSACTION;
    }

    @Override
    protected ReconciliationContainerItemsByField getItems() {
        // Uses the parent's container, so sibling currency nodes under one ValuePerTransactionNode
        // query the same item set.
        return getParent().getItems();
    }

    @Override
    protected boolean containsDifference(boolean own) {
        final ReconciliationItemDPSectionModel sectionModel = getDPSectionModel();
        // Only this node's currency container is checked, with the own flag forwarded unchanged.
        return getItems().containsDifferenceForCurrency(sectionModel.getCurrentReconciliationElement(),
                                                        sectionModel.getReconciliationFieldType(),
                                                        getCurrencyContainer(), own);

    }

    @Override
    AbstractFieldTreeDataNode newFieldNode(final ConceptElement conceptElement, final boolean own) {
        return new TransactionFieldTreeDataNode(getDPSectionModel(), getContext(), this, conceptElement, own);
    }

    @Override
    boolean isComplete() {
        // Complete only when each child reports complete; with no children the loop never runs and
        // the node counts as complete. Every child must be a ReconciliationNode, or the cast
        // fails.
        for (TreeDataNode child : getChildren()) {
            if (!((ReconciliationNode) child).isComplete()) {
                return false;
            }
        }
        return true;
    }

    @Override
    FormattedNumber getLocalValue() {
        final ReconciliationContainerItemsByField items = getItems();
        final ReconciliationItemDPSectionModel dpSectionModel = getDPSectionModel();
        final InstanceDocumentCurrency currency = getCurrencyContainer();
        // Without a currency container there is no amount to show.
        if (currency == null) {
            return null;
        }
        final FormattedNumber result;
        // In debit/credit look the container formats the difference. Otherwise the signed long
        // total is wrapped with the currency's decimal digits; a total of 1250 with 2 digits
        // becomes new FormattedNumber(1250, 2, false).
        if (dpSectionModel.hasDebitCreditLookAndFeel()) {
            result = items.getTotalDifferenceForCurrency(dpSectionModel.getCurrentReconciliationElement(),
                                                         dpSectionModel.getReconciliationFieldType(), currency);
        } else {
            final long totalDifferenceSignedForCurrency = items.getTotalDifferenceSignedForCurrency(
                    dpSectionModel.getCurrentReconciliationElement(),
                    dpSectionModel.getReconciliationFieldType(),
                    currency);

            result = new FormattedNumber(totalDifferenceSignedForCurrency, currency.getDecimalDigits(), false);
        }
        return result;
    }

    @Override
    String getText() {
        final ReconciliationContainerItemsByField items = getItems();
        final InstanceDocumentCurrency currency = getCurrencyContainer();
        final ReconciliationItemDPSectionModel sectionModel = getDPSectionModel();
        FormattedNumber differenceForCurrency =
                items.getTotalDifferenceForCurrency(sectionModel.getCurrentReconciliationElement(),
                                                    sectionModel.getReconciliationFieldType(),
                                                    currency);
        // Debit/credit text is produced only for a non-null, non-zero difference. A zero
        // difference always yields null here, even when the container holds no values.
        return differenceForCurrency != null && differenceForCurrency.longValue() != 0L
               ? items.getTotalDebitCreditForCurrency(sectionModel.getCurrentReconciliationElement(),
                                                      sectionModel.getReconciliationFieldType(),
                                                      currency) : null;
    }

    @Override
    boolean hasValuesToDisplay(final boolean own, final ConceptElement conceptElement) {
        // Only VALUE_TRANSACTION concepts get display lines at this level, with own choosing
        // own-side or other-side values for this currency. Every other outline, including null,
        // returns false.
        if (conceptElement.getDetailOutline() == DetailOutlineEnum.VALUE_TRANSACTION) { // valid only for transaction values
            return own ? getItems().containsOwnValuesToDisplayLine(Collections.singletonList(conceptElement), getCurrencyContainer())
                       : getItems().containsOtherValuesToDisplayLine(Collections.singletonList(conceptElement), getCurrencyContainer());

        } else {
            return false;
        }
    }

    @Override
    boolean allowsDifferences() {
        final ReconciliationFieldType fieldType = getDPSectionModel().getReconciliationFieldType();
        // PAIR checks the non-own fields; otherwise RECEIVER checks supplier fields and any other
        // type checks receiver fields. Differences are allowed only while those fields hold no
        // values in this currency.
        if (fieldType == ReconciliationFieldType.PAIR) {
            final List<ConceptElement> fields = getNonOwnFields();
            return !getItems().containsOtherValues(fields, getCurrencyContainer());
        } else {
            AbstractReconciliationElement dataNode = getDPSectionModel().getCurrentReconciliationElement();
            // This cast requires the current element to be a ReconciliationElement whenever the
            // field type is not PAIR.
            ReconciliationElement currentReconciliationElement = (ReconciliationElement) dataNode;
            return !getItems().containsOtherValues(
                    fieldType == ReconciliationFieldType.RECEIVER ? currentReconciliationElement.getSupplierFields()
                                                                  : currentReconciliationElement.getReceiverFields(),
                    getCurrencyContainer());
        }
    }
}
