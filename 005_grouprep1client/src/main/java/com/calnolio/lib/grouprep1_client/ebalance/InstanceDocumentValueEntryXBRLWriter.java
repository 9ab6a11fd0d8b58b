/*
 * Turns each value of the value manager into an XBRL fact on a streaming XML writer. For a
 * concept, writeEntry first drops unsent and position fields. It then gives the capital-account
 * writer and the asset roll-forward writer the first claim, and writes everything else through
 * writeEntryOrNil. A fact that is empty or has dimensions is tested by adding its values over
 * every combination of dimension elements. All writers register their contexts with one shared
 * ContextWriter, so writeContexts must run after the last fact. formatAmount turns the stored
 * integer amounts into decimal text, with the sign flipped for credit concepts.
 */
package com.calnolio.lib.grouprep1_client.ebalance;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElementElement;
import com.calnolio.common.dom.taxonomy.elements.EnumElement;
import com.calnolio.common.dom.taxonomy.elements.NamespaceElement;
import com.calnolio.common.dom.taxonomy.elements.SelectableListElement;
import com.calnolio.common.dom.taxonomy.elements.Taxonomy;
import com.calnolio.common.dom.taxonomy.elements.TaxonomyContainerElement;
import com.calnolio.common.dom.taxonomy.elements.ValueEntryElement;
import com.calnolio.common.dom.taxonomy.elements.enums.DataType;
import com.calnolio.common.dom.taxonomy.elements.enums.DebitCreditEnum;
import com.calnolio.common.dom.taxonomy.elements.enums.FieldType;
import com.calnolio.common.dom.taxonomy.elements.enums.PeriodTypeEnum;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.FieldKey;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentEditorUtil;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.ValueKey;
import com.calnolio.lisa.util.FormattedNumber;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import ln.base_data.i18n.UIText;
import ln.base_data.other.UUID;
import ln.base_data.text.Text;

/**
 * Writes the facts of an instance document: one element per value, named by the element's
 * identifier in its namespace and referring to the context of its period. The facts of the asset
 * roll-forward and of the capital accounts are written per dimension element by their own writers;
 * the contexts all facts use are collected here and written after the facts.
 */
class InstanceDocumentValueEntryXBRLWriter {

	/**
	 * This namespace qualifies the nil attribute of empty facts.
	 */
	static final String XSI_NAMESPACE = "http://www.w3.org/2001/XMLSchema-instance";

	/**
	 * Concepts below this identifier carry the value of the item of their parent concept; their
	 * context names the item (see ContextWriter.BalanceSheetContext).
	 */
	private static final String SPECIAL_CASE_PREFIX = "DeterminationOfTaxableIncomeSpec.forProfitOrganisationsAndUtilities";

	private final Taxonomy taxonomy;
	private final InstanceDocumentValueManager valueManager;
	private final ContextWriter contextWriter;
	private final AssetRollforwardWriter assetRollforwardWriter;
	private final CapitalAccountWriter capitalAccountWriter;

	InstanceDocumentValueEntryXBRLWriter(Taxonomy taxonomy, InstanceDocumentValueManager valueManager, ContextInfo contextInfo) {
		this.taxonomy = taxonomy;
		this.valueManager = valueManager;
		// One ContextWriter is shared with both sub-writers, so the contexts they register are
		// written by the same writeContexts call.
		this.contextWriter = new ContextWriter(contextInfo);
		this.assetRollforwardWriter = new AssetRollforwardWriter(valueManager, contextWriter);
		this.capitalAccountWriter = new CapitalAccountWriter(valueManager, contextWriter);
	}

	/**
	 * Writes every context that a written fact refers to.
	 */
	void writeContexts(XMLStreamWriter out) throws XMLStreamException {
		// Contexts are registered while facts are written (see contextFor), so a context only ends
		// up in the output if this runs after those facts.
		contextWriter.writeContexts(out, taxonomy, valueManager);
	}

