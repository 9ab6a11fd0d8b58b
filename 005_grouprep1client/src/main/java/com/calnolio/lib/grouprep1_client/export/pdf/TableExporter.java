package com.calnolio.lib.grouprep1_client.export.pdf;

import com.calnolio.common.dom.taxonomy.elements.TableElement;
import com.calnolio.common.dom.taxonomy.elements.table.TableColumnElement;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.lisa.doc.html.ChapterBlock;
import com.calnolio.lisa.doc.html.MediaBlock;
import com.calnolio.lisa.doc.html.MediaContent;
import com.calnolio.lisa.doc.html.ParagraphBlock;
import com.calnolio.lisa.doc.html.TableBlock;
import com.calnolio.lisa.doc.html.TableRowBlock;
import com.calnolio.lisa.doc.html.TextContent;
import com.calnolio.lisa.util.print.PDFPrintProperties;

import java.util.ArrayList;
import java.util.List;

import ln.base_data.i18n.UIText;

/**
 * Exports a table element as one chapter titled with the element's name. Each row starts with a
 * 1-based row number, followed by one cell per column, split into parts of splitSize columns when
 * needed.
 */
class TableExporter extends DetailOutlineBaseExporter {
    private final TableBlock table = createTable();
    private final TableElement tableElement;
    private final int splitSize;
    private boolean numbered;
    private PDFPrintProperties printProperties;

    /**
     * @param tableElement     the table element.
     * @param valueManager     the value manager.
     * @param splitSize        the number of columns after which the table will be split.
     * @param numbered         whether the print chapter should be numbered.
     * @param printProperties  the print properties.
     */
    TableExporter(TableElement tableElement, InstanceDocumentValueManager valueManager, int splitSize, boolean numbered,
                  PDFPrintProperties printProperties) {
        super(valueManager);
        this.tableElement = tableElement;
        this.splitSize = splitSize;
        this.numbered = numbered;
        this.printProperties = printProperties;
    }

    @Override
    List<MediaBlock> buildBlocks() {
        DimensionTableBuilder.initTable(table, tableElement);
        addTableRows();
        // Rows are filled in before the chapter is built, because the column count and the split
        // both read the filled table.
        return buildChapter();
    }

    private List<MediaBlock> buildChapter() {
        List<MediaBlock> result = new ArrayList<>();
        // The column count comes from the whole table, so range labels show the overall total.
        int columns = PdfTableSplitter.countDataColumns(table);
        List<TableBlock> splitTables = PdfTableSplitter.splitByColumns(table, splitSize);

        ChapterBlock chapterBlock = new ChapterBlock(numbered, printProperties, new MediaContent[]{new TextContent(tableElement.toString())});
        result.add(chapterBlock);
        // With only one part, the original table is added instead of the split copy.
        if (splitTables.size() == 1) {
            table.setElementPageSize(printProperties);
            chapterBlock.addBlock(table);
        } else {
            addSplitTables(splitTables, chapterBlock, columns);
        }
        return result;
    }

    private void addSplitTables(List<TableBlock> splitTables, ChapterBlock chapterBlock, int columns) {
        // Column ranges are 1-based and advance by splitSize. With splitSize 5, the parts start at
        // columns 1, 6 and 11.
        int currentFirstColumn = 1;

        for (TableBlock split : splitTables) {
            UIText heading = PdfTableSplitter.columnRangeLabel(currentFirstColumn, columns, splitSize);
            // Each part is preceded by a bold heading naming its column range.
            ParagraphBlock headingParagraph = new ParagraphBlock("p_cell_paragraph", new TextContent(heading, TextStyle.STRONG.toStyleName()));
            headingParagraph.setElementPageSize(printProperties);
            chapterBlock.addBlock(headingParagraph);

            split.setElementPageSize(printProperties);
            chapterBlock.addBlock(split);
            currentFirstColumn += splitSize;
        }
    }

    private void addTableRows() {
        for (int rowIndex = 0; rowIndex < getValueManager().read().getRowCount(tableElement); rowIndex++) {
            TableRowBlock row = createRow(table);
            addBlock(row, String.valueOf(rowIndex + 1), TextStyle.NORMAL, false);
            for (TableColumnElement column : tableElement.getTableColumnElementList()) {
                getValueManager();
                addValueEntryBlock(row, InstanceDocumentValueManager.createTableKey(tableElement, column, rowIndex), TextStyle.NORMAL);
            }
        }
    }
}
