/*
 * Writes the XBRL facts of an asset roll-forward group into a StAX stream. writeDimensionChildren
 * walks the first dimension of the concept's parent cube and recurses through folders. For each
 * leaf member it writes one fact, read from the value manager and sign-adjusted, or a nil fact
 * when the member and all its calculation inputs are zero. writeSummaryElement writes one nil
 * summary fact, with an element name chosen from the taxonomy namespace and the cube's dimension
 * identifier. Both register their contexts with the shared ContextWriter, and a map kept for the
 * writer's lifetime stops a member identifier being written twice for one value entry.
 */
package com.calnolio.lib.grouprep1_client.ebalance;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMNode;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElementElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElementElementInterface;
import com.calnolio.common.dom.taxonomy.elements.DimensionElementFolderElement;
import com.calnolio.common.dom.taxonomy.elements.FormulaDimensionElementElement;
import com.calnolio.common.dom.taxonomy.elements.NamespaceElement;
import com.calnolio.common.dom.taxonomy.elements.TableElement;
import com.calnolio.common.dom.taxonomy.elements.enums.DebitCreditEnum;
import com.calnolio.common.dom.taxonomy.elements.table.TableColumnElement;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.base_util.ObjectHolder;

/**
 * Writes all the concepts forming the asset roll-forward group.
 */
class AssetRollforwardWriter implements XBRLDimensionsHelper {
    /**
     * Identifier that writeSummaryElement looks for in the concept's parent hierarchy; entries
     * outside such a hierarchy get no summary fact.
     */
    static final String ROLLFORWARD_ID = "LN_Anlagenspiegel";

    /**
     * Maps each written member identifier, with any "_formula" suffix removed, to the identifiers
     * of the value entries it was written for; it is never cleared, so duplicates are caught
     * across every call on this instance.
     */
    private final Map<String, List<String>> identifiersByKey = new HashMap<>();
    private final InstanceDocumentValueManager valueManager;
    private final ContextWriter contextBuilder;

    AssetRollforwardWriter(InstanceDocumentValueManager valueManager, ContextWriter contextBuilder) {
        this.valueManager = valueManager;
        this.contextBuilder = contextBuilder;
    }

    void writeDimensionChildren(XMLStreamWriter xmlStreamWriter, InstanceDocumentValueEntryXBRLWriter.ValueEntryHolder valueEntryHolder) throws InstanceDocumentXBRLWriterException, XMLStreamException {
        // Only the first dimension of the cube is walked; an empty dimension list throws
        // IllegalStateException before anything is written.
        DimensionElement dimension = ((ConceptElement) valueEntryHolder.getValueEntryElement()).getParentCube().getDimensionList().stream().findFirst().orElseThrow(() -> new IllegalStateException("Dimension not properly set for cube."));
        for (AbstractDOMNode node : dimension.getChildren()) {
            writeNode(xmlStreamWriter, valueEntryHolder, node);
        }
    }

