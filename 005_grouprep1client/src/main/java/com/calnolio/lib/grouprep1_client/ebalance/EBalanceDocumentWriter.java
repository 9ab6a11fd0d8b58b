/*
 * Writes an XBRL instance document, wrapped in a transmission envelope, to a StAX XMLStreamWriter
 * from a taxonomy tree and the values held by an InstanceDocumentValueManager. writeDocument opens
 * DatenTeil, Nutzdatenblock (with its complete header), Nutzdaten, EBilanz and the xbrli:xbrl
 * root, leaving each open and counting it, then writes the EUR unit, the facts and the contexts,
 * and closes the counted elements in one loop. Facts come from a stack-based walk over the report
 * containers chosen by ReportNames; single concepts, tables and account balances are handed to
 * InstanceDocumentValueEntryXBRLWriter and TableXBRLWriter. The writer is also the ContextInfo
 * given to that entry writer. openElementCount and visitedContainers are never reset, so
 * writeDocument is to be called once per instance.
 */
package com.calnolio.lib.grouprep1_client.ebalance;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.CubeElement;
import com.calnolio.common.dom.taxonomy.elements.DataStructureElement;
import com.calnolio.common.dom.taxonomy.elements.EnumElement;
import com.calnolio.common.dom.taxonomy.elements.NamespaceElement;
import com.calnolio.common.dom.taxonomy.elements.NamespaceRootElement;
import com.calnolio.common.dom.taxonomy.elements.SelectableListElement;
import com.calnolio.common.dom.taxonomy.elements.TableElement;
import com.calnolio.common.dom.taxonomy.elements.Taxonomy;
import com.calnolio.common.dom.taxonomy.elements.TaxonomyContainerElement;
import com.calnolio.common.dom.taxonomy.elements.enums.DetailOutlineEnum;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.FieldKey;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import ln.base_data.i18n.UIText;
import ln.base_data.other.UUID;
import ln.base_data.text.Text;
import ln.base_data.time.TimeUtil;
import ln.base_data.time.point.Date;
import ln.base_util.StringUtil;
import ln.base_util.Util;

/**
 * eBalance instance document XBRL writer, used to write document with tags.
 */
class EBalanceDocumentWriter implements ContextInfo {

  /**
   * SimpleDateFormat keeps mutable state, so every use of this shared static instance synchronizes
   * on it; the pattern gives a four-digit year, a two-digit month and a two-digit day joined by
   * hyphens.
   */
  static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
  /**
   * Only written into the XML declaration by writeStartDocument, so it has to match the encoding
   * the supplied XMLStreamWriter was created with.
   */
  static final String encoding = "ISO-8859-15";
  static final String xsiPrefix = "xsi";
  static final String xsiNamespace = "http://www.w3.org/2001/XMLSchema-instance";
  static final String xbrldiPrefix = "xbrldi";
  static final String xbrldiNamespace = "http://xbrl.org/2006/xbrldi";
  static final String xbrliPrefix = "xbrli";
  static final String xbrliNamespace = "http://www.xbrl.org/2003/instance";

  /**
   * Concept whose selected list entries are read by getReportElements; only if one of them is the
   * KS entry are account balances written.
   */
  private static final String reportElementId = "genInfo.report.id.reportElement";
  /**
   * Control concept read by shouldWriteNode; its display value is compared with the two option
   * identifiers below to decide whether the profit-organisation concepts are sent.
   */
  private static final String corpSpecialCaseOptionId = "genInfo.company.id.transmissionOptionofCorpWithSpecialCaseProfitDetermination";
  private static final String taxablePurposeBusinessTableId = "genInfo.company.id.transmissionOptionofCorpWithSpecialCaseProfitDetermination.taxablePurposeBusinessTable";
  private static final String umbrellaBodyAdjustmentsId = "genInfo.company.id.transmissionOptionCorporateEntitySpecialCaseProfitDetermination.umbrellaBodyAdjustments";
  private static final String adjustmentsWithoutUmbrellaBodyId = "genInfo.company.id.transmissionOptionCorporateEntitySpecialCaseProfitDetermination.AdjustmentsWithoutUmbrellaBody";

