/*
 * Compares an old and a new taxonomy and carries the differences into a collection of instance
 * documents and their assignment tables. calculateChangesAndUpdate first runs collectChanges,
 * whose compare methods fill the change sets and maps held in this object's fields. mapCurrencies
 * then matches document currencies and partner elements to the new taxonomy. hasChanges then
 * selects either the full update path or a reduced one, and the update methods read the fields
 * filled during collection. The fields are only ever added to, so the collect step has to run
 * before any update method reads them.
 */
package com.calnolio.lib.grouprep1_imdb;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMStart;
import com.calnolio.common.dom.base.DefaultDOMExecutionContext;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.taxonomy.VariableDelegate;
import com.calnolio.common.dom.taxonomy.elements.AbstractReconciliationElement;
import com.calnolio.common.dom.taxonomy.elements.ChoiceElement;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.CubeElement;
import com.calnolio.common.dom.taxonomy.elements.CurrencyDimensionElementNode;
import com.calnolio.common.dom.taxonomy.elements.CurrencyDimensionNode;
import com.calnolio.common.dom.taxonomy.elements.DataTypeHolder;
import com.calnolio.common.dom.taxonomy.elements.DimensionElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElementElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionReconciliationRestrictionContainer;
import com.calnolio.common.dom.taxonomy.elements.DimensionRootElement;
import com.calnolio.common.dom.taxonomy.elements.EnumElement;
import com.calnolio.common.dom.taxonomy.elements.EnumRootElement;
import com.calnolio.common.dom.taxonomy.elements.FormulaDimensionElementElement;
import com.calnolio.common.dom.taxonomy.elements.InstanceDocumentConfigurationHolder;
import com.calnolio.common.dom.taxonomy.elements.PairRelationshipReconciliationElement;
import com.calnolio.common.dom.taxonomy.elements.PartnerDimensionElementNode;
import com.calnolio.common.dom.taxonomy.elements.PartnerDimensionNode;
import com.calnolio.common.dom.taxonomy.elements.ReconciliationElement;
import com.calnolio.common.dom.taxonomy.elements.ReconciliationRootElement;
import com.calnolio.common.dom.taxonomy.elements.RuleElement;
import com.calnolio.common.dom.taxonomy.elements.RuleFolderElement;
import com.calnolio.common.dom.taxonomy.elements.RuleRootElement;
import com.calnolio.common.dom.taxonomy.elements.TableElement;
import com.calnolio.common.dom.taxonomy.elements.Taxonomy;
import com.calnolio.common.dom.taxonomy.elements.enums.DataType;
import com.calnolio.common.dom.taxonomy.elements.enums.DetailOutlineEnum;
import com.calnolio.common.dom.taxonomy.elements.table.TableColumnElement;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentDataContainer;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentEditorUtil;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.TaxonomyDependencyCache;
import com.calnolio.lib.grouprep1_shared.container.SummaInstanceDocumentValueManager;
import com.calnolio.lib.grouprep1_shared.container.assignmentTable.DimensionType;
import com.calnolio.sarah.database.model.tree.Node;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Queue;
import java.util.Set;
import java.util.stream.Collectors;

import ln.base_data.identifier.OID;
import ln.base_data.other.UUID;
import ln.base_util.IteratorUtil;
import ln.base_util.Util;

import org.eclipse.collections.impl.list.mutable.FastList;

public class TaxonomyUpdater {

    /**
     * Old-taxonomy concepts whose UUID has no entry in the new taxonomy's concept map.
     * compareConcepts adds every such concept to incompatibleConcepts as well, which is why
     * hasChanges does not need to test this set.
     */
    private final Set<ConceptElement> removedConcepts = new HashSet<>();
    /**
     * New concepts whose drilldown setup differs from the old one, as decided by the two drilldown
     * checks in compareConcepts. The set is passed to updateValueEntries for every document.
     */
    private final Set<ConceptElement> drilldownConcepts = new HashSet<>();
    /**
     * Old concepts that had the partner dimension in their dimension list, where the new concept
     * has dropped it. updateAssignmentTables hands this set to each table.
     */
    private final Set<ConceptElement> partnerDimensionConcepts = new HashSet<>();

    /**
     * Holds old-concept objects in some branches of compareConcepts and new-concept objects in
     * others. At the end of compareConcepts, every member is used as a key to prune
     * mergeableConcepts.
     */
    private final Set<ConceptElement> incompatibleConcepts = new HashSet<>();
    /**
     * Keyed by the new concept, with the old concept as the value. A key that also appears in
     * incompatibleConcepts is removed at the end of compareConcepts.
     */
    private final Map<ConceptElement, ConceptElement> mergeableConcepts = new HashMap<>();
    /**
     * New concepts whose old version had a field group while the new version has none. They are
     * treated as deprecated assignment-table fields, in the same way as removed concepts.
     */
    private final Set<ConceptElement> fieldGroupAddedConcepts = new HashSet<>();

    /**
     * Old dimension element elements that are missing from the new set, plus new ones that are not
     * activated. updateInstanceDocumentValues and updateCurrencyDimension both filter this set.
     */
    private final Set<DimensionElementElement> changedDimensionElements = new HashSet<>();
    /**
     * Maps an old dimension identifier to its new identifier, for dimension elements that exist in
     * both taxonomies. Filled by compareDimensionIdentifiers.
     */
    private final HashMap<String, String> changedDimensionIdentifiers = new HashMap<>();
    /**
     * Maps each document OID to the UUIDs of the dimension elements that are no longer assigned to
     * that document. Filled through addElementToDocuments and read per document in
     * updateInstanceDocumentValues.
     */
    private final Map<OID, Set<UUID>> elementIdsByDocument = new HashMap<>();

    /**
     * Element IDs of choice elements found in the old taxonomy but not in the new one.
     * updateInstanceDocumentValues passes them along with the hidden enum UUIDs.
     */
    private final Set<UUID> addedChoiceElementIds = new HashSet<>();
    /**
     * Set to true when a choice element that exists in both taxonomies changes its
     * instance-document assignment. compareChoiceElements stops at the first such difference.
     */
    private boolean choiceChanged = false;

    /**
     * Old tables whose UUID key is absent from the new taxonomy's table map. All their columns
     * become deprecated assignment-table columns.
     */
    private final Set<TableElement> removedTables = new HashSet<>();
    /**
     * Maps a table element ID to the identifiers of old columns that no longer exist in the
     * matching new table.
     */
    private final Map<UUID, List<String>> removedColumnIdentifiers = new HashMap<>();
    /**
     * Maps a table element ID to a map from old column identifier to new column identifier. Only
     * columns whose data type is unchanged are recorded here.
     */
    private final Map<UUID, Map<String, String>> changedColumnIdentifiers = new HashMap<>();
    /**
     * Maps a table element ID to the new identifiers of columns whose data type changed. A column
     * recorded here is not checked for any other property change.
     */
    private final Map<UUID, List<String>> columnsWithChangedDataType = new HashMap<>();
    /**
     * Maps a table element ID to pairs of old column and new column whose debit/credit or decimals
     * changed while the data type stayed the same.
     */
    private final Map<UUID, Map<TableColumnElement, TableColumnElement>> changedColumnProperties = new HashMap<>();
    /**
     * New tables whose old version had a field group while the new version has none. All their
     * columns are treated as deprecated.
     */
    private final Set<TableElement> tablesWithFieldGroupAdded = new HashSet<>();
    /**
     * New calculated columns whose data type changed. Each one also has an entry in
     * columnsWithChangedDataType, so hasChanges does not test this set.
     */
    private final Set<TableColumnElement> changedCalculatedColumns = new HashSet<>();
    /**
     * Old column objects with no column of the same element ID in the new table. Each one also has
     * an entry in removedColumnIdentifiers.
     */
    private final Set<TableColumnElement> removedColumns = new HashSet<>();
    /**
     * Maps the old prefix-plus-identifier string of a table to its new prefix-plus-identifier
     * string.
     */
    private final Map<String, String> changedTableIdentifiers = new HashMap<>();

    /**
     * Old-taxonomy reconciliation elements that were removed, deactivated as a whole, or whose
     * detail type, fields or drilldown restrictions differ. updateCurrencyDimension hands this set
     * to the collection.
     */
    private final Set<AbstractReconciliationElement> changedReconciliations = new HashSet<>();

