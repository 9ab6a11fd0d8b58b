/*
 * Builds and shows an OK-only dialog reporting the outcome of an EricRequest. On success it shows
 * the type's success message; on failure it shows the return message and, if validation text
 * exists, a table of validation errors. Those errors are parsed from XML when the version's
 * leading number exceeds 17, otherwise split from '|'-separated text. For VALIDATE requests a
 * save/quit radio choice is added, and the commit handler writes the XBRL bytes when saving was
 * chosen. The constructor builds the panel completely before showDialog hands it to the dialog
 * builder.
 */
package com.calnolio.lib.grouprep1_client;

import com.calnolio.lisa.report.SimpleTableReport;
import com.calnolio.lisa.report.SimpleTableReportViewer;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.util.filehandling.LisaFileSupport;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.LNPanel;
import com.calnolio.lisa.widgets.button.LNCheckBox;
import com.calnolio.lisa.widgets.button.LNRadioButton;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.layout.HorizontalFormFlowLayout;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.lisa.widgets.table.DelegatingLNTableModel;
import com.calnolio.lisa.widgets.table.LNTableModel;
import com.calnolio.sarah.shared.web.EricRequest;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;

import ln.base_data.Data;
import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.text.Text;
import ln.base_log.Logger;
import ln.base_util.StringUtil;
import ln.ui_x.XWindow;
import ln.ui_x.dialog.OKCancelDialogBuilder;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public final class EricResponseDialogCreator {

	/**
	 * Outer panel handed to the dialog; it also serves as owner for the file chooser and error
	 * messages and is enlarged on the first detail toggle.
	 */
	private final LNPanel contentPanel = new LNPanel();
	private final LNRadioButton saveOption = new LNRadioButton(UIText.DE("XBRL-Datei speichern"));
	private final LNRadioButton cancelOption = new LNRadioButton(UIText.DE("Beenden ohne Speichern"));
	private final EricResponse response;
	private final Data documentData;
	/**
	 * Fallback bytes written when the response carries no XBRL data of its own.
	 */
	private final byte[] xmlBytes;

	public static void showDialog(UIContext parent, EricResponse response, byte[] xmlBytes, @NotNull Data documentData) {
		final EricResponseDialogCreator instance = new EricResponseDialogCreator(response, xmlBytes, documentData);
		// The cancel button is hidden, so commit is the only way through the handler; saving
		// happens only for VALIDATE with the save option chosen.
		OKCancelDialogBuilder.forOKCancel(parent).owner(parent.getXWindow()).content(instance.contentPanel).title(response.getRequest().getType().getText()).onCommit(onSuccess -> {
			if (response.getRequest().getType() == EricRequest.Type.VALIDATE && instance.saveOption.isSelected()) {
				instance.saveXml();
			}
			// Runs after any save attempt, including a cancelled chooser or a failed write,
			// because writeXml reports errors itself instead of throwing.
			onSuccess.run();
		}).cancelButtonHidden().create().show();
	}

	private EricResponseDialogCreator(EricResponse response, byte[] xmlBytes, @NotNull Data documentData) {
		this.response = response;
		this.documentData = documentData;
		this.xmlBytes = xmlBytes;
		this.buildPanel(response.getRequest().getVersion());
	}

	private void buildPanel(String version) {
		FormPanel mainPanel = new FormPanel(false);
		VerticalFormFlowLayout mainLayout = VerticalFormFlowLayout.createDefault(mainPanel);
		if (this.response.isSuccess()) {
			mainLayout.addFillableRow(LNLabel.createText(this.response.getRequest().getType().getProcessSuccessfulMessage()));
			if (this.response.getRequest().getType() == EricRequest.Type.VALIDATE) {
				this.addSaveChoice(mainLayout);
			}
		} else {
			LNLabel failureLabel = LNLabel.createText(this.response.getRequest().getType().getProcessFailedMessage());
			// The report is null only for empty validation text; a parse failure yields an empty
			// report instead, so the table is still shown.
			SimpleTableReport report = StringUtil.isEmpty(this.response.getValidation()) ? null : this.buildValidationReport(this.response.getValidation(), version);
			if (report == null) {
				mainLayout.addRow(failureLabel);
				mainLayout.addFillableRow(LNLabel.createMessageLabel(this.response.getReturnMessage()));
			} else {
				LNCheckBox detailBox = new LNCheckBox(UIText.DE("Detailansicht anzeigen"), false);
				SimpleTableReportViewer tableViewer = new SimpleTableReportViewer();
				// Wraps the viewer's own model and starts in compact mode, showing only the row
				// number and the message text.
				final DetailToggleTableModel detailToggleModel = new DetailToggleTableModel(tableViewer.getTableModel(), false);
				tableViewer.setTableModel(detailToggleModel);
				tableViewer.setSimpleTable(report);
				detailBox.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent e) {
						detailToggleModel.setDetailed(detailBox.isSelected());
						// Re-applies the same report so the viewer is filled again under the
						// changed column mapping.
						tableViewer.setSimpleTable(report);
						this.resizeForDetails();
					}

					// Grows the content panel by 20 pixels on the first toggle only; later
					// toggles, including back to compact, leave the size unchanged.
					private void resizeForDetails() {
						if (!this.sized) {
							int width = EricResponseDialogCreator.this.contentPanel.getWidth();
							int height = EricResponseDialogCreator.this.contentPanel.getHeight();
							EricResponseDialogCreator.this.contentPanel.setSize(width, height + 20);
							this.sized = true;
						}
					}

					// Set after the first resize so the height grows at most once per dialog.
					private boolean sized = false;
				});
				InnerFormPanel failureRow = new InnerFormPanel();
                                HorizontalFormFlowLayout failureRowLayout = HorizontalFormFlowLayout.createEmbeddedDefault(failureRow);
				// The return message takes the spare width, with the detail checkbox to its right.
				failureRowLayout.addFillableColumn(LNLabel.createMessageLabel(this.response.getReturnMessage()));
                                failureRowLayout.addColumn(detailBox);
				mainLayout.addRow(failureLabel);
				mainLayout.addRow(failureRow);
				mainLayout.addFillableRow(tableViewer);
				if (this.response.getRequest().getType() == EricRequest.Type.VALIDATE) {
					this.addSaveChoice(mainLayout);
				}
			}
		}
		VerticalFormFlowLayout con = VerticalFormFlowLayout.createEmbeddedDefaultFillLastRow(this.contentPanel);
		con.addRow(mainPanel);
	}

	private void addSaveChoice(VerticalFormFlowLayout layout) {
		InnerFormPanel saveChoicePanel = new InnerFormPanel();
		FormLayout saveChoiceLayout = FormLayout.createEmbeddedDefault(saveChoicePanel);
		// Prompt at row 0, with the two options stacked below it in rows 1 and 2 of the same
		// column.
		saveChoiceLayout.add(0, 0, LNLabel.createText(UIText.DE("Wie m\u00f6chten Sie fortfahren?")));
		saveChoiceLayout.setVerticalGapBefore(0, FormGap.DEFAULT_GAP);
		ButtonGroup choiceOptions = new ButtonGroup();
		choiceOptions.add(this.saveOption);
		choiceOptions.add(this.cancelOption);
		saveChoiceLayout.add(0, 1, this.saveOption);
		saveChoiceLayout.add(0, 2, this.cancelOption);
		// Quit is preselected, so committing without touching the choice saves nothing.
		this.cancelOption.setSelected(true);
		layout.addFillableRow(saveChoicePanel);
	}

	private SimpleTableReport buildValidationReport(String validationXml, String version) {
		List<String> columns = this.getColumnNames();
		// The version picks the format, e.g. "18.1" gives 18 and XML parsing, while "17.3" gives
		// 17 and flat splitting.
		Deque records = this.getErrorCount(version) > 17 ? this.parseResponseXml(validationXml) : this.splitRecords(columns, validationXml);
		// Records are null only when XML parsing failed.
		return records == null ? SimpleTableReport.EMPTY : this.buildReport(columns, records);
	}

	// Leading number of the version string, up to the first '.'
	private int getErrorCount(String response) {
		// The version must start with digits followed by '.'; otherwise substring or valueOf
		// throws.
		return Integer.valueOf(response.substring(0, response.indexOf(46)));
	}

	/**
	 * This order fixes both the field order expected in the flat text and the table's column
	 * order.
	 */
	private List<String> getColumnNames() {
		return Arrays.asList(
                        "Nutzdatenticket", 
                        "Feldidentifikator", 
                        "Untersachbereich", 
                        "Mehrfachzeilenindex", 
                        "LfdNrVordruck",
                        "ID", 
                        "RegelName", 
                        "FachlicheFehlerId", 
                        "Text");
	}

	private Deque<Map<String, String>> splitRecords(List<String> columns, String validationXml) {
		final String[] values = splitEscaped(validationXml);
		Deque records = new ArrayDeque();
		Map record = null;
		// Values are dealt round-robin: each ninth value starts a new record, so 20 values give
		// two full records and a third holding only the first two columns.
		for (int i = 0; i < values.length; ++i) {
			int column = i % columns.size();
			if (column == 0) {
				record = new HashMap();
				records.add(record);
			}
			record.put(columns.get(column), values[i]);
		}
		return records;
	}

	private Deque<Map<String, String>> parseResponseXml(String validationXml) {
		try {
			SAXParser parser = XMLUtil.createSAXParser();
			ValidationReportHandler handler = new ValidationReportHandler();
			// Parsed as UTF-8 bytes; the handler collects one map per error element.
			parser.parse(new ByteArrayInputStream(validationXml.getBytes(StandardCharsets.UTF_8)), (DefaultHandler)handler);
			return handler.rows;
		}
		catch (SAXException | IOException | ParserConfigurationException ex) {
			// Any parse or setup failure is logged and turned into null.
			Logger.fatal((Throwable)ex);
			return null;
		}
	}

	private SimpleTableReport buildReport(List<String> columns, Deque<Map<String, String>> records) {
		SimpleTableReport report = new SimpleTableReport();
		// Leading column holding a running row number, ahead of the named columns.
		report.addLeftColumn(Text.valueOf("#"));
		for (String columnName : columns) {
			report.addLeftColumn(Text.safeValueOf(columnName));
		}
		for (Map<String, String> record : records) {
			SimpleTableReport.Row row = report.addRow();
			// The count taken right after adding the row, so numbers follow insertion order.
			row.addValue(report.getRowCount());
			for (String column : columns) {
				String value = record.get(column);
				// Keys absent from a record, or present with no text, show as empty cells; keys
				// not in the column list never appear.
				row.addValue(value == null ? "" : value);
			}
		}
		return report;
	}

	private void saveXml() {
		// The chosen file may be null, which writeXml treats as nothing to do.
		File saveFile = this.chooseSaveFile();
		this.writeXml(saveFile);
	}

	@Nullable
	private File chooseSaveFile() {
		XWindow xWindow = this.contentPanel.getXWindow();
		// Suggests the document data's display string as file name, filtered to xml.
		File file = LisaFileSupport.displaySaveFileChooser(DisplayDataFormatContextManager.toDisplayString(this.documentData), new String[]{"xml"}, 0, UIText.DE("XBRL-Datei speichern"), xWindow);
		return LisaFileSupport.checkFileForWriting(file, "xml", xWindow, false, true);
	}

	private void writeXml(File saveFile) {
		if (saveFile == null) {
			return;
		}
		try(FileOutputStream fos = new FileOutputStream(saveFile);){
			// Prefers the XBRL data returned in the response over the bytes passed in.
			fos.write(this.response.getXbrlData() == null ? this.xmlBytes : this.response.getXbrlData());
		}
		catch (IOException e) {
			// Write errors are shown to the user, not rethrown, so the dialog still closes.
			LNOptionPane.showErrorMessage(this.contentPanel.getXWindow(), UIText.DE("XBRL-Datei speichern"), LNException.getMessageDataFrom(e));
		}
	}

	/**
	 * SAX handler that turns each FehlerRegelpruefung element into a map from child tag name to
	 * its text; content outside such elements is skipped.
	 */
	private static final class ValidationReportHandler extends DefaultHandler {

		private boolean insideRoot = false;
		private final Deque<Map<String, String>> rows = new ArrayDeque();
		private String currentTag = null;
		private static final String validationRootTag = "FehlerRegelpruefung";

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			if ("FehlerRegelpruefung".equals(qName)) {
				this.insideRoot = true;
				// Each root start opens a new row, which later child elements fill.
				this.rows.addLast(new HashMap());
			} else if (this.insideRoot) {
				// Registers the tag with no value, so a child without text still exists as a key;
				// a repeated tag in one row keeps only its last text.
				this.rows.getLast().put(qName, null);
				this.currentTag = qName;
			}
			super.startElement(uri, localName, qName, attributes);
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			if ("FehlerRegelpruefung".equals(qName)) {
				this.insideRoot = false;
			} else {
				// Clearing the tag on any end means text between sibling elements is not recorded.
				this.currentTag = null;
			}
			super.endElement(uri, localName, qName);
		}

		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			if (this.currentTag != null) {
				String value = new String(ch).substring(start, start + length);
				Map<String, String> values = this.rows.getLast();
				String currentValue = values.get(this.currentTag);
				// Text is appended because the parser may deliver one element's content in several
				// chunks.
				values.put(this.currentTag, currentValue == null ? value : currentValue + value);
			}
			super.characters(ch, start, length);
		}

		@Override
		public void processingInstruction(String target, String data) throws SAXException {
			super.processingInstruction(target, data);
		}
	}

	/**
	 * In compact mode it exposes just two columns, the row number and the wrapped model's last
	 * column. With 10 columns (the # column plus nine fields), compact column 1 maps to index 9,
	 * the Text field.
	 */
	private static final class DetailToggleTableModel
	extends DelegatingLNTableModel {

		private boolean detailed;

		DetailToggleTableModel(LNTableModel base, boolean detailed) {
			super(base);
			this.detailed = detailed;
		}

		@Override
		public Object getDataItem(int row, int column) {
			if (!this.detailed && column == 1) {
				// Uses the wrapped model's full count, not the compact count of 2 this class
				// reports.
				column = super.getColumnCount() - 1;
			}
			return super.getDataItem(row, column);
		}

		@Override
		public Object getColumnLabel(int labelRow, int column) {
			if (!this.detailed && column == 1) {
				column = super.getColumnCount() - 1;
			}
			return super.getColumnLabel(labelRow, column);
		}

		@Override
		public int getColumnCount() {
			if (this.detailed) {
				return super.getColumnCount();
			}
			return 2;
		}

		/**
		 * Only sets the flag; the checkbox listener re-applies the report afterwards.
		 */
		void setDetailed(boolean detailed) {
			this.detailed = detailed;
		}
	}
        
        // Splits at '|', except where the '|' stands inside parentheses
        private static String[] splitEscaped(String attributes) {
            // Masks '|' inside each parenthesised run as '$', splits on '|', then turns every '$'
            // back into '|', so a '$' already in the input also becomes '|'.
            int htmlIndex;
            StringBuilder builder = new StringBuilder();
            int copied = 0;
            int searchStart = -1;
            // Searches for the next '(' after the last ')' handled, so parentheses are taken one
            // pair at a time, each ending at its first ')'.
            while ((htmlIndex = attributes.indexOf('(', searchStart + 1)) >= 0) {
                int htmlEnd = attributes.indexOf(')', htmlIndex);
                // An unclosed '(' ends masking; the rest is copied unchanged.
                if (htmlEnd < 0) {
                    break;
                }
                builder.append(attributes, copied, htmlIndex)
                        .append(attributes.substring(htmlIndex, htmlEnd).replace('|', '$'));
                // The ')' itself is not copied here but by the next append.
                copied = htmlEnd;
                searchStart = htmlEnd;
            }
            builder.append(attributes.substring(copied));
            // Example: "a|b(x|y)|c" becomes "a|b(x$y)|c" and splits into "a", "b(x$y)" and "c";
            // split also drops trailing empty fields, so "a|b||" gives two values.
            String[] array = builder.toString().split("\\|");
            for (int i = 0; i < array.length; i++) {
                array[i] = array[i].replace('$', '|');
            }
            return array;
        }
}