  private final EBalanceInfo eBalanceInfo;
  private final Taxonomy taxonomy;
  private final InstanceDocumentValueManager valueManager;
  private final Date startDate;
  private final Date endDate;
  private final String dataSupplier;
  private final String productName;
  private final String productVersion;
  private final String recipient;
  private final String taxNumber;
  /**
   * Number of envelope and root elements left open by the write steps; writeDocument closes
   * exactly this many, which is five after a full run.
   */
  private int openElementCount = 0;
  /**
   * Writes the single facts, the account balances and, after all facts, the contexts;
   * TableXBRLWriter instances share it.
   */
  private final InstanceDocumentValueEntryXBRLWriter entryWriter;
  /**
   * Containers whose children writeNodes has already queued; it is shared by the nested writeNodes
   * calls for data structures, so a container reached a second time is not expanded again. 128 is
   * only an initial capacity.
   */
  private final Set<TaxonomyContainerElement> visitedContainers = new HashSet<>(128);

  /**
   * Create instance of EBalanceDocumentWriter.
   */
  EBalanceDocumentWriter(EBalanceInfo eBalanceInfo, Taxonomy taxonomy, InstanceDocumentValueManager valueManager,
                         Date startDate, Date endDate, String recipient, String taxNumber, String dataSupplier, String productName,
                         String productVersion) {
    this.eBalanceInfo = eBalanceInfo;
    this.taxonomy = taxonomy;
    this.startDate = startDate;
    this.endDate = endDate;
    this.recipient = recipient;
    this.taxNumber = taxNumber;
    this.dataSupplier = dataSupplier;
    this.productName = productName;
    this.productVersion = productVersion;
    this.valueManager = valueManager;
    // Built last, once every field it can query through the ContextInfo methods is set, because
    // this object itself is passed in.
    this.entryWriter = new InstanceDocumentValueEntryXBRLWriter(taxonomy, valueManager,
        this);
  }

  @Override
  public String getEndDate() {
    synchronized (dateFormat) {
      // Converts the end date to a java.util.Date and formats it under the shared lock;
      // writeEBilanzHeader reuses this string for the key date.
      return dateFormat.format(TimeUtil.createJavaDate(endDate));
    }
  }

  @Override
  public String getSteuerNummer() {
    return taxNumber;
  }

  @Override
  public String getStartDate() {
    synchronized (dateFormat) {
      return dateFormat.format(TimeUtil.createJavaDate(startDate));
    }
  }

  @Override
  public String getDurationIdentifier() {
    // Depends only on the end date's year, not on the start date, so two periods ending in the
    // same year share this identifier.
    return "D-" + endDate.getYear();
  }

  @Override
  public String getInstantIdentifier() {
    // Same year-based rule as the duration identifier, with the prefix I- instead of D-.
    return "I-" + endDate.getYear();
  }

  @Override
  public EBalanceInfo getEBalanceInfo() {
    return eBalanceInfo;
  }

  /**
   * Write document to XML-Stream.
   */
  void writeDocument(XMLStreamWriter xmlStreamWriter)
      throws XMLStreamException, InstanceDocumentXBRLWriterException {
    // After the prolog, every step up to writeXbrlRoot leaves its element open, producing the
    // nesting DatenTeil, Nutzdatenblock, Nutzdaten, EBilanz, xbrli:xbrl; the unit, facts and
    // contexts then land inside the xbrl root.
    xmlStreamWriter.writeStartDocument(encoding, "1.0");

    writeDataPart(xmlStreamWriter);

    writeDataBlock(xmlStreamWriter);

    writePayloadData(xmlStreamWriter);

    writeEBilanzHeader(xmlStreamWriter);

    writeXbrlRoot(xmlStreamWriter);

    writeUnit(xmlStreamWriter);

    writeFacts(xmlStreamWriter);
    // Contexts are written only after every fact has been passed to the entry writer.
    entryWriter.writeContexts(xmlStreamWriter);

    // Each writeEndElement closes the innermost open element, so this loop closes the counted
    // elements from xbrl back out to DatenTeil.
    for (int i = 0; i < openElementCount; i++) {
      xmlStreamWriter.writeEndElement();
    }

    xmlStreamWriter.writeEndDocument();
  }

