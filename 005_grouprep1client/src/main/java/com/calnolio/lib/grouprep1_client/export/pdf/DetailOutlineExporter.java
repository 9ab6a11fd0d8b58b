/*
 * Builds the PDF blocks for one concept's detail outline as a single table. The first row shows
 * the concept's name and value in bold. Unless the export option is NONE, indented italic rows for
 * the concept's detail entries follow it. buildBlocks is the entry point: it prepares the shared
 * table field and calls addHeaderRow, which picks how to render the value by data type and then
 * hands off to addDetailRows. addDetailRows chooses amount, percent or account rows by the
 * concept's detail outline kind. All row-adding methods append to the same table, so rows appear
 * in call order.
 */
package com.calnolio.lib.grouprep1_client.export.pdf;

import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.EnumElement;
import com.calnolio.common.dom.taxonomy.elements.SelectableListElement;
import com.calnolio.common.dom.taxonomy.elements.Taxonomy;
import com.calnolio.common.dom.taxonomy.elements.enums.DataType;
import com.calnolio.common.dom.taxonomy.elements.enums.DetailOutlineEnum;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.FieldKey;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.additionalchildren.AccountChildKey;
import com.calnolio.lib.grouprep1_shared.container.DetailOutlineExportOption;
import com.calnolio.lisa.doc.html.MediaBlock;
import com.calnolio.lisa.doc.html.ParagraphBlock;
import com.calnolio.lisa.doc.html.TableBlock;
import com.calnolio.lisa.doc.html.TableRowBlock;
import com.calnolio.lisa.util.FormattedNumber;
import com.calnolio.lisa.util.print.PDFPrintProperties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import ln.base_data.other.UUID;

class DetailOutlineExporter extends DetailOutlineBaseExporter {
    private final ConceptElement concept;
    private final DetailOutlineExportOption exportOption;
    private final boolean pageBreak;
    private final PDFPrintProperties printProperties;
    /**
     * Single table shared by every row-adding method; rows land here in the order the methods
     * create them.
     */
    private final TableBlock table = createTable();

    /**
     * @param valueManager     the value manager (needed by super).
     */
    DetailOutlineExporter(Taxonomy taxonomy, ConceptElement concept, InstanceDocumentValueManager valueManager, DetailOutlineExportOption exportOption, boolean pageBreak, PDFPrintProperties printProperties) {
        super(valueManager);
        this.concept = concept;
        this.exportOption = exportOption;
        this.pageBreak = pageBreak;
        this.printProperties = printProperties;
    }


    @Override
    List<MediaBlock> buildBlocks() {
        // Runs before addHeaderRow so the table is prepared before the header row is appended as
        // its first row.
        DimensionTableBuilder.initTable(table);
        addHeaderRow();
        if (pageBreak) {
            List<MediaBlock> blocks = new ArrayList<>();

            // This paragraph is only there to carry the page break; it is listed ahead of the
            // table so the break comes before it.
            ParagraphBlock paragraphBlock = new ParagraphBlock();
            paragraphBlock.setElementPageSize(printProperties);
            paragraphBlock.setPageBreakBefore(pageBreak);

            table.setElementPageSize(printProperties);

            blocks.add(paragraphBlock);
            blocks.add(table);

            return  blocks;
        } else {
            // Without a page break the table is the only block returned.
            return Collections.singletonList(table);
        }
    }

    private void addHeaderRow() {
        int indent = 0;
        TableRowBlock row = createRow(table);
        addNameBlock(row, concept.toString(), indent, TextStyle.STRONG);
        FieldKey key = InstanceDocumentValueManager.createFieldKey(concept);
        // A multiple-choice value is a list of selected ids, so it is rendered as joined labels
        // instead of through addValueEntryBlock.
        if (concept.getDataType() == DataType.MULTIPLE_CHOICE) {
            addEnumValueBlock(row, key, TextStyle.STRONG);
        } else {
            addValueEntryBlock(row, key, TextStyle.STRONG);
        }
        // NONE suppresses all detail rows; indent + 1 places the detail rows one level under the
        // header row.
        if (exportOption != DetailOutlineExportOption.NONE) {
            addDetailRows(key, indent + 1);
        }
    }

