/*
 * Builds the PDF blocks for the reconciliation of one report unit's instance document. buildBlocks
 * reads the server's reconciliation container through a cached data model and reads the book's
 * currency list. It then walks the receiver, supplier and pair reconciliation elements. For each
 * element, addSide asks the container for the items per partner and fills a table with one of
 * three row layouts, chosen by the element's detail type. Every row writer goes through addCells,
 * which pads each row to the width of the header row that DimensionTableBuilder adds first.
 * Because the row writers use the currency list, buildBlocks must set currencies before any side
 * is written. A failed server read is turned into IllegalStateException by call, which ends the
 * export.
 */
package com.calnolio.lib.grouprep1_client.export.pdf;

import com.calnolio.common.dom.taxonomy.elements.AbstractReconciliationElement;
import com.calnolio.common.dom.taxonomy.elements.AbstractReconciliationElement.DetailType;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.ReconciliationFieldType;
import com.calnolio.common.dom.taxonomy.elements.ReconciliationRootElement;
import com.calnolio.common.dom.taxonomy.elements.Taxonomy;
import com.calnolio.common.dom.taxonomy.elements.enums.PeriodTypeEnum;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentCurrency;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentEditorUtil;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lib.grouprep1_shared.container.ReconciliationContainer;
import com.calnolio.lib.grouprep1_shared.container.ReconciliationContainerItems;
import com.calnolio.lib.grouprep1_shared.container.ReconciliationContainerItemsByDocument;
import com.calnolio.lib.grouprep1_shared.container.ReconciliationContainerItemsByField;
import com.calnolio.lib.grouprep1_shared.container.ReconciliationContainerItemsByGroupCurrency;
import com.calnolio.lib.grouprep1_shared.container.SingleDocumentContainer;
import com.calnolio.lib.grouprep1_shared.container.ValuePerTransactionCurrencyContainer;
import com.calnolio.lib.grouprep1_shared.datamodel.ReconciliationDataModel;
import com.calnolio.lib.grouprep1_shared.datamodel.ReconciliationDelegatingDataModelGenerator;
import com.calnolio.lib.grouprep1_shared.servlet.imdb.GroupReport1ValuesServlet;
import com.calnolio.lib.grouprep1_shared.treedatanodes.InstanceDocumentTreeDataNode;
import com.calnolio.lisa.doc.html.ChapterBlock;
import com.calnolio.lisa.doc.html.MediaBlock;
import com.calnolio.lisa.doc.html.TableBlock;
import com.calnolio.lisa.doc.html.TableRowBlock;
import com.calnolio.lisa.util.FormattedNumber;
import com.calnolio.sarah.client.communication.framework.datamodel.DataModelAccess;
import com.calnolio.sarah.client.communication.framework.datamodel.DataModelCacheKey;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.misc.ObjectDataModelGeneratorParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ln.base_data.i18n.UIName;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.text.Name;

import org.jetbrains.annotations.Nullable;

/**
 * Exports the IC reconciliation of a report unit with its partners, as the reconciliation dialog
 * shows it: one chapter per side (the report unit as receiver, as supplier, its pair combinations),
 * in it one chapter per reconciliation element with values toward a partner, holding a table in
 * the layout of the element's detail type (see DimensionTableBuilder.addDetailRows). Each partner
 * has a row, below it a row per currency (or per reconciliation ID) with the difference, and below
 * that the fields of both sides: the own values in the style IC_RECON_OWN_VALUE, the partner's in
 * IC_RECON_OTHER_VALUE. Wide tables are split after the configured number of columns.
 * <p>
 * The values are those of the server's reconciliation data of the report unit, converted with the
 * currencies of the book.
 */
final class ReconciliationChapterExporter extends DetailOutlineBaseExporter {

    private final Taxonomy taxonomy;
    private final InstanceDocumentTreeDataNode instanceDocument;
    private final IdentifiableView collection;
    /**
     * The maximum number of columns handed to PdfTableSplitter when a wide element table is cut
     * into parts.
     */
    private final int columnCount;
    /**
     * When true, the container queries drop partners, currencies and documents that have no
     * difference. The transaction-currency layout also drops its row for values without a
     * currency.
     */
    private final boolean differencesOnly;
    /**
     * When true, fields whose value is zero still get a row; otherwise zero values are skipped in
     * every layout.
     */
    private final boolean exportNullValues;

