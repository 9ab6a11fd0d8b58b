/*
 * Writes XBRL facts for concepts of the capital account report, one fact per shareholder for each
 * dimension element under the concept's cube. tryWriteCapitalAccount decides whether a holder
 * qualifies and, if so, calls writeDimensionValues. That method takes the cube's first dimension,
 * collects its shareholder IDs and walks its children recursively through writeNode. writeNode
 * reads amounts per shareholder from the shared InstanceDocumentValueManager, gets a duration
 * context per shareholder from the ContextWriter, and writes either a nil fact or a formatted
 * amount. The amounts written for an element must add up to the stored total for that element, or
 * an IllegalStateException is thrown.
 */
package com.calnolio.lib.grouprep1_client.ebalance;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.CubeElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElementElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElementElementInterface;
import com.calnolio.common.dom.taxonomy.elements.DimensionElementFolderElement;
import com.calnolio.common.dom.taxonomy.elements.FormulaDimensionElementElement;
import com.calnolio.common.dom.taxonomy.elements.NamespaceElement;
import com.calnolio.common.dom.taxonomy.elements.enums.DebitCreditEnum;
import com.calnolio.common.dom.taxonomy.elements.enums.PeriodTypeEnum;
import com.calnolio.common.dom.taxonomy.elements.table.TableColumnElement;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.FieldDataTypeContainer;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;

class CapitalAccountWriter implements XBRLDimensionsHelper {
  private final InstanceDocumentValueManager valueManager;

  private final ContextWriter store;

  CapitalAccountWriter(InstanceDocumentValueManager valueManager, ContextWriter store) {
    this.valueManager = valueManager;
    this.store = store;
  }

  /**
   * Does nothing when the concept has no parent cube. An empty dimension list throws
   * IllegalStateException. Shareholder IDs are collected once here and passed down, so every
   * dimension element is written for the same set of shareholders.
   */
  void writeDimensionValues(XMLStreamWriter writer,
      InstanceDocumentValueEntryXBRLWriter.ValueEntryHolder holder)
      throws InstanceDocumentXBRLWriterException, XMLStreamException {
    ConceptElement conceptElement = (ConceptElement) holder.getValueEntryElement();
    CubeElement cube = conceptElement.getParentCube();
    if (cube != null) {
      DimensionElement shareholderDimension = cube.getDimensionList().stream().findFirst()
          .orElseThrow(() -> new IllegalStateException("Dimension not properly set for cube."));
      Set<String> shareholderIds = getShareholderIds(holder, shareholderDimension);

      // The double cast through the raw List is an unchecked conversion of the children list.
      for (AbstractDOMNode element : (List<AbstractDOMNode>) (List) shareholderDimension.getChildren()) {
        writeNode(writer, holder, element, shareholderIds);
      }
    }
  }

  /**
   * Returns false without writing anything in legacy mode, for holders that are not
   * concept-element holders, for concepts outside the capital account report hierarchy, and for
   * the concept identified as "kke". Otherwise it writes and returns true. The cast in the
   * hierarchy check depends on the instanceof check that comes before it.
   */
  boolean tryWriteCapitalAccount(XMLStreamWriter writer,
      InstanceDocumentValueEntryXBRLWriter.ValueEntryHolder holder)
      throws XMLStreamException, InstanceDocumentXBRLWriterException {
    if (store.getContextInfo().getEBalanceInfo().isKkeLegacyMode()) {
      return false;
    }
    if (!(holder instanceof InstanceDocumentValueEntryXBRLWriter.ConceptElementValueEntryHolder)) {
      return false;
    }
    if (!XBRLDimensionsHelper.parentHierarchyContainsElementWithID(
        (InstanceDocumentValueEntryXBRLWriter.ConceptElementValueEntryHolder) holder,
        CAPITAL_ACCOUNT_REPORT_ID)) {
      return false;
    }
    if ("kke".equals(((ConceptElement) holder.getValueEntryElement()).getIdentifier())) {
      return false;
    }

    writeDimensionValues(writer, holder);
    return true;
  }

