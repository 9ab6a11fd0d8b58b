/*
 * Emits the taxonomy tree of an InstanceDocumentCollection as output rows, one row per
 * processNextColumnBlock call. A row either starts a new tree node, written by writeNode, or
 * continues the current node with the next entries of its five sub-writers (attributes, variables,
 * cube dimensions, IC fields and drill-down restrictions). The node iterator and the sub-writers
 * are the state shared between calls. Callers must ask hasNextColumnBlock before each
 * processNextColumnBlock, because advancing with nothing left throws NoSuchElementException. Every
 * row carries Category and DataFileID, set by fillStaticValuesOnce.
 */
package com.calnolio.lib.grouprep1_servlet.model.structureio.columnhandler;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.taxonomy.elements.HttpOutputTaxonomyNode;
import com.calnolio.common.dom.taxonomy.elements.Taxonomy;
import com.calnolio.lib.grouprep1_imdb.InstanceDocumentCollection;
import com.calnolio.summa.servlet.model.structureio.columnhandler.ElementColumnWriter;
import com.calnolio.summa.servlet.model.structureio.read.RowOutputHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * Column handler for taxonomy nodes and their child branches ("Variables", "Cube Dimensions", "Attributes", "IcFields", "ICDrillDownDimensionRestrictions").
 * Write the variable/dimension/attribute/IcFields/ICDrillDownDimensionRestrictions keys and values into multiple columns each at one output line each, one following the other.
 */
public class TaxonomyColumnWriter extends ElementColumnWriter<InstanceDocumentCollection> {

    /**
     * Object ID of the collection, written to every row as DataFileID.
     */
    private final long collectionId;

    /**
     * Tree iterator from the collection's taxonomy; it is consumed once and never reset, so each
     * instance outputs the tree one time.
     */
    private final Iterator<AbstractDOMNode> nodeIterator;

    /**
     * Each sub-writer gets the output column names it fills; icDimRestrictWriter fills four
     * columns.
     */
    private final TaxonomyColumnWriterIterator cubeDimensionWriter = new TaxonomyColumnWriterIterator("CubeDimension");
    private final TaxonomyColumnWriterIterator variableWriter = new TaxonomyColumnWriterIterator("VariableName", "VariableNode");
    private final TaxonomyColumnWriterIterator attributeWriter = new TaxonomyColumnWriterIterator("AttributeKey", "AttributeValue");
    private final TaxonomyColumnWriterIterator icFieldWriter = new TaxonomyColumnWriterIterator("ICFields", "ICFieldType");
    private final TaxonomyColumnWriterIterator icDimRestrictWriter = new TaxonomyColumnWriterIterator("ICDimRestrictDimension","ICDimRestrictDimensionElement",
            "ICDimRestrictDimensionOfAllFields","ICDimRestrictDimensionRelevantElement");
    private final String languageId;

    private final boolean attributesEnabled;
    private final boolean variablesEnabled;
    private final boolean dimensionsEnabled;
    private final boolean icEnabled;


    /**
     * The taxonomy is loaded here if needed, and its selected language fixes the label language
     * for all rows. The four flags decide which sub-writers get iterators in writeNode.
     */
    TaxonomyColumnWriter(InstanceDocumentCollection elem, final boolean attributes, final boolean variables, final boolean dimensions, final boolean icEnabled) {
        super(elem);
        this.collectionId = elem.getObjectID();
        final Taxonomy taxonomy = elem.getOrLoadTaxonomy();
        this.nodeIterator = taxonomy.getTreeIterator();
        this.languageId = taxonomy.getSelectedLanguage().getID();
        this.attributesEnabled = attributes;
        this.variablesEnabled = variables;
        this.dimensionsEnabled = dimensions;
        this.icEnabled = icEnabled;
    }

    @Override
    protected void fillStaticValuesOnce(RowOutputHandler helper) throws RowOutputHandler.OutputRowFilteredException {
        helper.setValue("Category", "Taxonomy");
        helper.setValue("DataFileID", String.valueOf(collectionId));
    }

    @Override
    protected boolean hasNextColumnBlock() {
        // More blocks remain while the tree has nodes or any sub-writer still has pending entries,
        // so the last node's remaining entries are emitted after the tree is exhausted.
        return (nodeIterator != null && nodeIterator.hasNext())
                || cubeDimensionWriter.hasNext() || variableWriter.hasNext() || attributeWriter.hasNext() || icFieldWriter.hasNext() || icDimRestrictWriter.hasNext();
    }

    @Override
    protected void clearColumnValues(RowOutputHandler helper) {
        clearTaxonomyColumns(helper);
    }

    @Override
    protected void processNextColumnBlock(final RowOutputHandler helper) throws RowOutputHandler.OutputRowFilteredException {
        /* Note: This is deliberately not "else if" - next() is called on every sub-writer
            * before advancing to the next taxonomy node.
            */
        boolean hasValue = false;

        // Each next() result counts as written when it returns true, and the current node keeps
        // producing rows as long as at least one sub-writer returns true.
        if (attributeWriter.next(helper)) {
            hasValue = true;
        }
        if (variableWriter.next(helper)) {
            hasValue = true;
        }
        if (cubeDimensionWriter.next(helper)) {
            hasValue = true;
        }
        if (icFieldWriter.next(helper)) {
            hasValue = true;
        }
        if (icDimRestrictWriter.next(helper)) {
            hasValue = true;
        }

        // Only when no sub-writer wrote anything does output advance to the next tree node.
        if (! hasValue) {
            // remove any of the filter columns that have (not) been written
            helper.clearTemporaryFilterExceptionColumns();

            if (nodeIterator != null && nodeIterator.hasNext()) {
                // all subiterators exhausted, iterate onwards
                clearTaxonomyColumns(helper);
                writeNode(helper);
            } else {
                helper.clearTemporaryFilterExceptionColumns();
                // Reached only when processNextColumnBlock is called although hasNextColumnBlock
                // would return false.
                throw new NoSuchElementException("snh: iterator has no elements.");
            }
        }
    }

