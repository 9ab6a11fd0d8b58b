package com.calnolio.lib.grouprep1_imdb;

import com.calnolio.common.dom.taxonomy.elements.RuleRootElement;
import com.calnolio.common.dom.taxonomy.elements.Taxonomy;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.RuleManager;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.TaxonomyDependencyCache;
import com.calnolio.identifiable.server.model.XMLImportFinalizer;
import com.calnolio.lib.grouprep1_shared.container.InstanceDocumentCollectionTaskContainer;
import com.calnolio.summa.shared.SummaKeys;

import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.other.UUID;
import ln.base_data.time.point.Date;
import ln.imdb.Persistent;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.persistent.maps.PersistentHashMap;
import ln.imdb.persistent.maps.PersistentMap;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

/**
  *  Object to store information about violations of the instance document and a map of the
  *  milestones to their valuation.
  */
@Persistent
public class ViolationInformation extends DefaultPersistentObject implements DefaultObjectGraphMember {

    private int violationsCount;

    /**
      *  Relates valuations of all milestones from AbstractInstanceDocument as Integer:
      *  - 0: True
      *  - 1: False
      */
    private PersistentMap<UUID, Integer> milestoneValidMap;

    /**
      * Creates a violation information with an empty valuation map.
      */
    ViolationInformation() {
        // Only this constructor creates the map. The reserved constructors leave it to be restored
        // through _ln_setFieldValue.
        this.milestoneValidMap = new PersistentHashMap<>();
    }

    /**
      * Returns the current violation count.
      * @return violationsCount The current violation count of the instance document.
      */
    int getViolationsCount() {
        Transaction transaction = Transaction.current();
        // Reads the count through the current transaction's change manager, not the raw field.
        return (int) this.readField(violationsCountIndex, transaction);
    }

    /**
      * Returns the valuation of a requested milestone.
      * @param milestoneUUID UUID of requested milestone.
      * @return Stored valuation of the milestone, or null if none is stored.
      */
    Integer getValuation(UUID milestoneUUID) {
        return this.milestoneValidMap.get(milestoneUUID);
    }

    /**
      * Updates the valuation map of the instance document ViolationInformation:
      * - Calculates violation count of the instance document.
      * - Checks valuation of each defined milestone.
      * @param instanceDocument AbstractInstanceDocument of the current violation information.
      * @param taxonomy Taxonomy
      * @param objectManager TaxonomyDependencyCache of the instance document.
      */
    void updateValuations(
            AbstractInstanceDocument instanceDocument,
            Taxonomy taxonomy,
            TaxonomyDependencyCache objectManager) {

        Transaction transaction = Transaction.current();
        InstanceDocumentCollection instanceCollection = instanceDocument.getInstanceDocumentCollection();

        RuleManager ruleManager = new RuleManager(instanceDocument.getValueManager(instanceCollection, taxonomy, objectManager), taxonomy);
        // The count goes through the transaction's change manager and is never assigned to the
        // field directly. The map is mutated in place through its own persistent methods.
        this.writeField(ruleManager.calculateRuleViolationCount(), violationsCountIndex, transaction);

        // Clearing first drops valuations of milestones no longer in the collection. Every
        // remaining milestone gets exactly one entry from the branches below.
        this.milestoneValidMap.clear();
        for (MilestoneContainer milestone : instanceCollection.getMilestones().values()) {
            if (milestone.isICCollected()) {
                putCollectedValuation(milestone.getUUID(), instanceDocument);
            } else if (milestone.isICAdjust()) {
                // Valuations are inverted booleans: 0 means valid, 1 means invalid.
                this.milestoneValidMap.put(milestone.getUUID(), this.isAdjustmentValid(instanceDocument, instanceCollection) ? 0 : 1);
            } else {
                this.milestoneValidMap.put(
                        milestone.getUUID(),
                        ruleManager.fillRuleViolationContainer(milestone.getUUID(), (RuleRootElement) taxonomy.getChildByClassType(RuleRootElement.class)));
            }
        }
    }

    /**
     * Inserts UUID and valuation of a tagged collected milestone to the milestoneValidMap.
     * @param milestoneUUID UUID of collected milestone.
     * @param instanceDocument AbstractInstanceDocument which contains the milestone.
     */
    void putCollectedValuation(UUID milestoneUUID, AbstractInstanceDocument instanceDocument) {
        // 0 when the document's IC data is collected, otherwise 1.
        this.milestoneValidMap.put(milestoneUUID, instanceDocument.isICDataCollected() ? 0 : 1);
    }

