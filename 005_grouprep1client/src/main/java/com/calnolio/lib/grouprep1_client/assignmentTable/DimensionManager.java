/*
 * Owns the taxonomy of one parent collection and hands out dimension providers, which the
 * assignment table panels use to build target trees, map nodes to targets and save view settings.
 * Providers are created on demand per dimension type and display string, then cached. activate
 * loads the taxonomy and subscribes to the collection's data model; each later data model change
 * reloads the taxonomy, drops all cached providers and fires TAXONOMY_CHANGED so listeners can
 * rebuild. Provider creation and the language getters read the taxonomy field, which stays null
 * until activate or updateTaxonomy has run.
 */
package com.calnolio.lib.grouprep1_client.assignmentTable;

import com.calnolio.common.dom.base.node.DOMLanguage;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionRootElement;
import com.calnolio.common.dom.taxonomy.elements.PartnerDimensionNode;
import com.calnolio.common.dom.taxonomy.elements.Taxonomy;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lib.grouprep1_client.assignmentTable.provider.DimensionProvider;
import com.calnolio.lib.grouprep1_client.assignmentTable.provider.PartnerDimensionProvider;
import com.calnolio.lib.grouprep1_client.assignmentTable.provider.ReportUnitDimensionProvider;
import com.calnolio.lib.grouprep1_client.assignmentTable.provider.TaxonomyDimensionProvider;
import com.calnolio.lib.grouprep1_client.assignmentTable.provider.TaxonomyFieldProvider;
import com.calnolio.lib.grouprep1_client.assignmentTable.provider.TaxonomyTableProvider;
import com.calnolio.lib.grouprep1_client.useraction.TaxonomyUserActionUtil;
import com.calnolio.lib.grouprep1_shared.container.assignmentTable.DimensionType;
import com.calnolio.lib.grouprep1_shared.datamodel.InstanceDocumentCollectionDataModel;
import com.calnolio.lisa.applicationframe.section.explorer.AbstractExplorerViewModel;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.treetable.LNTreeTable;
import com.calnolio.lisa.widgets.treetable.NodeFormatModel;
import com.calnolio.sarah.client.communication.framework.datamodel.DataModelAccess;
import com.calnolio.sarah.shared.datamodel.DataModelEvent;
import com.calnolio.sarah.shared.datamodel.DataModelListener;
import com.calnolio.sarah.shared.misc.ObjectDataModelGeneratorParameter;
import com.calnolio.summa.shared.communication.datamodel.InstanceDocumentCollectionDelegatingDataModelGenerator;
import com.calnolio.summa.shared.container.assignmentTable.AssignmentEntry;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_util.Util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DimensionManager implements DataModelListener {

   /**
    * Property name fired after each data model change, with the freshly loaded taxonomy as the new
    * value.
    */
   public static final String TAXONOMY_CHANGED = "taxonomyChanged";

   /**
    * Providers keyed by display string and dimension type. resetProviders empties this whenever
    * the taxonomy is reloaded, because the taxonomy-based providers were built from the taxonomy
    * in force when they were created.
    */
   private final Map<ProviderKey, DimensionProvider> providerCache = new HashMap<>();
   private final long reportUnitOID;
   private final long parentCollectionOID;
   /**
    * Created lazily by getPartnerDimensionProvider and handed to every TAXONOMY_DIMENSION request
    * whose display string is the partner dimension identifier.
    */
   private DimensionProvider partnerDimensionProvider;
   private final InstanceDocumentCollectionDataModel dataModel;
   private Taxonomy taxonomy;
   /**
    * Only set when the loaded taxonomy is group reporting; otherwise it keeps its earlier value,
    * which isPartnerDimension ignores by checking isGroupReporting first.
    */
   private PartnerDimensionNode partnerDimension; // may be Null
   private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
   /**
    * Passed to providers when storing view settings and building the explorer tree model; null
    * until setCurrentExplorerNode is called.
    */
   private IdentifiableView currentExplorerNode;
   /**
    * True between activate and deactivate, read through isActive.
    */
   private boolean active = false;

   // cache key combining the display string and the dimension type
   private static final class ProviderKey	{
      private final String displayString;
      private final String dimensionType;

      private static DimensionManager.ProviderKey of(String displayString, String dimensionType)	{
         return new ProviderKey(displayString, dimensionType);
      }

      private ProviderKey(String displayString, String dimensionType){
         this.displayString = displayString;
         this.dimensionType = dimensionType;
      }

      /**
       * Null-safe comparison of both fields: keys are equal when each pair of strings matches or
       * is null on both sides.
       */
      @Override
      public boolean equals(Object o) {
         if(this == o)
            return true;
         if(!(o instanceof ProviderKey))
            return false;
         ProviderKey other = (ProviderKey)o;

         if(this.displayString != null ? !this.displayString.equals(other.displayString) : other.displayString != null)
            return false;
         if(this.dimensionType != null ? !this.dimensionType.equals(other.dimensionType) : other.dimensionType != null)
            return false;
         return true;
      }

      @Override
      public int hashCode() {
         // Computes 31 * hash(display) + hash(type) with null counted as 0, so a key whose two
         // parts are both null hashes to 0.
         int result = this.displayString != null?this.displayString.hashCode():0;
         result = 31 * result + (this.dimensionType != null?this.dimensionType.hashCode():0);
         return result;
      }
   }

   public DimensionManager(long reportUnitOID, long parentCollectionOID) {
      this.reportUnitOID = reportUnitOID;
      this.parentCollectionOID = parentCollectionOID;
      // Only obtains the collection's data model here; listening starts in activate, so no reload
      // can happen before then.
      ObjectDataModelGeneratorParameter parameter = new ObjectDataModelGeneratorParameter(InstanceDocumentCollectionDelegatingDataModelGenerator.class, parentCollectionOID);
      this.dataModel = (InstanceDocumentCollectionDataModel)DataModelAccess.get(InstanceDocumentCollectionDelegatingDataModelGenerator.class, parameter);
   }

   public void setCurrentExplorerNode(IdentifiableView currentExplorerNode) {
      this.currentExplorerNode = currentExplorerNode;
   }

   /**
    * Builds the provider from the current taxonomy on first use. After resetProviders clears it,
    * the next call builds a new one from the reloaded taxonomy.
    */
   public DimensionProvider getPartnerDimensionProvider() {
      try {
         if(this.partnerDimensionProvider == null)
            this.partnerDimensionProvider = new PartnerDimensionProvider(this.taxonomy);
      } catch (IllegalArgumentException e) {
         throw asIllegalArgument(e);
      }

      return this.partnerDimensionProvider;
   }

   /**
    * Saves the view settings of every cached provider and then of the partner provider, all
    * against the current explorer node. Providers dropped by a reload are no longer reached.
    */
   public void storeViewConfigurationPropertiesForAllDimensions(UIContext uiContext) {
      Iterator iterator = this.providerCache.values().iterator();

      while(iterator.hasNext()) {
         DimensionProvider dimensionProvider = (DimensionProvider)iterator.next();
         dimensionProvider.storeViewConfigurationProperties(uiContext, this.currentExplorerNode);
      }

      try {
         if(this.partnerDimensionProvider != null) {
            this.partnerDimensionProvider.storeViewConfigurationProperties(uiContext, this.currentExplorerNode);
         }
      } catch (IllegalArgumentException e) {
         throw asIllegalArgument(e);
      }
   }

   /**
    * Looks up the cache by (display string, dimension type) and builds and stores a provider only
    * on a miss. Repeated calls with equal strings therefore return the same instance until the
    * next reload clears the cache.
    */
   public DimensionProvider getOrCreateProvider(String dimensionType, String displayArg) {
      DimensionProvider provider = (DimensionProvider)this.providerCache.get(DimensionManager.ProviderKey.of(displayArg, dimensionType));
      if(provider == null) {
         provider = this.getOrCreateDimensionProvider(dimensionType, displayArg);
         this.providerCache.put(DimensionManager.ProviderKey.of(displayArg, dimensionType), provider);
      }

      return provider;
   }

   /**
    * Converts the data to its display string first, so it shares cache entries with the String
    * overload whenever the strings are equal.
    */
   public Object getRepresentative(String dimensionType, @NotNull Data data, Object target) {
      return this.getOrCreateProvider(dimensionType, DisplayDataFormatContextManager.toDisplayString(data)).getTargetRepresentative(target);
   }

   public Object getRepresentative(String dimensionType, @NotNull String dataModelString, Object target) {
      return this.getOrCreateProvider(dimensionType, dataModelString).getTargetRepresentative(target);
   }

   /**
    * The view model comes from the cached provider, so later calls with the same type and data
    * reach the provider that built it.
    */
   public AbstractExplorerViewModel getOrCreateTreeViewModel(UIContext uiContext, String dimensionType, @NotNull Data data, LNTreeTable treeTable) {
      return this.getOrCreateProvider(dimensionType, DisplayDataFormatContextManager.toDisplayString(data)).createExplorerTreeViewModel(uiContext, treeTable, this.currentExplorerNode);
   }

   public NodeFormatModel getNodeFormalModel(String dimensionType, @NotNull Data data) {
      return this.getOrCreateProvider(dimensionType, DisplayDataFormatContextManager.toDisplayString(data)).getNodeFormatModel();
   }

   /**
    * Order matters: the taxonomy is reloaded before providers are dropped, so rebuilt providers
    * use the new one. The old value is passed as null, which makes PropertyChangeSupport fire even
    * when the taxonomy object is the same as before.
    */
   public void dataModelChanged(DataModelEvent dataModelEvent) {
      this.updateTaxonomy();
      this.resetProviders();
      this.propertyChangeSupport.firePropertyChange(TAXONOMY_CHANGED, null, this.taxonomy);
   }

   /**
    * Loads the taxonomy and clears providers before subscribing, so the first change event already
    * finds a loaded taxonomy.
    */
   public void activate() {
      this.updateTaxonomy();
      this.resetProviders();
      DataModelAccess.addDataModelListener(this.dataModel, this);
      this.active = true;
   }

   /**
    * Only unsubscribes; the taxonomy and cached providers stay in place, and a later activate
    * reloads them.
    */
   public void deactivate() {
      DataModelAccess.removeDataModelListener(this.dataModel, this);
      this.active = false;
   }

   public void addPropertyChangeListener(PropertyChangeListener listener) {
      this.propertyChangeSupport.addPropertyChangeListener(listener);
   }

   public void removePropertyChangeListener(PropertyChangeListener listener) {
      this.propertyChangeSupport.removePropertyChangeListener(listener);
   }

   /**
    * Fetches the taxonomy for the parent collection. For group-reporting taxonomies only, it also
    * refreshes the partner dimension from the DimensionRootElement child.
    */
   public void updateTaxonomy() {
      try {
         this.taxonomy = TaxonomyUserActionUtil.getTaxonomy(null, Long.valueOf(this.parentCollectionOID), null, true);
         if(this.taxonomy.isGroupReporting()) {
            DimensionRootElement e = (DimensionRootElement)this.taxonomy.getChildByClassType(DimensionRootElement.class);
            this.partnerDimension = e.getPartnerDimension();
         }
      } catch (IllegalArgumentException e) {
         throw asIllegalArgument(e);
      }
   }

   public List<DOMLanguage> getAvailableLanguages() {
      return this.taxonomy.getAvailableLanguages();
   }

   public DOMLanguage getSelectedLanguage() {
      return this.taxonomy.getSelectedLanguage();
   }

   /**
    * True only when the taxonomy is group reporting, a partner dimension was found, and its
    * identifier equals the given string. A null argument gives false through equals.
    */
   public boolean isPartnerDimension(String dataStorableIdentifier) {

      try {
         if(this.taxonomy.isGroupReporting() && this.partnerDimension != null) {
            boolean unreachable = this.partnerDimension.getIdentifier().equals(dataStorableIdentifier);
            if(!unreachable) {
               return false;
            } else {
               return true;
            }
         } else {
            return false;
         }
      } catch ( IllegalArgumentException e) {
         throw asIllegalArgument(e);
      }
   }

   public long getParentCollectionOID() {
      return this.parentCollectionOID;
   }

   public Taxonomy getTaxonomy() {
      return this.taxonomy;
   }

   /**
    * Decides whether a source entry's target, taken as a taxonomy field, carries a partner
    * dimension. Any other dimension type or a missing target gives false. Otherwise the target is
    * resolved to a ConceptElement through the cached field provider, and the result is true as
    * soon as one of its dimensions is a PartnerDimensionNode.
    */
   static boolean isPartnerDimensionTarget(AssignmentTableDPSectionModel model, AssignmentEntry sourceEntry,
                                           String dimensionType, @NotNull Data data) {

      try {
         if(!Util.equals(DimensionType.TAXONOMY_FIELD.name(), dimensionType) || sourceEntry.getTarget() == null)
            return false;
      } catch ( IllegalArgumentException e) {
         throw asIllegalArgument(e);
      }
      // The cast holds because a TAXONOMY_FIELD key is only ever filled with a
      // TaxonomyFieldProvider by getOrCreateDimensionProvider.
      TaxonomyFieldProvider provider = (TaxonomyFieldProvider)model.getDimensionManager().getOrCreateProvider(dimensionType, DisplayDataFormatContextManager.toDisplayString(data));
      ConceptElement targetRepresentative = (ConceptElement)provider.getTargetRepresentative(sourceEntry.getTarget());
      // A target the provider cannot resolve gives null here, and the method returns false.
      if(targetRepresentative != null) {
         Iterator iterator = targetRepresentative.getDimensionList().iterator();

         while(iterator.hasNext()) {
            DimensionElement dimension = (DimensionElement)iterator.next();
            try {
               if(dimension instanceof PartnerDimensionNode) {
                  return true;
               }
            } catch ( IllegalArgumentException e) {
               throw asIllegalArgument(e);
            }

         }
      }

      return false;
   }

   boolean isActive() {
      return this.active;
   }

   /**
    * Builds a new provider without touching the cache; the one exception is a partner dimension,
    * which gets the shared partner provider. Callers that want reuse go through
    * getOrCreateProvider.
    */
   public DimensionProvider getOrCreateDimensionProvider(String dimensionType, @Nullable String displayArg) {
      // Enum lookup by name: a string that names no DimensionType throws IllegalArgumentException
      // here, before the try block.
      DimensionType type = DimensionType.valueOf(dimensionType);

      try {
         switch(type) {
         case TAXONOMY_FIELD:
            return new TaxonomyFieldProvider(this.taxonomy);
         case TAXONOMY_DIMENSION:
            // A dimension whose display string is the partner dimension identifier gets the shared
            // partner provider instead of its own TaxonomyDimensionProvider.
            if(this.isPartnerDimension(displayArg)) {
               return this.getPartnerDimensionProvider();
            }

            return new TaxonomyDimensionProvider(this.taxonomy, displayArg);
         case REPORTUNIT:
            // The only provider built from the OIDs rather than from the taxonomy.
            return new ReportUnitDimensionProvider(this.reportUnitOID, this.parentCollectionOID);
         case TABLE:
            return new TaxonomyTableProvider(this.taxonomy, displayArg);
         default:
            // Reached only for a DimensionType constant that has no case above.
            throw new IllegalArgumentException("unable to create new Provider: unknown dimensionType \'" + dimensionType + "\'");
         }
      } catch (IllegalArgumentException e) {
         throw asIllegalArgument(e);
      }
   }

   /**
    * Drops every provider, so the next request builds one from the current taxonomy.
    */
   private void resetProviders() {
      this.partnerDimensionProvider = null;
      this.providerCache.clear();
   }

    /**
     * Returns the given exception itself, so each catch block that uses it rethrows the original
     * exception unchanged.
     */
    private static IllegalArgumentException asIllegalArgument(IllegalArgumentException e) {
        return e;
    }

}
