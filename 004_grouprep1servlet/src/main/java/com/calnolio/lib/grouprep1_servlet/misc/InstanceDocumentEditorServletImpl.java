/*
 * Server-side read and update calls for the instance document editor, each turning an OID into a
 * stored taxonomy element and packing its state into a container for the client. The calls cover
 * user lists per task, a conflict check across all documents and cubes of a collection, and PDF
 * export settings, either stored on the element itself or taken from its parent. They also cover
 * currency lists found by walking up to the enclosing collection, and the load, value-manager,
 * XBRL and revision data of a single document. The class keeps no state of its own, so every call
 * looks its objects up again. readPDFExportInformationContainerFromParent reuses
 * readExportValuesFromParent and readIsExportIndividual on the same OID.
 */
package com.calnolio.lib.grouprep1_servlet.misc;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.taxonomy.container.ConflictContainer;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.ConceptRootElement;
import com.calnolio.common.dom.taxonomy.elements.CubeElement;
import com.calnolio.common.dom.taxonomy.elements.Taxonomy;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentCurrency;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentEditorUtil;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.TaxonomyDependencyCache;
import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.server.modelaccess.IdentifiableNotFoundException;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lib.grouprep1_imdb.AbstractInstanceDocument;
import com.calnolio.lib.grouprep1_imdb.AbstractTaxonomyElement;
import com.calnolio.lib.grouprep1_imdb.AbstractTaxonomyFolder;
import com.calnolio.lib.grouprep1_imdb.InstanceDocumentCollection;
import com.calnolio.lib.grouprep1_imdb.InstanceDocumentFolder;
import com.calnolio.lib.grouprep1_imdb.InstanceDocumentUtil;
import com.calnolio.lib.grouprep1_imdb.PdfExportConfigurationOwner;
import com.calnolio.lib.grouprep1_imdb.PersistentExportValues;
import com.calnolio.lib.grouprep1_shared.container.DimensionPresentationOption;
import com.calnolio.lib.grouprep1_shared.container.ExportValues;
import com.calnolio.lib.grouprep1_shared.container.InstanceDocumentCollectionCurrencyContainer;
import com.calnolio.lib.grouprep1_shared.container.InstanceDocumentXBRLContainer;
import com.calnolio.lib.grouprep1_shared.container.LoadDataContainer;
import com.calnolio.lib.grouprep1_shared.container.PDFExportInformationContainer;
import com.calnolio.lib.grouprep1_shared.container.SummaInstanceDocumentValueManager;
import com.calnolio.lib.grouprep1_shared.container.TaxonomyWorkspaceType;
import com.calnolio.lib.grouprep1_shared.container.ValueManagerCreationContainer;
import com.calnolio.lib.grouprep1_shared.servlet.imdb.InstanceDocumentEditorServlet;
import com.calnolio.lisa.util.FormattedNumber;
import com.calnolio.sarah.database.model.tree.Node;
import com.calnolio.sarah.servlet.communication.framework.AbstractIMDBServlet;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.misc.SarahPermissions;
import com.calnolio.summa.shared.SummaKeys;
import com.calnolio.user.database.model.User;
import com.calnolio.user.shared.datamodel.UserTreeDataNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import ln.base_data.other.UUID;

import org.eclipse.collections.impl.list.mutable.FastList;
import org.eclipse.collections.impl.map.mutable.UnifiedMap;
import org.jetbrains.annotations.NotNull;

public class InstanceDocumentEditorServletImpl extends AbstractIMDBServlet implements InstanceDocumentEditorServlet {
    /**
     * Resolves the OID, which must name an AbstractInstanceDocument or the cast fails, and returns
     * the document's editors for the COLLECT task. Each user is turned into its identifiable view
     * and cast to UserTreeDataNode, in the order the user collection yields them.
     */
    @NotNull @Override public List<UserTreeDataNode> readInstanceDocumentCollectUserList(long pInstanceDocumentOID) {
        List<UserTreeDataNode> result = new FastList<>();
        AbstractInstanceDocument id = (AbstractInstanceDocument) InstanceDocumentCollectionServletImpl.resolveIdentifiable(pInstanceDocumentOID);
        Collection<User> userlist =
                id.getUsers(
                        SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.UserTaskType.COLLECT,
                        SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.UserType.EDITOR);


        // The stream is drained through an iterator into the FastList, which gives the same list a
        // collector would.
        Iterator<UserTreeDataNode> iterUserList = userlist.stream().map(user -> (UserTreeDataNode)user.createIdentifiableView()).iterator();
        while (iterUserList.hasNext()) {
            result.add(iterUserList.next());
        }
        return result;
    }