    private void clearTaxonomyColumns(RowOutputHandler helper) {

        // Every column listed in GroupReportTaxonomyElementHandler.KNOWN_COLUMNS is cleared, not
        // only the ones this writer set.
        for (String col : GroupReportTaxonomyElementHandler.KNOWN_COLUMNS) {
            helper.clearValue(col);
        }
    }

    private void writeNode(RowOutputHandler helper) throws RowOutputHandler.OutputRowFilteredException {
        //Many iterators -> initialize
        variableWriter.prepareForRow(helper);
        cubeDimensionWriter.prepareForRow(helper);
        attributeWriter.prepareForRow(helper);
        icDimRestrictWriter.prepareForRow(helper);
        icFieldWriter.prepareForRow(helper);


        AbstractDOMNode node = nodeIterator.next();

        //Write translated name
        String name = node.getElementName(languageId, "label");
        helper.setValue("Name", name);
        helper.setValue("ID", node.getIdentifier());
        helper.setValue("RowFormatID", String.valueOf(node.getRowFormatID()));
        helper.setValue("IconID", String.valueOf(node.getSymbol().getIconID()));

        AbstractDOMNode parentNode = node.getParent();
        try {
            // The root has no parent, so its row gets no ChildIndex or ParentID; ChildIndex is the
            // zero-based position among the parent's children.
            if (parentNode != null) {
                int childIndex = parentNode.getChildren().indexOf(node);
                helper.setValue("ChildIndex", String.valueOf(childIndex));
                helper.setValue("ParentID", parentNode.getIdentifier());
            }
        } catch (RowOutputHandler.OutputRowFilteredException e) {
            throw e;
        }

        // Only HttpOutputTaxonomyNode nodes get the extra columns and sub-writer iterators; other
        // nodes produce one row with the base columns.
        if (node instanceof HttpOutputTaxonomyNode) {
            HttpOutputTaxonomyNode httpOut = (HttpOutputTaxonomyNode) node;
            Map<String, String> httpOutputMap = new HashMap<>();
            // Each map entry is written to the column named by its key.
            httpOut.fillHTTPOutputMap(httpOutputMap);
            for (Map.Entry<String, String> entry : httpOutputMap.entrySet()) {
                helper.setValue(entry.getKey(), entry.getValue());
            }

            //write type explicitly
            try {
                // Type is written after the map entries.
                helper.setValue("Type", httpOut.getHttpStructureIOName());
                if (variablesEnabled) {
                    variableWriter.setIterator(httpOut.getHttpOutputVariableIterator());
                    // next() is called right after setIterator so that the node's first row
                    // already holds its first variable; the other sub-writers below follow the
                    // same pattern.
                    variableWriter.next(helper);
                }
            } catch (RowOutputHandler.OutputRowFilteredException e) {
                throw e;
            }

            try {
                if (dimensionsEnabled) {
                    cubeDimensionWriter.setIterator(httpOut.getHttpOutputDimensionIterator());
                    cubeDimensionWriter.next(helper);
                }
            } catch (RowOutputHandler.OutputRowFilteredException e) {
                throw e;
            }

            try {
                if (attributesEnabled) {
                    attributeWriter.setIterator(buildAttributeIterator(node));
                    attributeWriter.next(helper);
                }
            } catch (RowOutputHandler.OutputRowFilteredException e) {
                throw e;
            }

            try {
                // One flag controls both IC sub-writers.
                if (icEnabled) {
                    icFieldWriter.setIterator(httpOut.getHttpIcCombinationIterator());
                    icFieldWriter.next(helper);

                    icDimRestrictWriter.setIterator(httpOut.getHttpDrillDownDimensionRestrictionIterator());
                    icDimRestrictWriter.next(helper);
                }
            } catch (RowOutputHandler.OutputRowFilteredException e) {
                throw e;
            }
        }
    }

    /**
     * Turns the node's "label" attribute map into one AttributeKey/AttributeValue pair per entry,
     * in the map's iteration order. For example, a label map of {a=1, b=2} gives two pairs. A
     * missing label map yields an empty iterator, so the attribute writer then has nothing to
     * write.
     */
    private Iterator<Map<String, String>> buildAttributeIterator(AbstractDOMNode node) {
        List<Map<String, String>> attributes = new ArrayList<>();
        Map<String, String> attrMap = (Map<String, String>) node.getAttributeMap().get("label");
        if (attrMap != null) {
            for (final Map.Entry<String, String> entry : attrMap.entrySet()) {
                Map<String, String> attr = new HashMap<>();
                attr.put("AttributeKey", entry.getKey() );
                attr.put("AttributeValue", entry.getValue());
                attributes.add(attr);
            }
        }
        return attributes.iterator();
    }
}