  /**
   * Keyed by prefix, so when two namespace elements share a prefix the later location replaces the
   * earlier one; HashMap iteration also means the schemaRefs do not come out in taxonomy order.
   */
  private Map<String, String> getSchemaLocations() {
    List<NamespaceElement> namespaces = taxonomy.getAllElements(
        taxonomy.getChildByClassType(NamespaceRootElement.class),
        NamespaceElement.class);

    Map<String, String> schemaLocations = new HashMap<>();
    for (NamespaceElement namespace : namespaces) {
      schemaLocations.put(namespace.getPrefix(), namespace.getSchemaLocation());
    }
    return schemaLocations;
  }

  private void writeUnit(XMLStreamWriter xmlStreamWriter) throws XMLStreamException {
    // The unit is referenced through its id EUR; the iso4217 prefix in the measure text is
    // declared on the xbrl root.
    xmlStreamWriter.writeStartElement(xbrliPrefix, "unit", xbrliNamespace);
    xmlStreamWriter.writeAttribute("id", "EUR");
    xmlStreamWriter.writeStartElement(xbrliPrefix, "measure", xbrliNamespace);
    xmlStreamWriter.writeCharacters("iso4217:EUR");
    xmlStreamWriter.writeEndElement();
    xmlStreamWriter.writeEndElement();
  }

  private void writeDataPart(XMLStreamWriter xmlStreamWriter) throws XMLStreamException {
    // Left open and counted; it is closed only at the end of writeDocument.
    xmlStreamWriter.writeStartElement("DatenTeil");
    incrementElementCount();
  }

  private void writeDataBlock(XMLStreamWriter xmlStreamWriter) throws XMLStreamException {
    xmlStreamWriter.writeStartElement("Nutzdatenblock");
    // The header is written as a complete child first, so the Nutzdaten element opened next
    // becomes its sibling inside the still-open Nutzdatenblock.
    writePayloadHeader(xmlStreamWriter);
    incrementElementCount();
  }

  private void writePayloadHeader(final XMLStreamWriter xmlStreamWriter) throws XMLStreamException {
    xmlStreamWriter.writeStartElement("NutzdatenHeader");
    xmlStreamWriter.writeAttribute("version", eBalanceInfo.getPayloadHeaderVersion());
    // Children are written in this fixed order: ticket, recipient, manufacturer, data supplier.
    writeTicket(xmlStreamWriter);
    writeRecipient(xmlStreamWriter);
    writeManufacturer(xmlStreamWriter);
    writeDataSupplier(xmlStreamWriter);
    xmlStreamWriter.writeEndElement();
  }

  private void writeDataSupplier(XMLStreamWriter xmlStreamWriter) throws XMLStreamException {
    xmlStreamWriter.writeStartElement("DatenLieferant");
    xmlStreamWriter.writeCharacters(dataSupplier);
    xmlStreamWriter.writeEndElement();
  }

  private void writeManufacturer(XMLStreamWriter xmlStreamWriter) throws XMLStreamException {
    xmlStreamWriter.writeStartElement("Hersteller");
    writeProductName(xmlStreamWriter);
    writeProductVersion(xmlStreamWriter);
    xmlStreamWriter.writeEndElement();
  }

  private void writeProductVersion(XMLStreamWriter xmlStreamWriter) throws XMLStreamException {
    xmlStreamWriter.writeStartElement("ProduktVersion");
    // Cut to at most 50 characters; Math.min keeps shorter values whole and avoids a
    // StringIndexOutOfBoundsException. Product name and data supplier are not shortened.
    xmlStreamWriter.writeCharacters(productVersion.substring(0, Math.min(productVersion.length(), 50)));
    xmlStreamWriter.writeEndElement();
  }