    /**
     * Writes the summary element for the asset roll-forward concept, if available. The return value indicates whether the write was performed or not.
     */
    boolean writeSummaryElement(XMLStreamWriter xmlStreamWriter, InstanceDocumentValueEntryXBRLWriter.ValueEntryHolder valueEntryHolder) throws XMLStreamException, InstanceDocumentXBRLWriterException {
        // Holders that are not concept holders, and concepts outside the roll-forward hierarchy,
        // return false without registering a context or writing anything.
        if (!(valueEntryHolder instanceof InstanceDocumentValueEntryXBRLWriter.ConceptElementValueEntryHolder)
                || !XBRLDimensionsHelper.parentHierarchyContainsElementWithID((InstanceDocumentValueEntryXBRLWriter.ConceptElementValueEntryHolder) valueEntryHolder, ROLLFORWARD_ID)) {
            return false;
        }


        // The returned id becomes the contextRef of the summary fact.
        String context = contextBuilder.register(contextBuilder.new ValueEntryContext(valueEntryHolder));

        String namespace = valueEntryHolder.getNamespace();
        if (namespace == null) {
            throw new InstanceDocumentXBRLWriterException(Text.valueOf("Namespace not present."));
        }

        String elementIdentifier = "all"; // default; overridden below for other taxonomies
        String parentCubeIdentifier;
        ConceptElement elementToWriteFor = (ConceptElement) valueEntryHolder.getValueEntryElement();
        if (elementToWriteFor.getParentCube() == null) {
            parentCubeIdentifier = "dim_changes.nt.ass.gross"; // fallback for no parent cube
        } else {
            // Exactly one dimension is required here, whereas writeDimensionChildren accepts a
            // cube with several and uses the first.
            if (elementToWriteFor.getParentCube().getDimensionList().size() != 1) {
                throw new IllegalStateException("No or more than one dimension assigned to cube.");
            }
            parentCubeIdentifier = elementToWriteFor.getParentCube().getDimensionList().get(0).getIdentifier();
        }
        // Namespaces are matched by substring in this order, so the first matching branch wins;
        // for example a namespace containing "de-pi" with dimension "dim_changesPI.nt.ass.gross"
        // gives "allPI", and any other dimension gives "allPITanIntan". For de-ins and de-bra, a
        // dimension matching neither pattern keeps "all".
        if (namespace.contains("de-fi")) {
            if (parentCubeIdentifier.contains("dim_changesBanks.nt.ass")) {
                elementIdentifier = "allBanks";
            } else {
                elementIdentifier = "allBanksTanIntan";
            }
        } else if (namespace.contains("de-pi")) {
            if (parentCubeIdentifier.contains("dim_changesPI.nt.ass")) {
                elementIdentifier = "allPI";
            } else {
                elementIdentifier = "allPITanIntan";
            }
        } else if (namespace.contains("de-ins")) {
            // The de-ins branch tests net before gross_short, while the de-bra branch below tests
            // gross_short first; the order only matters for an identifier containing both.
            if (parentCubeIdentifier.contains("dim_changes.nt.ass.net")) {
                elementIdentifier = "net_all";
            } else if (parentCubeIdentifier.contains("dim_changes.nt.ass.gross_short")) {
                elementIdentifier = "all_short";
            }
        } else if (namespace.contains("de-bra")) {
            // Keeps only the first namespace seen. The element is then written in that dimension
            // element's namespace, not the value entry's. Without a parent cube, the value entry's
            // namespace is kept.
            if (elementToWriteFor.getParentCube() != null) {
                ObjectHolder objectHolder = new ObjectHolder();
                elementToWriteFor.getParentCube().getDimensionList().get(0).iterateAvailableDimensionElementElements(dim ->
                {
                    if (objectHolder.getObject() == null) {
                        objectHolder.setObject(dim.getNamespaceElement().getNamespace());
                    }
                });
                assert objectHolder.getObject() != null : "snh: BALHelper: no dimension element with corresponding namespace for de-bra taxonomy";

                namespace = (String) objectHolder.getObject();
            }
            if (parentCubeIdentifier.contains("dim_changes.nt.ass.gross_short")) {
                elementIdentifier = "all_short";
            } else if (parentCubeIdentifier.contains("dim_changes.nt.ass.net")) {
                elementIdentifier = "net_all";
            }
        }

        // The summary fact is always empty and nil, so it has no amount and no decimals attribute.
        xmlStreamWriter.writeEmptyElement(namespace, elementIdentifier);
        InstanceDocumentValueEntryXBRLWriter.writeNilAttribute(xmlStreamWriter);
        xmlStreamWriter.writeAttribute("contextRef", context);
        xmlStreamWriter.writeAttribute("unitRef", "EUR");

        return true;
    }

