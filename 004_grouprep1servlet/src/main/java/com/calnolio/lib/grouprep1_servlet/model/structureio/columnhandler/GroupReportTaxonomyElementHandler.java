/*
 * Exposes group reporting and e-balance taxonomy workspaces to structure import/export as the
 * category "Taxonomy". The constructor reads the requested parameter set into four flags. Those
 * flags decide which optional columns addSpecificColumnsForOutput announces, and the same flags go
 * to the TaxonomyColumnWriter that fills them. createRowsFor takes each identifiable from
 * getAllIdentifiables and first passes it through checkAccessibility, which admits only taxonomy
 * elements. It then asks the column writers for rows until they run dry. Objects that fail the
 * check produce no rows instead of aborting the export.
 */
package com.calnolio.lib.grouprep1_servlet.model.structureio.columnhandler;

import com.calnolio.common.dom.taxonomy.elements.CurrencyDimensionElementNode;
import com.calnolio.common.dom.taxonomy.elements.CurrencyDimensionNode;
import com.calnolio.common.dom.taxonomy.elements.DimensionElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElementElement;
import com.calnolio.identifiable.database.model.Identifiable;
import com.calnolio.lib.grouprep1_imdb.AbstractTaxonomyElement;
import com.calnolio.lib.grouprep1_imdb.InstanceDocumentCollection;
import com.calnolio.lib.grouprep1_imdb.InstanceDocumentCurrency;
import com.calnolio.lib.grouprep1_imdb.TaxonomyManager;
import com.calnolio.lib.grouprep1_shared.container.TaxonomyWorkspaceType;
import com.calnolio.lisa.datawrapper.data.DataType;
import com.calnolio.lisa.datawrapper.data.DataTypes;
import com.calnolio.lisa.license.LicenseModule;
import com.calnolio.sarah.database.model.tree.Node;
import com.calnolio.sarah.database.model.tree.Tree;
import com.calnolio.summa.database.model.SummaRoot;
import com.calnolio.summa.servlet.model.structureio.columnhandler.ElementColumnWriter;
import com.calnolio.summa.servlet.model.structureio.columnhandler.ObjectHandler;
import com.calnolio.summa.servlet.model.structureio.read.RowOutputHandler;
import com.calnolio.summa.servlet.web.action.LNActionException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.i18n.UIText;
import ln.base_data.text.Name;
import ln.base_data.text.NameData;

import org.jetbrains.annotations.NotNull;

public class GroupReportTaxonomyElementHandler<T extends Node> extends InstanceDocumentElementHandler {