    /**
     * The book's currencies. buildBlocks sets this before any side is added, so it is null until
     * then; every container query and row writer reads it.
     */
    private List<InstanceDocumentCurrency> currencies;
    /** The local currencies of the partners, read once per partner. */
    private final Map<Long, InstanceDocumentCurrency> partnerCurrencies = new HashMap<>();

    /**
     * Only stores its arguments; all server reads happen later, in buildBlocks.
     */
    ReconciliationChapterExporter(Taxonomy taxonomy, InstanceDocumentTreeDataNode instanceDocument, IdentifiableView collection, int columnCount,
                                  InstanceDocumentValueManager valueManager, boolean differencesOnly, boolean exportNullValues) {
        super(valueManager);
        this.taxonomy = taxonomy;
        this.instanceDocument = instanceDocument;
        this.collection = collection;
        this.columnCount = columnCount;
        this.differencesOnly = differencesOnly;
        this.exportNullValues = exportNullValues;
    }

    @Override
    List<MediaBlock> buildBlocks() {
        ReconciliationRootElement root = taxonomy.getReconciliationRoot();
        // The container is read before taxonomyChanged is called on it, and taxonomyChanged runs
        // once before any getItems call in addSide.
        ReconciliationContainer container = readContainer();
        currencies = call(() -> ServletAccess.get(GroupReport1ValuesServlet.class).readCurrencyContainerList(collection.getObjectID()));
        container.taxonomyChanged();
        List<MediaBlock> result = new ArrayList<>();
        // The report unit's display name, used as the label of its own value rows on every side.
        String name = name(instanceDocument);
        // The sides as the reconciliation dialog's folders name them.
        addSide(result, container, UIName.nameDE("%1 als Leistungsempf\u00e4nger").param("%1", instanceDocument.getNameData()).build(),
                ReconciliationFieldType.RECEIVER, root.getReconciliations(), name);
        addSide(result, container, UIName.nameDE("%1 als Leistungserbringer").param("%1", instanceDocument.getNameData()).build(),
                ReconciliationFieldType.SUPPLIER, root.getReconciliations(), name);
        // Pair combinations iterate the pair reconciliations, while the two sides before them
        // share the plain reconciliations.
        addSide(result, container, UIName.DE("Paarkombinationen"), ReconciliationFieldType.PAIR, root.getPairReconciliations(), name);
        return result;
    }

    /**
     * The reconciliation data of the report unit as the server keeps it.
     */
    private ReconciliationContainer readContainer() {
        // The key names the delegating generator's data model for this instance document's object
        // ID.
        DataModelCacheKey key = new DataModelCacheKey(
                new ObjectDataModelGeneratorParameter<>(ReconciliationDelegatingDataModelGenerator.class, instanceDocument.getObjectID()));
        try {
            // Every get is paired with a release in finally, even when get or getContainer throws.
            // The returned container is still used after the release.
            return DataModelAccess.<ReconciliationDataModel>get(key).getContainer();
        } finally {
            DataModelAccess.release(key);
        }
    }

    /**
     * A chapter of the side with a chapter per element that has values (or differences) toward a
     * partner; none where no element has.
     */
    private void addSide(List<MediaBlock> result, ReconciliationContainer container, UIName title, ReconciliationFieldType fieldType,
                         Iterator<? extends AbstractReconciliationElement> elements, String ownName) {
        // The side chapter is created lazily, so a side where no element has items produces no
        // chapter at all.
        ChapterBlock side = null;
        while (elements.hasNext()) {
            AbstractReconciliationElement element = elements.next();
            // The container is given differencesOnly, so with that option only partners with
            // differences come back. An empty list skips the element.
            List<ReconciliationContainerItems> items = container.getItems(element, fieldType, differencesOnly, false, currencies);
            if (items.isEmpty()) {
                continue;
            }
            if (side == null) {
                side = new ChapterBlock(title);
                result.add(side);
            }
            // Partners are ordered by display name without regard to case, so "beta" comes before
            // "Gamma".
            items.sort((i1, i2) -> name(i1.getOtherDocument()).compareToIgnoreCase(name(i2.getOtherDocument())));
            DetailType detailType = element.getDetailType();
            TableBlock table = createTable();
            // The header rows go in first; addCells later reads the first row's cell count to pad
            // every data row.
            DimensionTableBuilder.addDetailRows(table, detailType);
            for (ReconciliationContainerItems item : items) {
                // The partner row sits at level 0 in bold and holds only the partner's name; its
                // remaining cells are padded with nulls.
                addCells(table, TextStyle.STRONG, 0, name(item.getOtherDocument()));
                // The casts assume that getItems returns the item subclass matching the element's
                // detail type; any other type would throw ClassCastException.
                if (detailType == DetailType.VALUE_PER_GROUP_CURRENCY) {
                    addGroupCurrencyRows(table, element, fieldType, (ReconciliationContainerItemsByGroupCurrency) item, ownName);
                } else if (detailType == DetailType.SINGLE_DOCUMENT) {
                    addDocumentRows(table, element, fieldType, (ReconciliationContainerItemsByDocument) item);
                } else {
                    addTransactionCurrencyRows(table, element, fieldType, (ReconciliationContainerItemsByField) item, ownName);
                }
            }
            // The element chapter receives its table only after the table is complete, split into
            // parts by PdfTableSplitter according to the detail type and columnCount.
            ChapterBlock chapter = new ChapterBlock(element.toString());
            side.addBlock(chapter);
            for (TableBlock part : PdfTableSplitter.splitByDetailType(table, detailType, columnCount)) {
                chapter.addBlock(part);
            }
        }
    }

