// Stand-in for the host platform: only what this project calls. The host's PDF writer, handing the document on to OpenPDF.
package com.calnolio.lisa.doc.pdf;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

import com.calnolio.lisa.doc.CharacterStyle;
import com.calnolio.lisa.doc.MediaDocumentSource;
import com.calnolio.lisa.doc.html.ChapterBlock;
import com.calnolio.lisa.doc.html.MediaBlock;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.doc.html.ParagraphBlock;
import com.calnolio.lisa.doc.html.TableBlock;
import com.calnolio.lisa.doc.html.TableDataBlock;
import com.calnolio.lisa.doc.html.TableRowBlock;
import com.calnolio.lisa.doc.html.TextContent;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.util.print.PDFPrintProperties;
import com.calnolio.sarah.client.tree.DefaultSarahMediaDocumentSource;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.ColumnText;
import com.lowagie.text.pdf.PdfDestination;
import com.lowagie.text.pdf.PdfOutline;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.draw.DottedLineSeparator;

/**
 * Writes a media document as PDF: chapters as headings (and outline entries), tables with their
 * header rows and spans, paragraphs in the character styles of the style source's "defaultPDF"
 * sheet; the individual header and footer texts and the page number on every page; a table of
 * contents in front where asked for. A chapter with a page break, or a block in another page
 * format, starts a new page in its format.
 */
public final class GenericPdfWriter {

    private final MediaDocument document;
    private final MediaDocumentSource styleSource;
    private final MediaDocument.PDFProperties properties;
    private final UnaryOperator<String> translation;

    private GenericPdfWriter(MediaDocument document, MediaDocumentSource styleSource, MediaDocument.PDFProperties properties,
                             UnaryOperator<String> translation) {
        this.document = document;
        this.styleSource = styleSource;
        this.properties = properties;
        this.translation = translation;
    }

    /** The context, the resource argument and the two flags are the host's; the stand-in does not use them. */
    public static GenericPdfWriter create(MediaDocument document, MediaDocumentSource styleSource, MediaDocument.PDFProperties properties,
                                          UIContext context, UnaryOperator<String> translation, Object resources, boolean flag1, boolean flag2) {
        return new GenericPdfWriter(document, styleSource, properties, translation);
    }

    public void writePDFDocument(OutputStream out) throws IOException {
        List<Heading> headings = new ArrayList<>();
        byte[] pdf = render(null, headings);
        // The contents take pages in front, so the pages are counted again with them, then written with the counts.
        for (int pass = 0; properties.isCreateTOC() && !headings.isEmpty() && pass < 2; pass++) {
            List<Heading> counted = new ArrayList<>();
            pdf = render(headings, counted);
            headings = counted;
        }
        out.write(pdf);
    }

    private static final class Heading {
        final String title;
        final int depth;
        final int page;

        Heading(String title, int depth, int page) {
            this.title = title;
            this.depth = depth;
            this.page = page;
        }
    }

    private Document pdf;
    private PdfWriter writer;
    private PDFPrintProperties format;
    private List<Heading> headings;