    /**
     * The OID here must resolve to an InstanceDocumentCollection, not a document. For every
     * document it walks the tree of every cube in the taxonomy cache and looks only at concepts
     * that hold non-calculated values. Such a concept puts its cube into the first map. If the
     * concept is also not mergeable by data type, the cube goes into the second map and the rest
     * of that cube is skipped for this document. Example: cube C has concept A (value, mergeable)
     * and concept B (value, not mergeable). After the first document both maps hold C with its
     * dimension IDs, and later documents add nothing new.
     */
    @NotNull @Override public ConflictContainer readConflictContainer(long pInstanceDocumentOID) {
        // Both maps use the cube element ID as key and the cube's dimension element IDs, in
        // dimension-list order, as value.
        Map<UUID, List<UUID>> hypercubeWithConflictingDataTypeMap = new UnifiedMap<>();
        Map<UUID, List<UUID>> hypercubeWithConflictingDataTypeAndDimensionsLengthMap = new UnifiedMap<>();

        // Set to true once any document has value entries; the short-circuit means
        // containsAnyValueEntries is not called after the first true.
        boolean someInstanceDocumentHasValues = false;

        InstanceDocumentCollection ic =
                (InstanceDocumentCollection) InstanceDocumentCollectionServletImpl.resolveIdentifiable(pInstanceDocumentOID);
        Iterator<AbstractInstanceDocument> instanceDocumentsIterator = ic.getInstanceDocumentIterator();

        // Taxonomy and dependency cache are loaded once, before the loop, and shared by every
        // document's value manager.
        Taxonomy taxonomy = ic.getOrLoadTaxonomy();
        TaxonomyDependencyCache taxonomyDependencyCache = ic.getOrLoadTaxonomyDependencyCache();
        // A set, so UUIDs reported by several documents are kept once.
        Set<UUID> instanceDocumentsToClear = new HashSet<>();
        boolean containsAnyReconciliationChats = ic.containsAnyReconciliationChats();
        while (instanceDocumentsIterator.hasNext()) {
            AbstractInstanceDocument instanceDocument = instanceDocumentsIterator.next();
            someInstanceDocumentHasValues = someInstanceDocumentHasValues || instanceDocument.containsAnyValueEntries();

            //save all instance document UUIDs with non empty back references
            instanceDocument.addUuidsWithValueEntriesToSet(instanceDocumentsToClear);

            SummaInstanceDocumentValueManager valueManager =
                    instanceDocument.getValueManager(ic, taxonomy, taxonomyDependencyCache);

            // The cube list is fetched again for each document; the loop over it does not depend
            // on the document.
            List<CubeElement> cubeElementList = ic.getOrLoadTaxonomyCache().getCubeElementCache();

            for (CubeElement cube : cubeElementList) {
                // The raw iterator yields every node of the cube tree; each is cast to
                // AbstractDOMNode, and only ConceptElements go on.
                for (Iterator cubeTreeIterator = cube.getTreeIterator(); cubeTreeIterator.hasNext(); ) {
                    AbstractDOMNode domNode = (AbstractDOMNode) cubeTreeIterator.next();
                    if (!(domNode instanceof ConceptElement)) {
                        continue;
                    }

                    ConceptElement concept = (ConceptElement) domNode;
                    // A cube enters neither map unless at least one of its concepts has a
                    // non-calculated value in some document.
                    boolean conceptHasNoNonCalculatedValues = !valueManager.hasNonCalculatedValues(concept);
                    if (conceptHasNoNonCalculatedValues) {
                        continue;
                    }

                    // putIfAbsent keeps the first list built for a cube, so later documents and
                    // concepts do not replace it.
                    hypercubeWithConflictingDataTypeMap.putIfAbsent(cube.getElementID(),
                                                                    cube.getDimensionList()
                                                                            .stream()
                                                                            .map(AbstractDOMNode::getElementID)
                                                                            .collect(Collectors.toList()));
                    // The data-type check is made per concept, so one non-mergeable concept is
                    // enough to mark the whole cube.
                    if (!InstanceDocumentEditorUtil.isMergeableBasedOnDataTypeWhenDimensionListHasChanged(
                            (ConceptElement) domNode)) {
                        // A plain put here just writes a list built from the same cube's
                        // dimensions again if the cube is already present.
                        hypercubeWithConflictingDataTypeAndDimensionsLengthMap.put(cube.getElementID(),
                                                                                   cube.getDimensionList()
                                                                                           .stream()
                                                                                           .map(AbstractDOMNode::getElementID)
                                                                                           .collect(Collectors.toList()));
                        //no need to check other concepts in this cube
                        break;
                    }
                }
            }
        }
        // The reconciliation-chat flag was read once from the collection before the loop and is
        // passed through unchanged.
        return new ConflictContainer(hypercubeWithConflictingDataTypeMap,
                                     hypercubeWithConflictingDataTypeAndDimensionsLengthMap,
                                     someInstanceDocumentHasValues,
                                     instanceDocumentsToClear,
                                     containsAnyReconciliationChats);
    }

