/*
 * Represents one reconciliation item beneath a contact node: it builds field rows for its own
 * document and for the other document, colours its cells by whether differences exist, and accepts
 * dropped field or item nodes. Subclasses supply the items, the difference check, field-node
 * creation, the currency container and the document ID for the chat key. The constructor calls
 * containsDifference, getItems, getCurrencyContainer and getDocIDForChatKey through the symbol
 * choice and createChatKeyContainer. Those overrides therefore run before any subclass constructor
 * body, so they must not depend on fields a subclass assigns in its constructor.
 */
package com.calnolio.lib.grouprep1_client.reconciliation;

import com.calnolio.common.dom.taxonomy.elements.AbstractReconciliationElement;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.ReconciliationFieldType;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentCurrency;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.ReconciliationChatKeyContainer;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.ReconciliationChatKeyContainer.ViewKeyContainer;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lib.grouprep1_client.reconciliation.ReconciliationCellFormats.ChatColumn;
import com.calnolio.lib.grouprep1_client.reconciliation.ReconciliationCellFormats.CurrencyTypeColumn;
import com.calnolio.lib.grouprep1_client.reconciliation.ReconciliationCellFormats.DebitCreditTransactionColumn;
import com.calnolio.lib.grouprep1_client.reconciliation.ReconciliationCellFormats.ReconciliationColumn;
import com.calnolio.lib.grouprep1_client.reconciliation.ReconciliationCellFormats.TransactionValueColumn;
import com.calnolio.lib.grouprep1_shared.container.ReconciliationContainerItems;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.util.FormattedNumber;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.util.Resources;
import com.calnolio.lisa.widgets.table.LNCellBorderStyle;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.sarah.client.useraction.ClientUserAction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UIUnicodeData;
import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;
import ln.base_data.text.Name;
import ln.base_data.text.NameData;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base class for all trees' item nodes.
 */
abstract class AbstractReconciliationItemNode extends ReconciliationNode {
    /**
     * Built once in the constructor from the element ID, both document IDs, the currency UUID, the
     * document ID for the chat key and the view keys. The open-chat action works with this node.
     */
    private final ReconciliationChatKeyContainer chatKeyContainer;

    AbstractReconciliationItemNode(ReconciliationItemDPSectionModel dpSectionModel, final UIContext context,
                                   final ContactReconciliationNode parent, NameData name, InstanceDocumentCurrency defaultUserObject) {
        super(dpSectionModel, context, parent, name, defaultUserObject);

        // Cosmetics
        setRowFormatID(Resources.FORMAT_FOLDER_5_DASHED);
        // The warning or OK symbol depends only on the local-field difference check and is
        // computed once here, at construction.
        if (containsDifference(true)) {
            setSymbol(Symbol.WARNING_16);
        } else {
            setSymbol(Symbol.OK_16);
        }

        // Chat
        this.chatKeyContainer = createChatKeyContainer();
    }

    /**
     * Supplies the other document, which feeds both the title and the chat key's document IDs.
     */
    protected abstract ReconciliationContainerItems getItems();

    /**
     * Called with true for the symbol and the red/green cell colouring, and with false when
     * deciding whether the allowed-difference text appears.
     */
    protected abstract boolean containsDifference(boolean localFields);

    /**
     * The local flag is true for rows of this document's fields, including every node created by
     * addFieldNode, and false for the other document's rows.
     */
    abstract AbstractFieldTreeDataNode newFieldNode(ConceptElement field, boolean local);

    abstract boolean allowsDifferences();

    protected abstract Name getDocIDForChatKey();

    @Override
    public ContactReconciliationNode getParent() {
        return (ContactReconciliationNode) super.getParent();
    }

    /**
     * Falls back to UUID.NIL when there is no currency container, so nodes without a currency
     * still get a complete chat key.
     */
    protected UUID getCurrencyUUIDForChatKey() {
        final InstanceDocumentCurrency currency = getCurrencyContainer();
        return currency == null ? UUID.NIL : currency.getCurrencyID();
    }