	/**
	 * Writes the value of the key. A concept is left out where it is not to be sent, and where it
	 * has no value unless it is always sent (then it is written as nil); a table cell without value
	 * is written as nil.
	 */
	void writeEntry(XMLStreamWriter out, ValueKey key, ValueEntryHolder holder) throws XMLStreamException, InstanceDocumentXBRLWriterException {
		// Holders other than concept holders, such as table cells, skip the send checks and the
		// sub-writers. They are written straight away, as nil where empty.
		if (!(holder instanceof ConceptElementValueEntryHolder)) {
			writeEntryOrNil(out, key, holder, true);
			return;
		}
		ConceptElement concept = ((ConceptElementValueEntryHolder) holder).getValueEntryElement();
		Taxonomy.ConsiderFieldOnSend considerOnSend = holder.getConsiderFieldOnSendType();
		// A field marked DO_NOT_SEND and a position field are never written, whatever value they
		// have.
		if (considerOnSend == Taxonomy.ConsiderFieldOnSend.DO_NOT_SEND || concept.getFieldType() == FieldType.POSITION) {
			return;
		}
		// The capital-account writer is asked first; when it has written the holder, nothing else
		// is written for it.
		if (capitalAccountWriter.tryWriteCapitalAccount(out, holder)) {
			return;
		}
		// The roll-forward writer is asked only for concepts with dimensions. When it writes the
		// summary element, the per-dimension children follow and the generic write is skipped;
		// when it does not, the concept falls through to the checks below.
		if (!concept.getDimensionList().isEmpty() && assetRollforwardWriter.writeSummaryElement(out, holder)) {
			assetRollforwardWriter.writeDimensionChildren(out, holder);
			return;
		}
		// Without dimensions, the value manager decides if the value is empty. With dimensions,
		// the value is empty only when no combination has a value, so a set of values that adds up
		// to zero is still written.
		boolean empty = concept.getDimensionList().isEmpty() ? valueManager.read().isEmpty(key) : sumOfDimensions(concept) == null;
		// An empty concept is written only when it is marked SEND, and writeEntryOrNil then writes
		// it as nil.
		if (empty && considerOnSend != Taxonomy.ConsiderFieldOnSend.SEND) {
			return;
		}
		writeEntryOrNil(out, key, holder, true);
	}

	/**
	 * Writes the value of the key, or a nil element where an original entry has no value. An entry
	 * that is not original (a replacement the caller made up) is always written with its value.
	 */
	void writeEntryOrNil(XMLStreamWriter out, ValueKey key, ValueEntryHolder holder, boolean originalEntry) throws XMLStreamException,
			InstanceDocumentXBRLWriterException {
		String namespace = holder.getNamespace();
		// A missing namespace stops the whole document, and the message names the element.
		if (namespace == null) {
			throw new InstanceDocumentXBRLWriterException(UIText.textDE("Das Element '%1' verf\u00fcgt \u00fcber keinen Namensraum!")
					.param("%1", Text.safeValueOf(holder.getIdentifier())).build());
		}
		String context = contextFor(holder);
		ValueEntryElement element = holder.getValueEntryElement();
		boolean multiDimensional = element instanceof ConceptElement && !((ConceptElement) element).getDimensionList().isEmpty();
		boolean empty = multiDimensional ? sumOfDimensions((ConceptElement) element) == null : valueManager.read().isEmpty(key);
		DataType dataType = element.getDataType();
		// An empty original entry becomes for example <ns:x xsi:nil="true" contextRef="..."/>,
		// with no content and no decimals.
		if (originalEntry && empty) {
			out.writeEmptyElement(namespace, holder.getIdentifier());
			writeNilAttribute(out);
			out.writeAttribute("contextRef", context);
			// Numeric nil facts still carry unitRef, while text nil facts have none.
			if (dataType.getGroup() == DataType.DataTypeGroup.NUMBER) {
				out.writeAttribute("unitRef", "EUR");
			}
			return;
		}
		// Choices are tested after the empty check, so a choice with no value is written as nil
		// and not as an empty container.
		if (dataType.isSingleOrMultipleChoice()) {
			writeChoice(out, namespace, key, holder, context);
			return;
		}
		out.writeStartElement(namespace, holder.getIdentifier());
		out.writeAttribute("contextRef", context);
		if (dataType.getGroup() == DataType.DataTypeGroup.NUMBER) {
			Long sum = multiDimensional ? sumOfDimensions((ConceptElement) element) : null;
			// A concept with dimensions writes the sum of its combinations; a null sum, which can
			// only pass here for a non-original entry, is written as 0.
			long value = multiDimensional ? (sum == null ? 0 : sum) : valueManager.read().getLongValue(key);
			out.writeAttribute("unitRef", "EUR");
			// The decimals attribute and the scale used by formatAmount come from the same holder
			// value, so the attribute matches the text.
			out.writeAttribute("decimals", String.valueOf(holder.getDecimals()));
			out.writeCharacters(formatAmount(value, holder.getDecimals(), holder.getDebitCredit()));
		} else {
			out.writeCharacters(valueManager.read().getStringCalculationValue(key));
		}
		out.writeEndElement();
	}