    private void addDetailRows(FieldKey key, int indent) {
        // The order of checks matters: SINGLE_ITEM goes to amount rows unless the data type is
        // PERCENT. For example, SINGLE_ITEM with PERCENT fails the first test, passes the second,
        // and gets percent rows. Any outline kind other than SINGLE_ITEM or the four account kinds
        // adds no rows.
        if (key.getConceptElement(getValueManager().getTaxonomyCache()).getDetailOutline() == DetailOutlineEnum.SINGLE_ITEM && key.getConceptElement(getValueManager().getTaxonomyCache()).getDataType() != DataType.PERCENT) {
            addAmountRows(key, indent);
        } else if (key.getConceptElement(getValueManager().getTaxonomyCache()).getDetailOutline() == DetailOutlineEnum.SINGLE_ITEM) {
            addPercentRows(key, indent);
        } else if (key.getConceptElement(getValueManager().getTaxonomyCache()).getDetailOutline() == DetailOutlineEnum.ACCOUNTS_WITH_SHAREHOLDER_ID
                || key.getConceptElement(getValueManager().getTaxonomyCache()).getDetailOutline() == DetailOutlineEnum.SINGLE_DOCUMENT
                || key.getConceptElement(getValueManager().getTaxonomyCache()).getDetailOutline() == DetailOutlineEnum.ACCOUNTS_TRANSACTION
                || key.getConceptElement(getValueManager().getTaxonomyCache()).getDetailOutline() == DetailOutlineEnum.ACCOUNTS) {
            addAccountRows(key, indent);
        }
    }

    private void addAmountRows(FieldKey key, int indent) {
        // Rows run from 0 to count minus one, so a count of zero adds nothing; each detail key is
        // built from the concept field and the row index.
        for (int rowIndex = 0; rowIndex < getValueManager().read().getDetailOutlineRowCount(key); rowIndex++) {
            TableRowBlock detailRow = createRow(table);
            FieldKey detailKey = InstanceDocumentValueManager.createFieldKey(concept, rowIndex);
            addNameBlock(detailRow, getValueManager().read().getDetailText(detailKey), indent, TextStyle.ITALIC);
            // In debit/credit look, the display value is shown and a third cell holds the marker
            // passed through swapDebitCredit. Otherwise the calculation value, cast to
            // FormattedNumber, goes through negateIfReference and the third cell is left empty.
            addObjectBlock(detailRow, concept.getDebitCreditConf().isDebitCreditLookAndFeel() ? getValueManager().read().getDisplayValue(detailKey) : PdfTableSplitter.negateIfReference((FormattedNumber) getValueManager().read().getCalculationValue(detailKey), concept), TextStyle.NORMAL, true);
            if(concept.getDebitCreditConf().isDebitCreditLookAndFeel()){
                addObjectBlock(detailRow, PdfTableSplitter.swapDebitCredit(getValueManager().read().getDebitCredit(detailKey), concept), TextStyle.NORMAL, false);
            } else {
                addEmptyBlock(detailRow);
            }
        }
    }

    private void addPercentRows(FieldKey key, int indent) {
        for (int rowIndex = 0; rowIndex < getValueManager().read().getDetailOutlineRowCount(key); rowIndex++) {
            FieldKey detailKey = InstanceDocumentValueManager.createFieldKey(concept, rowIndex);
            TableRowBlock detailRow = createRow(table);
            addNameBlock(detailRow, getValueManager().read().getDetailText(detailKey), indent, TextStyle.ITALIC);
            // Percent rows show the raw calculation value with no sign handling; the empty cell
            // fills the third column as in amount rows.
            addObjectBlock(detailRow, getValueManager().read().getCalculationValue(detailKey), TextStyle.NORMAL, true);
            addEmptyBlock(detailRow);
        }
    }

    private void addAccountRows(FieldKey key, int indent) {
        // One row per account child; the name cell shows the child's unique key and the value
        // comes from a key combining the concept and that child.
        for (AccountChildKey accountChildKey : getValueManager().read().getAccountChildKeys(key)) {
            TableRowBlock detailRow = createRow(table);
            addNameBlock(detailRow, accountChildKey.getUniqueKey(), indent, TextStyle.ITALIC);
            addValueEntryBlock(detailRow, InstanceDocumentValueManager.createFieldKey(concept, accountChildKey), TextStyle.NORMAL);
        }
    }

    private void addEnumValueBlock(TableRowBlock row, FieldKey key, TextStyle style) {
        @SuppressWarnings("unchecked")
        final List<UUID> selectedIds = (List<UUID>) getValueManager().read().getCalculationValue(key);
        StringBuilder sb = new StringBuilder();
        for (Iterator<UUID> it = selectedIds.iterator(); it.hasNext(); ) {
            final UUID id = it.next();
            final EnumElement e = concept.getSelectedEnum();
            // An id without a matching list element adds no text, but the separator is still
            // written. For ids [a, x, b] with x unmatched, the result is "A, , B".
            final SelectableListElement selected = e != null ? e.findSelectedListElement(id) : null;
            if (selected != null) {
                sb.append(selected.toString());
            }
            if (it.hasNext()) {
                sb.append(", ");
            }
        }
        // The joined labels fill the value cell, followed by an empty cell so the row keeps three
        // cells like the detail rows.
        addObjectBlock(row, sb.toString(), style, false);
        addEmptyBlock(row);
    }
}