    /**
     * Same as the collect variant but for the APPROVE task, and it builds an ArrayList instead of
     * a FastList. The OID must name an AbstractInstanceDocument.
     */
    @NotNull
    @Override
    public List<UserTreeDataNode> readInstanceDocumentApproveUserList(long instanceDocumentOID) {
        List<UserTreeDataNode> result = new ArrayList<UserTreeDataNode>();
        AbstractInstanceDocument id = (AbstractInstanceDocument) InstanceDocumentCollectionServletImpl.resolveIdentifiable(instanceDocumentOID);
        Collection<User> userlist = id.getUsers(SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.UserTaskType.APPROVE,
                                          SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.UserType.EDITOR);
        Iterator<UserTreeDataNode> iterUserList = userlist.stream().map(user -> (UserTreeDataNode)user.createIdentifiableView()).iterator();
        while (iterUserList.hasNext()) {
            result.add(iterUserList.next());
        }
        return result;
    }

    /**
     * Builds the export settings a folder or document inherits from its parent. The export values
     * and the individual flag come from readExportValuesFromParent and readIsExportIndividual on
     * the same OID. The four flags and the column count come from the parent folder, or from
     * defaults when the parent is the collection.
     */
    @NotNull
    @Override
    public PDFExportInformationContainer readPDFExportInformationContainerFromParent(long instanceDocumentFolderOID) {
        Map<UUID, ExportValues> exportValuesMapInDialog = readExportValuesFromParent(instanceDocumentFolderOID);
        boolean isExportIndividual = readIsExportIndividual(instanceDocumentFolderOID);

        // Stays 0 when the element is a folder directly under the collection; only the other two
        // paths assign it.
        int reconciliationColumnCount = 0;
        boolean isExportDetailOutlines;
        boolean isExportReconciliation;
        boolean isExportNullValuesForCube;
        boolean isExportDifferencesOnlyForReconciliation;

        // Unlike most methods here, this looks the element up through IdentifiableManager directly
        // rather than resolveIdentifiable.
        AbstractTaxonomyElement identifiable = (AbstractTaxonomyElement) IdentifiableManager.current().getIdentifiableThrowRuntimeException(instanceDocumentFolderOID);

        if (identifiable instanceof AbstractInstanceDocument) {
            AbstractInstanceDocument instanceDocument = (AbstractInstanceDocument)identifiable;
            // For a document, every flag is read by passing its enclosing InstanceDocumentFolder
            // to the document's own parent-folder methods, except reconciliation, which is read
            // straight from that folder.
            isExportDetailOutlines = instanceDocument.getDetailOutlinesFromParentFolder(InstanceDocumentUtil.getParentInstanceDocumentFolder(instanceDocument));
            isExportReconciliation = InstanceDocumentUtil.getParentInstanceDocumentFolder(instanceDocument).isExportReconciliation();
            isExportNullValuesForCube = instanceDocument.isExportNullValuesFromParentFolder(InstanceDocumentUtil.getParentInstanceDocumentFolder(instanceDocument));
            isExportDifferencesOnlyForReconciliation = instanceDocument.isExportDifferencesOnlyForReconciliationOnParentFolder(InstanceDocumentUtil.getParentInstanceDocumentFolder(instanceDocument));
            reconciliationColumnCount = InstanceDocumentUtil.getParentInstanceDocumentFolder(identifiable).getReconciliationColumnCount();
        } else {
            // The assert is checked only when assertions are enabled; without them any
            // non-document element takes this branch.
            assert identifiable instanceof AbstractTaxonomyFolder;

            AbstractTaxonomyFolder abstractTaxonomyFolder = (AbstractTaxonomyFolder)identifiable.getParent();

            // When the parent is the collection, the instanceof test short-circuits to true before
            // the cast. Otherwise the parent must be an InstanceDocumentFolder, or the cast fails.
            // Example: a folder under the collection gets true for detail outlines, null values
            // and differences-only.
            isExportDetailOutlines = abstractTaxonomyFolder instanceof InstanceDocumentCollection || ((InstanceDocumentFolder)abstractTaxonomyFolder).isExportDetailOutlines();
            // Reconciliation additionally needs the parent's workspace type to be GROUP_REPORTING,
            // so a collection parent in another workspace yields false.
            isExportReconciliation = abstractTaxonomyFolder.getWorkspaceType() == TaxonomyWorkspaceType.GROUP_REPORTING && (abstractTaxonomyFolder instanceof InstanceDocumentCollection || ((InstanceDocumentFolder)abstractTaxonomyFolder).isExportReconciliation());
            isExportNullValuesForCube = abstractTaxonomyFolder instanceof InstanceDocumentCollection || ((InstanceDocumentFolder)abstractTaxonomyFolder).isExportNullValuesForCube();
            isExportDifferencesOnlyForReconciliation = abstractTaxonomyFolder instanceof InstanceDocumentCollection || ((InstanceDocumentFolder)abstractTaxonomyFolder).isExportDifferencesOnlyForReconciliation();

            // Only a folder parent carries a column count; a collection parent leaves it at 0.
            if (!(identifiable.getParent() instanceof InstanceDocumentCollection)) {
                reconciliationColumnCount = ((InstanceDocumentFolder)identifiable.getParent()).getReconciliationColumnCount();
            }
        }

        // The count is wrapped the same way readPDFExportInformationContainer wraps the stored
        // count.
        FormattedNumber n = new FormattedNumber(reconciliationColumnCount, 0, false);
        return new PDFExportInformationContainer(exportValuesMapInDialog,
                                                 isExportIndividual,
                                                 isExportDetailOutlines,
                                                 isExportReconciliation,
                                                 isExportNullValuesForCube,
                                                 isExportDifferencesOnlyForReconciliation,
                                                 n);
    }