	/**
	 * A choice is written as the element of the concept holding one element per chosen list
	 * element, named by its identifier.
	 */
	private void writeChoice(XMLStreamWriter out, String namespace, ValueKey key, ValueEntryHolder holder, String context) throws XMLStreamException {
		List<String> chosen = new ArrayList<>();
		Object displayValue = valueManager.read().getDisplayValue(key);
		// A multiple choice holds a list of list-element UUIDs. An ID that the enum doesn't find,
		// or any ID where the holder has no enum, is silently dropped.
		if (displayValue instanceof List) {
			EnumElement enumElement = holder.getEnumElement();
			for (Object id : (List<?>) displayValue) {
				SelectableListElement listElement = enumElement == null ? null : enumElement.findSelectedListElement((UUID) id);
				if (listElement != null) {
					chosen.add(listElement.getIdentifier());
				}
			}
		} else if (displayValue != null && !displayValue.toString().isEmpty()) {
			// A single choice takes its display text as the child element's name directly, and
			// empty text gives no child.
			chosen.add(displayValue.toString());
		}
		// The outer element is written even when nothing is chosen, and only the child elements
		// carry a contextRef.
		out.writeStartElement(namespace, holder.getIdentifier());
		for (String identifier : chosen) {
			out.writeStartElement(namespace, identifier);
			out.writeAttribute("contextRef", context);
			out.writeCharacters("true");
			out.writeEndElement();
		}
		out.writeEndElement();
	}

	/**
	 * Writes the accounts of the concept's value, one tuple "accountBalance" per account with
	 * number, name, amount and the concept it belongs to, in the namespace for account values.
	 */
	void writeAccountBalances(XMLStreamWriter out, NamespaceElement accountNamespace, FieldKey key) throws XMLStreamException,
			InstanceDocumentXBRLWriterException {
		ConceptElement concept = key.getConceptElement(valueManager.getTaxonomyCache());
		String namespace = accountNamespace.getNamespace();
		int decimals = InstanceDocumentEditorUtil.getDecimals(valueManager, concept);
		// Every tuple uses the period context of the concept, so all accounts of one concept share
		// one context.
		String context = contextWriter.periodIdentifier(concept.getPeriodType());
		InstanceDocumentValueManager.ValueReader reader = valueManager.read();
		// There is one tuple per detail row of the key, and a concept without detail rows writes
		// nothing here.
		for (int row = 0; row < reader.getDetailOutlineRowCount(key); row++) {
			// Each row key reuses the concept and the dimension key of the field and adds the row
			// index.
			FieldKey rowKey = InstanceDocumentValueManager.createFieldKey(concept.getElementID(), key.getDimensionKey(), row);
			Object value = reader.getCalculationValue(rowKey);
			out.writeStartElement(namespace, "accountBalance");
			writeText(out, namespace, "accountBalance.accountNo", context, reader.getDetailAccountCode(rowKey));
			writeText(out, namespace, "accountBalance.accountName", context, reader.getDetailAccountName(rowKey));
			out.writeStartElement(namespace, "accountBalance.amount");
			out.writeAttribute("contextRef", context);
			out.writeAttribute("unitRef", "EUR");
			out.writeAttribute("decimals", String.valueOf(decimals));
			// A row whose value is not a FormattedNumber is written as 0, not left out.
			out.writeCharacters(formatAmount(value instanceof FormattedNumber ? ((FormattedNumber) value).longValue() : 0L, decimals, concept.getDebitCredit()));
			out.writeEndElement();
			// The position names the concept, with any "_deleted" ending removed, just as the
			// fact's own element name does.
			writeText(out, namespace, "accountBalance.position", context, ConceptElementValueEntryHolder.stripDeleteSuffix(concept.getIdentifier()));
			out.writeEndElement();
		}
	}