    // identifiers of all currencies whose currency name has changed
    private final Set<UUID> currencyNameChangedIds = new HashSet<>();

    /**
     * Filled only by mapCurrencies, from the collection's partner mapping. Its keys are tested
     * against changed dimension element IDs, and the whole map is passed to
     * updateTaxonomyReferences.
     */
    private final Map<UUID, UUID> partnerElementMapping = new HashMap<>();
    /**
     * Maps a document currency identifier to the element ID of the matching or newly created
     * currency element in the new taxonomy. It stays empty unless mapCurrencies takes its
     * group-reporting path.
     */
    private final Map<UUID, UUID> currencyElementIds = new HashMap<>();

    private final Taxonomy oldTaxonomy;
    private final Taxonomy newTaxonomy;
    private final InstanceDocumentCollection instanceDocuments;
    /**
     * Checked by mapCurrencies and by the first half of updateInstanceDocuments.
     * updateInstanceDocumentValues and the assignment-table updates run whatever its value.
     */
    private final boolean updateDocuments;

    /**
     * @param oldTaxonomy
     * @param newTaxonomy
     * @param instanceDocuments
     * @param updateDocuments   If <code>false</code>, the currency mapping and the taxonomy update of the instance documents are skipped.
     */
    public TaxonomyUpdater(final Taxonomy oldTaxonomy, final Taxonomy newTaxonomy, final InstanceDocumentCollection instanceDocuments, final boolean updateDocuments) {
        super();
        // The constructor only stores its arguments. No comparison happens until
        // calculateChangesAndUpdate is called.
        this.oldTaxonomy = oldTaxonomy;
        this.newTaxonomy = newTaxonomy;
        this.instanceDocuments = instanceDocuments;
        this.updateDocuments = updateDocuments;
    }

    /**
     * This method coordinates the update of the instance documents in the instanceDocument-collection after taxonomy change by comparing
     * the old taxonomy with the new one and updating the values of the instance documents and the assignment tables if needed.
     */
    public void calculateChangesAndUpdate() {
        // This must come first, because hasChanges and every update step read the sets that the
        // compare methods fill here.
        collectChanges();
        // Map currencies before updating the documents
        mapCurrencies();
        // On the full path, values are rewritten first against both taxonomies. Then documents get
        // their references and the collection's taxonomy, then assignment-table removals and
        // renames, then column updates, and last the currency elements and reconciliations.
        if (hasChanges()) {
            updateInstanceDocumentValues();
            updateInstanceDocuments();
            // false applies the deprecated-element removals and the partner concept update, as
            // well as any dimension identifier renames.
            updateAssignmentTables(false);
            updateAssignmentTableColumns();
            updateCurrencyDimension();
        } else {
            // A dimension element might be removed from documents, so we have to check for those.
            if (!elementIdsByDocument.isEmpty()) {
                updateInstanceDocumentValues();
            }
            // This runs on both paths, so documents are re-pointed to the new taxonomy when
            // updateDocuments is true. Group-reporting workspaces also get their formula and rule
            // cleanup here.
            updateInstanceDocuments();
            if (!changedDimensionIdentifiers.isEmpty()) {
                // With true, each assignment table only has its dimension identifiers renamed. No
                // elements are removed.
                updateAssignmentTables(true);
            }
        }
    }

    /**
     * Map currencies of the instance documents to the currency dimension of the new taxonomy.
     * <ul>
     * <li>If an instance document is affected by a currency name change, it is scheduled for a model edit event.</li>
     * <li>If a currency of the instance documents has no matching element, a new element is created within the currency dimension.</li>
     * </ul>
     * Afterwards the partner dimension elements are mapped and the instance document configurations are updated.
     */
    private void mapCurrencies() {
        // This one context is used for every DOM edit in the method: new currency nodes, their
        // identifiers and the partner mapping. Its listener is only initialised when
        // updateDocuments is true.
        final DefaultDOMExecutionContext context = new DefaultDOMExecutionContext();
        final DimensionRootElement dimensionRoot = newTaxonomy.getChildByClassType(DimensionRootElement.class);
        // When updateDocuments is false or the workspace is not group reporting, nothing happens
        // here. currencyElementIds and partnerElementMapping then stay empty, and the
        // configuration holders are not updated.
        if (updateDocuments) {
            DOMStart.initListener(newTaxonomy, context);
            if (instanceDocuments.getWorkspaceType().isGroupReporting()) {
                final Iterable<InstanceDocumentCurrency> currencies = instanceDocuments.getCurrencies();
                final CurrencyDimensionNode currencyDimension = dimensionRoot.getCurrencyDimension();
                // Nodes created below are appended to this list. A later document currency with
                // the same name and decimal digits then matches the created node instead of
                // creating a second one. Example: two unmatched currencies named X with 2 digits
                // give one new node.
                final List<CurrencyDimensionElementNode> allCurrencyElements = currencyDimension.getAllCurrencyElements();
                for (final InstanceDocumentCurrency currency : currencies) {
                    boolean currencyIdentified = false;
                    for (final CurrencyDimensionElementNode currencyElement : allCurrencyElements) {
                        // Elements are tried in list order, and each element is checked first by
                        // name plus decimal digits, then by its encoded element ID against the
                        // currency identifier. The first element passing either check wins, so an
                        // earlier ID match beats a later name match.
                        if (currencyElement.getCurrencyName().equals(currency.getCurrencyName()) && currencyElement.getDecimalDigits() == currency.getDecimalDigits()) {
                            currencyIdentified = true;
                            currencyElementIds.put(currency.getIdentifier(), currencyElement.getElementID());
                            break;
                        } else if (Util.equals(currencyElement.getElementID().encode(), currency.getIdentifier())) {
                            currencyIdentified = true;
                            currencyElementIds.put(currency.getIdentifier(), currencyElement.getElementID());
                            // An ID match with a different name records the currency identifier.
                            // updateInstanceDocuments then schedules a model edit event for each
                            // document with that currency.
                            if (!currency.getCurrencyName().equals(currencyElement.getCurrencyName())) {
                                currencyNameChangedIds.add(currency.getIdentifier());
                            }
                            break;
                        }
                    }
                    if (!currencyIdentified) {
                        // The new element takes the document currency's name and decimal digits,
                        // and its identifier is the string value of that name.
                        final CurrencyDimensionElementNode currencyElementNode = new CurrencyDimensionElementNode(currency.getCurrencyName(), currency.getDecimalDigits());
                        currencyElementNode.setIdentifier(context, currency.getCurrencyName().stringValue());
                        currencyDimension.addChild(context, currencyElementNode);
                        currencyElementIds.put(currency.getIdentifier(), currencyElementNode.getElementID());
                        allCurrencyElements.add(currencyElementNode);
                    }
                }

                final PartnerDimensionNode partnerDimension = dimensionRoot.getPartnerDimension();
                // The collection creates or maps partner dimension elements in the same context.
                // The result is merged into the field used by the later update steps.
                partnerElementMapping.putAll(instanceDocuments.mapPartnerDimensionElements(context, partnerDimension));
                // The configuration holders are only pruned on this group-reporting path, after
                // currencies and partners are mapped.
                updateInstanceDocumentConfigurations();
            }
        }
    }