  private void writeProductName(XMLStreamWriter xmlStreamWriter) throws XMLStreamException {
    xmlStreamWriter.writeStartElement("ProduktName");
    xmlStreamWriter.writeCharacters(productName);
    xmlStreamWriter.writeEndElement();
  }

  private void writeRecipient(XMLStreamWriter xmlStreamWriter) throws XMLStreamException {
    xmlStreamWriter.writeStartElement("Empfaenger");
    // The id attribute is always F; only the text comes from the constructor argument.
    xmlStreamWriter.writeAttribute("id", "F");
    xmlStreamWriter.writeCharacters(recipient);
    xmlStreamWriter.writeEndElement();
  }

  private void writeTicket(XMLStreamWriter xmlStreamWriter) throws XMLStreamException {
    xmlStreamWriter.writeStartElement("NutzdatenTicket");
    // Fixed text, the same for every document written.
    xmlStreamWriter.writeCharacters("0001");
    xmlStreamWriter.writeEndElement();
  }

  private void writePayloadData(final XMLStreamWriter xmlStreamWriter) throws XMLStreamException {
    xmlStreamWriter.writeStartElement("Nutzdaten");
    // Binds the ebilanz prefix in the writer's namespace context within Nutzdaten, so
    // writeStartElement(namespaceURI, localName) for EBilanz can resolve it; a non-repairing
    // writer would otherwise throw XMLStreamException.
    xmlStreamWriter.setPrefix("ebilanz", eBalanceInfo.getEbalanceNamespace());
    incrementElementCount();
  }

  private void writeEBilanzHeader(final XMLStreamWriter xmlStreamWriter) throws XMLStreamException {
    xmlStreamWriter.writeStartElement(eBalanceInfo.getEbalanceNamespace(), "EBilanz");
    xmlStreamWriter.writeAttribute("version", "000001");
    // setPrefix only binds the prefix inside the writer; this call actually emits the
    // xmlns:ebilanz attribute on EBilanz.
    xmlStreamWriter.writeNamespace("ebilanz", eBalanceInfo.getEbalanceNamespace());
    xmlStreamWriter.writeStartElement("ebilanz", "stichtag", eBalanceInfo.getEbalanceNamespace());
    // The key date is the formatted end date with its hyphens removed, leaving eight digits in
    // year, month, day order.
    xmlStreamWriter.writeCharacters(getEndDate().replaceAll("-", ""));
    xmlStreamWriter.writeEndElement();
    // EBilanz stays open so the xbrl root is nested inside it.
    incrementElementCount();
  }

  private void writeXbrlRoot(final XMLStreamWriter xmlStreamWriter) throws XMLStreamException {
    xmlStreamWriter.writeStartElement(xbrliPrefix, "xbrl", xbrliNamespace);

    // Fixed declarations, among them the link and xlink prefixes used by schemaRef and iso4217
    // used by the unit.
    xmlStreamWriter.writeNamespace("link", "http://www.xbrl.org/2003/linkbase");
    xmlStreamWriter.writeNamespace("hgbref", "http://www.xbrl.de/2008/ref");
    xmlStreamWriter.writeNamespace("xhtml", "http://www.w3.org/1999/xhtml");
    xmlStreamWriter.writeNamespace(xsiPrefix, xsiNamespace);
    xmlStreamWriter.writeNamespace(xbrliPrefix, xbrliNamespace);
    xmlStreamWriter.writeNamespace(xbrldiPrefix, xbrldiNamespace);
    xmlStreamWriter.writeNamespace("iso4217", "http://www.xbrl.org/2003/iso4217");
    xmlStreamWriter.writeNamespace("xlink", "http://www.w3.org/1999/xlink");
    xmlStreamWriter.writeNamespace("ref", "http://www.xbrl.org/2024/ref");
    // One declaration per namespace element below the NamespaceRootElement, using its prefix and
    // URI.
    List<NamespaceElement> namespaces = taxonomy.getAllElements(
        taxonomy.getChildByClassType(NamespaceRootElement.class),
        NamespaceElement.class);

    for (NamespaceElement namespaceElement : namespaces) {
      xmlStreamWriter.writeNamespace(namespaceElement.getPrefix(), namespaceElement.getNamespace());
    }

    Map<String, String> schemaLocations = getSchemaLocations();
    // Namespaces without a schema location produce no schemaRef.
    for (String schemaLocation : schemaLocations.values()) {
      if (!StringUtil.isEmpty(schemaLocation)) {
        writeSchemaRef(xmlStreamWriter, schemaLocation);
      }
    }
    // The schemaRefs are complete empty elements, so only the xbrl root itself is counted as open.
    incrementElementCount();
  }