    /**
     * Partner -> transaction currency -> report unit: per currency with values (the values without
     * a currency last, not with differences only) the difference, then the fields of both sides.
     */
    private void addTransactionCurrencyRows(TableBlock table, AbstractReconciliationElement element, ReconciliationFieldType fieldType,
                                            ReconciliationContainerItemsByField item, String ownName) {
        // The list is copied so that the null entry added below does not change the shared
        // currencies list.
        List<InstanceDocumentCurrency> rowCurrencies = new ArrayList<>(currencies);
        if (!differencesOnly) {
            // A null currency stands for values without a currency. It is checked last, and only
            // when not limited to differences.
            rowCurrencies.add(null);
        }
        for (InstanceDocumentCurrency currency : rowCurrencies) {
            // A currency is skipped when it has no values, or, with differencesOnly, when it has
            // no difference.
            if (!item.containsValues(element, fieldType, currency)
                    || differencesOnly && !item.containsDifferenceForCurrency(element, fieldType, currency, false)) {
                continue;
            }
            String currencyName = currencyName(currency);
            // The currency row is at level 1. Its name fills both the label and the currency
            // column, followed by the total difference and its debit/credit.
            addCells(table, TextStyle.NORMAL, 1, currencyName, "", currencyName, item.getTotalDifferenceForCurrency(element, fieldType, currency),
                    item.getTotalDebitCreditForCurrency(element, fieldType, currency));
            // Own fields come first, then the partner's fields, each side written in its own
            // style.
            for (boolean own : new boolean[]{true, false}) {
                for (ConceptElement field : fields(element, fieldType, own)) {
                    long value = own ? item.getOwnLongValue(field, currency, Name.NIL) : item.getOtherLongValue(field, currency, Name.NIL);
                    // A zero value is written only with exportNullValues, so by default a field
                    // whose own value is 0 gets no row.
                    if (value != 0 || exportNullValues) {
                        addCells(table, style(own), 2, own ? ownName : name(item.getOtherDocument()), field.toString(), currencyName,
                                item.getFormattedNumber(value, currency), debitCredit(field, value));
                    }
                }
            }
        }
    }

    /**
     * Partner -> reconciliation ID -> currency: per document of the reconciliation and currency the
     * difference of both sides.
     */
    private void addDocumentRows(TableBlock table, AbstractReconciliationElement element, ReconciliationFieldType fieldType,
                                 ReconciliationContainerItemsByDocument item) {
        // getAllDocuments already filters by currencies and differencesOnly. Each document yields
        // a level 1 row holding only its ID.
        for (Name documentID : item.getAllDocuments(element, fieldType, currencies, differencesOnly)) {
            addCells(table, TextStyle.NORMAL, 1, DisplayDataFormatContextManager.toDisplayString(documentID));
            List<InstanceDocumentCurrency> rowCurrencies = new ArrayList<>(currencies);
            // Unlike the transaction-currency layout, the null currency is always added here; the
            // difference check on each row filters it when differencesOnly is set.
            rowCurrencies.add(null);
            for (InstanceDocumentCurrency currency : rowCurrencies) {
                // containsValues takes the currency ID, or null for no currency, whereas the
                // difference check takes the currency object itself.
                if (item.containsValues(element, fieldType, currency == null ? null : currency.getCurrencyID(), documentID)
                        && (!differencesOnly || item.containsDifferenceForCurrencyAndID(element, fieldType, currency, documentID, false))) {
                    String currencyName = currencyName(currency);
                    addCells(table, TextStyle.NORMAL, 2, currencyName, "", currencyName,
                            item.getTotalDifferenceForCurrencyAndID(element, fieldType, currency, documentID),
                            item.getTotalDebitCreditForCurrency(element, fieldType, currency, documentID));
                }
            }
        }
    }

