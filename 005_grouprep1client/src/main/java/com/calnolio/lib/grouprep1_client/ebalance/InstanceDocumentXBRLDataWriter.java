/*
 * Builds the e-balance XBRL document of one report unit as bytes. The constructor loads the book's
 * taxonomy and the unit's values once, and any read failure becomes an
 * InstanceDocumentXBRLWriterException that names the unit. createXBRLData reads the fiscal-year
 * dates and header texts from the values. It derives the HGB version and the envelope namespace
 * from the taxonomy's namespaces, and hands everything to EBalanceDocumentWriter, which writes
 * into an in-memory buffer.
 */
package com.calnolio.lib.grouprep1_client.ebalance;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.NamespaceElement;
import com.calnolio.common.dom.taxonomy.elements.Taxonomy;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.lib.grouprep1_client.useraction.TaxonomyUserActionUtil;
import com.calnolio.lib.grouprep1_shared.container.TaxonomyWorkspaceType;
import com.calnolio.lib.grouprep1_shared.treedatanodes.InstanceDocumentTreeDataNode;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;

import java.io.ByteArrayOutputStream;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.text.Text;
import ln.base_data.time.point.Date;
import ln.base_util.StringUtil;

/**
 * Writes the XBRL document of an e-balance report unit, as it is validated and sent through ERiC.
 * The taxonomy of the unit's book and the unit's values are read from the server when the writer
 * is made. Fiscal year, tax number, tax office and company name are read from the report unit's
 * general information (the "genInfo" concepts of the e-balance taxonomy).
 */
public class InstanceDocumentXBRLDataWriter {

	/**
	 * These identifiers are looked up in the taxonomy by findNode; a concept that is missing gives
	 * "" as text, and as a date it fails with the identifier named.
	 */
	static final String FISCAL_YEAR_BEGIN_ID = "genInfo.report.period.fiscalYearBegin";
	static final String FISCAL_YEAR_END_ID = "genInfo.report.period.fiscalYearEnd";
	static final String TAX_NUMBER_ID = "genInfo.company.id.idNo.type.companyId.ST13";
	static final String TAX_OFFICE_ID = "genInfo.company.id.idNo.type.companyId.BF4";
	static final String COMPANY_NAME_ID = "genInfo.company.id.name";

	/**
	 * The envelope namespace where the taxonomy names none with the prefix "ebilanz".
	 */
	static final String DEFAULT_EBALANCE_NAMESPACE = "http://rzf.fin-nrw.de/RMS/EBilanz/2016/XMLSchema";
	static final String PAYLOAD_HEADER_VERSION = "11";
	static final String PRODUCT_NAME = "Calnolio Gruppenberichtswesen";

	private final InstanceDocumentTreeDataNode node;
	private final Taxonomy taxonomy;
	private final InstanceDocumentValueManager valueManager;

	public InstanceDocumentXBRLDataWriter(UIContext uiContext, InstanceDocumentTreeDataNode node) throws InstanceDocumentXBRLWriterException {
		this.node = node;
		try {
			// The taxonomy must be read before the value manager, which is built on it.
			this.taxonomy = TaxonomyUserActionUtil.getTaxonomy(uiContext, node.getParentCollectionOID(), TaxonomyWorkspaceType.E_BALANCE, true);
			this.valueManager = TaxonomyUserActionUtil.createValueManager(uiContext, node, taxonomy, false, false);
		} catch (ServerAccessException | IllegalArgumentException e) {
			throw new InstanceDocumentXBRLWriterException(UIText.textDE("Die Daten der Berichtseinheit '%1' konnten nicht gelesen werden!")
					.param("%1", node.toData()).build(), e);
		}
	}

	/**
	 * Who supplies the data: the company's name, else the name of the report unit.
	 */
	public String getDataSupplier() {
		String companyName = readText(COMPANY_NAME_ID);
		// If the company name is empty or missing, the unit's display name is used instead.
		return StringUtil.isEmpty(companyName) ? DisplayDataFormatContextManager.toDisplayString(node.toData()) : companyName;
	}

