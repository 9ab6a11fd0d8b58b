/*
 * Holds the taxonomy data that an assignment import needs on the client and turns input rows into
 * dimension values. The constructor stores the session, dimension manager and UI context, then
 * reads the taxonomy cache and the instance document states for the session's tree from
 * InstanceDocumentCollectionServlet. A server error is shown to the user and leaves the cache null
 * or the state map empty. Package code reads concepts, table columns and the dimension root
 * through the cache, and resolves dimension values with resolveAssignmentValue. It gets value
 * managers for dependencies through resolveDependency, and all of them share one
 * TaxonomyDependencyCache.
 */
package com.calnolio.lib.grouprep1_client.importdialog;

import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionRootElement;
import com.calnolio.common.dom.taxonomy.elements.table.TableColumnElement;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.TaxonomyDependencyCache;
import com.calnolio.lib.grouprep1_client.assignmentTable.DimensionManager;
import com.calnolio.lib.grouprep1_client.assignmentTable.provider.AbstractTaxonomyProvider;
import com.calnolio.lib.grouprep1_shared.container.TaxonomyCache;
import com.calnolio.lib.grouprep1_shared.etl.ReportBookScriptEngineImpl;
import com.calnolio.lib.grouprep1_shared.servlet.imdb.InstanceDocumentCollectionServlet;
import com.calnolio.lisa.datawrapper.data.InputDataRow;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.summa.shared.SummaKeys;
import com.calnolio.summa.shared.container.assignmentTable.AssignmentEntry;
import com.calnolio.summa.shared.container.assignmentTable.DimensionContainer;

import java.util.HashMap;
import java.util.Map;

import ln.base_data.other.UUID;

import org.jetbrains.annotations.Nullable;

public abstract class AbstractReportUnitDataHandler {
    /**
     * Instance document states by id, filled once from the server in loadCaches; the getter hands
     * out this same map, so callers read and change the shared contents.
     */
    private final Map<Long, SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.InstanceDocumentState> instanceDocumentStates = new HashMap<>();
    private final UIContext uiContext;
    private final AssignmentImportSession reportUnit;
    private final ReportBookScriptEngineImpl scriptEngine;
    private final ImportValueManagerCache dependencyResolver;
    private final DimensionManager dimensionManager;
    /**
     * Filled lazily from the taxonomy cache on the first getDimensionRootElement call.
     */
    private DimensionRootElement rootElement;
    private TaxonomyCache taxonomyCache;
    private TaxonomyDependencyCache dependencyCache;
    
    protected AbstractReportUnitDataHandler(UIContext uiContext, AssignmentImportSession reportUnit, DimensionManager dimensionManager) {
        super();
        this.reportUnit = reportUnit;
        // Read from the session once here and kept for the handler's lifetime.
        scriptEngine = this.reportUnit.getScriptEngine();
        this.uiContext = uiContext;
        this.dimensionManager = dimensionManager;
        this.dependencyCache = new TaxonomyDependencyCache(dimensionManager.getTaxonomy());
        this.dependencyResolver = new ImportValueManagerCache(uiContext, reportUnit.getTreeId());
        // Must stay last: loading reads the session's tree id and needs uiContext to show errors,
        // and both are assigned above.
        this.loadCaches();
    }
    
    DimensionManager getDimensionManager() {
        return this.dimensionManager;
    }
    
    UIContext getUIContext() {
        return this.uiContext;
    }
    
    AssignmentImportSession getReportUnit() {
        return this.reportUnit;
    }
    
    ReportBookScriptEngineImpl getScriptEngine() {
        return this.scriptEngine;
    }
    
    Map<Long, SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.InstanceDocumentState> getInstanceDocumentStates() {
        return this.instanceDocumentStates;
    }
    
    TaxonomyCache getTaxonomyCache() {
        return this.taxonomyCache;
    }
    
    TaxonomyDependencyCache getDependencyCache() {
        return this.dependencyCache;
    }
    