    @Nullable
    public abstract InstanceDocumentCurrency getCurrencyContainer();

    @Override
    ClientUserAction getUserAction() {
        // A new action is created on each call, bound to this node and to the section model's
        // lock.
        return new ReconciliationUserActions.OpenChatUserAction(this, getDPSectionModel().getLock());
    }

    ReconciliationChatKeyContainer getChatKeyContainer() {
        return chatKeyContainer;
    }

    @NotNull
    @Override
    Data getAllowedDifferenceText(ReconciliationColumn column, boolean local) {
        // The text is built only for the transaction value column, and only when the configuration
        // allows differences, the non-local check finds one and a currency exists. Otherwise the
        // method returns Text.NIL.
        final InstanceDocumentCurrency currencyContainer = getCurrencyContainer();

        // only formats if difference is allowed and currency container identified
        if (allowsDifferenceRow(column) && (currencyContainer != null)) {
            final AbstractReconciliationElement rec = getDPSectionModel().getCurrentReconciliationElement();
            final FormattedNumber amount = rec.getDifferenceValue(currencyContainer.getCurrencyID());
            final FormattedNumber percent = rec.getPercentageDifferenceValue(currencyContainer.getCurrencyID());

            Data text;

            final UIText dt = UIText.DE("Erlaubte Differenz:");
            // Four cases: amount and percent both non-zero give one sentence with "bis max." and
            // the percent. Amount only gives the label, the amount and the currency, for example
            // an amount of 5 in EUR yields "Erlaubte Differenz: 5 EUR". Percent only gives the
            // label and the percent. Neither gives the label and "0" with the currency.
            if (amount.longValue() != 0) {
                if (percent.longValue() != 0) {
                    text = UIText.textDE("Erlaubte Differenz: %1 %2 bis max. %3").param("%1", amount.toData())
                            .param("%2", currencyContainer.getCurrencyName()).param("%3", percent.toData()).build();
                } else {
                    final UIUnicodeData t = UIText.textGlobal("%1 %2").param("%1", amount.toData())
                            .param("%2", currencyContainer.getCurrencyName()).build();
                    text = UIText.textGlobal("%1 %2").param("%1", dt).param("%2", t).build();
                }
            } else if (percent.longValue() != 0) {
                text = UIText.textGlobal("%1 %2").param("%1", dt).param("%2", percent.toData()).build();
            } else {
                final Data t = UIText.textGlobal("0 %1").param("%1", currencyContainer.getCurrencyName()).build();
                text = UIText.textGlobal("%1 %2").param("%1", dt).param("%2", t).build();
            }

            return text;
        }
        return Text.NIL;
    }