    /**
     * Updates milestoneValidMap values of all adjustment milestones.
     * @param instanceDocument AbstractInstanceDocument which adjustment milestone validity changes.
     */
    void updateAdjustedValuations(AbstractInstanceDocument instanceDocument) {
        InstanceDocumentCollection instanceCollection = instanceDocument.getInstanceDocumentCollection();

        for (MilestoneContainer milestone : instanceCollection.getMilestones().values()) {
            if (milestone.isICAdjust()) {
                this.milestoneValidMap.put(milestone.getUUID(), this.isAdjustmentValid(instanceDocument, instanceCollection) ? 0 : 1);
            }
        }
    }

    /**
     * Load XML into ViolationInformation object:
     * - Buildup of tags occurs with a delay if milestoneValids isn't imported.
     * @param instanceDocData AbstractInstanceDocument of ViolationInformation object.
     * @param violationInformationLNElement Element for this ViolationInformation.
     */
    void loadFromXML(
            final AbstractInstanceDocument instanceDocData,
            LNElement violationInformationLNElement) {
        Transaction transaction = Transaction.current();
        this.writeField(
                XMLUtil.getInteger(violationInformationLNElement, ViolationInformationIdentifiers.violationsCountXMLAttr),
                violationsCountIndex,
                transaction);

        LNElement milestoneValidsLNElement = violationInformationLNElement.getChild(ViolationInformationIdentifiers.milestoneValidsXMLElemType);
        // Without a milestoneValids element, the map is rebuilt once the whole import has
        // finished, since the collection's milestones may not be loaded yet. The rebuild fills
        // only collected and adjustment milestones, so getValuation returns null for other
        // milestones until updateValuations runs.
        if (null != milestoneValidsLNElement) {
            List<LNElement> milestoneValidsXMLElements = (List<LNElement>) (List) milestoneValidsLNElement.getChildren();
            for (LNElement milestoneValidLNElement : milestoneValidsXMLElements) {
                // Entries are taken as stored, with no check against the collection's milestones.
                // A missing UUID attribute yields a NIL key, and a repeated UUID overwrites the
                // earlier entry.
                this.milestoneValidMap.put(
                        XMLUtil.getUUIDOrNIL(milestoneValidLNElement, ViolationInformationIdentifiers.milestoneUUIDXMLAttr),
                        XMLUtil.getInteger(milestoneValidLNElement, ViolationInformationIdentifiers.valuationXMLAttr));
            }
        } else {
            // delay the XML buildup with a task until XMLImport of whole document is finished.
            XMLImportFinalizer.getGlobalXMLImportFinalizer().addFinalizer(() -> {
                InstanceDocumentCollection instanceCollection = instanceDocData.getInstanceDocumentCollection();
                this.milestoneValidMap.clear();
                for (MilestoneContainer milestone : instanceCollection.getMilestones().values()) {
                    if (milestone.isICCollected()) {
                        this.milestoneValidMap.put(milestone.getUUID(), instanceDocData.isICDataCollected() ? 0 : 1);
                    } else if (milestone.isICAdjust()) {
                        this.milestoneValidMap.put(milestone.getUUID(), this.isAdjustmentValid(instanceDocData, instanceCollection) ? 0 : 1);
                    }
                }
            });
        }
    }

    /**
     * Write ViolationInformation into XML.
     * @param violationInformationLNElement Element for this ViolationInformation.
     */
    void writeToXML(LNElement violationInformationLNElement) {
        Transaction transaction = Transaction.current();
        violationInformationLNElement.setAttribute(
                ViolationInformationIdentifiers.violationsCountXMLAttr,
                XMLUtil.toString((int) this.readField(violationsCountIndex, transaction)));
        // The milestoneValids element is always written, even when the map is empty. A file
        // written here therefore reloads through the direct path, not the deferred rebuild.
        LNElement milestoneValidsLNElement = new LNElement(ViolationInformationIdentifiers.milestoneValidsXMLElemType);
        violationInformationLNElement.addChild(milestoneValidsLNElement);
        for (Map.Entry<UUID, Integer> milestone : this.milestoneValidMap.entrySet()) {
            LNElement milestoneValidLNElement = new LNElement(ViolationInformationIdentifiers.milestoneValidXMLElemType);
            milestoneValidLNElement.setAttribute(ViolationInformationIdentifiers.milestoneUUIDXMLAttr, XMLUtil.toString(milestone.getKey()));
            milestoneValidLNElement.setAttribute(ViolationInformationIdentifiers.valuationXMLAttr, XMLUtil.toString(milestone.getValue().intValue()));
            milestoneValidsLNElement.addChild(milestoneValidLNElement);
        }
    }