    /**
     * The first half runs only when updateDocuments is true. It re-points each live document's
     * taxonomy and currency references and then sets the new taxonomy on the collection. The
     * second half runs for group reporting whatever the value of updateDocuments.
     */
    private void updateInstanceDocuments() {
        if (updateDocuments) {
            // update the Changed Values
            final Iterator<AbstractInstanceDocument> instanceDocumentIterator = instanceDocuments.getInstanceDocumentIterator();
            // The taxonomy and dependency cache are fetched once, before the loop, and shared by
            // every document.
            final Taxonomy orLoadTaxonomy = instanceDocuments.getOrLoadTaxonomy();
            final TaxonomyDependencyCache orLoadTaxonomyDependencyCache = instanceDocuments.getOrLoadTaxonomyDependencyCache();
            while (instanceDocumentIterator.hasNext()) {
                AbstractInstanceDocument instanceDocument = instanceDocumentIterator.next();
                // Documents that are being killed are skipped entirely. They get no reference
                // update and no edit event.
                if (!instanceDocument.isKillingInProgress()) {
                    instanceDocument.updateTaxonomyReferences(orLoadTaxonomy, orLoadTaxonomyDependencyCache, partnerElementMapping, AbstractInstanceDocument.UpdateType.NOTHING_TO_UPDATE);
                    instanceDocument.updateCurrencyReferences(currencyElementIds);
                    // A document whose own currency identifier had its name changed in
                    // mapCurrencies is flagged for a model edit event.
                    if (currencyNameChangedIds.contains(instanceDocument.getCurrencyIdentifier())) {
                        instanceDocument.scheduleModelEditEvent();
                    }
                }
            }
            // The collection switches to the new taxonomy only after every document has been
            // processed.
            instanceDocuments.updateTaxonomy(newTaxonomy);
        }

        if (instanceDocuments.getWorkspaceType().isGroupReporting()) {
            // A fresh context with a listener on the new taxonomy carries the formula edits.
            final DefaultDOMExecutionContext context = new DefaultDOMExecutionContext();
            DOMStart.initListener(newTaxonomy, context);
            replaceFormulaVariables(context);
            final DimensionRootElement dimensionRoot = newTaxonomy.getChildByClassType(DimensionRootElement.class);
            updateRuleVariables(dimensionRoot);
        }
    }

    /**
     * Walks every formula element inside the partner dimension tree. Each variable whose delegate
     * node is missing, or is a partner element not in the new partner set, is replaced by the
     * literal 0, and the formula is then written back.
     */
    private void replaceFormulaVariables(final DOMExecutionContext context) {
        final DimensionRootElement dimensionRoot = newTaxonomy.getChildByClassType(DimensionRootElement.class);
        final PartnerDimensionNode partnerDimension = dimensionRoot.getPartnerDimension();
        // Without a partner dimension there are no formula elements to visit, and the method does
        // nothing.
        if (partnerDimension != null) {
            // The filter keeps only formula dimension elements from the partner dimension's tree
            // iterator and skips every other node.
            final IteratorUtil.FilterIterator<AbstractDOMNode> formulaIterator = new IteratorUtil.FilterIterator<AbstractDOMNode>(partnerDimension.getTreeIterator()) {
                @Override
                public boolean accept(final AbstractDOMNode element) {
                    return element instanceof FormulaDimensionElementElement;
                }
            };
            // The partner set is built once and used for the membership test of every formula.
            final Set<PartnerDimensionElementNode> partnerSet = newTaxonomy.createPartnerSet();
            while (formulaIterator.hasNext()) {
                final FormulaDimensionElementElement formulaElement = (FormulaDimensionElementElement) formulaIterator.next();
                String formula = (String) formulaElement.getFormulaContainer().getValue("keyFormula");
                final List<VariableDelegate> variableDelegateList = formulaElement.getFormulaContainer().getVariableDelegateList();
                for (final VariableDelegate delegate : variableDelegateList) {
                    final DataTypeHolder dataTypeHolder = delegate.getDelegateNode();
                    // && binds tighter than ||, so the test reads: no delegate node, or a partner
                    // element that is absent from the set. Delegates of any other type keep their
                    // variable.
                    if (dataTypeHolder == null || dataTypeHolder instanceof PartnerDimensionElementNode && !partnerSet.contains(dataTypeHolder)) {
                        // If this is a deleted partner dimension element or a non-existing delegate node.
                        formula = formula.replaceAll("\\b" + delegate.getVariableName() + "\\b", "0");
                    }
                }
                // The formula is written back for every formula element, even when no variable was
                // replaced.
                formulaElement.getFormulaContainer().setValue(context, "keyFormula", formula);
            }
        }
    }

    /**
     * A breadth-first walk from the rule root that descends into rule folders and processes each
     * rule. Nodes of any other type and their children are skipped.
     */
    private void updateRuleVariables(final DimensionRootElement dimensionRoot) {
        final PartnerDimensionNode partnerDimension = dimensionRoot.getPartnerDimension();
        final RuleRootElement ruleRoot = newTaxonomy.getChildByClassType(RuleRootElement.class);
        final Queue<AbstractDOMNode> elementQueue = new ArrayDeque<AbstractDOMNode>();
        elementQueue.addAll(ruleRoot.getChildren());
        while (!elementQueue.isEmpty()) {
            final AbstractDOMNode element = elementQueue.remove();
            if (element instanceof RuleFolderElement) {
                elementQueue.addAll(element.getChildren());
            } else if (element instanceof RuleElement) {
                final RuleElement rule = (RuleElement) element;
                replaceVariablesInRule(rule, partnerDimension);
            }
        }
    }

    /**
     * Chooses a delegate only when it points to a non-numeric concept that carries the partner
     * dimension and has no partner element selected. That variable is then replaced in both the
     * main and the if rule text by its data type's default string.
     */
    private void replaceVariablesInRule(final RuleElement rule, final PartnerDimensionNode partnerDimension) {
        // The assertion is only checked when assertions are enabled. Callers reach this method
        // only through the group-reporting branch of updateInstanceDocuments.
        assert instanceDocuments.getWorkspaceType().isGroupReporting();
        final Set<VariableDelegate> delegateToReplace = new HashSet<VariableDelegate>();
        for (final VariableDelegate variableDelegate : rule.getVariableDelegates()) {
            if (variableDelegate.getDelegateNode() instanceof ConceptElement //
                    && ((ConceptElement) variableDelegate.getDelegateNode()).getDataType().getGroup() != DataType.DataTypeGroup.NUMBER //
                    && ((ConceptElement) variableDelegate.getDelegateNode()).getDimensionList().contains(partnerDimension) //
                    && variableDelegate.getSelectedDimensionElementMap().get(partnerDimension.getElementID()) == null) {
                delegateToReplace.add(variableDelegate);
                // The loop stops at the first matching delegate, so the set holds at most one
                // entry per call.
                break;
            }
        }
        for (final VariableDelegate variableDelegate : delegateToReplace) {
            final String replacement = ((ConceptElement) variableDelegate.getDelegateNode()).getDataType().getDefaultStringReplaceElement();
            // Both texts are read and written through the edit controller with a null context,
            // unlike the formula edits, which use a listener-backed context.
            final String mainRuleTextOld = (String) rule.getEditController().getValue(null, "keyMainRuleText");
            final String mainRuleTextNew = replaceVariableText(mainRuleTextOld, variableDelegate.getVariableName(), replacement);
            rule.getEditController().setValue(null, "keyMainRuleText", mainRuleTextNew);

            final String ifRuleTextOld = (String) rule.getEditController().getValue(null, "keyIfRuleText");
            final String ifRuleTextNew = replaceVariableText(ifRuleTextOld, variableDelegate.getVariableName(), replacement);
            rule.getEditController().setValue(null, "keyIfRuleText", ifRuleTextNew);

        }
    }

    private String replaceVariableText(final String ruleText, final String variableName, final String replacement) {
        // The first and third groups capture a non-word character or the start or end of the text,
        // and $1 and $3 put them back around the replacement. Example: name v1 with replacement 0
        // turns a+v1*2 into a+0*2, while v10 stays untouched.
        return ruleText.replaceAll("(\\W|^)(" + variableName + ")(\\W|$)", "$1" + replacement + "$3");
    }

