/*
 * Holds the export settings for one taxonomy node: whether it is exported, how each of its
 * dimensions is laid out, a column count, where detail outlines go and the PDF page format. The
 * dimension layout lives in one insertion-ordered map from dimension element ID to
 * DimensionPresentationOption. addDimensionElements rebuilds that map from the node's current
 * dimensions, and the three dimension getters read it back, filtered by option and in map order.
 * The two static checks decide by node type whether a node carries these settings at all and
 * whether it can be exported without its parent.
 */
package com.calnolio.lib.grouprep1_shared.container;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.CubeElement;
import com.calnolio.common.dom.taxonomy.elements.DataStructureElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElement;
import com.calnolio.common.dom.taxonomy.elements.TableElement;
import com.calnolio.common.dom.taxonomy.elements.TaxonomyContainerElement;
import com.calnolio.common.dom.taxonomy.elements.TaxonomyContainerFolderElement;
import com.calnolio.common.dom.taxonomy.elements.table.TableColumnElement;
import com.calnolio.lisa.util.print.PDFPrintProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ln.base_data.other.UUID;
import ln.base_util.Util;

import org.jetbrains.annotations.NotNull;

public class ExportValues implements Serializable {

  private boolean exportElement;
  /**
   * Insertion order decides which COLUMN entry getColumnDimension returns and the order of the row
   * and table identifier lists.
   */
  private final LinkedHashMap<UUID, DimensionPresentationOption> dimensionPresentations = new LinkedHashMap<>();
  private int columnCount;
  private DetailOutlineExportOption detailOutlineExportOption;
  private PDFPrintProperties elementPageFormat;

  /**
   * Starts as not exported, with no dimensions, a column count of 0 and default print properties;
   * detail outlines go BOTTOM for PDF export and NONE otherwise.
   */
  public ExportValues(boolean exportAsPDF) {
    this(false, new LinkedHashMap<>(), 0, exportAsPDF ? DetailOutlineExportOption.BOTTOM : DetailOutlineExportOption.NONE,
        PDFPrintProperties.DEFAULT);
  }

  public ExportValues(boolean exportElement, LinkedHashMap<UUID, DimensionPresentationOption> dimensions, int column,
      DetailOutlineExportOption detailOutlineExportOption, @NotNull PDFPrintProperties printProperties) {
    this.exportElement = exportElement;
    // Copies the entries, so later changes to the caller's map do not reach this object.
    this.dimensionPresentations.putAll(dimensions);
    this.columnCount = column;
    this.detailOutlineExportOption = detailOutlineExportOption;
    this.elementPageFormat = printProperties;
  }

  public static boolean hasExportValues(AbstractDOMNode selectedNode) {
    return (selectedNode instanceof ConceptElement) || (selectedNode instanceof TaxonomyContainerElement) || (
        selectedNode instanceof CubeElement) || (selectedNode instanceof TableElement) || (selectedNode instanceof TableColumnElement) || (selectedNode instanceof DataStructureElement) || (selectedNode instanceof TaxonomyContainerFolderElement);
  }

  /**
   * A ConceptElement qualifies only when getParentCube returns null; TableColumnElement, accepted
   * by hasExportValues, is not accepted here, and any object of another type gives false.
   */
  public static boolean canBeExportedIndependentFromParent(Object node) {
    if (node instanceof ConceptElement) {
      return ((ConceptElement) node).getParentCube() == null;
    } else {
      return node instanceof TaxonomyContainerElement || node instanceof CubeElement || node instanceof TableElement || node instanceof DataStructureElement ||
          node instanceof TaxonomyContainerFolderElement;
    }
  }

  public boolean isExportElement() {
    return this.exportElement;
  }

  public void setExportElement(boolean exportElement) {
    this.exportElement = exportElement;
  }

  /**
   * Returns the live map, not a copy, so changes made through it alter these settings and their
   * equality.
   */
  public LinkedHashMap<UUID, DimensionPresentationOption> getDimensions() {
    return this.dimensionPresentations;
  }