  /**
   * Workspace types whose instance document collections are listed; only ever handed out as a copy
   * via getWorkspaceTypes.
   */
  private static final TaxonomyWorkspaceType[] workspaceTypes = {TaxonomyWorkspaceType.GROUP_REPORTING, TaxonomyWorkspaceType.E_BALANCE};
  static final String TAXONOMY_CATEGORY = "Taxonomy";
  static final String DATA_FILE_ID_COLUMN = "DataFileID";
  /**
   * contains all column names that are known for either row based and element based columns
   */
  static final Set<String> KNOWN_COLUMNS = new HashSet<String>();
  static {
    KNOWN_COLUMNS.add("ID");
    KNOWN_COLUMNS.add("Name");
    KNOWN_COLUMNS.add("ParentID_Attribute");
    KNOWN_COLUMNS.add("RowFormatID");
    KNOWN_COLUMNS.add("IconID");
    KNOWN_COLUMNS.add("AttributeKey");
    KNOWN_COLUMNS.add("AttributeValue");
    KNOWN_COLUMNS.add("DataType");
    KNOWN_COLUMNS.add("FieldGroup");
    KNOWN_COLUMNS.add("FieldType");
    KNOWN_COLUMNS.add("Formula");
    KNOWN_COLUMNS.add("AggregationType");
    KNOWN_COLUMNS.add("EmphasizeValue");
    KNOWN_COLUMNS.add("List");
    KNOWN_COLUMNS.add("FieldNamespace");
    KNOWN_COLUMNS.add("ColumnType");
    KNOWN_COLUMNS.add("AssetsLiabs");
    KNOWN_COLUMNS.add("Display");
    KNOWN_COLUMNS.add("DrillDown");
    KNOWN_COLUMNS.add("DetailOutline");
    KNOWN_COLUMNS.add("PeriodType");
    KNOWN_COLUMNS.add("Deactivated");
    KNOWN_COLUMNS.add("CubeDimension");
    KNOWN_COLUMNS.add("CubeLookAndFeel");
    KNOWN_COLUMNS.add("CubeColumnDimension");
    KNOWN_COLUMNS.add("CubeRowDimension");
    KNOWN_COLUMNS.add("DimensionType");
    KNOWN_COLUMNS.add("DimensionDefaultElement");
    KNOWN_COLUMNS.add("IsDimensionDefaultElement");
    KNOWN_COLUMNS.add("DimensionDisplayTotal");
    KNOWN_COLUMNS.add("VariableName");
    KNOWN_COLUMNS.add("VariableNode");
    KNOWN_COLUMNS.add("Milestone");
    KNOWN_COLUMNS.add("ICFields");
    KNOWN_COLUMNS.add("ICFieldType");
    KNOWN_COLUMNS.add("ReconciliationLevel");
    KNOWN_COLUMNS.add("ICDimRestrictDimension");
    KNOWN_COLUMNS.add("ICDimRestrictDimensionElement");
    KNOWN_COLUMNS.add("ICDimRestrictDimensionOfAllFields");
    KNOWN_COLUMNS.add("ICDimRestrictDimensionRelevantElement");
  }

  /**
   * Each flag is true when its own keyword or "*" is in the parameter set, and it switches both
   * the announced columns and the columns the writer fills.
   */
  private final boolean includeAttributes;
  private final boolean includeVariables;
  private final boolean includeCubeDimensions;
  private final boolean includeICFields;