    /**
     * Removes all removed instance documents and folders from instance document references within InstanceDocumentConfigurationHolders.
     */
    private void updateInstanceDocumentConfigurations() {
        final RuleRootElement ruleRootElement = newTaxonomy.getChildByClassType(RuleRootElement.class);
        final DimensionRootElement dimensionRootElement = newTaxonomy.getChildByClassType(DimensionRootElement.class);
        final EnumRootElement enumRootElement = newTaxonomy.getChildByClassType(EnumRootElement.class);

        // Holders are gathered from the rule, dimension and enum subtrees of the new taxonomy into
        // one list.
        final List<InstanceDocumentConfigurationHolder> instanceDocumentConfigurationHolderList = new ArrayList<InstanceDocumentConfigurationHolder>();
        instanceDocumentConfigurationHolderList.addAll(newTaxonomy.getAllElements(ruleRootElement, InstanceDocumentConfigurationHolder.class));
        instanceDocumentConfigurationHolderList.addAll(newTaxonomy.getAllElements(dimensionRootElement, InstanceDocumentConfigurationHolder.class));
        instanceDocumentConfigurationHolderList.addAll(newTaxonomy.getAllElements(enumRootElement, InstanceDocumentConfigurationHolder.class));

        final Set<OID> newInstanceDocAndFolderIdSet = new HashSet<OID>();
        final Set<OID> newOnlyFolderIdSet = new HashSet<OID>();
        final Map<OID, Set<OID>> accountIdsByParentFolderId = new HashMap<OID, Set<OID>>();
        // Each top-level node starts with an empty set of parent folders. The recursion extends
        // that set as it descends.
        for (final Node node : instanceDocuments.getChildren()) {
            collectDocumentIds(node, newInstanceDocAndFolderIdSet, accountIdsByParentFolderId, newOnlyFolderIdSet, new HashSet<OID>());
        }
        for (final InstanceDocumentConfigurationHolder instanceDocumentConfigurationHolder : instanceDocumentConfigurationHolderList) {
            // A copy of the holder's list is made, then filtered with retainAll to the document
            // and folder IDs still present. Removed entries drop out while the original order is
            // kept.
            final FastList<OID> allOldInstanceDocAndFolders = FastList.newList(instanceDocumentConfigurationHolder.getInstanceDocumentsAndFoldersList());

            allOldInstanceDocAndFolders.retainAll(newInstanceDocAndFolderIdSet);

            // Folders are expanded into every document below them, including documents in nested
            // folders. Example: folder F holds folder G, which holds document D, so listing F
            // yields D.
            final Set<OID> onlyInstancesList = new HashSet<OID>();
            for (final OID instanceOrFolder : allOldInstanceDocAndFolders) {
                if (newOnlyFolderIdSet.contains(instanceOrFolder)) {
                    // a folder without instance documents has no entry
                    final Set<OID> folderDocumentIds = accountIdsByParentFolderId.get(instanceOrFolder);
                    if (folderDocumentIds != null) {
                        onlyInstancesList.addAll(folderDocumentIds);
                    }
                } else {
                    onlyInstancesList.add(instanceOrFolder);
                }
            }
            // Both the filtered mixed list of documents and folders and the expanded set of
            // documents are handed back to the holder.
            instanceDocumentConfigurationHolder.updateInstanceDocumentsAndFoldersList(allOldInstanceDocAndFolders, onlyInstancesList);
        }
    }

    /**
     * Documents are added to ids and registered under every ancestor folder. Folders are added to
     * ids and to onlyFolders, then each child is visited with a copy of the parent set extended by
     * this folder. Nodes of any other type are ignored, together with their subtrees.
     */
    private void collectDocumentIds(final Node node, final Set<OID> ids, final Map<OID, Set<OID>> accountIdsByParentFolderId, final Set<OID> onlyFolders, final HashSet<OID> parentFolders) {
        final OID id = OID.valueOf(node.getObjectID());
        if (node instanceof AbstractInstanceDocument) {
            ids.add(id);
            for (final OID identifier : parentFolders) {
                accountIdsByParentFolderId.computeIfAbsent(identifier, idf -> new HashSet<>()).add(id);
            }
        } else if (node instanceof InstanceDocumentFolder) {
            ids.add(id);
            onlyFolders.add(id);
            for (final Node child : node.getChildren()) {
                // A separate copy per child keeps a folder from appearing as a parent of its
                // sibling subtrees.
                final HashSet<OID> newParentFolders = new HashSet<OID>(parentFolders);
                newParentFolders.add(id);
                collectDocumentIds(child, ids, accountIdsByParentFolderId, onlyFolders, newParentFolders);
            }
        }
    }

    private void updateAssignmentTables(final boolean onlyChangedDimensionNamesOrIdentifiers) {
        // Removed concepts and concepts whose field group was dropped are both removed as
        // deprecated taxonomy fields.
        final Set removedDeprecatedConceptsAndFieldGroupConcepts = new HashSet<>();
        removedDeprecatedConceptsAndFieldGroupConcepts.addAll(removedConcepts);
        removedDeprecatedConceptsAndFieldGroupConcepts.addAll(fieldGroupAddedConcepts);

        // Calculated columns whose data type changed are removed as deprecated table elements.
        final Set calculatedColumnDOMTreeNodes = new HashSet<>(changedCalculatedColumns);

        final Iterator<InstanceDocumentAssignmentTable> assignmentTableIterator = instanceDocuments.getAssignmentTableIterator();
        while (assignmentTableIterator.hasNext()) {
            final InstanceDocumentAssignmentTable instanceAssignmentTable = assignmentTableIterator.next();
            // When only names or identifiers changed, the removals and the partner concept update
            // are skipped.
            if (!onlyChangedDimensionNamesOrIdentifiers) {
                instanceAssignmentTable.removeDeprecatedElements(DimensionType.TAXONOMY_FIELD, removedDeprecatedConceptsAndFieldGroupConcepts);
                instanceAssignmentTable.removeDeprecatedElements(DimensionType.TAXONOMY_DIMENSION, changedDimensionElements);
                instanceAssignmentTable.removeDeprecatedElements(DimensionType.TABLE, calculatedColumnDOMTreeNodes);
                instanceAssignmentTable.updatePartnerDimensionConcepts(partnerDimensionConcepts);
            }
            // Dimension identifier renames are applied on both paths whenever any were found.
            if (!changedDimensionIdentifiers.isEmpty()) {
                instanceAssignmentTable.updateDimensionIdentifiers(changedDimensionIdentifiers);
            }
        }
    }

    private void updateAssignmentTableColumns() {
        // Collects all columns of removed tables and of tables whose field group was dropped, plus
        // the individually removed and retyped calculated columns. This mixes old-taxonomy column
        // objects with new ones.
        final Set deprecatedColumns = new HashSet<>();
        for (final TableElement tableElement : removedTables) {
            deprecatedColumns.addAll(tableElement.getTableColumnElementList());
        }
        for (final TableElement table : tablesWithFieldGroupAdded) {
            deprecatedColumns.addAll(table.getTableColumnElementList());
        }
        deprecatedColumns.addAll(removedColumns);
        deprecatedColumns.addAll(changedCalculatedColumns);

        final Iterator<InstanceDocumentAssignmentTable> assignmentTableIterator = instanceDocuments.getAssignmentTableIterator();
        while (assignmentTableIterator.hasNext()) {
            final InstanceDocumentAssignmentTable instanceAssignmentTable = assignmentTableIterator.next();
            // Every assignment table receives the same deprecated column set and table identifier
            // renames.
            instanceAssignmentTable.updateTableColumns(DimensionType.TABLE, deprecatedColumns, changedTableIdentifiers);
        }
    }

    private void updateInstanceDocumentValues() {
        final Iterator<AbstractInstanceDocument> instanceDocumentIterator = instanceDocuments.getInstanceDocumentIterator();
        // Both dependency caches are built once and reused for every document.
        final TaxonomyDependencyCache newDependencyCache = new TaxonomyDependencyCache(newTaxonomy);
        final TaxonomyDependencyCache oldDependencyCache = new TaxonomyDependencyCache(oldTaxonomy);

        while (instanceDocumentIterator.hasNext()) {
            final AbstractInstanceDocument aid = instanceDocumentIterator.next();
            final Set<UUID> dimensionElementsToUpdate = new HashSet<>();
            // Removed or deactivated dimension elements are updated in every document, except
            // those whose ID is a key in the partner or currency mapping. The per-document
            // unassigned elements are added after this.
            for (final DimensionElementElement dim : changedDimensionElements) {
                if (!partnerElementMapping.containsKey(dim.getElementID()) && !currencyElementIds.containsKey(dim.getElementID())) {
                    dimensionElementsToUpdate.add(dim.getElementID());
                }
            }

            // Dimension elements that were unassigned from this particular document, as found by
            // compareDimensionElements. A document with no entry gets only the shared set.
            final Set<UUID> elementsToRemove = elementIdsByDocument.get(OID.valueOf(aid.getObjectID()));
            if (elementsToRemove != null) {
                dimensionElementsToUpdate.addAll(elementsToRemove);
            }
            // The document's values are loaded through the old taxonomy and its cache, so entries
            // still refer to old elements while they are being updated.
            final SummaInstanceDocumentValueManager oldInstanceValueManager = aid.getValueManager(instanceDocuments, oldTaxonomy, oldDependencyCache);
            final Set<UUID> uuidSet = new HashSet<UUID>();
            // The UUIDs passed along are the removed choice element IDs plus, for each direct
            // EnumElement child of the new enum root, the hidden UUIDs that the old value manager
            // reports.
            uuidSet.addAll(addedChoiceElementIds);
            final List<AbstractDOMNode> children = newTaxonomy.getEnumRootElement().getChildren();
            for (final AbstractDOMNode node : children) {
                if (node instanceof EnumElement) {
                    uuidSet.addAll(oldInstanceValueManager.getHiddenUUIDs((EnumElement) node));
                }
            }
            oldInstanceValueManager.updateValueEntries(newDependencyCache, mergeableConcepts, incompatibleConcepts, dimensionElementsToUpdate, uuidSet, drilldownConcepts);
            oldInstanceValueManager.updateTableValueEntries(columnsWithChangedDataType, changedColumnIdentifiers, changedColumnProperties, removedColumnIdentifiers, removedTables, uuidSet);
            final InstanceDocumentDataContainer valueContainer = oldInstanceValueManager.createContainerWithValueEntriesForPersistence(false);
            // The updated entries, table entries and comments are persisted with both taxonomies
            // and both caches supplied.
            aid.toPersistent(instanceDocuments, oldTaxonomy, oldDependencyCache, newTaxonomy, newDependencyCache, valueContainer.getValueEntryMapForPersistence(),
                    valueContainer.getTableValueEntryMapForPersistence(), valueContainer.getCommentsForPersistence(), null, aid.isICDataCollected(), AbstractInstanceDocument.UpdateType.NOTHING_TO_UPDATE, false);
        }
    }