  private void writeSchemaRef(final XMLStreamWriter xmlStreamWriter, final String schemaLocation)
      throws XMLStreamException {
    // The two xlink attributes that follow are attached to this empty element.
    xmlStreamWriter.writeEmptyElement("link", "schemaRef", "http://www.xbrl.org/2003/linkbase");
    xmlStreamWriter.writeAttribute("xlink", "http://www.w3.org/1999/xlink", "type", "simple");
    xmlStreamWriter.writeAttribute("xlink", "http://www.w3.org/1999/xlink", "href", schemaLocation);
  }

  private void writeFacts(XMLStreamWriter xmlStreamWriter)
      throws XMLStreamException, InstanceDocumentXBRLWriterException {
    Set<AbstractDOMNode> concepts = collectConcepts();
    // Top-level call with no enclosing container; containers found in the tree push themselves as
    // the walk reaches them.
    writeNodes(xmlStreamWriter, concepts, null);
  }

  /**
   * Walks the whole taxonomy tree and keeps, in first-seen order, every TaxonomyContainerElement
   * whose identifier is among the report identifiers; the LinkedHashSet drops duplicates. A
   * matching container nested inside another matching one is kept too, and visitedContainers later
   * stops its children being queued twice.
   */
  private Set<AbstractDOMNode> collectConcepts() {
    Set<AbstractDOMNode> conceptList = new LinkedHashSet<>();
    Set<String> reportIdentifiers = ReportNames.getReportIdentifiers();
    taxonomy.getTreeIterator().forEachRemaining(abstractDOMNode -> {
      String identifier = abstractDOMNode.getIdentifier();
      if (!(abstractDOMNode instanceof TaxonomyContainerElement)) {
        return;
      }
      if (!reportIdentifiers.contains(identifier)) {
        return;
      }
      conceptList.add(abstractDOMNode);
      if (!identifier.equals("LN_Kapitalkontenentwicklung_f\u00fcr_Personengesellschaften")) {
        return;
      }
      // Runs during collection, so the legacy flag on eBalanceInfo is settled before any fact is
      // written.
      applyKkeLegacyMode(abstractDOMNode);
    });
    return conceptList;
  }

  /** Switches to KKE legacy mode if the report contains a cube without dimensions. **/
  private void applyKkeLegacyMode(AbstractDOMNode kke) {
    // Walks the container's whole subtree without stopping at the first match; the flag is only
    // ever set to true here, never cleared.
    for (Iterator<AbstractDOMNode> iterator = kke.getTreeIterator(); iterator.hasNext(); ) {
      AbstractDOMNode node = iterator.next();
      if (node instanceof CubeElement cubeElement) {
        if (cubeElement.getDimensionList().isEmpty()) {
          eBalanceInfo.setKkeLegacyMode(true);
        }
      }
    }
  }

