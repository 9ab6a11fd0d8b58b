/*
 * Collects the XBRL contexts of one instance document under their ids and writes each as an
 * xbrli:context element. Period dates, entity tax number, identifiers and taxonomy version come
 * from the shared ContextInfo. Each context writes its entity and period through this writer's
 * private helpers, then adds its own scenario. The inner context classes are non-static because
 * they need those helpers and periodIdentifier. So they must be created through a ContextWriter
 * instance, registered or interned, and only then written by writeContexts.
 */
package com.calnolio.lib.grouprep1_client.ebalance;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElement;
import com.calnolio.common.dom.taxonomy.elements.FormulaDimensionElementElement;
import com.calnolio.common.dom.taxonomy.elements.NamespaceElement;
import com.calnolio.common.dom.taxonomy.elements.Taxonomy;
import com.calnolio.common.dom.taxonomy.elements.enums.PeriodTypeEnum;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;

import java.util.HashMap;
import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.jetbrains.annotations.NotNull;

/**
 * Gives insight on the contexts used in the document. Use the {@link #register(ContextDefinition) register} method
 * to add new contexts.
 */
class ContextWriter {

	/**
	 * Keyed by getId(), so two definitions that build the same id count as one context and only
	 * one is written.
	 */
	private final Map<String, ContextDefinition> contexts = new HashMap<>();
	private final ContextInfo contextInfo;

	/**
	 * Every non-instant period type resolves to the duration identifier, so those types share one
	 * entry; the map ends up with at most one plain context per identifier.
	 */
	ContextWriter(ContextInfo contextInfo) {
		this.contextInfo = contextInfo;
		// register normal contexts
		for (PeriodTypeEnum pte : PeriodTypeEnum.values()) {
			register(new ContextDefinition(pte));
		}
	}

	public ContextInfo getContextInfo() {
		return contextInfo;
	}

	/**
	 * Writes all contexts in the record.
	 */
	void writeContexts(XMLStreamWriter out, Taxonomy taxonomy, InstanceDocumentValueManager valueManager) throws XMLStreamException {
		// HashMap iteration order, so contexts come out in no fixed order; nothing here relies on
		// a particular sequence.
		for (ContextDefinition ref : contexts.values()) {
			ref.writeContext(out, taxonomy, valueManager, contextInfo);
		}
	}

	/**
	 * Registers a context.
	 * <p>If another context with the same id has been already registered, it is kept.
	 * @param def The context.
	 * @return The id of the already registered context, or the id of the newly added context.
	 */
	String register(ContextDefinition def) {
		// A duplicate id leaves the stored definition in place and discards the new one; the id is
		// returned either way, since both share it.
		if (!contexts.containsKey(def.getId()))
			contexts.put(def.getId(), def);
		return def.getId();
	}

	@SuppressWarnings("unchecked")
	<T extends ContextDefinition> T intern(T context) {
		// Returns the stored instance when the id is already present, otherwise stores and returns
		// the argument, so callers can reuse one object per id.
		return (T) contexts.computeIfAbsent(context.getId(), s -> context);
	}

	/**
	 * Provides the identifier of a context, required to reference the context to a value.
	 * @param type The period type required.
	 * @return The identifier.
	 */
	String periodIdentifier(PeriodTypeEnum type) {
		// Any type other than INSTANT_TYPE, not only duration, gets the duration identifier.
		return type == PeriodTypeEnum.INSTANT_TYPE ? contextInfo.getInstantIdentifier() : contextInfo.getDurationIdentifier();
	}

	private void writePeriod(XMLStreamWriter out, PeriodTypeEnum type) throws XMLStreamException {
		out.writeStartElement("xbrli", "period", "http://www.xbrl.org/2003/instance");
		if (type == PeriodTypeEnum.INSTANT_TYPE) {
			writeInstantPeriod(out);
		} else {
			writeDurationPeriod(out);
		}
		out.writeEndElement();
	}

	private void writeDurationPeriod(XMLStreamWriter out) throws XMLStreamException {
		out.writeStartElement("xbrli", "startDate", "http://www.xbrl.org/2003/instance");
		out.writeCharacters(contextInfo.getStartDate());
		out.writeEndElement();
		out.writeStartElement("xbrli", "endDate", "http://www.xbrl.org/2003/instance");
		out.writeCharacters(contextInfo.getEndDate());
		out.writeEndElement();
	}