    private void updateCurrencyDimension() {
        // Keeps only the currency nodes among the removed or deactivated dimension elements, and
        // hands them over together with the changed reconciliations.
        final Set<CurrencyDimensionElementNode> changedCurrencyElements = changedDimensionElements.stream().filter(p -> p instanceof CurrencyDimensionElementNode).map(p -> (CurrencyDimensionElementNode) p) //
                .collect(Collectors.toSet());
        instanceDocuments.updateCurrencyElementsAndReconciliations(changedCurrencyElements, changedReconciliations);
    }

    /**
     * Returns true if any change between the old and the new taxonomy has been detected.
     */
    private boolean hasChanges() {
        // removedConcepts, removedColumns and changedCalculatedColumns are not tested, because
        // each of their entries always comes with an entry in a tested collection. Dimension
        // identifier renames and per-document unassignments are handled by the reduced path
        // instead.
        return !mergeableConcepts.isEmpty() || //
                !incompatibleConcepts.isEmpty() || //
                !changedDimensionElements.isEmpty() || //
                !columnsWithChangedDataType.isEmpty() || //
                !changedColumnIdentifiers.isEmpty() || //
                !changedColumnProperties.isEmpty() || //
                !removedColumnIdentifiers.isEmpty() || //
                !removedTables.isEmpty() || //
                !addedChoiceElementIds.isEmpty() || //
                !fieldGroupAddedConcepts.isEmpty() || //
                !partnerDimensionConcepts.isEmpty() || //
                !drilldownConcepts.isEmpty() || //
                !tablesWithFieldGroupAdded.isEmpty() || //
                !changedTableIdentifiers.isEmpty() || //
                !changedReconciliations.isEmpty() || //
                choiceChanged;
    }

    private void collectChanges() {
        // All five comparisons run on every call. compareConcepts finishes by pruning the
        // mergeable map, and compareDimensionElements also derives the identifier renames.
        compareConcepts();
        compareTables();
        compareDimensionElements();
        compareChoiceElements();
        compareReconciliations();
    }

    private void compareReconciliations() {
        final ReconciliationRootElement oldRoot = oldTaxonomy.getReconciliationRoot();
        final ReconciliationRootElement newRoot = newTaxonomy.getReconciliationRoot();
        // Nothing is recorded unless both roots exist and the old root is active. An inactive old
        // root stays silent even if the new root is active.
        if (oldRoot != null && newRoot != null && oldRoot.isActive()) {
            if (!newRoot.isActive()) {
                // When the new root is no longer active, every old pair and regular reconciliation
                // counts as changed.
                changedReconciliations.addAll(IteratorUtil.buildSet(oldRoot.getPairReconciliations()));
                changedReconciliations.addAll(IteratorUtil.buildSet(oldRoot.getReconciliations()));
            } else {
                // compare pair relationships
                Iterator<PairRelationshipReconciliationElement> oldPairRelationships = oldRoot.getPairReconciliations();
                // The new pair relationships are put into a set once and searched linearly by
                // element ID for each old one.
                Set<PairRelationshipReconciliationElement> newPairRelationships = IteratorUtil.buildSet(newRoot.getPairReconciliations());
                while (oldPairRelationships.hasNext()) {
                    final PairRelationshipReconciliationElement oldPairRelationship = oldPairRelationships.next();
                    // search the pair relationship in the new taxonomy with the same UUID
                    Optional<PairRelationshipReconciliationElement> newPairRelationshipOptional = newPairRelationships //
                            .stream() //
                            .filter((p) -> oldPairRelationship.getElementID().equals(p.getElementID())) //
                            .findAny();
                    // A pair relationship with no counterpart in the new taxonomy is recorded as
                    // changed.
                    if (newPairRelationshipOptional.isEmpty()) {
                        changedReconciliations.add(oldPairRelationship);
                    } else {
                        PairRelationshipReconciliationElement newPairRelationship = newPairRelationshipOptional.get();
                        // compare detail type
                        if (oldPairRelationship.getDetailType() != newPairRelationship.getDetailType()) {
                            changedReconciliations.add(oldPairRelationship);
                            continue;
                        }

                        // compare pair fields
                        if (!new HashSet<>(oldPairRelationship.getPairFields()) //
                                .equals(new HashSet<>(newPairRelationship.getPairFields()))) {
                            changedReconciliations.add(oldPairRelationship);
                            continue;
                        }

                        // compare drilldown restrictions
                        compareDrilldownRestrictions(oldPairRelationship, newPairRelationship);
                    }
                }
                // compare regular reconciliations
                Iterator<ReconciliationElement> oldReconciliations = oldRoot.getReconciliations();
                // The new reconciliations are put into a set once and searched by element ID for
                // each old reconciliation.
                Set<ReconciliationElement> newReconciliations = IteratorUtil.buildSet(newRoot.getReconciliations());
                while (oldReconciliations.hasNext()) {
                    final ReconciliationElement oldReconciliation = oldReconciliations.next();
                    // search the reconciliation in the new taxonomy with the same UUID
                    Optional<ReconciliationElement> newReconciliationOptional = newReconciliations //
                            .stream() //
                            .filter((p) -> oldReconciliation.getElementID().equals(p.getElementID())) //
                            .findAny();
                    if (newReconciliationOptional.isEmpty()) {
                        changedReconciliations.add(oldReconciliation);
                    } else {
                        final ReconciliationElement newReconciliation = newReconciliationOptional.get();
                        // compare detail type
                        if (oldReconciliation.getDetailType() != newReconciliation.getDetailType()) {
                            changedReconciliations.add(oldReconciliation);
                            continue;
                        }

                        // compare receiver and supplier fields
                        Set<ConceptElement> oldReceiverSet = new HashSet<>(oldReconciliation.getReceiverFields());
                        Set<ConceptElement> oldSupplierSet = new HashSet<>(oldReconciliation.getSupplierFields());
                        Set<ConceptElement> newReceiverSet = new HashSet<>(newReconciliation.getReceiverFields());
                        Set<ConceptElement> newSupplierSet = new HashSet<>(newReconciliation.getSupplierFields());

                        // Receiver and supplier fields are compared separately, so moving a field
                        // from the receiver side to the supplier side counts as a change.
                        if (!oldReceiverSet.equals(newReceiverSet) || !oldSupplierSet.equals(newSupplierSet)) {
                            changedReconciliations.add(oldReconciliation);
                            continue;
                        }

                        // compare drilldown restrictions
                        compareDrilldownRestrictions(oldReconciliation, newReconciliation);
                    }
                }
            }
        }
    }