    private byte[] render(List<Heading> contents, List<Heading> headings) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        this.headings = headings;
        format = PDFPrintProperties.valueOf(properties.getPrintProperties());
        pdf = new Document(new Rectangle(format.getWidth(), format.getHeight()), 36, 36, 54, 54);
        try {
            writer = PdfWriter.getInstance(pdf, bytes);
            if (properties.isCreateOutlines()) {
                writer.setViewerPreferences(PdfWriter.PageModeUseOutlines);
            }
            writer.setPageEvent(new HeaderAndFooter());
            pdf.open();
            if (contents != null) {
                pdf.add(new Paragraph(translation.apply("Inhaltsverzeichnis"), font(null, 15)));
                for (Heading heading : contents) {
                    if (heading.depth < properties.getMaximalTOCDepth()) {
                        Paragraph line = new Paragraph(heading.title, font(null, 10));
                        line.setIndentationLeft(12 * heading.depth);
                        line.add(new Chunk(new DottedLineSeparator()));
                        line.add(String.valueOf(heading.page));
                        pdf.add(line);
                    }
                }
                pdf.newPage();
            }
            for (MediaBlock block : document.getBlockChildren()) {
                write(block, 0, writer.getRootOutline());
            }
            pdf.close();
        } catch (DocumentException e) {
            throw new IOException(e);
        }
        return bytes.toByteArray();
    }

    private void write(MediaBlock block, int depth, PdfOutline outline) throws DocumentException {
        if (block instanceof ChapterBlock) {
            ChapterBlock chapter = (ChapterBlock) block;
            if (chapter.isPageBreak()) {
                setFormat(chapter.getElementPageSize(), true);
            }
            String title = chapter.getTitle();
            int page = writer.getPageNumber();
            float top = writer.getVerticalPosition(true);
            Paragraph heading = new Paragraph(title, font(null, Math.max(15 - 2 * depth, 10)));
            heading.setSpacingBefore(8);
            heading.setSpacingAfter(4);
            pdf.add(heading);
            // the page the heading stands on: one that is full moves it onto the next
            headings.add(new Heading(title, depth, writer.getPageNumber()));
            PdfOutline entry = properties.isCreateOutlines() ? new PdfOutline(outline,
                    new PdfDestination(PdfDestination.FITH, writer.getPageNumber() == page ? top : pdf.top()), title) : outline;
            for (MediaBlock child : chapter.getBlocks()) {
                write(child, depth + 1, entry);
            }
        } else if (block instanceof TableBlock) {
            setFormat(((TableBlock) block).getElementPageSize(), false);
            PdfPTable table = table((TableBlock) block);
            if (table != null) {
                pdf.add(table);
            }
        } else if (block instanceof ParagraphBlock) {
            ParagraphBlock paragraph = (ParagraphBlock) block;
            setFormat(paragraph.getElementPageSize(), paragraph.isPageBreakBefore());
            pdf.add(paragraph(paragraph));
        } else {
            Paragraph text = new Paragraph();
            for (TextContent content : block.getContentChildren()) {
                text.add(new Chunk(content.getText(), font(content.getCharacterStyle(), 10)));
            }
            pdf.add(text);
        }
    }

    /** Changes to the format on a new page where it differs from the current one, or where a page break is asked for. */
    private void setFormat(PDFPrintProperties newFormat, boolean pageBreak) {
        if (newFormat != null && newFormat != format) {
            format = newFormat;
            pdf.setPageSize(new Rectangle(format.getWidth(), format.getHeight()));
            pageBreak = true;
        }
        if (pageBreak) {
            pdf.newPage();
        }
    }

    private PdfPTable table(TableBlock block) {
        int columns = 0;
        int headerRows = 0;
        boolean leading = true;
        for (MediaBlock row : block.getBlockChildren()) {
            int width = 0;
            MediaBlock[] cells = ((TableRowBlock) row).getBlockChildren();
            for (MediaBlock cell : cells) {
                width += ((TableDataBlock) cell).getHorizontalSpan();
            }
            columns = Math.max(columns, width);
            leading = leading && cells.length > 0 && ((TableDataBlock) cells[0]).isHeader();
            headerRows += leading ? 1 : 0;
        }
        if (columns == 0) {
            return null;
        }
        PdfPTable table = new PdfPTable(columns);
        table.setWidthPercentage(100);
        table.setSpacingAfter(6);
        if (headerRows < block.getBlockChildren().length) {
            table.setHeaderRows(headerRows);
        }
        for (MediaBlock row : block.getBlockChildren()) {
            for (MediaBlock child : ((TableRowBlock) row).getBlockChildren()) {
                TableDataBlock data = (TableDataBlock) child;
                PdfPCell cell = new PdfPCell();
                cell.setColspan(data.getHorizontalSpan());
                cell.setBorderWidth(block.getBorder() * 0.5f);
                if (data.isHeader()) {
                    cell.setBackgroundColor(new Color(0xe8, 0xe8, 0xe8));
                }
                for (MediaBlock content : data.getBlockChildren()) {
                    cell.addElement(content instanceof ParagraphBlock ? paragraph((ParagraphBlock) content) : new Paragraph(content.toString()));
                }
                table.addCell(cell);
            }
            table.completeRow();
        }
        return table;
    }

    private Paragraph paragraph(ParagraphBlock block) {
        Paragraph paragraph = new Paragraph();
        for (TextContent content : block.getContentChildren()) {
            paragraph.add(new Chunk(content.getText(), font(content.getCharacterStyle(), 9)));
        }
        paragraph.setAlignment("p_h_right".equals(block.getFormat()) ? Element.ALIGN_RIGHT : Element.ALIGN_LEFT);
        return paragraph;
    }

    /** The font of the character style; headings (no style) are bold. */
    private Font font(String characterStyle, float size) {
        CharacterStyle style = characterStyle != null && styleSource instanceof DefaultSarahMediaDocumentSource
                ? ((DefaultSarahMediaDocumentSource) styleSource).getCharacterStyle("defaultPDF", characterStyle) : null;
        if (style == null) {
            return FontFactory.getFont(FontFactory.HELVETICA, size, characterStyle == null ? Font.BOLD : Font.NORMAL, Color.BLACK);
        }
        int fontStyle = (style.isBold() ? Font.BOLD : 0) | (style.isItalic() ? Font.ITALIC : 0);
        return FontFactory.getFont(FontFactory.HELVETICA, size, fontStyle, style.getForeground());
    }

    private final class HeaderAndFooter extends PdfPageEventHelper {
        @Override
        public void onEndPage(PdfWriter pdfWriter, Document page) {
            Font small = FontFactory.getFont(FontFactory.HELVETICA, 8);
            text(properties.getIndividualHeaderText(), Element.ALIGN_LEFT, page.left(), page.top() + 20, small);
            text(properties.getIndividualFooterText(), Element.ALIGN_LEFT, page.left(), page.bottom() - 24, small);
            text(translation.apply("Seite") + " " + pdfWriter.getPageNumber(), Element.ALIGN_RIGHT, page.right(), page.bottom() - 24, small);
        }

        private void text(String text, int alignment, float x, float y, Font font) {
            if (text != null) {
                ColumnText.showTextAligned(writer.getDirectContent(), alignment, new Phrase(text, font), x, y, 0);
            }
        }
    }
}