    /**
     * Partner -> group currency -> report unit: the difference in the group currency, then per field
     * of both sides its value in the group currency, the rate, its value in the report unit's
     * currency, and below it its values per transaction currency and its single documents.
     */
    private void addGroupCurrencyRows(TableBlock table, AbstractReconciliationElement element, ReconciliationFieldType fieldType,
                                      ReconciliationContainerItemsByGroupCurrency item, String ownName) {
        InstanceDocumentCurrency groupCurrency = item.getGroupCurrency(currencies);
        String groupCurrencyName = currencyName(groupCurrency);
        // A level 1 row with the total difference in the group currency, followed by its
        // debit/credit.
        addCells(table, TextStyle.NORMAL, 1, groupCurrencyName, "", groupCurrencyName,
                item.getTotalDifferenceInGroupCurrency(element, fieldType, currencies),
                item.getTotalDifferenceDebitCreditInGroupCurrency(element, fieldType, currencies));
        for (boolean own : new boolean[]{true, false}) {
            // The own local currency comes from the value manager. The partner's is read from the
            // server once per partner and then cached.
            InstanceDocumentCurrency localCurrency = own ? getValueManager().getLocalCurrency() : partnerCurrency(item.getOtherDocument());
            for (ConceptElement field : fields(element, fieldType, own)) {
                List<ConceptElement> single = List.of(field);
                // The one-element list lets the contains checks look at this field alone. A field
                // without values is skipped unless exportNullValues is set.
                if (!exportNullValues && !(own ? item.containsOwnValues(single) : item.containsOtherValues(single))) {
                    continue;
                }
                long localValue = own ? item.getOwnLocalLongValue(field) : item.getOtherLocalLongValue(field);
                long groupValue = own ? item.getOwnGroupCurrencyLongValue(field, currencies) : item.getOtherGroupCurrencyLongValue(field, currencies);
                // The field row's columns are: side name, field, group currency, group value,
                // debit/credit, rate, local currency, local value and debit/credit.
                addCells(table, style(own), 2, own ? ownName : name(item.getOtherDocument()), field.toString(), groupCurrencyName,
                        item.getFormattedNumber(groupValue, groupCurrency), debitCredit(field, groupValue), rate(localCurrency, field),
                        currencyName(localCurrency), item.getFormattedNumber(localValue, localCurrency), debitCredit(field, localValue));
                // The single documents are read here but written only after the plain
                // transaction-currency values.
                List<SingleDocumentContainer> documents = own ? item.getOwnSingleDocumentContainers(field) : item.getOtherSingleDocumentContainers(field);
                for (ValuePerTransactionCurrencyContainer value : own ? item.getOwnTransactionCurrencyContainer(field)
                                                                      : item.getOtherTransactionCurrencyContainer(field)) {
                    // Containers that are single documents are skipped in this loop. They are
                    // written only by the document loop below, with their ID, date and text.
                    if (!(value instanceof SingleDocumentContainer)) {
                        addTransactionCells(table, item, field, value, "", null, own);
                    }
                }
                for (SingleDocumentContainer document : documents) {
                    addTransactionCells(table, item, field, document, DisplayDataFormatContextManager.toDisplayString(document.getDocumentID()),
                            document, own);
                }
            }
        }
    }

    /** A value in its transaction currency, below its field; with the date and text of its document. */
    private void addTransactionCells(TableBlock table, ReconciliationContainerItemsByGroupCurrency item, ConceptElement field,
                                     ValuePerTransactionCurrencyContainer value, String label, @Nullable SingleDocumentContainer document, boolean own) {
        InstanceDocumentCurrency transactionCurrency = item.getTransactionCurrency(value, currencies);
        // The condition reads as: no transaction currency, or a zero value without
        // exportNullValues. A value without a resolvable currency is therefore always dropped.
        if (transactionCurrency == null || value.getTransactionCurrencyValue() == 0 && !exportNullValues) {
            return;
        }
        long transactionValue = value.getTransactionCurrencyValue();
        // Level 3 row. The eight empty strings place the transaction currency in the column after
        // the field row's local debit/credit. Then come the value, its debit/credit, and the
        // document's date and text, or empty strings without a document.
        addCells(table, style(own), 3, label, "", "", "", "", "", "", "", "", currencyName(transactionCurrency),
                item.getFormattedNumber(transactionValue, transactionCurrency), debitCredit(field, transactionValue),
                document == null ? "" : document.getDate(), document == null ? "" : document.getReconciliationText());
    }