    /**
     * Writes a specific leaf of the asset roll-forward group, descending into folders.
     */
    private void writeNode(XMLStreamWriter xmlStreamWriter, InstanceDocumentValueEntryXBRLWriter.ValueEntryHolder valueEntryHolder, AbstractDOMNode currentDimension) throws InstanceDocumentXBRLWriterException, XMLStreamException {
        // Leaf members produce one fact each, folders are descended into below, and any other node
        // type is skipped without output.
        if (currentDimension instanceof FormulaDimensionElementElement || currentDimension instanceof DimensionElementElement) {
            String context = contextBuilder.register(contextBuilder.new ValueEntryContext(valueEntryHolder));

            boolean isFormulaMember = false;

            String identifier = currentDimension.getIdentifier();
            // For example "gross.release_formula" becomes "gross.release" with isFormulaMember
            // set. A formula member and a plain member with the same base name therefore share one
            // element name, and only the one reached first in the traversal is written.
            if (identifier.contains("_formula")) {
                isFormulaMember = true;
                identifier = identifier.replace("_formula", "");
            }

            // Returning here leaves the earlier fact as the only one for this name and value
            // entry.
            if (wasWritten(identifier, valueEntryHolder)) {
                return;
            }
            // The key combines the value entry's concept with this member's UUID alone, taken from
            // the node itself rather than the stripped identifier.
            long value = valueManager.read().getLongValue(InstanceDocumentValueManager.createFieldKey((ConceptElement) valueEntryHolder.getValueEntryElement(), List.of(currentDimension.getUUID())));

            value = applyReleaseSign(identifier, value);

            // Use currentDimension instead of identifier since we changed the latter
            NamespaceElement namespaceElement = ((DimensionElementElement) currentDimension).getNamespaceElement();
            if (namespaceElement == null) {
                throw new InstanceDocumentXBRLWriterException(
                        UIText.textDE("Die Dimension '%1' verfügt über keinen Namensraum!")
                                .param("%1", Text.safeValueOf(currentDimension.toString()))
                                .build());
            }

            String namespace = namespaceElement.getNamespace();
            // A nil fact is written only when the value is zero, the member is not a formula
            // member, and no calculation input holds a non-zero value. A zero formula member, or a
            // zero whose inputs hold data, is written as an explicit amount.
            if (value == 0L && !isFormulaMember && !hasNonZeroValue((ConceptElement) valueEntryHolder.getValueEntryElement(), Collections.singleton((DimensionElementElementInterface) currentDimension))) {
                // write nil
                xmlStreamWriter.writeEmptyElement(namespace, identifier);
                xmlStreamWriter.writeAttribute("http://www.w3.org/2001/XMLSchema-instance", "nil", "true");
                xmlStreamWriter.writeAttribute("contextRef", context);
                xmlStreamWriter.writeAttribute("unitRef", "EUR");
            } else {
                xmlStreamWriter.writeStartElement(namespace, identifier);
                xmlStreamWriter.writeAttribute("decimals", String.valueOf(valueEntryHolder.getDecimals()));
                xmlStreamWriter.writeAttribute("contextRef", context);
                xmlStreamWriter.writeAttribute("unitRef", "EUR");
                // The amount is formatted with the entry's decimals as a debit, using the sign
                // already set by applyReleaseSign.
                xmlStreamWriter.writeCharacters(InstanceDocumentValueEntryXBRLWriter.formatAmount(value, valueEntryHolder.getDecimals(), DebitCreditEnum.DEBIT));
                xmlStreamWriter.writeEndElement();
            }
            // Nil and valued facts are both recorded, so a later member with the same name is
            // skipped in either case.
            recordIdentifier(identifier, valueEntryHolder);
        } else if (currentDimension instanceof DimensionElementFolderElement) {
            for (AbstractDOMNode next : currentDimension.getChildren()) {
                writeNode(xmlStreamWriter, valueEntryHolder, next);
            }
        }
    }