  /**
   * Example: params {"Variables"} sets only includeVariables; params {"*"} sets all four flags.
   * The parameter set is also handed to the superclass unchanged.
   */
  GroupReportTaxonomyElementHandler(Set<String> params) {
    super(params);
    this.includeAttributes = params.contains("Attributes") || params.contains("*");
    this.includeVariables = params.contains("Variables") || params.contains("*");
    this.includeCubeDimensions = params.contains("CubeDimensions") || params.contains("*");
    this.includeICFields = params.contains("ICFields") || params.contains("*");
  }

    
  @Override
  protected void addSpecificColumnsForOutput(Map<String, DataType> availableColumns) {
    availableColumns.put(DATA_FILE_ID_COLUMN, DataTypes.VARCHAR_UNLIMITED);
    availableColumns.put("ID", DataTypes.VARCHAR_UNLIMITED);
    availableColumns.put("Name", DataTypes.VARCHAR_UNLIMITED);
    availableColumns.put("ParentID_Attribute", DataTypes.VARCHAR_UNLIMITED);
    availableColumns.put("RowFormatID", DataTypes.VARCHAR_UNLIMITED);
    availableColumns.put("IconID", DataTypes.VARCHAR_UNLIMITED);
    availableColumns.put("FieldGroup", DataTypes.VARCHAR_UNLIMITED);
    availableColumns.put("FieldType", DataTypes.VARCHAR_UNLIMITED);
    availableColumns.put("FieldNamespace", DataTypes.VARCHAR_UNLIMITED);
    availableColumns.put("ColumnType", DataTypes.VARCHAR_UNLIMITED);
    availableColumns.put("DataType", DataTypes.VARCHAR_UNLIMITED);
    availableColumns.put("Deactivated", DataTypes.BOOLEAN);
    availableColumns.put("PeriodType", DataTypes.VARCHAR_UNLIMITED);
    availableColumns.put("AggregationType", DataTypes.VARCHAR_UNLIMITED);
    availableColumns.put("AssetsLiabs", DataTypes.VARCHAR_UNLIMITED);
    availableColumns.put("Display", DataTypes.VARCHAR_UNLIMITED);
    availableColumns.put("DrillDown", DataTypes.VARCHAR_UNLIMITED);
    availableColumns.put("DetailOutline", DataTypes.VARCHAR_UNLIMITED);
    availableColumns.put("EmphasizeValue", DataTypes.BOOLEAN);
    availableColumns.put("List", DataTypes.VARCHAR_UNLIMITED);
    availableColumns.put("CubeColumnDimension", DataTypes.VARCHAR_UNLIMITED);
    availableColumns.put("CubeRowDimension", DataTypes.VARCHAR_UNLIMITED);
    if (this.includeCubeDimensions) {
      availableColumns.put("CubeDimension", DataTypes.VARCHAR_UNLIMITED);
    }
    availableColumns.put("CubeLookAndFeel", DataTypes.VARCHAR_UNLIMITED);
    availableColumns.put("DimensionType", DataTypes.VARCHAR_UNLIMITED);
    availableColumns.put("DimensionDefaultElement", DataTypes.VARCHAR_UNLIMITED);
    availableColumns.put("DimensionDisplayTotal", DataTypes.BOOLEAN);
    availableColumns.put("IsDimensionDefaultElement", DataTypes.BOOLEAN);
    availableColumns.put("Formula", DataTypes.VARCHAR_UNLIMITED);
    if (this.includeVariables) {
      availableColumns.put("VariableName", DataTypes.VARCHAR_UNLIMITED);
      availableColumns.put("VariableNode", DataTypes.VARCHAR_UNLIMITED);
    }
    availableColumns.put("Milestone", DataTypes.VARCHAR_UNLIMITED);
    if (this.includeAttributes) {
      availableColumns.put("AttributeKey", DataTypes.VARCHAR_UNLIMITED);
      availableColumns.put("AttributeValue", DataTypes.VARCHAR_UNLIMITED);
    }
    availableColumns.put("ReconciliationLevel", DataTypes.VARCHAR_UNLIMITED);
    if (this.includeICFields) {
      availableColumns.put("ICFields", DataTypes.VARCHAR_UNLIMITED);
      availableColumns.put("ICFieldType", DataTypes.VARCHAR_UNLIMITED);
      availableColumns.put("ICDimRestrictDimension", DataTypes.VARCHAR_UNLIMITED);
      availableColumns.put("ICDimRestrictDimensionElement", DataTypes.VARCHAR_UNLIMITED);
      availableColumns.put("ICDimRestrictDimensionOfAllFields", DataTypes.VARCHAR_UNLIMITED);
      availableColumns.put("ICDimRestrictDimensionRelevantElement", DataTypes.BOOLEAN);
    }
  }

  @Override
  public long getWorkspaceOID() {
    // Assumes getElement() is a Node attached to a tree; the workspace OID comes from that tree.
    return ((Node)getElement()).getTree().getWorkspaceOID();
  }

  @NotNull
  @Override
  public NameData getWorkspaceName() {
    // The assert only runs when assertions are enabled; otherwise a missing tree surfaces as a
    // NullPointerException on the next line.
    Tree tree = ((Node)getElement()).getTree();
    assert tree != null;
    return tree.getWorkspaceName();
  }

  @Override
  public String getCategory() {
    return TAXONOMY_CATEGORY;
  }
  
  @Override
  public LicenseModule getLicenseModule(Identifiable nodeGroup) {
    // The cast expects a taxonomy element; any other Identifiable raises ClassCastException. Every
    // workspace type other than E_BALANCE, GROUP_REPORTING included, maps to the group reporting
    // module.
    if (((AbstractTaxonomyElement)nodeGroup).getWorkspaceType() == TaxonomyWorkspaceType.E_BALANCE) {
      return LicenseModule.E_BALANCE;
    } else {
      return LicenseModule.GROUP_REPORTING;
    }
  }