    /**
     * Maps key through the dimension container's assignment to a dimension value for the current
     * row, and returns null when key has no assignment. For a key assigned to target T, the row's
     * FieldID is looked up in the session's field container. If that yields a concept without
     * drilldown whose parent cube drills rows by this dimension's root, the root's default element
     * is returned; otherwise the result is the dimension manager's representative for T.
     */
    @Nullable
    Object resolveAssignmentValue(InputDataRow currentLine, String key, DimensionContainer dimensionContainer) {
        var dimensionType = dimensionContainer.getDimensionType();
        // The dimension id is the display string of the container's name. It selects both the
        // provider and the representative.
        var dimensionId = ln.base_data.locale.DisplayDataFormatContextManager.toDisplayString(dimensionContainer.getName());
        
        var assignmentEntry = dimensionContainer.findAssignment(key);
        if (assignmentEntry != null) {
            var representativeOfConceptId = assignmentEntry.getTarget();
            // A row whose FieldID has no assignment skips the drilldown check and goes straight to
            // the representative.
            var assignmentOfConcept = this.getReportUnit().getFieldContainer().findAssignment(currentLine.getString("FieldID"));
            if (assignmentOfConcept != null) {
                // Throws IllegalStateException if the assigned UUID is not in the taxonomy cache.
                var concept = this.getConceptElement((UUID) assignmentOfConcept.getTarget());
                // Concepts without drilldown in a cube drilled down by this dimension use the dimension's default element
                if (!concept.isDrilldownActivated()) {
                    var rootDimensionOfTaxonomy = (DimensionElement) ((AbstractTaxonomyProvider) this.dimensionManager.getOrCreateProvider(dimensionType, dimensionId)).getRootElement();
                    
                    var parentCube = concept.getParentCube();
                    // A concept without parent cube, or one in a cube drilled by another
                    // dimension, falls through to the representative.
                    if (parentCube != null && rootDimensionOfTaxonomy.equals(parentCube.getRowDrillDownDimension())) {
                        return rootDimensionOfTaxonomy.getDefaultDimensionElementElement();
                    }
                }
            }
            
            return this.dimensionManager.getRepresentative(dimensionType, dimensionId, representativeOfConceptId);
        }
        return null;
    }
    
    /**
     * Cached after the first read; a null from the cache is read again on the next call.
     */
    DimensionRootElement getDimensionRootElement() {
        if (this.rootElement == null) {
            this.rootElement = this.taxonomyCache.getDimensionRootElement();
        }
        return this.rootElement;
    }
    
    /**
     * Looks the UUID up among the cached input field elements; an absent entry raises an error
     * instead of returning null, so callers need no null check.
     */
    ConceptElement getConceptElement(UUID uuid) {
        var conceptElement = (ConceptElement) this.taxonomyCache.getInputFieldElementCacheMap().get(uuid);
        if (conceptElement == null) throw new IllegalStateException("snh - unable to find concept element with UUID: " + uuid);
        return conceptElement;
    }
    
    TableColumnElement getTableColumnElement(UUID uuid) {
        var tableElement = (TableColumnElement) this.taxonomyCache.getUuidToTableColumnElementMap().get(uuid);
        if (tableElement == null) {
            throw new IllegalStateException("snh - unable to find table element with UUID: " + uuid);
        }
        return tableElement;
    }
    
    /**
     * Delegates to ImportValueManagerCache, passing the shared dependency cache and the dimension
     * manager's taxonomy so every lookup works on the same taxonomy.
     */
    ImportValueManagerCache.ImportValueManager resolveDependency(long inputFieldElementId, long instanceDocumentId) {
        return this.dependencyResolver.getValueManager(this.dependencyCache, inputFieldElementId, instanceDocumentId, this.dimensionManager.getTaxonomy());
    }
    
    private void loadCaches() {
        this.taxonomyCache = this.loadTaxonomyCache();
        var states = this.loadInstanceDocumentStates();
        if (states != null) {
            this.instanceDocumentStates.putAll(states);
        }
    }
    
    /**
     * Returns null after showing the error, so the handler is still constructed when the server
     * call fails.
     */
    private TaxonomyCache loadTaxonomyCache() {
        try {
            return ((InstanceDocumentCollectionServlet) ServletAccess.get(InstanceDocumentCollectionServlet.class)).readTaxonomyCache(this.reportUnit.getTreeId());
        } catch (ServerAccessException e) {
            ServerAccessUIUtil.showErrorMessage(this.uiContext, e);
            return null;
        }
    }
    
    /**
     * Same pattern as loadTaxonomyCache; loadCaches skips a null result, leaving the state map
     * empty.
     */
    private Map<Long, SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.InstanceDocumentState> loadInstanceDocumentStates() {
        try {
            return ((InstanceDocumentCollectionServlet) ServletAccess.get(InstanceDocumentCollectionServlet.class)).readInstanceDocumentStates(this.reportUnit.getTreeId());
        } catch (ServerAccessException e) {
            ServerAccessUIUtil.showErrorMessage(this.uiContext, e);
            return null;
        }
    }
}