	/**
	 * The XBRL document in the encoding it declares (ISO-8859-15). The ERiC version must be chosen.
	 */
	public byte[] createXBRLData(String version) throws InstanceDocumentXBRLWriterException {
		// The version is checked before anything is read, so a missing choice fails at once.
		if (StringUtil.isEmpty(version)) {
			throw new InstanceDocumentXBRLWriterException(UIText.DE("Bitte w\u00e4hlen Sie eine ERiC-Version!"));
		}
		// Both dates are read before any XML is written, so a missing day stops the export without
		// a partial document.
		Date begin = readDate(FISCAL_YEAR_BEGIN_ID);
		Date end = readDate(FISCAL_YEAR_END_ID);
		EBalanceInfo info = new EBalanceInfo(readHGBTaxonomyVersion(), PAYLOAD_HEADER_VERSION, readEBalanceNamespace());
		EBalanceDocumentWriter writer = new EBalanceDocumentWriter(info, taxonomy, valueManager, begin, end, readText(TAX_OFFICE_ID),
				readText(TAX_NUMBER_ID), getDataSupplier(), PRODUCT_NAME, productVersion());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			// The stream writer takes the encoding from EBalanceDocumentWriter and writes into the
			// in-memory buffer.
			XMLStreamWriter xmlWriter = XMLOutputFactory.newInstance().createXMLStreamWriter(out, EBalanceDocumentWriter.encoding);
			writer.writeDocument(xmlWriter);
			xmlWriter.close();
		} catch (XMLStreamException | IllegalStateException e) {
			throw new InstanceDocumentXBRLWriterException(UIText.DE("Das XBRL-Dokument konnte nicht erzeugt werden!"), e);
		}
		return out.toByteArray();
	}

	/**
	 * The text of the concept's value; "" where the taxonomy has no such concept or it has no value.
	 */
	private String readText(String identifier) {
		AbstractDOMNode concept = taxonomy.findNode(null, identifier);
		// A node that is not a concept is treated like a missing one and gives "".
		return concept instanceof ConceptElement
				? valueManager.read().getStringCalculationValue(InstanceDocumentValueManager.createFieldKey((ConceptElement) concept)) : "";
	}

	/**
	 * The day of a date concept; a text concept may give it as "2024-01-31" or "31.01.2024".
	 */
	private Date readDate(String identifier) throws InstanceDocumentXBRLWriterException {
		AbstractDOMNode concept = taxonomy.findNode(null, identifier);
		Object value = concept instanceof ConceptElement
				? valueManager.read().getCalculationValue(InstanceDocumentValueManager.createFieldKey((ConceptElement) concept)) : null;
		// A NIL date counts as no date, and the text of the value is tried next.
		if (value instanceof Date && !((Date) value).isNIL()) {
			return (Date) value;
		}
		String text = readText(identifier).trim();
		try {
			// "31.01.2024" contains a dot and is read as dd.MM.yyyy, while "2024-01-31" is read as
			// ISO. Empty text fails to parse and produces the error naming the field.
			LocalDate day = text.contains(".") ? LocalDate.parse(text, java.time.format.DateTimeFormatter.ofPattern("dd.MM.yyyy")) : LocalDate.parse(text);
			return Date.valueOf(day.getYear(), day.getMonthValue(), day.getDayOfMonth());
		} catch (DateTimeParseException e) {
			throw new InstanceDocumentXBRLWriterException(UIText.textDE("Bitte geben Sie einen Tag f\u00fcr das Feld '%1' ein!")
					.param("%1", Text.valueOf(identifier)).build());
		}
	}

	/**
	 * The HGB taxonomy releases once a year: the year of the "de-gaap-ci" namespace gives the
	 * version, 2016 being 6.0 and 2012 being 5.1; "" where the taxonomy has no such namespace.
	 */
	private String readHGBTaxonomyVersion() {
		for (NamespaceElement namespace : taxonomy.getAllElements(taxonomy, NamespaceElement.class)) {
			// Example: a namespace containing "de-gaap-ci-2020-04-01" gives year 2020 and so
			// "6.4", and 2014 gives "5.3". The first namespace with the "de-gaap-ci" prefix and a
			// matching date wins.
			Matcher matcher = Pattern.compile("de-gaap-ci-(\\d{4})-\\d{2}-\\d{2}").matcher(namespace.getNamespace());
			if ("de-gaap-ci".equals(namespace.getPrefix()) && matcher.find()) {
				int year = Integer.parseInt(matcher.group(1));
				return year >= 2016 ? "6." + (year - 2016) : "5." + (year - 2011);
			}
		}
		return "";
	}

	private String readEBalanceNamespace() {
		for (NamespaceElement namespace : taxonomy.getAllElements(taxonomy, NamespaceElement.class)) {
			// The first namespace with the prefix "ebilanz" is used, in the order getAllElements
			// returns them.
			if ("ebilanz".equals(namespace.getPrefix())) {
				return namespace.getNamespace();
			}
		}
		return DEFAULT_EBALANCE_NAMESPACE;
	}

	private static String productVersion() {
		// The version comes from the package's Implementation-Version, and "1.0" is used where
		// none is set.
		String version = InstanceDocumentXBRLDataWriter.class.getPackage().getImplementationVersion();
		return version == null ? "1.0" : version;
	}
}