    /**
     * Returns the export settings stored on the element itself, which must be a
     * PdfExportConfigurationOwner or the cast fails. With onlyElementsExportedForFolder set, only
     * entries whose isExportElement is true are kept. The LinkedHashMap keeps their order, so for
     * example {a: exported, b: not} becomes {a}.
     */
    @NotNull
    @Override
    public PDFExportInformationContainer readPDFExportInformationContainer(long instanceDocumentFolderOID,
                                                                           boolean onlyElementsExportedForFolder) {
        AbstractTaxonomyElement atf = (AbstractTaxonomyElement) InstanceDocumentCollectionServletImpl.resolveIdentifiable(
                instanceDocumentFolderOID);

        assert atf instanceof PdfExportConfigurationOwner;
        PdfExportConfigurationOwner pdfExportConfigurationOwner = (PdfExportConfigurationOwner)atf;

        Map<UUID, ExportValues> exportValuesMap = pdfExportConfigurationOwner.getExportValues();
        if (onlyElementsExportedForFolder) {
            Map<UUID, ExportValues> exportValuesForPdfExportOfExportedElements = new LinkedHashMap<>();
            for (Map.Entry<UUID, ExportValues> entry : exportValuesMap.entrySet()) {
                if (entry.getValue().isExportElement()) {
                    exportValuesForPdfExportOfExportedElements.put(entry.getKey(), entry.getValue());
                }
            }
            exportValuesMap = exportValuesForPdfExportOfExportedElements;
        }

        return new PDFExportInformationContainer(exportValuesMap,
                                                 pdfExportConfigurationOwner.isExportIndividual(),
                                                 pdfExportConfigurationOwner.isExportDetailOutlines(),
                                                 pdfExportConfigurationOwner.isExportReconciliation(),
                                                 pdfExportConfigurationOwner.isExportNullValuesForCube(),
                                                 pdfExportConfigurationOwner.isExportDifferencesOnlyForReconciliation(),
                                                 new FormattedNumber(pdfExportConfigurationOwner.getReconciliationColumnCount(), 0, false));
    }