    @Override
    List<TreeDataNode> createChildren() {
        // Own-document rows come first, then the other document's rows, so the child order is
        // fixed by this two-pass build.
        final List<TreeDataNode> children = new ArrayList<>();

        final ReconciliationItemDPSectionModel model = getDPSectionModel();
        final ReconciliationFieldType fieldType = model.getReconciliationFieldType();
        final AbstractReconciliationElement element = model.getCurrentReconciliationElement();

        // own fields
        for (ConceptElement field : fieldType.getFields(element)) {
            final AbstractFieldTreeDataNode node = newFieldNode(field, true);
            boolean lineContainsValuesToDisplay = false;

            // PAIR rows ask the field node itself. Other types call hasValuesToDisplay, which
            // returns false unless a subclass overrides it, so those rows then survive only
            // through the keep-rows setting or their own children.
            if (fieldType == ReconciliationFieldType.PAIR) {
                lineContainsValuesToDisplay = node.containsValuesToDisplayLine();
            } else {
                lineContainsValuesToDisplay = hasValuesToDisplay(true, field);
            }

            if (getDPSectionModel().isKeepRowsWithoutValues()
                    || node.getChildCount() > 0 || lineContainsValuesToDisplay) {
                children.add(node);
            }

        }

        // other document fields
        final Collection<ConceptElement> otherFields = new ArrayList<>();
        // RECEIVER shows the SUPPLIER fields as the other side and SUPPLIER shows the RECEIVER
        // fields. PAIR repeats its own fields as non-local rows, and any other type gets no
        // other-document rows.
        switch (fieldType) {
            case RECEIVER:
                otherFields.addAll(ReconciliationFieldType.SUPPLIER.getFields(element));
                break;
            case SUPPLIER:
                otherFields.addAll(ReconciliationFieldType.RECEIVER.getFields(element));
                break;
            case PAIR:
                otherFields.addAll(fieldType.getFields(element));
                break;
            default:
                break;
        }

        for (ConceptElement field : otherFields) {
            final AbstractFieldTreeDataNode node = newFieldNode(field, false);
            boolean lineContainsValuesToDisplay = false;

            if (fieldType == ReconciliationFieldType.PAIR) {
                lineContainsValuesToDisplay = node.containsValuesToDisplayLine();
            } else {
                lineContainsValuesToDisplay = hasValuesToDisplay(false, field);
            }

            // The same keep rule as for own rows: the keep-rows-without-values setting, existing
            // child nodes or displayable values.
            if (getDPSectionModel().isKeepRowsWithoutValues()
                    || node.getChildCount() > 0 || lineContainsValuesToDisplay) {
                children.add(node);
            }

        }

        return children;
    }

    @Override
    LNCellFormat styleCell(LNCellFormat format, boolean selected, int columnIndex, int columnCount,
                           Function<Integer, ReconciliationColumn> columnForIndex,
                           Function<Object, Boolean> isFormulaAllowed) {
        // The base styling is applied first, so the font, colour and borders set below override
        // it.
        format = super.styleCell(format, selected, columnIndex, columnCount, columnForIndex, isFormulaAllowed);
        final ReconciliationColumn column = columnForIndex.apply(columnIndex);
        final ReconciliationItemDPSectionModel dpSectionModel = getDPSectionModel();
        final boolean containsDifference = containsDifference(true);

        // flag fields with differences
        if (column instanceof ChatColumn) {
            format.setFont(LookAndFeel.FONT_STANDARD_BOLD);
        } else  if (containsDifference && dpSectionModel.isResolvableField()) {
            format.setForeground(LookAndFeel.COLOR_FOREGROUND_RED);
        } else {
            format.setForeground(LookAndFeel.COLOR_FOREGROUND_GREEN);
        }

        // Remove unnecessary borders
        if (!((column instanceof CurrencyTypeColumn) || (column instanceof TransactionValueColumn)
                || (column instanceof DebitCreditTransactionColumn))) {
            format.setBorderStyle(3, LNCellBorderStyle.NONE);
        }
        // Throws NullPointerException if the node has been detached from its parent. The first
        // child gets no black separator on side 0.
        final int indexInParent = Objects.requireNonNull(getParent()).getIndexOfChild(this);
        // separate this node from its preceding sibling
        if (indexInParent != 0 && columnIndex != columnCount) {
            format.setBorderStyle(0, LNCellBorderStyle.BLACK);
        }

        return format;
    }


    @Override
    boolean isDropAllowed(TreeDataNode additional) {
        // By operator precedence this reads as (base check and field node from a different item
        // node) OR (any other item node). The base isDropAllowed check is not applied to dropped
        // item nodes.
        return (super.isDropAllowed(additional) && additional instanceof AbstractFieldTreeDataNode
                // fields can be dropped onto other item nodes
                && !equals(additional.getParent()))
                // item nodes can be dropped onto other item nodes
                || (additional instanceof AbstractReconciliationItemNode) && !equals(additional);
    }