	private void writeInstantPeriod(XMLStreamWriter out) throws XMLStreamException {
		out.writeStartElement("xbrli", "instant", "http://www.xbrl.org/2003/instance");
		// An instant context uses the end date as its single point in time.
		out.writeCharacters(contextInfo.getEndDate());
		out.writeEndElement();
	}

	private void writeEntity(XMLStreamWriter out) throws XMLStreamException {
		out.writeStartElement("xbrli", "entity", "http://www.xbrl.org/2003/instance");
		writeIdentifier(out);
		out.writeEndElement();
	}

	private void writeIdentifier(XMLStreamWriter out) throws XMLStreamException {
		out.writeStartElement("xbrli", "identifier", "http://www.xbrl.org/2003/instance");
		// The entity is identified by the tax number from contextInfo under a fixed scheme URI.
		out.writeAttribute("scheme", "http://www.rzf-nrw.de/Steuernummer");
		out.writeCharacters(contextInfo.getSteuerNummer());
		out.writeEndElement();
	}

	/**
	 * A context whose scenario places an item in either the balance sheet table or the income
	 * statement table, with a typed key member read from the document values.
	 */
	class BalanceSheetContext extends ContextDefinition {

		private final String namespace;
		private final String identifier;
		private final boolean isBalanceSheet;

		BalanceSheetContext(PeriodTypeEnum periodType, @NotNull String namespace, String identifier, String valueKey) {
			super(periodType);
			this.namespace = namespace;
			this.identifier = identifier;
			// Only this exact value key selects the balance sheet table; any other key, including
			// null, selects the income statement table.
			isBalanceSheet = "DeterminationOfTaxableIncomeSpec.forProfitOrganisationsAndUtilities.balanceSheet.valueOfItem".equals(valueKey);
		}

		@Override
		String getId() {
			// Includes the table choice, so the same identifier gives two ids: for period id D and
			// identifier x it is SGEB_D_true_x or SGEB_D_false_x.
			return "SGEB_" + super.getId() + "_" + isBalanceSheet + "_" + identifier;
		}

		@Override
		void writeScenario(XMLStreamWriter out, Taxonomy taxonomy, InstanceDocumentValueManager valueManager, ContextInfo contextInfo) throws XMLStreamException {
			// StAX getPrefix only looks up an existing binding, so this namespace must already be
			// bound on the writer before contexts are written.
			String prefix = out.getPrefix(namespace);
			out.writeStartElement("xbrli", "scenario", "http://www.xbrl.org/2003/instance");
			// The typed member's value comes from the dim_BgAKey field; writing fails with
			// IllegalStateException if that node is missing or is not a concept.
			AbstractDOMNode node = taxonomy.findNode(null, "dim_BgAKey");
			if (node instanceof ConceptElement) {
				out.writeStartElement("xbrldi", "explicitMember", "http://xbrl.org/2006/xbrldi");
				String memberName = isBalanceSheet
						? "DeterminationOfTaxableIncomeSpec.forProfitOrganisationsAndUtilities.balanceSheet.table.item"
						: "DeterminationOfTaxableIncomeSpec.forProfitOrganisationsAndUtilities.IncomeStatement.table.item";
				out.writeAttribute("dimension", "de-gaap-ci:" + memberName);
				out.writeCharacters(prefix + ":" + identifier);
				out.writeEndElement();
				out.writeStartElement("xbrldi", "typedMember", "http://xbrl.org/2006/xbrldi");
				out.writeAttribute("dimension", "de-gaap-ci:dim_BgAKey");
				out.writeStartElement("de-gaap-ci", "dim_keyType", namespace);
				// The key value is read from the value manager at write time, not stored when the
				// context is created.
				out.writeCharacters(valueManager.read().getStringCalculationValue(InstanceDocumentValueManager.createFieldKey((ConceptElement) node)));
				out.writeEndElement();
				out.writeEndElement();
			} else {
				throw new IllegalStateException("field with id 'dim_BgAKey' not found");
			}
			out.writeEndElement();
		}

	}

