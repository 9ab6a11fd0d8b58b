/*
 * Applies the creation, deletion or movement of instance documents to a collection's taxonomy
 * within one transaction. Each executor first appends its document to a list kept in the
 * transaction context under a key for its mode, so executors of one mode in the same transaction
 * share that list. For deletion and movement it also keeps a taxonomy built from the collection's
 * zipped bytes. executeChanges then removes these context entries and, by mode, adds partner and
 * currency dimension elements, kills the partner elements of deleted documents, updates
 * configuration holders and stores the taxonomy. initBeforeDatabaseRunner must therefore run
 * before executeChanges, which asserts that the list is present.
 */
package com.calnolio.lib.grouprep1_imdb;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMStart;
import com.calnolio.common.dom.base.DefaultDOMExecutionContext;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.taxonomy.elements.CurrencyDimensionElementNode;
import com.calnolio.common.dom.taxonomy.elements.CurrencyDimensionNode;
import com.calnolio.common.dom.taxonomy.elements.DimensionRootElement;
import com.calnolio.common.dom.taxonomy.elements.PartnerDimensionElementNode;
import com.calnolio.common.dom.taxonomy.elements.PartnerDimensionNode;
import com.calnolio.common.dom.taxonomy.elements.Taxonomy;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.TaxonomyDependencyCache;
import com.calnolio.lib.grouprep1_shared.container.ZippedTaxonomy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import ln.base_data.text.Name;
import ln.base_util.IteratorUtil;
import ln.base_util.Util;
import ln.imdb.txn.Transaction;

public class InstanceDocumentTransactionExecutor extends TransactionExecutor
{
    /**
     * The mode selects both the context key for the collected documents and the branch taken in
     * executeChanges.
     */
    enum ExecutionKind
    {
      DELETION,
      CREATION,
      MOVEMENT;
    }
    
    /**
     * Context key for the separately built taxonomy that deletion and movement edit.
     */
    private static final String newTaxonomyKey = "newTaxonomy";
    
  protected final AbstractInstanceDocument instanceDocument;
  private final InstanceDocumentTransactionExecutor.ExecutionKind mode;
  private final String contextKey;
  
  static void execute(InstanceDocumentTransactionExecutor.ExecutionKind mode, InstanceDocumentCollection collection, AbstractInstanceDocument instanceDocument) {
      new InstanceDocumentTransactionExecutor(collection, instanceDocument, mode).runInTransaction();
  }

  protected InstanceDocumentTransactionExecutor(InstanceDocumentCollection collection, AbstractInstanceDocument instanceDocument, InstanceDocumentTransactionExecutor.ExecutionKind mode){
    super(collection, TransactionExecutor.ExecutionKind.INSTANCE_DOCUMENT);
    
    this.instanceDocument = instanceDocument;
    // For DELETION this gives "instanceDocumentsToHandleForDELETION", so documents of different
    // modes are collected in separate lists.
    this.contextKey = "instanceDocumentsToHandleFor" + mode;
    this.mode = mode;
  }
  
  @Override
  protected void initBeforeDatabaseRunner() {
      Transaction transaction = Transaction.current();
      
      // The first executor for this collection and key creates an empty list; later ones in the
      // same transaction append to it.
      ArrayList<AbstractInstanceDocument> documentsContext = (ArrayList<AbstractInstanceDocument>) 
              transaction.computeContextIfAbsent(instanceDocumentCollection, contextKey, ArrayList::new);
      documentsContext.add(instanceDocument);
      
      if((this.mode == ExecutionKind.DELETION) || (this.mode == ExecutionKind.MOVEMENT)) {
          // keep a separately loaded copy of the taxonomy for later editing
          instanceDocumentCollection.getOrLoadTaxonomy();

          // Only the first deletion or movement executor in the transaction builds the taxonomy
          // from the byte array; later ones find it already present.
          transaction.computeContextIfAbsent(instanceDocumentCollection, newTaxonomyKey, 
                  () -> new ZippedTaxonomy(instanceDocumentCollection.getTaxonomyObjectByteArray()).getTaxonomy(instanceDocumentCollection));
      }
  }