    @Override
    void pasteNode(ReconciliationNode additional) {
        // A pasted field node goes into the child with the same field. Each child is cast to a
        // field node, so a child of another type causes ClassCastException.
        if (additional instanceof AbstractFieldTreeDataNode) {
            AbstractFieldTreeDataNode fieldNodeToPaste = (AbstractFieldTreeDataNode) additional;
            boolean handled = false;
            for (TreeDataNode node : getChildren()) {
                AbstractFieldTreeDataNode fieldNode = (AbstractFieldTreeDataNode) node;
                if (fieldNode.getField().equals(fieldNodeToPaste.getField())) {
                    // A matching field whose pasted node is locked counts as handled: nothing is
                    // pasted and no new row is added.
                    if (!fieldNodeToPaste.isLockedForEdit()) {
                        fieldNode.pasteNode(additional);
                    }
                    handled = true;
                    break;
                }
            }
            // With no matching row, a new own-document field node is created and filled from the
            // pasted one.
            if (!handled) {
                addFieldNode(fieldNodeToPaste);
            }
        } else if (additional instanceof AbstractReconciliationItemNode) {
            // Only unlocked own-value fields of the source are copied, and only onto unlocked
            // own-value children here. If the source has two children with the same field, the
            // later one wins in the map.
            AbstractReconciliationItemNode copy = (AbstractReconciliationItemNode) additional;

            // map of field to copied field nodes
            Map<ConceptElement, AbstractFieldTreeDataNode> copiedFields = new HashMap<>();
            for (TreeDataNode child : copy.getChildren()) {
                AbstractFieldTreeDataNode field = (AbstractFieldTreeDataNode) child;
                if (field.isOwnValue() && !field.isLockedForEdit()) {
                    copiedFields.put(field.getField(), field);
                }
            }

            // apply copied fields onto this node's
            for (TreeDataNode child : getChildren()) {
                AbstractFieldTreeDataNode field = (AbstractFieldTreeDataNode) child;
                if (field.isOwnValue() && !field.isLockedForEdit()) {
                    ConceptElement property = field.getField();
                    if (copiedFields.containsKey(property)) {
                        field.pasteNode(copiedFields.get(property));
                        // Removing each applied entry leaves only unmatched fields behind. For
                        // example, source fields A and B against here an unlocked A and a locked
                        // B: A is pasted and B is added as a new row.
                        copiedFields.remove(property);
                    }
                }
            }

            // add the remaining fields as new field nodes
            if (!copiedFields.isEmpty()) {
                // HashMap iteration order is unspecified, so the order in which these new rows are
                // appended is unspecified too.
                for (AbstractFieldTreeDataNode n : copiedFields.values()) {
                    addFieldNode(n);
                }
            }

        } else {
            // Only field nodes and item nodes can be pasted; any other type throws.
            throw new IllegalStateException("snh: Node of unhandled type pasted: " + additional.getClass());
        }
    }

    /**
     * Returns true, if this node has at least one value to be displayed
     * in the row of the given field.
     *
     * Returns false by default.
     *
     * @param isOwnValue whether the field belongs to the own document
     * @param field the field of the row
     */
    boolean hasValuesToDisplay(boolean isOwnValue, ConceptElement field) {
        // Used by createChildren for every non-PAIR row to decide whether an otherwise empty row
        // is shown.
        return false;
    }

    /**
     * @return A list of the fields of the child nodes which are not flagged as own value
     */
    final List<ConceptElement> getNonOwnFields() {
        // Keeps the children's order and lists a field again for each non-own child that carries
        // it.
        final List<ConceptElement> fields = new ArrayList<>();
        for (TreeDataNode child : getChildren()) {
            AbstractFieldTreeDataNode field = (AbstractFieldTreeDataNode) child;
            ConceptElement property = field.getField();
            if (!field.isOwnValue()) {
                fields.add(property);
            }
        }
        return fields;
    }