  public void setDimensionElements(Map<UUID, DimensionPresentationOption> dimensions) {
    this.dimensionPresentations.clear();

    for (Map.Entry<UUID, DimensionPresentationOption> entry : dimensions.entrySet()) {
      this.dimensionPresentations.put(entry.getKey(), entry.getValue());
    }

  }

  /**
   * Rebuilds the map to hold exactly the given elements in list order: an ID already present keeps
   * its option, a new one gets ROW, and IDs missing from the list are dropped. Example: {A=COLUMN,
   * B=ROW} with [C, A] becomes {C=ROW, A=COLUMN}. An element listed twice keeps its first
   * position.
   */
  public void addDimensionElements(List<DimensionElement> elements) {
    // The old options are copied out first because the map is cleared before it is refilled.
    Map<UUID, DimensionPresentationOption> copy = new LinkedHashMap<>(this.dimensionPresentations);
    this.dimensionPresentations.clear();

    for (final DimensionElement dimensionElement : elements) {
      final UUID elementID = dimensionElement.getElementID();

      if (!copy.containsKey(elementID)){
        this.dimensionPresentations.put(elementID, DimensionPresentationOption.ROW);
      } else {
        this.dimensionPresentations.put(elementID, copy.get(elementID));
      }
    }
  }

  public int getColumnCount() {
    return this.columnCount;
  }

  public void setColumnCount(int columnCount) {
    this.columnCount = columnCount;
  }

  public DetailOutlineExportOption getDetailOutlineExportOption() {
    return this.detailOutlineExportOption;
  }

  public void setDetailOutlineExportOption(DetailOutlineExportOption detailOutlineExportOption) {
    this.detailOutlineExportOption = detailOutlineExportOption;
  }

  public void setElementPageFormat(@NotNull PDFPrintProperties elementPageFormat) {
    this.elementPageFormat = elementPageFormat;
  }

  @NotNull
  public PDFPrintProperties getElementPageFormat() {
    return this.elementPageFormat;
  }

  /**
   * Returns the first COLUMN entry in map order, or UUID.NIL when no dimension is set to COLUMN;
   * any further COLUMN entries are not reported.
   */
  public UUID getColumnDimension() {
    for (final Map.Entry<UUID, DimensionPresentationOption> entry : this.dimensionPresentations.entrySet()) {
      if (entry.getValue() == DimensionPresentationOption.COLUMN) {
        return entry.getKey();
      }
    }

    return UUID.NIL;
  }

  /**
   * Builds a new list on each call, empty when no dimension has the wanted option;
   * getTableIdentifierDimensions works the same way.
   */
  public List<UUID> getRowDimensions() {
    final List<UUID> rowDimensions = new ArrayList<>();

    for (final Map.Entry<UUID, DimensionPresentationOption> entry : this.dimensionPresentations.entrySet()) {
      if (entry.getValue() == DimensionPresentationOption.ROW) {
        rowDimensions.add(entry.getKey());
      }
    }

    return rowDimensions;
  }

  public List<UUID> getTableIdentifierDimensions() {
    final List<UUID> tableIdentifiers = new ArrayList<>();

    for (final Map.Entry<UUID, DimensionPresentationOption> entry : this.dimensionPresentations.entrySet()) {
      if (entry.getValue() == DimensionPresentationOption.TABLE_IDENTIFIER) {
        tableIdentifiers.add(entry.getKey());
      }
    }

    return tableIdentifiers;
  }

  /**
   * Map equality ignores insertion order, so two objects whose maps hold the same pairs in a
   * different order are equal.
   */
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    } else if (o != null && this.getClass() == o.getClass()) {
      ExportValues that = (ExportValues) o;
      if (this.columnCount != that.columnCount) {
        return false;
      } else if (this.exportElement != that.exportElement) {
        return false;
      } else if (this.detailOutlineExportOption != that.detailOutlineExportOption) {
        return false;
      } else if (!Util.equals(this.elementPageFormat, that.elementPageFormat)) {
        return false;
      } else {
        return this.dimensionPresentations.equals(that.dimensionPresentations);
      }
    } else {
      return false;
    }
  }

  /**
   * Every instance hashes to 1, so the hash agrees with equals whatever the mutable fields hold.
   */
  public int hashCode() {
    return 1;
  }
}