  @Override
  void executeChanges() {
      Transaction transaction = Transaction.current();
    // Deletion and movement take the prepared taxonomy out of the context, while creation edits
    // the collection's editing taxonomy.
    Taxonomy taxonomy = 
            ( (mode == ExecutionKind.DELETION) || (mode == ExecutionKind.MOVEMENT) ) ? (Taxonomy)transaction.removeContext(instanceDocumentCollection, newTaxonomyKey) :
              instanceDocumentCollection.getTaxonomyForEditing();

    DefaultDOMExecutionContext executionContext = new DefaultDOMExecutionContext();
    DimensionRootElement dimensionRoot = (DimensionRootElement) taxonomy.getChildByClassType(DimensionRootElement.class);
    PartnerDimensionNode partnerDimension = dimensionRoot.getPartnerDimension();

    @SuppressWarnings("unchecked")
    List<AbstractInstanceDocument> collectedInstanceDocuments = (List<AbstractInstanceDocument>) transaction.removeContext(instanceDocumentCollection, contextKey);

    assert collectedInstanceDocuments != null;

    switch(mode) {
    case CREATION:
        // One dependency cache is built and shared for all documents in this batch.
        TaxonomyDependencyCache dependencyCache = new TaxonomyDependencyCache(taxonomy);

        // All partner dimension elements are added first, so every document has its element UUID
        // before the reconciliation cache is updated.
        collectedInstanceDocuments.forEach(instanceDocument -> {
                    addPartnerDimensionElement(executionContext, dimensionRoot, partnerDimension, instanceDocument);
                });

        collectedInstanceDocuments.forEach(instanceDocument -> {
            // Each document is reconciled against a singleton set holding only its own partner
            // dimension element UUID.
            instanceDocumentCollection.updateReconciliationCache(Collections.singleton(instanceDocument.getPartnerDimensionElementUUID()),
                    instanceDocument, taxonomy, dependencyCache, false, false);
        });
        
        updateConfigurationHolders(taxonomy, collectedInstanceDocuments, false, true);
        
        instanceDocumentCollection.storeTaxonomy(taxonomy, true);        
        break;

    case DELETION:
        DOMStart.initListener(taxonomy, executionContext);

        // get all partner-dimension elements whose associated instance documents should be deleted.
        Set partnerDimensionElementUUIDsToDelete = collectedInstanceDocuments.stream().map(AbstractInstanceDocument::getPartnerDimensionElementUUID).collect(Collectors.toSet());

        // Walks the partner dimension subtree and keeps only partner element nodes whose element
        // ID is in that set.
        List<AbstractDOMNode> elementsToForciblyKill = IteratorUtil.buildStream(partnerDimension.getTreeIterator())
                .filter(node -> {
            return node instanceof PartnerDimensionElementNode && partnerDimensionElementUUIDsToDelete.contains(node.getElementID());
        }).collect(Collectors.toList());

        // The matches are collected into a list first, so nodes are killed only after the tree
        // iteration has finished.
        elementsToForciblyKill.forEach(node -> node.kill(executionContext));

        // Deletion passes true,false to updateConfigurationHolders, whereas creation and movement
        // pass false,true.
        updateConfigurationHolders(taxonomy, collectedInstanceDocuments, true, false);
        
        instanceDocumentCollection.storeTaxonomy(taxonomy, true);
        
        break;
        
    case MOVEMENT:
        // Movement only updates the configuration holders and does not store the taxonomy.
        updateConfigurationHolders(taxonomy, collectedInstanceDocuments, false, true);
        break;
    default:
        throw new IllegalArgumentException("snh: type not known: " + mode);
    }

    
    // This context entry is cleared after every mode.
    transaction.removeContext(instanceDocumentCollection, "AdditionalPartnerDimensionElementUUIDTranslationMap");
  }
  
  private void addPartnerDimensionElement(DOMExecutionContext executionContext, 
          DimensionRootElement dimensionRoot, PartnerDimensionNode partnerDimension, AbstractInstanceDocument instanceDocument) {
      
              // Accounting area documents get a partner element keyed by their accounting area's
              // object ID with flag true; all other documents use their own object ID with flag
              // false.
              PartnerDimensionElementNode partnerDimensionElementNode = instanceDocument instanceof AccountingAreaInstanceDocument ?
                      new PartnerDimensionElementNode(((AccountingAreaInstanceDocument) instanceDocument).getAccountingArea().getObjectID(), true) :
                              new PartnerDimensionElementNode(instanceDocument.getObjectID(), false);
              partnerDimension.addChild(executionContext, partnerDimensionElementNode);
              // The new element ID is stored on the document, and the reconciliation and deletion
              // steps later look it up.
              instanceDocument.setPartnerDimensionElementUUID(partnerDimensionElementNode.getElementID());
              
              // A currency is resolved only for documents that have no currency identifier yet.
              if(instanceDocument.getCurrencyIdentifier().isNIL()) {
                  CurrencyDimensionNode currencyDimension = dimensionRoot.getCurrencyDimension();
                  Name instanceDocumentCurrency = instanceDocument.getCurrencyName();
                  
                  boolean foundTolerant = false;
                  int decimalDigits = instanceDocument.getCurrencyDecimalDigits();
                
                  // A currency matches only when both the name and the decimal digits are equal;
                  // for example, the same name with 2 versus 3 digits does not match. When several
                  // match, the last match sets the identifier.
                  for(InstanceDocumentCurrency currency : instanceDocumentCollection.getCurrencies()) {
                      if(Util.equals(instanceDocumentCurrency, currency.getCurrencyName()) && (currency.getDecimalDigits() == decimalDigits)) {
                              instanceDocument.setCurrencyIdentifier(currency.getIdentifier());
                              foundTolerant = true;
                          }
                  }
                  
                  if(!foundTolerant) {
                      // When nothing matches, a new currency element is created using the currency
                      // name as its identifier. It is added to the currency dimension and
                      // registered with the collection before the document takes its identifier.
                      CurrencyDimensionElementNode currencyDimensionElementNode = 
                              new CurrencyDimensionElementNode(instanceDocumentCurrency, decimalDigits);
                      currencyDimensionElementNode.setIdentifier(executionContext, instanceDocumentCurrency.stringValue());
                      currencyDimension.addChild(executionContext, currencyDimensionElementNode);
                      InstanceDocumentCurrency currency = new InstanceDocumentCurrency(currencyDimensionElementNode);
                      instanceDocumentCollection.addCurrency(currency);
                      instanceDocument.setCurrencyIdentifier(currency.getIdentifier());
                  }
              }
    }
}