    private void compareDrilldownRestrictions(final AbstractReconciliationElement oldE, final AbstractReconciliationElement newE) {
        // New restriction containers are indexed by the element ID of their dimension, so old
        // containers can be matched to them by dimension.
        final List<DimensionReconciliationRestrictionContainer> newElementDrilldownDimensionRestrictionContainers = newE.getDrilldownDimensionRestrictionContainers();
        final Map<UUID, DimensionReconciliationRestrictionContainer> newDimensionRestrictionMap = new HashMap<>();
        newElementDrilldownDimensionRestrictionContainers.forEach( //
                v -> newDimensionRestrictionMap.put(v.getDimension().getElementID(), v));

        final List<DimensionReconciliationRestrictionContainer> oldElementDrilldownDimensionRestrictionContainers = oldE.getDrilldownDimensionRestrictionContainers();
        // A different number of containers marks the old element as changed without comparing them
        // one by one.
        if (oldElementDrilldownDimensionRestrictionContainers.size() != newElementDrilldownDimensionRestrictionContainers.size()) {
            changedReconciliations.add(oldE);
        } else {
            for (final DimensionReconciliationRestrictionContainer oldContainer : oldElementDrilldownDimensionRestrictionContainers) {
                final DimensionReconciliationRestrictionContainer newContainer = newDimensionRestrictionMap.get(oldContainer.getDimension().getElementID());
                // With equal sizes, each old container needs a new container for the same
                // dimension with equal relevant elements. Example: old dimensions A and B against
                // new A and C fail at B. Repeated additions collapse in the set.
                if (newContainer == null || !oldContainer.getRelevantDimensionElementElements().equals(newContainer.getRelevantDimensionElementElements())) {
                    changedReconciliations.add(oldE);
                }
            }
        }
    }

    private void compareTables() {
        // Tables are matched by their UUID map key, and only old tables are iterated. Tables that
        // exist only in the new taxonomy register nothing.
        final Map<UUID, TableElement> oldTables = oldTaxonomy.getAllTableElements();
        final Map<UUID, TableElement> newTables = newTaxonomy.getAllTableElements();
        for (final Map.Entry<UUID, TableElement> oldTableEntry : oldTables.entrySet()) {
            final TableElement oldTable = oldTableEntry.getValue();
            if (!newTables.containsKey(oldTableEntry.getKey())) {
                removedTables.add(oldTable);
            } else {
                final TableElement newTable = newTables.get(oldTableEntry.getKey());
                // The old table had a field group and the new one has none, so all columns of the
                // new table become deprecated.
                if (oldTable.getFieldGroup() != null && newTable.getFieldGroup() == null) {
                    tablesWithFieldGroupAdded.add(newTable);
                }

                final boolean hasChangedIdentifierPrefix = !newTable.getIdentifierPrefix().equals(oldTable.getIdentifierPrefix());
                final boolean hasChangedIdentifier = !newTable.getIdentifier().equals(oldTable.getIdentifier());
                if (hasChangedIdentifierPrefix || hasChangedIdentifier) {
                    // The key and value concatenate prefix and identifier. Example: prefix T_ with
                    // identifier A becomes the key T_A.
                    changedTableIdentifiers.put(oldTable.getIdentifierPrefix() + oldTable.getIdentifier(), newTable.getIdentifierPrefix() + newTable.getIdentifier());
                }

                final Iterator<TableColumnElement> oldColumnIterator = oldTable.getColumnIterator();
                while (oldColumnIterator.hasNext()) {
                    final TableColumnElement oldColumn = oldColumnIterator.next();

                    boolean stillHasColumn = false;
                    // A fresh iterator over the new table's columns is used for each old column.
                    // Columns are matched by element ID.
                    final Iterator<TableColumnElement> newColumnIterator = newTable.getColumnIterator();
                    while (newColumnIterator.hasNext()) {
                        final TableColumnElement newColumn = newColumnIterator.next();
                        if (newColumn.getElementID().equals(oldColumn.getElementID())) {
                            stillHasColumn = true;

                            // A data type change is recorded on its own, and the debit/credit,
                            // decimals and identifier checks below are skipped for that column.
                            if (newColumn.getDataType() != oldColumn.getDataType()) {
                                if (newColumn.isCalculated()) {
                                    changedCalculatedColumns.add(newColumn);
                                }
                                // Get-or-create, followed by putting the list back. The stored
                                // identifier is the new column's identifier.
                                List<String> list = columnsWithChangedDataType.get(newTable.getElementID());
                                if (list == null) {
                                    list = new ArrayList<>();
                                }
                                list.add(newColumn.getIdentifier());
                                columnsWithChangedDataType.put(newTable.getElementID(), list);

                            } else {
                                // Decimals are compared through intValue, so only a change in the
                                // whole-number value counts.
                                if (newColumn.getDebitCredit() != oldColumn.getDebitCredit() || //
                                        newColumn.getDecimalsAsFormattedNumber().intValue() != oldColumn.getDecimalsAsFormattedNumber().intValue()) {
                                    // debit/credit or decimals have been changed
                                    changedColumnProperties.computeIfAbsent(newTable.getElementID(), uuid -> new HashMap<>()).put(oldColumn, newColumn);
                                }
                                if (!newColumn.getIdentifier().equals(oldColumn.getIdentifier())) {
                                    // Same get-or-create pattern as above, mapping the old column
                                    // identifier to the new one within this table.
                                    Map<String, String> changedColumnsIdentifierMap = changedColumnIdentifiers.get(newTable.getElementID());
                                    if (changedColumnsIdentifierMap == null) {
                                        changedColumnsIdentifierMap = new HashMap<>();
                                    }
                                    changedColumnsIdentifierMap.put(oldColumn.getIdentifier(), newColumn.getIdentifier());
                                    changedColumnIdentifiers.put(newTable.getElementID(), changedColumnsIdentifierMap);
                                }
                            }
                            break;
                        }
                    }
                    if (!stillHasColumn) {
                        // An old column with no match is recorded both as an object and by
                        // identifier, under the new table's element ID.
                        removedColumns.add(oldColumn);
                        removedColumnIdentifiers.computeIfAbsent(newTable.getElementID(), uuid -> new ArrayList<>()).add(oldColumn.getIdentifier());
                    }
                }
            }
        }
    }