    /**
     * Hands the whole container to the owner, which applies it. Nothing is checked or merged here.
     */
    @Override
    public void updatePDFExportInformation(long instanceDocumentFolderOID,
                                           PDFExportInformationContainer pdfExportInformationContainer) {
        AbstractTaxonomyElement atf = (AbstractTaxonomyElement) InstanceDocumentCollectionServletImpl.resolveIdentifiable(
                instanceDocumentFolderOID);

        assert atf instanceof PdfExportConfigurationOwner;
        PdfExportConfigurationOwner pdfExportConfigurationOwner = (PdfExportConfigurationOwner)atf;

        pdfExportConfigurationOwner.updatePDFExportInformation(pdfExportInformationContainer);
    }

    /**
     * Resolves which export values a folder or document inherits. A document gets its parent
     * folder's values, mapped against the taxonomy's UI root. A folder directly under the
     * collection gets its own stored values rebuilt with every dimension forced to ROW. A folder
     * under another folder gets a copy of that parent's values. Any other element, for example the
     * collection itself, gets an empty map.
     */
    @Override
    public @NotNull Map<UUID, ExportValues> readExportValuesFromParent(long parentOID) {
        AbstractTaxonomyElement abstractTaxonomyFolder = (AbstractTaxonomyElement) InstanceDocumentCollectionServletImpl.resolveIdentifiable(parentOID);
        if (abstractTaxonomyFolder instanceof AbstractInstanceDocument) {
            ConceptRootElement conceptRootElement = InstanceDocumentUtil.getParentCollection(abstractTaxonomyFolder).getOrLoadTaxonomy().getRootElementUI();
            InstanceDocumentFolder parentFolder = InstanceDocumentUtil.getParentInstanceDocumentFolder(abstractTaxonomyFolder);
            return ((AbstractInstanceDocument)abstractTaxonomyFolder).getExportValuesFromParentFolder(parentFolder, conceptRootElement);
        } else if (abstractTaxonomyFolder instanceof InstanceDocumentFolder) {
            InstanceDocumentFolder instanceDocumentFolder = (InstanceDocumentFolder)abstractTaxonomyFolder;
            ConceptRootElement conceptRootElement = InstanceDocumentUtil.getParentCollection(abstractTaxonomyFolder).getOrLoadTaxonomy().getRootElementUI();
            AbstractTaxonomyFolder parentFolder = (AbstractTaxonomyFolder) abstractTaxonomyFolder.getParent();

            if (parentFolder instanceof InstanceDocumentCollection) {
                LinkedHashMap<UUID, ExportValues> result = new LinkedHashMap<>();
                // The last argument is the negation of the folder's isExportIndividual flag.
                for (Map.Entry<UUID, ExportValues> entry : PersistentExportValues.getExportValues(conceptRootElement,
                                                                                                  instanceDocumentFolder.getPersistentExportValues(),
                                                                                                  instanceDocumentFolder.isExportDetailOutlines(),
                                                                                                  !instanceDocumentFolder.isExportIndividual()).entrySet()) {
                    // Every dimension key is mapped to ROW and the original option is dropped; the
                    // key order is kept.
                    LinkedHashMap<UUID, DimensionPresentationOption> modifiedDimensions = new LinkedHashMap<>();
                    for (UUID dimensionUUID : entry.getValue().getDimensions().keySet()) {
                        modifiedDimensions.put(dimensionUUID, DimensionPresentationOption.ROW);
                    }
                    // Export flag, detail outline option and page format are copied from the
                    // entry, and 0 is passed as the third argument.
                    ExportValues modifiedExportValues = new ExportValues(entry.getValue().isExportElement(),
                                                                    modifiedDimensions,
                                                                    0,
                                                                    entry.getValue().getDetailOutlineExportOption(),
                                                                    entry.getValue().getElementPageFormat());
                    result.put(entry.getKey(), modifiedExportValues);
                }

                return result;
            } else {
                // The parent is cast to InstanceDocumentFolder and its values are copied into a
                // new LinkedHashMap, so the caller gets a map it can change, in the same order.
                return new LinkedHashMap<>(((InstanceDocumentFolder)parentFolder).getExportValues(parentFolder.getParent(), conceptRootElement));
            }
        }

        // Collections.emptyMap is immutable, unlike the maps the other branches return.
        return Collections.emptyMap();
    }

