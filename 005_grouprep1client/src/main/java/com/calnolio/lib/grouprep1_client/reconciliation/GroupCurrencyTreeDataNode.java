/*
 * Models the reconciliation node that sums values in the group currency over all transaction
 * currencies of the section model. Totals, difference checks and debit/credit text come from the
 * parent GroupCurrencyNode's ReconciliationContainerItemsByGroupCurrency, filtered by the current
 * reconciliation element and field type. Completeness is gathered from child nodes that
 * newFieldNode creates as FieldByGroupCurrencyTreeDataNode instances. getCurrencyUUIDForChatKey
 * returns UUID.NIL, so chat keys for this node carry no currency.
 */
package com.calnolio.lib.grouprep1_client.reconciliation;

import com.calnolio.common.dom.taxonomy.elements.AbstractReconciliationElement;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.ReconciliationElement;
import com.calnolio.common.dom.taxonomy.elements.ReconciliationFieldType;
import com.calnolio.common.dom.taxonomy.elements.enums.DetailOutlineEnum;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentCurrency;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lib.grouprep1_shared.container.ReconciliationContainerItemsByGroupCurrency;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.util.FormattedNumber;

import java.util.Collections;
import java.util.List;

import ln.base_data.other.UUID;

import org.jetbrains.annotations.NotNull;

/**
 * The currency handed to the superclass is later required by getLocalValue, which asserts that
 * getCurrencyContainer is non-null and uses its decimal digits for the plain signed total.
 */
class GroupCurrencyTreeDataNode extends ReconciliationSumNode implements GroupCurrencyItem {

    /**
     * @param parent must not be  null
     * @param currencyContainer must not be null
     */
    GroupCurrencyTreeDataNode(@NotNull final ReconciliationItemDPSectionModel dpSectionModel,
                              final UIContext uiContext,
                              @NotNull final ContactReconciliationNode parent,
                              final InstanceDocumentCurrency currencyContainer) {
        super(dpSectionModel, uiContext, parent, currencyContainer);
    }

    @NotNull
    @Override
    public GroupCurrencyNode getParent() {
        // The constructor types the parent as ContactReconciliationNode, but this cast requires it
        // to be a GroupCurrencyNode.
        assert super.getParent() != null;
        return (GroupCurrencyNode) super.getParent();
    }

    @Override
    public AbstractReconciliationElement.DetailType getReconciliationDetailType() {
        return AbstractReconciliationElement.DetailType.VALUE_PER_GROUP_CURRENCY;
    }

    @Override
    protected ReconciliationContainerItemsByGroupCurrency getItems() {
        return getParent().getItems();
    }

    @Override
    protected boolean containsDifference(boolean own) {
        final ReconciliationItemDPSectionModel sectionModel = getDPSectionModel();
        // The difference check covers every transaction currency known to the section model rather
        // than one currency.
        return getItems().containsDifference(sectionModel.getCurrentReconciliationElement(),
                                                        sectionModel.getReconciliationFieldType(),
                                                        sectionModel.getTransactionCurrencies(), own);
    }

    @Override
    protected UUID getCurrencyUUIDForChatKey() {
        // Returning UUID.NIL keeps chat keys of this node independent of any particular currency.
        return UUID.NIL;
    }

    @Override
    AbstractFieldTreeDataNode newFieldNode(final ConceptElement conceptElement, final boolean own) {
        return new FieldByGroupCurrencyTreeDataNode(getDPSectionModel(), getContext(), this, conceptElement, own);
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
        final ReconciliationContainerItemsByGroupCurrency items = getItems();
        final ReconciliationItemDPSectionModel dpSectionModel = getDPSectionModel();
        final FormattedNumber result;
        // In debit/credit look the container formats the group-currency difference itself.
        // Otherwise the signed total over all transaction currencies is wrapped with the group
        // currency's decimal digits; a total of 1000 with 2 digits becomes new
        // FormattedNumber(1000, 2, false).
        if (dpSectionModel.hasDebitCreditLookAndFeel()) {
            result = items.getTotalDifferenceInGroupCurrency(dpSectionModel.getCurrentReconciliationElement(),
                                                        dpSectionModel.getReconciliationFieldType(),
                                                       dpSectionModel.getTransactionCurrencies());
        } else {
            final InstanceDocumentCurrency currency = getCurrencyContainer();
            assert currency != null;
            final long totalDifferenceSignedForCurrency = items.getTotalDifferenceSignedForGroupCurrency(
                    dpSectionModel.getCurrentReconciliationElement(),
                    dpSectionModel.getReconciliationFieldType(),
                    dpSectionModel.getTransactionCurrencies());

            result = new FormattedNumber(totalDifferenceSignedForCurrency, currency.getDecimalDigits(), false);
        }
        return result;
    }

    @Override
    String getText() {
        final ReconciliationItemDPSectionModel sectionModel = getDPSectionModel();
        // Debit/credit text is always requested here, with no check for a zero or missing
        // difference.
        return getItems().getTotalDifferenceDebitCreditInGroupCurrency(sectionModel.getCurrentReconciliationElement(),
                                                                       sectionModel.getReconciliationFieldType(),
                                                                       sectionModel.getTransactionCurrencies());
    }

    @Override
    boolean hasValuesToDisplay(final boolean own, final ConceptElement conceptElement) {
        final DetailOutlineEnum detailOutline = conceptElement.getDetailOutline();
        // Concepts whose detail outline is NONE or null are checked directly against own or other
        // values for that single concept. Any other outline is left to ReconciliationSumNode.
        if (detailOutline == DetailOutlineEnum.NONE || detailOutline == null) {
            return own ? getItems().containsOwnValues(Collections.singletonList(conceptElement))
                       : getItems().containsOtherValues(Collections.singletonList(conceptElement));
        } else {
            return super.hasValuesToDisplay(own, conceptElement);
        }
    }

    @Override
    boolean allowsDifferences() {
        final ReconciliationFieldType fieldType = getDPSectionModel().getReconciliationFieldType();
        // PAIR checks the non-own fields; otherwise the opposite side is checked, supplier fields
        // for RECEIVER and receiver fields for any other type. Returns true only when those fields
        // hold no values in the container.
        if (fieldType == ReconciliationFieldType.PAIR) {
            final List<ConceptElement> fields = getNonOwnFields();
            return !getItems().containsOtherValues(fields);
        } else {
            AbstractReconciliationElement dataNode = getDPSectionModel().getCurrentReconciliationElement();
            // This cast requires the current element to be a ReconciliationElement whenever the
            // field type is not PAIR.
            ReconciliationElement currentReconciliationElement = (ReconciliationElement) dataNode;
            return !getItems().containsOtherValues(
                    fieldType == ReconciliationFieldType.RECEIVER ? currentReconciliationElement.getSupplierFields()
                                                                  : currentReconciliationElement.getReceiverFields());
        }
    }

}