    private void compareConcepts() {
        // Concepts are matched by UUID key, and only old concepts are iterated. Concepts that
        // exist only in the new taxonomy are not compared.
        final Map<UUID, ConceptElement> oldConceptFields = oldTaxonomy.getConceptFieldElementMap();
        final Map<UUID, ConceptElement> newConceptFields = newTaxonomy.getConceptFieldElementMap();
        for (final Map.Entry<UUID, ConceptElement> oldConceptEntry : oldConceptFields.entrySet()) {
            if (newConceptFields.containsKey(oldConceptEntry.getKey())) {
                final ConceptElement oldConcept = oldConceptEntry.getValue();
                final ConceptElement newConcept = newConceptFields.get(oldConceptEntry.getKey());

                // The old concept had a field group and the new one has none. Assignment tables
                // later drop the new concept as a deprecated field.
                if (oldConcept.getFieldGroup() != null && newConcept.getFieldGroup() == null) {
                    fieldGroupAddedConcepts.add(newConcept);
                }
                final DataType oldDataType = oldConcept.getDataType();
                final DataType newDataType = newConcept.getDataType();
                // A data type change is sorted by isMergeableDataType. The equal-type test there
                // never holds here, so only text-line or currency-number swaps are mergeable.
                if (oldDataType != newDataType) {
                    if (isMergeableDataType(oldConcept, newConcept)) {
                        mergeableConcepts.put(newConcept, oldConcept);
                    } else {
                        incompatibleConcepts.add(newConcept);
                    }
                } else if (newDataType == DataType.DECIMAL_NUMBER || newDataType == DataType.PERCENT) {
                    if (!newConcept.getDecimalsAsFormattedNumber().equals(oldConcept.getDecimalsAsFormattedNumber())) {
                        mergeableConcepts.put(newConcept, oldConcept);
                    }
                } else if (oldDataType != null && (oldDataType.isSingleOrMultipleChoice())) {
                    // For the same choice type, a different selected enum or a changed
                    // display-formula flag makes the concept incompatible. Here the old concept
                    // object is recorded.
                    if (!Util.equals(oldConcept.getSelectedEnum(), newConcept.getSelectedEnum())
                            || !Util.equals(oldConcept.getSelectedEnum().isDisplayFormulaDimension(), newConcept.getSelectedEnum().isDisplayFormulaDimension())) {
                        incompatibleConcepts.add(oldConcept);
                    }
                }
                final DetailOutlineEnum oldDetailOutline = oldConcept.getDetailOutline();
                final DetailOutlineEnum newDetailOutline = newConcept.getDetailOutline();
                // Rules: a set outline cleared, or one of the listed conversions, is mergeable;
                // any other outline change is incompatible; gaining an outline where there was
                // none is incompatible. Example: SINGLE_DOCUMENT to ACCOUNTS is mergeable, while
                // ACCOUNTS to SINGLE_DOCUMENT is incompatible.
                if (oldDetailOutline != null) {
                    if (newDetailOutline == null) {
                        mergeableConcepts.put(newConcept, oldConcept);
                    } else if (isDetailOutlineConversion(oldDetailOutline, newDetailOutline)) {
                        mergeableConcepts.put(newConcept, oldConcept);
                    } else if (oldDetailOutline != newDetailOutline) {
                        incompatibleConcepts.add(newConcept);
                    }
                } else if (newDetailOutline != null) {
                    incompatibleConcepts.add(newConcept);
                }

                final List<DimensionElement> oldDimensionList = oldConcept.getDimensionList();
                final List<DimensionElement> newDimensionList = newConcept.getDimensionList();

                if (!oldDimensionList.isEmpty()) {
                    if (newDimensionList.isEmpty()) {
                        // All dimensions were dropped, so the shared utility decides from the old
                        // concept whether the values can be merged.
                        if (InstanceDocumentEditorUtil.isMergeableBasedOnDataTypeWhenDimensionListHasChanged(oldConcept)) {
                            mergeableConcepts.put(newConcept, oldConcept);
                        } else {
                            incompatibleConcepts.add(oldConcept);
                        }
                        // If the partner dimension was among the dropped dimensions, assignment
                        // tables must update this concept.
                        for (final DimensionElement oldDimensionElement : oldDimensionList) {
                            if (oldDimensionElement instanceof PartnerDimensionNode) {
                                partnerDimensionConcepts.add(oldConcept);
                            }
                        }
                    } else {
                        final Set<DimensionElement> oldDimensionSet = new HashSet<>(oldDimensionList);

                        final Set<DimensionElement> newDimensionSet = new HashSet<>(newDimensionList);
                        // After removeAll, the set holds only dimensions that the new concept
                        // gained.
                        newDimensionSet.removeAll(oldDimensionSet);

                        if (newDimensionSet.isEmpty()) {
                            // With no gained dimension, any old dimension that moved or was
                            // dropped makes the concept mergeable. Example: old [A,B,C] against
                            // new [A,C] fails at B, and old [A,B] against new [B,A] fails at A.
                            for (int i = 0; i < oldDimensionList.size(); i++) {
                                final DimensionElement oldDimensionElement = oldDimensionList.get(i);
                                final int newIndex = newDimensionList.indexOf(oldDimensionElement);
                                if (newIndex == -1 || newIndex != i) {
                                    // the old dimension changed its position or has been deleted
                                    mergeableConcepts.put(newConcept, oldConcept);
                                    break;
                                }
                            }
                            for (final DimensionElement oldDimensionElement : oldDimensionList) {
                                // The partner dimension dropped while other dimensions remain
                                // still flags the old concept for the assignment tables.
                                if (oldDimensionElement instanceof PartnerDimensionNode && !newDimensionList.contains(oldDimensionElement)) {
                                    partnerDimensionConcepts.add(oldConcept);
                                }
                            }
                        } else {
                            // has some new dimension hierarchies
                            incompatibleConcepts.add(newConcept);
                        }
                    }
                } else if (!newDimensionList.isEmpty()) {
                    // A concept that had no dimensions and gained some cannot keep its values.
                    incompatibleConcepts.add(newConcept);
                }
                // Flags a concept that had drilldown activated and now sits in a cube with a row
                // drilldown dimension, while its container has drilldown switched off.
                if (oldConcept.isDrilldownActivated() && newConcept.getParentCube() != null && newConcept.getParentCube().getRowDrillDownDimension() != null //
                        && !newConcept.getContainer().isDrillDownActivated()) {
                    drilldownConcepts.add(newConcept);
                }
                if (hasDrilldownChanged(oldConcept, newConcept)) {
                    drilldownConcepts.add(newConcept);
                }
                // A debit/credit change is mergeable unless another check made the concept
                // incompatible.
                if (!Util.equals(oldConcept.getDebitCredit(), newConcept.getDebitCredit())) {
                    mergeableConcepts.put(newConcept, oldConcept);
                }
            } else {
                final ConceptElement oldConcept = oldConceptEntry.getValue();
                // A removed concept is recorded both as incompatible and as removed.
                incompatibleConcepts.add(oldConcept);
                removedConcepts.add(oldConcept);
            }
        }

        // Incompatibility always overrides mergeability. Keys are new concepts, so only
        // incompatible entries equal to a new concept remove anything.
        for (final ConceptElement concept : incompatibleConcepts) {
            mergeableConcepts.remove(concept);
        }
    }

    private boolean hasDrilldownChanged(final ConceptElement oldConcept, final ConceptElement newConcept) {
        boolean drillDownHasChanged = false;
        // Only concepts whose drilldown is not activated are compared. Activated ones always
        // report no change.
        if (!newConcept.isDrilldownActivated()) {

            final DimensionElementElement oldDrilldownDimensionElement = getDrilldownDimensionElement(oldConcept);
            final DimensionElementElement newDrilldownDimensionElement = getDrilldownDimensionElement(newConcept);

            // The UUIDs of the default elements of the row drilldown dimensions are compared. A
            // drilldown dimension that appears counts as changed, while one that disappears does
            // not.
            if (oldDrilldownDimensionElement != null && newDrilldownDimensionElement != null) {
                drillDownHasChanged = !oldDrilldownDimensionElement.getUUID().equals(newDrilldownDimensionElement.getUUID());
            } else if (oldDrilldownDimensionElement == null && newDrilldownDimensionElement != null) {
                drillDownHasChanged = true;
            }
        }
        return drillDownHasChanged;
    }

    private DimensionElementElement getDrilldownDimensionElement(final ConceptElement concept) {
        // Returns null when the concept has no parent cube or the cube has no row drilldown
        // dimension.
        DimensionElementElement result = null;
        final CubeElement parentCube = concept.getParentCube();
        if (parentCube != null) {
            final DimensionElement rowDrillDownDimension = parentCube.getRowDrillDownDimension();
            if (rowDrillDownDimension != null) {
                result = rowDrillDownDimension.getDefaultDimensionElementElement();
            }
        }

        return result;
    }

    private boolean isDetailOutlineConversion(final DetailOutlineEnum oldDetailOutline, final DetailOutlineEnum newDetailOutline) {
        // Allowed conversions: SINGLE_DOCUMENT to VALUE_TRANSACTION or ACCOUNTS,
        // ACCOUNTS_TRANSACTION to VALUE_TRANSACTION, and ACCOUNTS_WITH_SHAREHOLDER_ID to ACCOUNTS.
        // Equal outlines return false, and the caller treats them as unchanged.
        return oldDetailOutline == DetailOutlineEnum.SINGLE_DOCUMENT && (newDetailOutline == DetailOutlineEnum.VALUE_TRANSACTION || newDetailOutline == DetailOutlineEnum.ACCOUNTS) //
                || oldDetailOutline == DetailOutlineEnum.ACCOUNTS_TRANSACTION && newDetailOutline == DetailOutlineEnum.VALUE_TRANSACTION //
                || oldDetailOutline == DetailOutlineEnum.ACCOUNTS_WITH_SHAREHOLDER_ID && newDetailOutline == DetailOutlineEnum.ACCOUNTS;
    }