    @Override
    public boolean readIsExportIndividual(long folderOID) {
        // The element must be a PdfExportConfigurationOwner; with assertions off, another type
        // fails at the cast instead.
        AbstractTaxonomyElement atf = (AbstractTaxonomyElement) InstanceDocumentCollectionServletImpl.resolveIdentifiable(folderOID);
        assert atf instanceof PdfExportConfigurationOwner;
        PdfExportConfigurationOwner pdfExportConfigurationOwner = (PdfExportConfigurationOwner)atf;
        return pdfExportConfigurationOwner.isExportIndividual();
    }

    /**
     * Fetches the list of InstanceDocumentCurrency objects associated with the InstanceDocumentCollection.
     * @param instanceDocumentOID {@code OID} of the InstanceDocument for which the InstanceDocumentCurrency
     *                            objects have to be fetched.
     * @return the list of InstanceDocumentCurrency objects associated with the InstanceDocumentCollection.
     */
    @Override
    @NotNull
    public List<InstanceDocumentCurrency> readCurrencyList(long instanceDocumentOID) {
        // The OID may name the collection itself or anything below it. The resolved node is cast
        // to Node, and parents are followed until a collection is met.
        Node tn = (Node) InstanceDocumentCollectionServletImpl.resolveIdentifiable(instanceDocumentOID);

        Node id = tn;
        while (id!= null) {
            if (id instanceof InstanceDocumentCollection) {
                return ((InstanceDocumentCollection)id).createCurrencyContainerList();
            }
            // If the parent chain ends in null without reaching a collection, the loop exits and
            // the exception below names the starting node.
            id = id.getParent();
        }
        //shouldn't happen
        throw new RuntimeException("No collection found for: " + tn);
    }

    /**
     * Collects what the editor needs when it opens a document: the document state, the tree node
     * and state of its parent collection, and whether the collection's end date has been reached.
     */
    @Override
    public @NotNull LoadDataContainer readLoadDataContainer(long instanceDocumentOID) {
        AbstractInstanceDocument instanceDocument = (AbstractInstanceDocument) IdentifiableManager.current().getIdentifiableThrowRuntimeException(instanceDocumentOID);
        SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.InstanceDocumentState instanceDocumentState = instanceDocument.getInstanceDocumentState();
        InstanceDocumentCollection instanceDocumentCollection = InstanceDocumentUtil.getParentCollection(instanceDocument);
        TreeDataNode treeDataNode = instanceDocumentCollection.createTreeDataNode();
        SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.InstanceDocumentCollectionState instanceDocumentCollectionState = instanceDocumentCollection.getDocumentCollectionState();
        return new LoadDataContainer(treeDataNode, instanceDocumentState, instanceDocumentCollectionState, instanceDocumentCollection.isICEndDateReached());
    }