    /**
     * Assigns a sign to the value according to the concept it represents.
     */
    private long applyReleaseSign(String identifier, long value) {
        // The checks add up rather than exclude each other. "accDepr.release" with 500 is negated
        // to -500 by the prefix test and back to 500 by its own test. "gross.release" with 500
        // ends at -500, and any other accDep-prefixed identifier is negated once. The prefix test
        // is case-sensitive, while the named tests ignore case.
        if (identifier.startsWith("accDep")) {
            // accumulated depreciation is written negative
            value = -value;
        }

        if (identifier.equalsIgnoreCase("accDepr.release")) {
            value = -value;
        }
        if (identifier.equalsIgnoreCase("gross.release")) {
            value = -value;
        }

        if (identifier.equalsIgnoreCase("accDeprPI.release")) {
            value = -value;
        }
        if (identifier.equalsIgnoreCase("grossPI.release")) {
            value = -value;
        }

        if (identifier.equalsIgnoreCase("accDepPITanIntan.release")) {
            value = -value;
        }
        if (identifier.equalsIgnoreCase("grossPITanIntan.release")) {
            value = -value;
        }

        if (identifier.equalsIgnoreCase("accDeprBanks.release")) {
            value = -value;
        }
        if (identifier.equalsIgnoreCase("grossBanks.release")) {
            value = -value;
        }

        if (identifier.equalsIgnoreCase("accDeprBanksTanIntan.release")) {
            value = -value;
        }
        if (identifier.equalsIgnoreCase("grossBanksTanIntan.release")) {
            value = -value;
        }
        return value;
    }

    /**
     * Determines whether the nodes relevant for calculating the given concept (for the given dimension elements) have any non-zero data available.
     */
    private boolean hasNonZeroValue(ConceptElement parentCube, Set<DimensionElementElementInterface> elements) {
        // Breadth-first walk that starts from the concept's calculation inputs, not from the
        // concept itself, whose own value the caller has already read. The first argument is the
        // value entry's concept.
        Queue<AbstractDOMNode> nodes = new ArrayDeque<>();
        parentCube.getRelevantNodesForCalculation().forEachRemaining(nodes::add);
        while (!nodes.isEmpty()) {
            AbstractDOMNode node = nodes.poll();
            long value;
            // Concepts are read with the given members' UUIDs as the dimension key, and their own
            // inputs are queued after them.
            if (node instanceof ConceptElement) {
                value = valueManager.read().getLongValue(InstanceDocumentValueManager.createFieldKey((ConceptElement) node, elements.stream()
                        .map(DOMNode::getUUID).collect(Collectors.toList())));
                if (value != 0L) {
                    return true;
                }
                ((ConceptElement) node).getRelevantNodesForCalculation().forEachRemaining(nodes::add);
            } else {
                // Every node that is not a concept is cast to a table column and read by table and
                // column only, without any member key.
                TableColumnElement col = (TableColumnElement) node;
                TableElement table = col.getParentTable();
                value = valueManager.read().getLongValue(InstanceDocumentValueManager.createTableKey(table, col));
                if (value != 0L) {
                    return true;
                }
                col.getRelevantNodesForCalculation().forEachRemaining(nodes::add);
            }
        }
        // Also reached at once when the concept has no calculation inputs.
        return false;
    }

    /**
     * Determines whether the given identifier was already written for the given value entry.
     */
    private boolean wasWritten(String identifier, InstanceDocumentValueEntryXBRLWriter.ValueEntryHolder valueEntryHolder) {
        // A missing entry means the name has never been written for any value entry.
        List<String> identifiers = identifiersByKey.get(identifier);
        return identifiers != null && identifiers.contains(valueEntryHolder.getIdentifier());
    }

    /**
     * Records the given identifier as having been written for the given value entry.
     */
    private void recordIdentifier(String identifier, InstanceDocumentValueEntryXBRLWriter.ValueEntryHolder valueEntryHolder) {
        // Entries are added only after wasWritten has returned false in writeNode, so each name
        // and value entry pair appears at most once.
        identifiersByKey.computeIfAbsent(identifier, (n) -> new ArrayList<>())
                .add(valueEntryHolder.getIdentifier());
    }
}