    /**
     * Checks if a new data type is mergeable after an update of the taxonomy<br>
     * <ul>
     * <li>if the data type changes between single line and multi line text, it is only mergeable if the dimension list is unchanged</li>
     * <li>otherwise equal data types and changes between value in local currency and decimal number are mergeable</li>
     * </ul>
     *
     * @param oldConcept
     * @param newConcept
     */
    private static boolean isMergeableDataType(final ConceptElement oldConcept, final ConceptElement newConcept) {
        if (oldConcept.getDataType() == DataType.MULTI_LINE_TEXT && newConcept.getDataType() == DataType.SINGLE_LINE_TEXT
                || (oldConcept.getDataType() == DataType.SINGLE_LINE_TEXT && newConcept.getDataType() == DataType.MULTI_LINE_TEXT)) {
            // Dimension lists are compared as sets, so a reordered list still allows a swap
            // between single and multi line text.
            return new HashSet<DimensionElement>(oldConcept.getDimensionList()).equals(new HashSet<DimensionElement>(newConcept.getDimensionList()));
        } else {
            // Example: DECIMAL_NUMBER to VALUE_IN_LOCAL_CURRENCY is mergeable, while
            // DECIMAL_NUMBER to PERCENT is not.
            return oldConcept.getDataType() == newConcept.getDataType() || //
                    oldConcept.getDataType() == DataType.VALUE_IN_LOCAL_CURRENCY && newConcept.getDataType() == DataType.DECIMAL_NUMBER
                    || (oldConcept.getDataType() == DataType.DECIMAL_NUMBER && newConcept.getDataType() == DataType.VALUE_IN_LOCAL_CURRENCY);
        }
    }

    private void compareDimensionElements() {
        final Set<DimensionElementElement> oldDimensionElements = oldTaxonomy.getAllDimensionElementElements();
        final Set<DimensionElementElement> newDimensionElements = newTaxonomy.getAllDimensionElementElements();
        // The old assignments are snapshotted by UUID before the new set is compared, so they can
        // be matched to the new elements.
        final Map<UUID, Set<OID>> oldInstanceDocuments = new HashMap<>();
        for (final DimensionElementElement dim : oldDimensionElements) {
            oldInstanceDocuments.put(dim.getUUID(), dim.getInstanceDocuments());
        }

        // Set difference by equality, leaving the old elements that have no equal element in the
        // new taxonomy.
        changedDimensionElements.addAll(oldDimensionElements);
        changedDimensionElements.removeAll(newDimensionElements);
        for (DimensionElementElement newDimensionElement : newDimensionElements) {
            // Deactivated new elements count as changed, in the same way as removed ones.
            if (!newDimensionElement.isActivated()) {
                changedDimensionElements.add(newDimensionElement);
            }
        }

        for (final DimensionElementElement dim : newDimensionElements) {
            final Set<OID> oldInstanceDocumentsPerDim = oldInstanceDocuments.get(dim.getUUID());
            final Set<OID> newInstanceDocumentsPerDim = dim.getInstanceDocuments();
            // Elements new in this taxonomy (null old set) and elements assigned to all documents
            // are skipped.
            if (oldInstanceDocumentsPerDim != null && !dim.isAllInstanceDocuments()) {
                // An empty old set leads to scanning every current document. Example: old set
                // empty, new set {D1}, documents D1, D2 and D3 give removals for D2 and D3.
                if (oldInstanceDocumentsPerDim.isEmpty()) {
                    final Set<OID> deleteSet = new HashSet<>();
                    final Iterator<AbstractInstanceDocument> instanceDocumentIterator = instanceDocuments.getInstanceDocumentIterator();
                    while (instanceDocumentIterator.hasNext()) {
                        final OID docId = OID.valueOf(instanceDocumentIterator.next().getObjectID());
                        if (!newInstanceDocumentsPerDim.contains(docId)) {
                            deleteSet.add(docId);
                        }
                    }
                    addElementToDocuments(deleteSet, dim.getElementID());
                } else {
                    // Otherwise the documents in the old assignment but not in the new one lose
                    // this element.
                    final Set<OID> oldAndRemovedInstanceDocumentIdSet = new HashSet<OID>();
                    oldAndRemovedInstanceDocumentIdSet.addAll(oldInstanceDocumentsPerDim);
                    oldAndRemovedInstanceDocumentIdSet.removeAll(newInstanceDocumentsPerDim);
                    addElementToDocuments(oldAndRemovedInstanceDocumentIdSet, dim.getElementID());
                }
            }
        }
        // Identifier renames are derived after the element comparison, into their own map.
        compareDimensionIdentifiers();
    }

    /**
     * Compares the identifiers of all existing dimension elements with their old state in preparation to updating Assignment Table Entries
     */
    private void compareDimensionIdentifiers() {
        final Set<DimensionElement> oldDimensionElements = oldTaxonomy.getAllDimensionElements();
        final Set<DimensionElement> newDimensionElements = newTaxonomy.getAllDimensionElements();

        final Map<UUID, String> oldIdentifiers = new HashMap<>();
        for (final DimensionElement oldElement : oldDimensionElements) {
            // Only elements equal to one in the new set are kept, indexed by element ID for the
            // lookup below.
            if (newDimensionElements.contains(oldElement)) {
                oldIdentifiers.put(oldElement.getElementID(), oldElement.getIdentifier());
            }
        }

        for (final DimensionElement newElement : newDimensionElements) {
            final String oldIdentifier = oldIdentifiers.get(newElement.getElementID());
            if (oldIdentifier != null) {
                final String newIdentifier = newElement.getIdentifier();
                if (!oldIdentifier.equals(newIdentifier)) {
                    // Keyed by the old identifier string. Example: DE_A renamed to DE_B is stored
                    // as DE_A mapped to DE_B.
                    changedDimensionIdentifiers.put(oldIdentifier, newIdentifier);
                }
            }
        }
    }

    /**
     * @param oldAndRemovedInstanceDocumentIdSet Set of OIDs of Instance Documents from which the given dimension element should be removed
     * @param dimensionElementId                 UUID of the dimension element being removed
     */
    private void addElementToDocuments(final Set<OID> oldAndRemovedInstanceDocumentIdSet, final UUID dimensionElementId) {
        for (final OID instanceDocId : oldAndRemovedInstanceDocumentIdSet) {
            // Each document's UUID set is created the first time that document is seen, then the
            // element ID is added to it.
            Set<UUID> dimElementIds = elementIdsByDocument.get(instanceDocId);
            if (dimElementIds == null) {
                dimElementIds = new HashSet<>();
                elementIdsByDocument.put(instanceDocId, dimElementIds);
            }
            dimElementIds.add(dimensionElementId);
        }
    }

    private void compareChoiceElements() {
        final List<ChoiceElement> allChoiceElementsCopy = oldTaxonomy.getAllChoiceElements();

        // What remains after removeAll are the old choice elements with no equal element in the
        // new taxonomy.
        allChoiceElementsCopy.removeAll(newTaxonomy.getAllChoiceElements());
        for (final ChoiceElement choiceElement : allChoiceElementsCopy) {
            addedChoiceElementIds.add(choiceElement.getElementID());
        }

        // New choice elements are indexed by UUID so that surviving old elements can be paired
        // with them.
        final Map<UUID, ChoiceElement> newChoiceElements = new HashMap<UUID, ChoiceElement>();
        for (final ChoiceElement choiceElement : newTaxonomy.getAllChoiceElements()) {
            newChoiceElements.put(choiceElement.getUUID(), choiceElement);
        }

        final List<ChoiceElement> allChoiceElements = oldTaxonomy.getAllChoiceElements();
        // Leaves the old choice elements that still exist in the new taxonomy, each expected to
        // have a UUID entry in the map.
        allChoiceElements.removeAll(allChoiceElementsCopy);

        for (final ChoiceElement oldChoiceElement : allChoiceElements) {
            final ChoiceElement newChoiceElement = newChoiceElements.get(oldChoiceElement.getUUID());
            // A change between all documents and a list of documents, or a difference between the
            // two document sets in either direction, sets the flag, and the loop stops at the
            // first difference.
            if (oldChoiceElement.isAllInstanceDocuments() != newChoiceElement.isAllInstanceDocuments()) {
                choiceChanged = true;
                break;
            } else if (!oldChoiceElement.isAllInstanceDocuments() && //
                    (!oldChoiceElement.getInstanceDocuments().containsAll(newChoiceElement.getInstanceDocuments()) || //
                            !newChoiceElement.getInstanceDocuments().containsAll(oldChoiceElement.getInstanceDocuments()))) {
                choiceChanged = true;
                break;
            }
        }
    }
}