  /**
   * Dimension elements produce facts and folders recurse into their children. Any other node type
   * is skipped without output.
   */
  private void writeNode(XMLStreamWriter writer,
      InstanceDocumentValueEntryXBRLWriter.ValueEntryHolder holder,
      AbstractDOMNode element, Set<String> shareholderIds)
      throws InstanceDocumentXBRLWriterException, XMLStreamException {
    if (element instanceof DimensionElementElement) {
      DimensionElementElementInterface dimensionElement;
      if (element instanceof FormulaDimensionElementElement) {
        FormulaDimensionElementElement formulaDimensionElementElement =
            (FormulaDimensionElementElement) element;
        // For a formula element, values and the total are read through its parent dimension
        // element. The fact's name and namespace still come from the formula element itself.
        dimensionElement = formulaDimensionElementElement.getParentDimension();
      } else {
        dimensionElement = (DimensionElementElementInterface) element;
      }

      assert holder.getValueEntryElement() instanceof ConceptElement;
      ConceptElement conceptElement = (ConceptElement) holder.getValueEntryElement();
      Map<String, Long> valuePerShareholderID = valueManager
          .getValuePerShareholderIDMap(new FieldDataTypeContainer(conceptElement),
              dimensionElement);
      // Shareholders with no stored value are added with 0, so a fact is written for each
      // shareholder in the set.
      shareholderIds.forEach(sid -> valuePerShareholderID.computeIfAbsent(sid, s -> 0L));
      // The expected total is stored under the key of the concept combined with this dimension
      // element's UUID.
      long total = valueManager.read().getLongValue(InstanceDocumentValueManager.createFieldKey(
          conceptElement, List.of(dimensionElement.getUUID())));
      long sum = 0;
      String identifier = element.getIdentifier();
      NamespaceElement namespaceElement = ((DimensionElementElement) element).getNamespaceElement();
      if (namespaceElement == null) {
        throw new InstanceDocumentXBRLWriterException(
            UIText.textDE("Die Dimension '%1' verfügt über keinen Namensraum!") //
                .param("%1", Text.safeValueOf(element.toString())) //
                .build());
      }
      String namespace = namespaceElement.getNamespace();
      for (Map.Entry<String, Long> entry : valuePerShareholderID.entrySet()) {
        sum += entry.getValue();
        // Each shareholder gets a context with a duration period, passed through store.intern. Its
        // id becomes the fact's contextRef.
        ContextWriter.EquityContext context = store.intern(store.new EquityContext(
            PeriodTypeEnum.DURATION_TYPE, entry.getKey(), holder.getIdentifier(),
            holder.getNamespace()));

        // A zero is written as an xsi:nil fact only for non-formula elements whose calculation
        // constituents are all zero for this shareholder. A formula element, or a zero with a
        // non-zero constituent, is written as a formatted 0 instead.
        if (entry.getValue() == 0 && !(element instanceof FormulaDimensionElementElement)
            && !hasNonZeroValue(conceptElement, (DimensionElementElement) element, entry.getKey())) {
          writer.writeEmptyElement(namespace, identifier);
          writer.writeAttribute("http://www.w3.org/2001/XMLSchema-instance", "nil", "true");
          writer.writeAttribute("contextRef", context.getId());
          writer.writeAttribute("unitRef", "EUR");
          continue;
        }

        writer.writeStartElement(namespace, identifier);
        writer.writeAttribute("decimals", String.valueOf(holder.getDecimals()));
        writer.writeAttribute("contextRef", context.getId());
        writer.writeAttribute("unitRef", "EUR");
        // The formatting receives the debit or credit type derived from the element identifier.
        writer.writeCharacters(InstanceDocumentValueEntryXBRLWriter.formatAmount(entry.getValue(),
            holder.getDecimals(), getBalanceType(identifier)));
        writer.writeEndElement();
      }
      // For example, shareholder values 100 and 50 with a stored total of 150 pass, while a total
      // of 160 throws. The check runs only after all facts for the element have been written.
      if (sum != total) {
        throw new IllegalStateException("snh: sum should be equal to total");
      }
    } else if (element instanceof DimensionElementFolderElement) {
      for (AbstractDOMNode child : (List<AbstractDOMNode>) (List) element.getChildren()) {
        writeNode(writer, holder, child, shareholderIds);
      }
    }
  }