	private static void writeText(XMLStreamWriter out, String namespace, String name, String context, String text) throws XMLStreamException {
		out.writeStartElement(namespace, name);
		out.writeAttribute("contextRef", context);
		// A null text is written as an empty element, so every tuple always has all four children.
		out.writeCharacters(text == null ? "" : text);
		out.writeEndElement();
	}

	/**
	 * The context of the holder's period; a concept of the special case for profit organisations
	 * gets the context naming the item of its parent concept.
	 */
	private String contextFor(ValueEntryHolder holder) {
		ValueEntryElement element = holder.getValueEntryElement();
		// Only a concept whose identifier starts with the prefix and whose parent is a concept
		// gets the special context; everything else uses the plain context of its period.
		if (element instanceof ConceptElement && holder.getIdentifier().startsWith(SPECIAL_CASE_PREFIX)
				&& ((ConceptElement) element).getParent() instanceof ConceptElement) {
			AbstractDOMNode item = ((ConceptElement) element).getParent();
			// register returns the identifier that the fact's contextRef uses. The context carries
			// the period, the namespace, the parent item's identifier without "_deleted" and the
			// concept's own identifier.
			return contextWriter.register(contextWriter.new BalanceSheetContext(holder.getPeriodType(), holder.getNamespace(),
					ConceptElementValueEntryHolder.stripDeleteSuffix(item.getIdentifier()), holder.getIdentifier()));
		}
		return contextWriter.periodIdentifier(holder.getPeriodType());
	}

	/**
	 * The sum of the concept's values over all combinations of its dimensions' elements; null where
	 * none has a value.
	 */
	private Long sumOfDimensions(ConceptElement concept) {
		// The keys start as one empty combination, and each dimension multiplies them by its
		// elements. Dimensions with 2 and 3 elements give 6 keys; a dimension with no available
		// elements leaves no keys, so the sum is null.
		List<List<UUID>> keys = Collections.singletonList(Collections.emptyList());
		for (DimensionElement dimension : concept.getDimensionList()) {
			List<UUID> elements = new ArrayList<>();
			dimension.iterateAvailableDimensionElementElements(e -> elements.add(e.getUUID()));
			List<List<UUID>> extended = new ArrayList<>();
			for (List<UUID> key : keys) {
				for (UUID element : elements) {
					List<UUID> longer = new ArrayList<>(key);
					longer.add(element);
					extended.add(longer);
				}
			}
			keys = extended;
		}
		Long sum = null;
		// Only combinations with a calculation value count, so null means that none has a value,
		// while 0 is a real total.
		for (List<UUID> dimensionKey : keys) {
			FieldKey key = InstanceDocumentValueManager.createFieldKey(concept, dimensionKey);
			if (valueManager.read().getCalculationValue(key) != null) {
				sum = (sum == null ? 0 : sum) + valueManager.read().getLongValue(key);
			}
		}
		return sum;
	}