	/**
	 * A context for an equity or debt capital account of one partner, described by three scenario
	 * members.
	 */
	class EquityContext extends ContextDefinition {

		private final String partnerKey;
		private final String memberValue;
		private final String namespace;

		EquityContext(PeriodTypeEnum periodType, @NotNull String partnerKey, @NotNull String memberValue, String namespace) {
			super(periodType);
			this.partnerKey = partnerKey;
			this.memberValue = memberValue;
			this.namespace = namespace;
		}

		@Override
		String getId() {
			// The partner key suffix is left off when it is null, e.g. KKE_D_m for member value m
			// without a partner.
			return "KKE_" + super.getId() + "_" + memberValue + (partnerKey != null ? "_" + partnerKey : "");
		}

		boolean isAllKindsOfEquity() {
			// Checks the whole id, so the text matching anywhere, including the partner key part,
			// selects the equity dimension.
			return getId().contains("allKindsOfEquityAccounts");
		}

		@Override
		void writeScenario(XMLStreamWriter out, Taxonomy taxonomy, InstanceDocumentValueManager valueManager, ContextInfo contextInfo) throws XMLStreamException {
			String prefix = out.getPrefix(namespace);
			out.writeStartElement("xbrli", "scenario", "http://www.xbrl.org/2003/instance");
			out.writeStartElement("xbrldi", "explicitMember", "http://xbrl.org/2006/xbrldi");
			String memberName = isAllKindsOfEquity()
					? "dim_kindsOfEquityAccounts"
					: "dim_kindsOfDebtCapitalAccounts";
			out.writeAttribute("dimension", prefix + ":" + memberName);
			out.writeCharacters(prefix + ":" + memberValue);
			out.writeEndElement();
			out.writeStartElement("xbrldi", "explicitMember", "http://xbrl.org/2006/xbrldi");
			out.writeAttribute("dimension", prefix + ":dim_taxTrans");
			out.writeCharacters(prefix + ":dim_taxBal");
			out.writeEndElement();
			out.writeStartElement("xbrldi", "typedMember", "http://xbrl.org/2006/xbrldi");
			out.writeAttribute("dimension", prefix + ":dim_partnerKey");
			// The typed member element uses the prefix bound to namespace, unlike the balance
			// sheet context, which writes a fixed prefix.
			out.writeStartElement(prefix, "dim_keyType", namespace);
			out.writeCharacters(partnerKey);
			out.writeEndElement();
			out.writeEndElement();
			out.writeEndElement();
		}

	}

	/**
	 * A context built from a single value entry, whose explicit member dimension is taken from the
	 * entry's cube when there is one.
	 */
	class ValueEntryContext extends ContextDefinition {

		private final String namespace;
		private final String identifier;
		private final InstanceDocumentValueEntryXBRLWriter.ValueEntryHolder valueEntry;

		ValueEntryContext(InstanceDocumentValueEntryXBRLWriter.ValueEntryHolder valueEntry) throws InstanceDocumentXBRLWriterException {
			super(valueEntry.getPeriodType());
			this.namespace = valueEntry.getNamespace();
			this.identifier = valueEntry.getIdentifier();
			this.valueEntry = valueEntry;
		}

		@Override
		String getId() {
			// Depends only on period id and identifier, so entries of different namespaces with
			// equal identifiers collapse into one context.
			return "BAL_" + super.getId() + "_" + identifier;
		}