    /**
     * A row of the table: the tree label indented by its level, then the other cells, numbers to
     * the right; empty cells up to the width of the detail header.
     */
    private void addCells(TableBlock table, TextStyle style, int level, String label, Object... values) {
        TableRowBlock row = addRow(table);
        addNameBlock(row, label, level, style);
        List<Object> cells = new ArrayList<>(Arrays.asList(values));
        // The width is the cell count of the table's first row, the header, and the label takes
        // one cell, so values are padded to width minus 1. For example, width 6 with 2 values adds
        // 3 nulls. Longer value lists are not cut.
        int width = ((TableRowBlock) table.getBlockChildren()[0]).getBlockChildren().length;
        while (cells.size() < width - 1) {
            cells.add(null);
        }
        for (Object value : cells) {
            // The alignment flag is true only for Number instances; strings and null padding cells
            // get false.
            addObjectBlock(row, value, style, value instanceof Number);
        }
    }

    private List<ConceptElement> fields(AbstractReconciliationElement element, ReconciliationFieldType fieldType, boolean own) {
        // The own side and both sides of a pair use the side's own fields. The partner on a
        // receiver side shows the supplier fields, and the partner on a supplier side shows the
        // receiver fields.
        if (own || fieldType == ReconciliationFieldType.PAIR) {
            return fieldType.getFields(element);
        }
        return (fieldType == ReconciliationFieldType.RECEIVER ? ReconciliationFieldType.SUPPLIER : ReconciliationFieldType.RECEIVER).getFields(element);
    }

    private static TextStyle style(boolean own) {
        return own ? TextStyle.IC_RECON_OWN_VALUE : TextStyle.IC_RECON_OTHER_VALUE;
    }

    /** The debit/credit code of the value, where the field shows values so. */
    @Nullable
    private static String debitCredit(ConceptElement field, long value) {
        return field.getDebitCreditConf().isDebitCreditLookAndFeel() ? InstanceDocumentEditorUtil.getDebitCreditValue(value) : null;
    }

    /** The rate of the currency into the group currency: the instant rate for instant fields, else the duration rate. */
    @Nullable
    private static Object rate(@Nullable InstanceDocumentCurrency currency, ConceptElement field) {
        if (currency == null) {
            // A null currency gives an empty rate cell.
            return null;
        }
        return field.getPeriodType() == PeriodTypeEnum.INSTANT_TYPE ? currency.getInstantCurrencyConversionRate()
                                                                    : currency.getDurationCurrencyConversionRate();
    }

    private InstanceDocumentCurrency partnerCurrency(InstanceDocumentTreeDataNode partner) {
        // computeIfAbsent reads each partner at most once while it yields a currency. A null
        // result is not stored, so that partner is read again next time. A server failure
        // propagates out of computeIfAbsent as IllegalStateException.
        return partnerCurrencies.computeIfAbsent(partner.getObjectID(),
                oid -> call(() -> ServletAccess.get(GroupReport1ValuesServlet.class).readSelectedCurrencyContainer(oid)));
    }

    private static String currencyName(@Nullable InstanceDocumentCurrency currency) {
        return currency == null ? "" : DisplayDataFormatContextManager.toDisplayString(currency.getCurrencyName());
    }

    private static String name(IdentifiableView view) {
        return DisplayDataFormatContextManager.toDisplayString(view.getNameData());
    }

    /**
     * Lets lambdas throw the checked ServerAccessException, which a Supplier could not.
     */
    private interface ServerRead<T> {
        T read() throws ServerAccessException;
    }

    /** A failed server read ends the export; the dialog reports it. */
    private static <T> T call(ServerRead<T> read) {
        try {
            return read.read();
        } catch (ServerAccessException e) {
            // Wrapped as unchecked so it can pass through lambdas such as the mapping function
            // given to computeIfAbsent.
            throw new IllegalStateException(e);
        }
    }
}