	static void writeNilAttribute(XMLStreamWriter out) throws XMLStreamException {
		// The attribute is written with the prefix "xsi" in XSI_NAMESPACE, giving xsi:nil="true".
		out.writeAttribute("xsi", XSI_NAMESPACE, "nil", "true");
	}

	/**
	 * The amount with its decimals, for example 12345 with 2 decimals as "123.45". Credit amounts
	 * are kept negative and written positive.
	 */
	static String formatAmount(long value, int decimals, DebitCreditEnum debitCredit) {
		// Credit -12345 with 2 decimals gives 12345 and then "123.45". toPlainString avoids
		// exponent notation, so 1 with -3 decimals gives "1000" and not "1E+3".
		long signed = debitCredit == DebitCreditEnum.CREDIT ? -value : value;
		return BigDecimal.valueOf(signed, decimals).toPlainString();
	}

	/**
	 * What the writers need of a value: the element, its XBRL name and namespace, its period,
	 * decimals, list and balance side, and whether it is sent.
	 */
	interface ValueEntryHolder {

		/**
		 * Null where the element has no namespace.
		 */
		String getNamespace();

		String getIdentifier();

		PeriodTypeEnum getPeriodType();

		int getDecimals();

		EnumElement getEnumElement();

		DebitCreditEnum getDebitCredit();

		Taxonomy.ConsiderFieldOnSend getConsiderFieldOnSendType();

		ValueEntryElement getValueEntryElement();

		InstanceDocumentValueManager getValueManager();
	}

	/**
	 * The value of a concept, written in the container it stands in.
	 */
	static class ConceptElementValueEntryHolder implements ValueEntryHolder {

		/**
		 * Elements that the taxonomy keeps although they are gone end their identifier with this.
		 */
		private static final String DELETE_SUFFIX = "_deleted";

		private final ConceptElement concept;
		private final InstanceDocumentValueManager valueManager;
		private final TaxonomyContainerElement parentContainer;

		/**
		 * The parent container is only kept for getParentContainer; the holder's other answers
		 * come from the concept alone.
		 */
		ConceptElementValueEntryHolder(ConceptElement concept, InstanceDocumentValueManager valueManager, TaxonomyContainerElement parentContainer) {
			this.concept = concept;
			this.valueManager = valueManager;
			this.parentContainer = parentContainer;
		}

		/**
		 * "x_deleted" gives "x"; other identifiers stay.
		 */
		static String stripDeleteSuffix(String identifier) {
			return identifier.endsWith(DELETE_SUFFIX) ? identifier.substring(0, identifier.length() - DELETE_SUFFIX.length()) : identifier;
		}

		TaxonomyContainerElement getParentContainer() {
			return parentContainer;
		}

		@Override
		public String getNamespace() {
			NamespaceElement namespace = concept.getNamespaceElement();
			return namespace == null ? null : namespace.getNamespace();
		}

		@Override
		public String getIdentifier() {
			// The XBRL element name never carries the "_deleted" ending.
			return stripDeleteSuffix(concept.getIdentifier());
		}

		@Override
		public PeriodTypeEnum getPeriodType() {
			return concept.getPeriodType();
		}

		@Override
		public int getDecimals() {
			// The decimals depend on the value manager as well as the concept, so they are worked
			// out again on every call.
			return InstanceDocumentEditorUtil.getDecimals(valueManager, concept);
		}

		@Override
		public EnumElement getEnumElement() {
			return concept.getSelectedEnum();
		}

		@Override
		public DebitCreditEnum getDebitCredit() {
			return concept.getDebitCredit();
		}

		@Override
		public Taxonomy.ConsiderFieldOnSend getConsiderFieldOnSendType() {
			return concept.getConsiderFieldOnSend();
		}

		@Override
		public ConceptElement getValueEntryElement() {
			return concept;
		}

		@Override
		public InstanceDocumentValueManager getValueManager() {
			return valueManager;
		}
	}
}