  /**
   * Maps an identifier to debit or credit by prefix. Withdrawals under
   * sumEquityAccounts.sumYearEnd and decrease under sumDebtCapitalAccounts.sumYearEnd are DEBIT,
   * and every other identifier under those two prefixes is CREDIT. The specific checks are nested
   * because their prefixes also match the outer ones. Any identifier outside both prefixes throws,
   * so every dimension element written must fall under one of them.
   */
  private DebitCreditEnum getBalanceType(String balanceKey) {
    DebitCreditEnum balanceType;
    if (balanceKey.startsWith("table.kke.sumEquityAccounts.sumYearEnd")) {
      if (balanceKey.startsWith("table.kke.sumEquityAccounts.sumYearEnd.withdrawals")) {
        balanceType = DebitCreditEnum.DEBIT;
      } else {
        balanceType = DebitCreditEnum.CREDIT;
      }
    } else if (balanceKey.startsWith("table.kke.sumDebtCapitalAccounts.sumYearEnd")) {
      if (balanceKey.startsWith("table.kke.sumDebtCapitalAccounts.sumYearEnd.decrease")) {
        balanceType = DebitCreditEnum.DEBIT;
      } else {
        balanceType = DebitCreditEnum.CREDIT;
      }
    } else {
      throw new IllegalStateException("snh: dimension element with id: " + balanceKey
          + " does not fit to the corresponding xbrL taxonomy.");
    }
    return balanceType;
  }

  /**
   * Returns the shareholder IDs of the given dimension for the concept of the value entry.
   *
   * @param valueEntry the value entry whose element is a concept element
   * @return shareholder IDs
   */
  private Set<String> getShareholderIds(
      InstanceDocumentValueEntryXBRLWriter.ValueEntryHolder valueEntry,
      DimensionElement firstDimension) {
    assert valueEntry.getValueEntryElement() instanceof ConceptElement;
    return valueManager.getShareholderSet(
        new FieldDataTypeContainer((ConceptElement) valueEntry.getValueEntryElement()),
        firstDimension);
  }

  /**
   * Checks whether any node relevant for the calculation of the given concept, directly or
   * transitively, has a non-zero value.
   *
   * @param element the concept element whose calculation nodes are checked
   * @param existingKey the shareholder id
   *
   * @return true, if any of the constituents of {@code element} has a non-zero value
   */
  private boolean hasNonZeroValue(ConceptElement element, DimensionElementElement previousNode,
      String existingKey) {
    // Breadth-first walk over the calculation constituents. Nodes are not marked as visited, so a
    // node reached by two paths is checked twice. Any node that is not a ConceptElement is cast to
    // TableColumnElement.
    Queue<Object> list = new ArrayDeque<>();
    element.getRelevantNodesForCalculation().forEachRemaining(list::add);
    while (!list.isEmpty()) {
      Object poll = list.poll();
      if (poll instanceof ConceptElement) {
        ConceptElement e = (ConceptElement) poll;
        Map<String, Long> valuePerShareholderIDMap =
            valueManager.getValuePerShareholderIDMap(new FieldDataTypeContainer(e), previousNode);
        Long l = valuePerShareholderIDMap.get(existingKey);
        // A missing entry counts as zero.
        if (l != null && l != 0) {
          return true;
        }
        e.getRelevantNodesForCalculation().forEachRemaining(list::add);
      } else {
        TableColumnElement column = (TableColumnElement) poll;
        // Table column values are read by table key alone, without a shareholder, so a non-zero
        // column affects every shareholder.
        long value = valueManager.read()
            .getLongValue(InstanceDocumentValueManager.createTableKey(column.getParentTable(),
                column));
        if (value != 0) {
          return true;
        }
        column.getRelevantNodesForCalculation().forEachRemaining(list::add);
      }
    }
    return false;
  }

  /**
   * ReportNames also uses this constant as a report identifier, which ties the KKE report choice
   * to the hierarchy check in tryWriteCapitalAccount.
   */
  static final String CAPITAL_ACCOUNT_REPORT_ID =
      "LN_Kapitalkontenentwicklung_für_Personengesellschaften";
}