  @Override
  protected Node checkAccessibility(Identifiable identifiable, boolean forReading) throws LNActionException {
    if (identifiable instanceof AbstractTaxonomyElement) {
      return (AbstractTaxonomyElement)identifiable;
    }
    throw LNActionException.createInternalError(UIText.textDE("Das Objekt mit der OID '%1' ist keine Datenerfassungsmappe oder E-Bilanzmappe!").param("%1", identifiable.getObjectID()).build());
  }
  
  @Override
  protected Iterator<? extends Identifiable> getAllIdentifiables() {
    // Iterates collections from the TaxonomyManager sub-model of the current SummaRoot, restricted
    // to the workspace types of this handler.
    return ((TaxonomyManager)SummaRoot.current().getSubModelRoot(TaxonomyManager.class)).getAllInstanceDocumentCollectionIterator(getWorkspaceTypes());
  }
  
  @Override
  TaxonomyWorkspaceType[] getWorkspaceTypes() {
    // Returns a copy so callers cannot alter the shared static array.
    return workspaceTypes.clone();
  }
  
  @Override
  protected boolean categoryMatches(String category) {
    if (category == null) {
      return false;
    }

    // * always matches all
    if (category.equalsIgnoreCase(TAXONOMY_CATEGORY) || category.equals("*")) {
      return true;
    }
    
    return false;
  }
  
  @Override
  protected List<ElementColumnWriter<?>> createElementColumnWriters(Node element) {
    if (element instanceof InstanceDocumentCollection) {
      return Collections.<ElementColumnWriter<?>>singletonList(new TaxonomyColumnWriter((InstanceDocumentCollection)element, this.includeAttributes, this.includeVariables, this.includeCubeDimensions, this.includeICFields));
    } else {
      return Collections.<ElementColumnWriter<?>>singletonList(ElementColumnWriter.EMPTY_WRITER);
    }
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  @Override
  InstanceDocumentCurrency findCurrency(InstanceDocumentCollection instanceDocCollection, @NotNull Name currencyName) throws LNActionException {
    Set<DimensionElement> allDimensionElements = (Set<DimensionElement>) (Set) instanceDocCollection.getOrLoadTaxonomy().getAllDimensionElements();
    
    for (DimensionElement dimEl : allDimensionElements) {
      if (dimEl instanceof CurrencyDimensionNode) {
        DimensionElementElement defaultDimensionElementElement = dimEl.getDefaultDimensionElementElement();
        
        if (defaultDimensionElementElement != null) {
          // Assumes a currency dimension's default element is always a currency element node;
          // otherwise this cast fails.
          CurrencyDimensionElementNode currencyDimensionElementElement = (CurrencyDimensionElementNode) defaultDimensionElementElement;
          return new InstanceDocumentCurrency(currencyDimensionElementElement);
        }
      }
    }
    
    throw new RuntimeException("No default Currency found for taxonomy");
  }

  @Override
  protected void createRowsFor(Identifiable identifiable, RowOutputHandler rowOutputHandler) throws IOException {
    try {
      // Passing false marks a read access; the check fails for non-taxonomy objects before any
      // writer is built.
      Node element = checkAccessibility(identifiable, false);
      List<ElementColumnWriter<?>> columnWriters = new ArrayList<ElementColumnWriter<?>>();
      columnWriters.addAll(createElementColumnWriters(element));
      
      // Loop rule: on the first pass a row is written even when handleColumnWriters reports no
      // data. On later passes a false result ends the loop before writing. For a writer that
      // yields two blocks, the calls return true, true, false, and two rows are written.
      boolean isFirstRun = true;
      while (true) {
        boolean canWriteRow = handleColumnWriters(rowOutputHandler, columnWriters);
        
        if(!canWriteRow && !isFirstRun) {
            //the first row is written even without further values
            //(it could be the case that the element doesn't have a child)
            break;
        } else {
            isFirstRun = false;
        }
        rowOutputHandler.writeOrSkipRow();
      }
    } catch (LNActionException e) {
      // elements that cannot be exported produce no rows
    }
  }
}