    /**
     * Calculates whether the adjustment milestone is valid.
     * <p>
     * If task management is activated at the collection, the start day of the task container
     * must not be NIL and must not be after today.
     * <p>
     * An instance document that is not open is valid; an open one is valid only if IC adjustment
     * is activated at the collection, its IC data is collected and the collection does not block
     * its adjustment.
     * @param instanceDocData AbstractInstanceDocument of this milestone.
     * @param instanceCollection InstanceDocumentCollection of the instance document.
     * @return True if the adjustment milestone is valid, otherwise false.
     */
    private boolean isAdjustmentValid(AbstractInstanceDocument instanceDocData, InstanceDocumentCollection instanceCollection) {
        // The container is created on every call, but it is only consulted when task management is
        // activated.
        InstanceDocumentCollectionTaskContainer taskContainer = instanceCollection.createCollectTaskContainer();
        if (instanceCollection.isTaskManagementActivated()) {
            // With task management on, the task gate comes first. A NIL start day, or a start day
            // after today, makes the milestone invalid whatever the document state. A start day
            // equal to today passes, because isBefore is then false.
            if (taskContainer.getStartDay().isNIL()
                    || Date.today().isBefore(taskContainer.getStartDay())) {
                return false;
            }
        }
        // && binds tighter than ||, so this reads as: not OPEN, or (IC adjustment activated and IC
        // data collected and adjustment not blocked). A document in any state other than OPEN is
        // valid without the other checks.
        return instanceDocData.getInstanceDocumentState()
                    != SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.InstanceDocumentState.OPEN
                || instanceCollection.isICAdjustmentActivated()
                    && instanceDocData.isICDataCollected()
                    && !instanceCollection.isAdjustmentBlocked(instanceDocData);
    }



    private static class ViolationInformationIdentifiers {
        // XML serialized identifiers
        static final String violationsCountXMLAttr = "violationsCount";
        static final String milestoneValidXMLElemType = "milestoneValid";
        static final String milestoneValidsXMLElemType = "milestoneValids";
        static final String milestoneUUIDXMLAttr = "milestoneUUID";
        static final String valuationXMLAttr = "valuation";
    }
/**
 * These indices must match the switch cases in the _ln_ accessors below. reservedIndex equals the
 * field count, 2.
 */
private static int violationsCountIndex = 0;
static private int milestoneValidMapIndex = 1;
static private int reservedIndex = 2;

public Object _ln_getFieldValue(int index) {
  try {
    switch (index) {
      // Returns the raw field value, bypassing the transactional readField path.
      case 0: return this.violationsCount;
      case 1: return this.milestoneValidMap;
    }
  } catch(IllegalStateException stateException) {
    throw rethrowState(stateException);
  }
  throw new IllegalStateException("wrong index: " + index);
}

public void _ln_setFieldValue(int index, Object value) {
  try {
    switch (index) {
      case 0: {
        this.violationsCount = (int)value;
        return;
      }
      case 1: {
        this.milestoneValidMap = (PersistentMap<UUID,Integer>)value;
        return;
      }
    }
  } catch(IllegalStateException stateException) {
    throw rethrowState(stateException);
  }
  throw new IllegalStateException("wrong index: " + index);
}

@Override
public int _ln_getFieldCount() {
  // Must equal the number of cases handled by the index switches; indices outside 0..1 throw
  // IllegalStateException.
  return 2;
}

public String _ln_getFieldName(int index) {
  try {
    switch (index) {
      case 0: return "violationsCount";
      case 1: return "milestoneValidMap";
    }
  } catch(IllegalStateException stateException) {
    throw rethrowState(stateException);
  }
  throw new IllegalStateException("wrong index: " + index);
}

public boolean _ln_isSwappedField(int index) {
  try {
    switch (index) {
      case 0: return false;
      case 1: return false;
    }
  } catch(IllegalStateException stateException) {
    throw rethrowState(stateException);
  }
  throw new IllegalStateException("wrong index: " + index);
}

private Object readField(int index, Transaction transaction) {
  // Persistent fields start at offset 0. Swap fields are offset by the superclass field count
  // instead.
  return this._ln_getChangeManager(transaction).getFieldValue(this, index + 0, transaction);
}

private void writeField(Object value, int index, Transaction transaction) {
  this._ln_getChangeManager(transaction).setFieldValue(this, index + 0, value, transaction);
}

private Object readSwapField(int index, Transaction transaction) {
  return transaction.readSwapData(this, index + super._ln_getFieldCount());
}

private void writeSwapField(Object value, int index, Transaction transaction) {
  transaction.writeSwapData(this, index + super._ln_getFieldCount(), (Data)value);
}

// reserved constructors
public ViolationInformation(LogConstructorElement logElement) {super(logElement);}
public ViolationInformation(InstanceConstructorElement instanceElement) {super(instanceElement);}

/**
 * Returns the exception unchanged so callers can write "throw rethrowState(...)", which keeps the
 * compiler's control-flow check satisfied.
 */
private static IllegalStateException rethrowState(final IllegalStateException ex) {
  return ex;
}
}