  /**
   * Depth-first walk using an explicit deque instead of recursion; containerHistory holds the
   * innermost enclosing container, given to each concept as its parent context. Concepts that
   * qualify for account lists are collected and written after the walk, so a nested call for a
   * data structure writes its own balances inside that structure's element.
   */
  private void writeNodes(XMLStreamWriter xmlStreamWriter,
                          Collection<AbstractDOMNode> nodes, TaxonomyContainerElement container)
      throws XMLStreamException, InstanceDocumentXBRLWriterException {
    // queued after a container's children to pop the container again
    Object historyMarker = new Object();

    // ArrayDeque rejects null, so nodes must not contain null elements.
    Deque<Object> processingQueue =
        new ArrayDeque<>(nodes);
    Deque<TaxonomyContainerElement> containerHistory = new ArrayDeque<>();

    if (container != null) {
      // Seeds the history when called from writeDataStructure, so concepts inside a data structure
      // still see the surrounding container.
      containerHistory.push(container);
    }

    Set<ConceptElement> conceptsForAccountBalance = new HashSet<>();

    while (!processingQueue.isEmpty()) {

      Object next = processingQueue.removeFirst();

      // Identity check against this call's own marker; each call creates a new one, so markers of
      // nested calls never match here.
      if (next == historyMarker) {
        containerHistory.pop();
        continue;
      }

      AbstractDOMNode diagnosingNode = (AbstractDOMNode) next;
      // Children are only queued further down, so a skipped node drops its whole subtree.
      if (!shouldWriteNode(diagnosingNode)) {
        continue;
      }

      if (diagnosingNode instanceof ConceptElement conceptElement) {
        TaxonomyContainerElement currentContainer =
            containerHistory.size() > 0 ? containerHistory.peek() : null;

        writeConcept(xmlStreamWriter, conceptElement, currentContainer);

        List<AbstractDOMNode> children = diagnosingNode.getChildren();
        // Pushing in reverse keeps document order: for children a, b, c the adds c, b, a leave a
        // at the front, followed by b, c and then the remaining siblings.
        for (int i = children.size() - 1; i >= 0; i--) {
          processingQueue.addFirst(children.get(i));
        }

        // A concept qualifies when it is marked SEND_WITH_LIST_OF_ACCOUNTS or is a SEND_IF_VALUE
        // child of such a concept, unless the innermost container is LN_Anlagenspiegel; the set
        // ignores repeats.
        if (conceptElement.getConsiderFieldOnSend() ==
            Taxonomy.ConsiderFieldOnSend.SEND_WITH_LIST_OF_ACCOUNTS
            || isAccountListChild(conceptElement)) {
          if (containerHistory.size() <= 0 || containerHistory.peek() == null
              || !Util.equals(containerHistory.peek().getIdentifier(),
              "LN_Anlagenspiegel")) {
            conceptsForAccountBalance.add(conceptElement);
          }
        }
      } else {

        if (diagnosingNode instanceof DataStructureElement) {
          // The data structure writes its own wrapping element and walks its children itself, so
          // they are not queued here.
          writeDataStructure(xmlStreamWriter, diagnosingNode, containerHistory.peek());
          continue;
        }

        if (diagnosingNode instanceof TableElement) {
          // A table is handed over as a whole; its children are not walked by this loop.
          writeTable(xmlStreamWriter, (TableElement) diagnosingNode);
          continue;
        }

        // Only non-empty containers push history and are marked visited; other nodes with children
        // just have those children queued and may be expanded again.
        if (!visitedContainers.contains(diagnosingNode)) {
          List<AbstractDOMNode> children = diagnosingNode.getChildren();
          if (diagnosingNode instanceof TaxonomyContainerElement && !children.isEmpty()) {
            containerHistory.push((TaxonomyContainerElement) diagnosingNode);
            // The marker is queued before the children, so it ends up behind them: container X
            // with children p, q leaves p, q, marker at the front, and X is popped from the
            // history right after q's subtree.
            processingQueue.addFirst(historyMarker);
            visitedContainers.add((TaxonomyContainerElement) diagnosingNode);
          }

          for (int i = children.size() - 1; i >= 0; i--) {
            processingQueue.addFirst(children.get(i));
          }
        }
      }
    }
    // hasKsReportElement runs only when there are candidates, so a taxonomy without the report
    // element concept fails only if account-list concepts exist.
    if (conceptsForAccountBalance.isEmpty() || !hasKsReportElement()) {
      return;
    }
    writeAccountBalances(xmlStreamWriter, conceptsForAccountBalance);
  }