    /**
     * Example: documents "Audit report" and "Pair", detail X and value 100 give "Audit report -
     * Pair - X 100". With debit/credit look and feel, a space and getText() follow the value. A
     * null or zero value and an empty detail reduce it to "Audit report - Pair".
     */
    UIText getTitle() {
        final Object detail = getDetailObject();
        final FormattedNumber value = getLocalValue();

        // e.g. Audit report - Pair
        final Name document = getDPSectionModel().getInstanceDocument().getNameData().getGlobalName();
        final Name otherDocument = getItems().getOtherDocument().getNameData().getGlobalName();
        final String itemName = isEmptyValue(detail) ? "" : " - " + detail + " ";

        String firstValue = "";
        if (value != null && value.longValue() != 0) {
            final String currency = getDPSectionModel().hasDebitCreditLookAndFeel() ? (" " + getText()) : "";
            firstValue = value + currency;
        }

        return UIText.GLOBAL(document + " - " + otherDocument + itemName + firstValue);
    }

    /**
     * Empty means null, or a Data whose isNIL() is true. Any other object counts as non-empty.
     */
    private boolean isEmptyValue(final Object detail) {
        if (detail == null) {
            return true;
        } else if (detail instanceof Data) {
            final Data text = (Data) detail;
            if (text.isNIL()) {
                return true;
            }
        }
        return false;
    }

    private void addFieldNode(AbstractFieldTreeDataNode sourceNode) {
        // Always created as an own field, and added as a child before the paste so the pasting
        // node is already attached.
        final AbstractFieldTreeDataNode newChildToAdd = newFieldNode(sourceNode.getField(), true);
        addChild(newChildToAdd);
        newChildToAdd.pasteNode(sourceNode);
    }

    private boolean allowsDifferenceRow(ReconciliationColumn column) {
        // No difference row appears outside the transaction value column.
        if (column instanceof TransactionValueColumn) {
            // Display row only if differences is allowed in configuration
            // and if there actually are differences
            return (getDPSectionModel().getCurrentReconciliationElement().areDifferencesAllowed()
                    && containsDifference(false));
        }
        return false;
    }

    private ReconciliationChatKeyContainer createChatKeyContainer() {
        // A set, so identical local and other document IDs collapse into one entry.
        final Set<Long> documentIDs = new HashSet<Long>();
        final long localDocumentID = getDPSectionModel().getInstanceDocument().getObjectID();
        final long otherDocumentID = getItems().getOtherDocument().getObjectID();
        documentIDs.add(localDocumentID);
        documentIDs.add(otherDocumentID);

        final Set<ViewKeyContainer> viewContainer = new HashSet<>();
        final ReconciliationFieldType type = getDPSectionModel().getReconciliationFieldType();
        // Each side pairs the local document with this view's type and the other document with the
        // opposite type; PAIR uses PAIR for both. Any other type throws here, which aborts the
        // constructor.
        switch (type) {
            case RECEIVER:
                viewContainer.add(new ViewKeyContainer(ReconciliationFieldType.RECEIVER, localDocumentID));
                viewContainer.add(new ViewKeyContainer(ReconciliationFieldType.SUPPLIER, otherDocumentID));
                break;
            case SUPPLIER:
                viewContainer.add(new ViewKeyContainer(ReconciliationFieldType.SUPPLIER, localDocumentID));
                viewContainer.add(new ViewKeyContainer(ReconciliationFieldType.RECEIVER, otherDocumentID));
                break;
            case PAIR:
                viewContainer.add(new ViewKeyContainer(ReconciliationFieldType.PAIR, localDocumentID));
                viewContainer.add(new ViewKeyContainer(ReconciliationFieldType.PAIR, otherDocumentID));
                break;
            default:
                throw new IllegalStateException("unknown field type: " + type);
        }
        return new ReconciliationChatKeyContainer(getDPSectionModel().getCurrentReconciliationElement().getElementID(),
                documentIDs, getCurrencyUUIDForChatKey(), getDocIDForChatKey(), viewContainer);
    }
}