		@Override
		void writeScenario(XMLStreamWriter out, Taxonomy taxonomy, InstanceDocumentValueManager valueManager, ContextInfo contextInfo) throws XMLStreamException {
			String prefix = out.getPrefix(namespace);
			// Default dimension for entries whose element has no parent cube.
			String dimensionName = "dim_changes.nt.ass.gross";

			out.writeStartElement("xbrli", "scenario", "http://www.xbrl.org/2003/instance");
			ConceptElement elem = (ConceptElement) valueEntry.getValueEntryElement();
			// The element is cast to ConceptElement without a check; a value entry element of
			// another type throws ClassCastException here.
			if (elem.getParentCube() != null) {
				DimensionElement dim = elem.getParentCube().getDimensionList().stream().findFirst()
						.orElseThrow(() -> new IllegalStateException("Dimension not properly set for cube."));
				// Each formula dimension element child replaces the prefix, so with several such
				// children the last one's prefix is used.
				for (AbstractDOMNode child : dim.getChildren()) {
					if (child instanceof FormulaDimensionElementElement) {
						NamespaceElement namespaceElement = ((FormulaDimensionElementElement) child).getNamespaceElement();
						if (namespaceElement == null) {
							throw new IllegalStateException(
									"Namespace not properly set for formula dimension element with id: " + child.getIdentifier());
						}
						prefix = namespaceElement.getPrefix();
					}
				}
				// With a cube, the first dimension's identifier replaces the default name.
				dimensionName = dim.getIdentifier();
			}
			String mappedDimensionName = mapDimensionName(dimensionName, contextInfo);
			// When the name was remapped, the prefix is forced to de-gaap-ci, whatever the cube
			// supplied.
			if (!mappedDimensionName.equals(dimensionName)) {
				prefix = "de-gaap-ci";
			}

			out.writeStartElement("xbrldi", "explicitMember", "http://xbrl.org/2006/xbrldi");
			out.writeAttribute("dimension", prefix + ":" + mappedDimensionName);

			// The member value is qualified with the prefix bound to the element's own namespace,
			// which can differ from the dimension prefix chosen above.
			NamespaceElement namespaceElement = elem.getNamespaceElement();
			if (namespaceElement == null) {
				throw new IllegalStateException("Namespace not properly set for "
						+ elem.getFieldType() + " with id: " + elem.getIdentifier());
			}
			out.writeCharacters(out.getPrefix(namespaceElement.getNamespace()) + ":" + identifier);
			out.writeEndElement();

			// Every value entry context also carries the fixed tax balance member.
			out.writeStartElement("xbrldi", "explicitMember", "http://xbrl.org/2006/xbrldi");
			out.writeAttribute("dimension", "de-gaap-ci:dim_taxTrans");
			out.writeCharacters("de-gaap-ci:dim_taxBal");
			out.writeEndElement();

			out.writeEndElement();
		}

		private String mapDimensionName(String dimensionName, ContextInfo contextInfo) {
			// Renames only one dimension and only for HGB taxonomy version 6.0; e.g.
			// dim_changesPITanIntan.nt.ass becomes dim_changes.nt.ass.gross, any other name or
			// version is returned unchanged.
			String hgbTaxonomyVersion = contextInfo.getEBalanceInfo().getHGBTaxonomyVersion();
			if ("6.0".equals(hgbTaxonomyVersion)
					&& "dim_changesPITanIntan.nt.ass".equals(dimensionName)) {
				dimensionName = "dim_changes.nt.ass.gross";
			}
			return dimensionName;
		}

	}

	/**
	 * Base context with no scenario; its id is the plain period identifier, which is what the
	 * constructor registers for each period type.
	 */
	class ContextDefinition {

		private final PeriodTypeEnum periodType;

		ContextDefinition(PeriodTypeEnum periodType) {
			this.periodType = periodType;
		}

		/**
		 * Final so every subclass writes children in the order XBRL requires for a context:
		 * entity, period, then scenario.
		 */
		final void writeContext(XMLStreamWriter out, Taxonomy taxonomy, InstanceDocumentValueManager valueManager, ContextInfo contextInfo) throws XMLStreamException {
			out.writeStartElement("xbrli", "context", "http://www.xbrl.org/2003/instance");
			out.writeAttribute("id", getId());
			writeEntity(out);
			writePeriod(out, periodType);
			writeScenario(out, taxonomy, valueManager, contextInfo);
			out.writeEndElement();
		}

		/**
		 * Empty by default; subclasses override it to write a complete xbrli:scenario element.
		 */
		void writeScenario(XMLStreamWriter out, Taxonomy taxonomy, InstanceDocumentValueManager valueManager, ContextInfo contextInfo) throws XMLStreamException {
		}
		String getId() {
			// Subclasses prepend a type tag and append their own parts to this value to keep their
			// ids distinct.
			return periodIdentifier(periodType);
		}

	}

}