  private boolean isAccountListChild(final ConceptElement conceptElement) {
    // Only direct children count: a SEND_IF_VALUE concept whose parent is a
    // SEND_WITH_LIST_OF_ACCOUNTS concept; grandchildren do not.
    return conceptElement.getConsiderFieldOnSend() == Taxonomy.ConsiderFieldOnSend.SEND_IF_VALUE
        && conceptElement.getParent() instanceof ConceptElement
        && ((ConceptElement) conceptElement.getParent()).getConsiderFieldOnSend()
        == Taxonomy.ConsiderFieldOnSend.SEND_WITH_LIST_OF_ACCOUNTS;
  }

  private boolean shouldWriteNode(final AbstractDOMNode node) {
    // For concepts with this prefix and a control concept present: an empty value or either of the
    // two adjustment options hides the concept, and any other value shows it. All other nodes are
    // written unless their identifier is dim_BgAKey.
    if (node instanceof ConceptElement && node.getIdentifier().startsWith(
        "DeterminationOfTaxableIncomeSpec.forProfitOrganisationsAndUtilities")) {
      AbstractDOMNode controlNode = taxonomy
          .findNode(null, corpSpecialCaseOptionId);
      // without a control concept the node is written
      if (controlNode instanceof ConceptElement) {
        // The control node is looked up and its value read again for each matching concept.
        String value = valueManager.read()
            .getStringDisplayValue(InstanceDocumentValueManager.createFieldKey((ConceptElement) controlNode));
        if (value.isEmpty()) {
          // no transmission option selected
          return false;
        }
        if (value.equals(umbrellaBodyAdjustmentsId)) {
          return false;
        }
        return !value.equals(adjustmentsWithoutUmbrellaBodyId);
      }
    } else {
      return !node.getIdentifier().equals("dim_BgAKey");
    }
    return true;
  }

  private void writeAccountBalances(final XMLStreamWriter xmlStreamWriter,
                                    final Set<ConceptElement> conceptsForAccountBalance)
      throws InstanceDocumentXBRLWriterException, XMLStreamException {
    List<ConceptElement> writtenConcepts = new ArrayList<>();
    // HashSet iteration means balances are not written in taxonomy order; concepts without a value
    // are dropped first.
    for (ConceptElement conceptElement : conceptsForAccountBalance) {
      FieldKey key = InstanceDocumentValueManager.createFieldKey(conceptElement);
      if (!valueManager.read().isEmpty(key)) {
        writtenConcepts.add(conceptElement);
      }
    }

    // Looked up before the emptiness check, so an account namespace must exist whenever this
    // method runs, even if nothing ends up written.
    NamespaceElement accountNamespace = findAccountNamespace();
    if (!writtenConcepts.isEmpty()) {
      for (ConceptElement conceptElement : writtenConcepts) {
        // Every concept with a value must use the ACCOUNTS detail outline; the first that does not
        // raises IllegalStateException after earlier balances have already been written.
        if (conceptElement.getDetailOutline() == DetailOutlineEnum.ACCOUNTS) {
          FieldKey key = InstanceDocumentValueManager.createFieldKey(conceptElement);
          // Only values whose send-data flag is set are written.
          if (valueManager.read().getIsSendData(key)) {

            entryWriter.writeAccountBalances(xmlStreamWriter, accountNamespace, key);
          }
        } else {
          throw new IllegalStateException(
              "snh - wrong drill down '" + (conceptElement.getDetailOutline() != null ?
                  conceptElement.getDetailOutline().getNameData() : Text.NIL) + "' used for submitting account balances!");
        }
      }
    }
  }