    /**
     * Gathers everything the client needs to build its value manager for one document. All
     * collection-wide parts, such as value maps, partner translation map and currency list, are
     * taken from the document's parent collection. The taxonomy is loaded only for the comment
     * map.
     */
    @NotNull
    @Override
    public ValueManagerCreationContainer readValueManagerContainer(long pInstanceDocumentOID) {
        AbstractInstanceDocument instanceDocument = (AbstractInstanceDocument) IdentifiableManager.current().getIdentifiableThrowRuntimeException(pInstanceDocumentOID);

        InstanceDocumentCollection parentInstanceDocumentCollection = InstanceDocumentUtil.getParentCollection(instanceDocument);
        Taxonomy taxonomy = parentInstanceDocumentCollection.getOrLoadTaxonomy();

        var valueEntryMap = instanceDocument.getValueEntryMap(parentInstanceDocumentCollection);
        Map tableValueEntryMap = instanceDocument.getTableValueEntryMap(parentInstanceDocumentCollection);
        var additionalPartnerDimensionElementUUIDTranslationMap = parentInstanceDocumentCollection.getAdditionalPartnerDimensionElementUUIDTranslationMap();
        List<InstanceDocumentCurrency> currencyContainerList = parentInstanceDocumentCollection.createCurrencyContainerList();
        InstanceDocumentCollectionCurrencyContainer IDCCurrencyContainerToDisplay = instanceDocument.getSelectedCurrencyContainer();
        UUID partnerDimensionUUID = instanceDocument.getPartnerDimensionElementUUID();
        boolean icDataCollected = instanceDocument.isICDataCollected();
        boolean icDataAdjusted = instanceDocument.isICDataAdjustmentCompleted();

        long treeOID = instanceDocument.getTreeOID();
        // The lock/unlock right is a tree permission on the tree OID of the document, checked for
        // the current user through SecurityManager.
        boolean canLockUnlockInstanceDocument = com.calnolio.permission.SecurityManager.current().hasPermission(SarahPermissions.TreePermissions.create(treeOID, true));

        return new ValueManagerCreationContainer(valueEntryMap,
                                                 tableValueEntryMap,
                                                 instanceDocument.getCommentMap(parentInstanceDocumentCollection, taxonomy),
                                                 additionalPartnerDimensionElementUUIDTranslationMap,
                                                 currencyContainerList,
                                                 IDCCurrencyContainerToDisplay,
                                                 partnerDimensionUUID,
                                                 icDataCollected,
                                                 icDataAdjusted,
                                                 canLockUnlockInstanceDocument,
                                                 instanceDocument.getRevisionString());
    }

	/**
	 * getIdentifiable declares IdentifiableNotFoundException, which is wrapped into
	 * ServerAccessException so callers see the servlet's own checked exception. A wrong element
	 * type still fails with ClassCastException, which is not caught.
	 */
	@Override
	public InstanceDocumentXBRLContainer readXBRLContainer(long instanceDocumentOID) throws ServerAccessException {
		try {
			AbstractInstanceDocument aid = (AbstractInstanceDocument) IdentifiableManager.current().getIdentifiable(instanceDocumentOID);
			return aid.getXBRLContainer();
		} catch (IdentifiableNotFoundException e) {
			throw new ServerAccessException(e);
		}
	}
	
	/**
	 * Same lookup and exception wrapping as readXBRLContainer, returning only the revision string.
	 */
	@Override
	public String readRevisionString(long instanceDocumentOID) throws ServerAccessException {
		try {
			AbstractInstanceDocument aid = (AbstractInstanceDocument) IdentifiableManager.current().getIdentifiable(instanceDocumentOID);
			return aid.getRevisionString();
		} catch (IdentifiableNotFoundException e) {
			throw new ServerAccessException(e);
		}
	}
}