  private void writeDataStructure(final XMLStreamWriter xmlStreamWriter, final AbstractDOMNode dataStructureNode,
                                  final TaxonomyContainerElement parentContainer)
      throws XMLStreamException, InstanceDocumentXBRLWriterException {
    DataStructureElement dataStructureElement = (DataStructureElement) dataStructureNode;
    // The element is named by the data structure's identifier, with the prefix and URI of its
    // namespace element.
    xmlStreamWriter.writeStartElement(
        dataStructureElement.getNamespaceElement().getPrefix(),
        dataStructureElement.getIdentifier(),
        dataStructureElement.getNamespaceElement().getNamespace());
    List<AbstractDOMNode> children = new ArrayList<>(dataStructureNode.getChildren());
    // A nested walk with its own history and account-balance set but the shared visitedContainers;
    // the end tag follows once all children are written.
    writeNodes(xmlStreamWriter, children, parentContainer);
    xmlStreamWriter.writeEndElement();
  }

  private void writeTable(final XMLStreamWriter xmlStreamWriter, final TableElement tableElement)
      throws XMLStreamException, InstanceDocumentXBRLWriterException {
    // A new table writer per table, sharing the value manager and the entry writer.
    TableXBRLWriter tableWriter = new TableXBRLWriter(valueManager, entryWriter);
    tableWriter.writeTable(xmlStreamWriter, tableElement);
  }

  private void writeConcept(final XMLStreamWriter xmlStreamWriter, final ConceptElement conceptElement,
                            final TaxonomyContainerElement parentContainer)
      throws XMLStreamException, InstanceDocumentXBRLWriterException {
    InstanceDocumentValueEntryXBRLWriter writer = entryWriter;
    FieldKey key = InstanceDocumentValueManager.createFieldKey(conceptElement);
    // Bundles the concept, the value manager and the enclosing container, which may be null at top
    // level, for the entry writer.
    InstanceDocumentValueEntryXBRLWriter.ConceptElementValueEntryHolder entryHolder =
        new InstanceDocumentValueEntryXBRLWriter.ConceptElementValueEntryHolder(conceptElement, valueManager, parentContainer);
    writer.writeEntry(xmlStreamWriter, key, entryHolder);
  }

  private void incrementElementCount() {
    this.openElementCount++;
  }

  /**
   * Reads the control concept's display value as a list of UUIDs and maps each one to its entry in
   * the concept's selected enum, keeping the selection order.
   */
  private List<SelectableListElement> getReportElements() {
    AbstractDOMNode controlNode = taxonomy.findNode(null, reportElementId);
    if (controlNode instanceof ConceptElement) {
      ConceptElement controlConcept = (ConceptElement) controlNode;
      EnumElement controlEnum = controlConcept.getSelectedEnum();
      FieldKey key = InstanceDocumentValueManager.createFieldKey(controlConcept);
      List<UUID> valueIds = (List<UUID>) valueManager.read().getDisplayValue(key);

      List<SelectableListElement> values = new ArrayList<>();
      for (UUID valueId : valueIds) {
        SelectableListElement selectableListElement = controlEnum.findSelectedListElement(valueId);
        values.add(selectableListElement);
      }

      return values;
    } else {
      // A taxonomy without this control concept cannot be written once account-list concepts are
      // present.
      throw new IllegalStateException("snh - cannot find element '" + reportElementId + "'");
    }
  }

  private boolean hasKsReportElement() {
    List<SelectableListElement> reportElements = getReportElements();
    for (SelectableListElement reportElement : reportElements) {
      // True as soon as any selected entry is the KS entry; an empty selection gives false.
      if (reportElement.getIdentifier()
          .equals("genInfo.report.id.reportElement.reportElements.KS")) {
        return true;
      }
    }
    return false;
  }

  private NamespaceElement findAccountNamespace()
      throws InstanceDocumentXBRLWriterException {
    // Searches the whole taxonomy, not only the namespace root, and returns the first namespace
    // flagged for account values.
    List<NamespaceElement> elements = taxonomy
        .getAllElements(taxonomy, NamespaceElement.class);
    for (NamespaceElement element : elements) {
      if (element.isUseNamespaceForAccountPerValue()) {
        return element;
      }
    }
    // A checked exception with a German UI message, unlike the IllegalStateException used for the
    // other missing elements.
    throw new InstanceDocumentXBRLWriterException(
        UIText.DE("Es konnte kein Namensraum f\u00fcr die Kontennachweise gefunden werden!"));
  }
}
