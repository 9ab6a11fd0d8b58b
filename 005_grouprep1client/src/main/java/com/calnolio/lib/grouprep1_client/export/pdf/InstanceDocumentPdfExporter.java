/*
 * Turns the export options of a taxonomy into PDF documents, one per instance document view.
 * export first picks the taxonomy language that matches the UI language, then, for each view,
 * walks the nodes named in the export values: containers become nested chapters and dashboard
 * components become detail outline exporters, optionally followed by a reconciliation chapter.
 * Exporter blocks are then attached to their chapters, chapters to their parents and top-level
 * items to the document, which GenericPdfWriter renders. The page format state,
 * currentPrintProperties and visitedNodes, is shared by the recursive walk and reset at the start
 * of every view.
 */
package com.calnolio.lib.grouprep1_client.export.pdf;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMLanguage;
import com.calnolio.common.dom.taxonomy.elements.AbstractTaxonomyDashboardComponentElement;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.CubeElement;
import com.calnolio.common.dom.taxonomy.elements.DataStructureElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElementElement;
import com.calnolio.common.dom.taxonomy.elements.ReconciliationRootElement;
import com.calnolio.common.dom.taxonomy.elements.Taxonomy;
import com.calnolio.common.dom.taxonomy.elements.TaxonomyContainerElement;
import com.calnolio.common.dom.taxonomy.elements.TaxonomyContainerFolderElement;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lib.grouprep1_shared.container.DetailOutlineExportOption;
import com.calnolio.lib.grouprep1_shared.container.ExportValues;
import com.calnolio.lib.grouprep1_shared.container.PDFExportInformationContainer;
import com.calnolio.lib.grouprep1_shared.servlet.imdb.InstanceDocumentCollectionServlet;
import com.calnolio.lib.grouprep1_shared.treedatanodes.InstanceDocumentTreeDataNode;
import com.calnolio.lisa.application.viewconfig.AppFrameViewConfig;
import com.calnolio.lisa.doc.html.ChapterBlock;
import com.calnolio.lisa.doc.html.MediaBlock;
import com.calnolio.lisa.doc.html.MediaContent;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.doc.html.TextContent;
import com.calnolio.lisa.doc.pdf.GenericPdfWriter;
import com.calnolio.lisa.locale.UILanguageTag;
import com.calnolio.lisa.locale.UILocaleManager;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.util.filehandling.FileUtil;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.util.print.PDFPrintProperties;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.UITextBlockGlobalBuilder;
import ln.base_data.other.UUID;
import ln.base_data.time.point.DateTime;
import ln.base_locale.BaseLocaleManager;
import ln.base_util.StringUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds one PDF per entry of views. In directory mode outputFile is used as a directory and
 * each view gets its own file named after its title. Otherwise every view is written to outputFile
 * itself.
 */
final class InstanceDocumentPdfExporter {
    private final IdentifiableView collection;
    private final List<IdentifiableView> views;
    /**
     * Per view, the UUID of the dimension element that is looked up in the taxonomy and handed to
     * every component exporter.
     */
    private final Map<IdentifiableView, UUID> partnerDimensionElementUuids;
    private final Map<IdentifiableView, InstanceDocumentValueManager> valueManagers;
    /**
     * Per view, the revision text shown in the summary section and in the page footer.
     */
    private final Map<IdentifiableView, String> revisionStrings;
    private final Map<IdentifiableView, String> documentStates;
    private final File outputFile;
    private final UIContext uiContext;
    private final Taxonomy taxonomy;
    private final PDFExportInformationContainer exportInfo;
    private final String collectionName;
    private final String collectionState;
    private final String exportedBy;
    private final String modelKey;
    /**
     * Page format of the component processed most recently in the current view; compared by
     * reference to detect a format switch.
     */
    private PDFPrintProperties currentPrintProperties;
    private final PDFPrintProperties defaultPrintProperties;
    /**
     * Nodes whose page format hasPageFormatChange has already evaluated. A repeat visit reports
     * no change, so one format switch is not counted twice.
     */
    private final Set<AbstractDOMNode> visitedNodes;
    private final boolean createOutlines;
    private final boolean createToc;
    private final boolean directoryMode;
    /**
     * Consulted only in directory mode, with the target file of a view.
     */
    private final Function<File, Boolean> isOverwriteRefused;

    InstanceDocumentPdfExporter(final Map<IdentifiableView, UUID> partnerDimensionElementUuids, final Map<IdentifiableView, InstanceDocumentValueManager> valueManagers, final Map<IdentifiableView, String> revisionStrings, final Map<IdentifiableView, String> documentStates, final File outputFile, final UIContext uiContext, final PDFExportInformationContainer exportInfo, final Taxonomy taxonomy, final String collectionName, final String collectionState, final String exportedBy, final String modelKey, final boolean createOutlines, final boolean createToc, final boolean directoryMode, final List<IdentifiableView> views, final IdentifiableView collection, final PDFPrintProperties defaultPrintProperties, final Function<File, Boolean> isOverwriteRefused) {
        this.currentPrintProperties = defaultPrintProperties;
        this.visitedNodes = new HashSet<AbstractDOMNode>();
        this.partnerDimensionElementUuids = partnerDimensionElementUuids;
        this.valueManagers = valueManagers;
        this.revisionStrings = revisionStrings;
        this.documentStates = documentStates;
        this.exportInfo = exportInfo;
        this.collectionName = collectionName;
        this.collectionState = collectionState;
        this.exportedBy = exportedBy;
        this.modelKey = modelKey;
        this.views = views;
        this.outputFile = outputFile;
        this.uiContext = uiContext;
        this.taxonomy = taxonomy;
        this.createOutlines = createOutlines;
        this.createToc = createToc;
        this.directoryMode = directoryMode;
        this.isOverwriteRefused = isOverwriteRefused;
        this.collection = collection;
        this.defaultPrintProperties = defaultPrintProperties;
    }

    boolean export() throws IOException, ServerAccessException, UserAbortedException {
        // One timestamp for all views, used in the summary and in every footer.
        final String currentDateTime = DateTime.now().format(BaseLocaleManager.getDataFormatContext()).stringValue();
        // Shared by all views, so a node looked up for one view is not searched again for the
        // next.
        final HashMap nodeCache = new HashMap();
        DOMLanguage domLanguage = null;
        final UILanguageTag languageTag = (UILanguageTag)UILocaleManager.getInstance().getUILanguageAndFormattingAsMap().get("UILanguageChooserKey");
        if (languageTag != null) {
            // The taxonomy language is matched by its long name against the UI language name,
            // ignoring case; without a match the taxonomy language is left as it is.
            for (final DOMLanguage dom : (List<DOMLanguage>)(List)this.taxonomy.getAvailableLanguages()) {
                if (dom.getLongName().equalsIgnoreCase(languageTag.getName().stringValue())) {
                    domLanguage = dom;
                    break;
                }
            }
            if (domLanguage != null) {
                final AppFrameViewConfig appFrameViewConfig = this.uiContext.getAppFrameViewConfig();
                this.taxonomy.setSelectedLanguage(domLanguage, appFrameViewConfig);
            }
        }
        boolean exported = false;
        for (final IdentifiableView identifiableView : this.views) {
            // UUIDs reached so far in this view; collectNodeChapters adds every node it visits,
            // including descendants.
            final Set<UUID> set = new HashSet<UUID>();
            // Each view is its own document and starts from the default format.
            this.visitedNodes.clear();
            this.currentPrintProperties = this.defaultPrintProperties;
            final UUID dimensionUuid = this.partnerDimensionElementUuids.get(identifiableView);
            final DimensionElementElement dimensionElementElement = (DimensionElementElement)this.taxonomy.findNode(dimensionUuid);
            final InstanceDocumentValueManager instanceDocumentValueManager = this.valueManagers.get(identifiableView);
            // Runs at most once, since every path ends in break, and is skipped entirely when
            // there is no UI context.
            while (this.uiContext != null) {
                final AppFrameViewConfig viewConfig = this.uiContext.getAppFrameViewConfig();
                if (domLanguage != null) {
                    // The matched language is applied to the value manager's dimension tree too;
                    // otherwise that tree takes language and label from the view config.
                    instanceDocumentValueManager.getTaxonomyCache().getDimensionRoot().getDOMRootNode().setSelectedLanguage(domLanguage, viewConfig);
                    break;
                }
                instanceDocumentValueManager.getTaxonomyCache().getDimensionRoot().getDOMRootNode().initSelectedLanguageFromAppFrameViewConfig(viewConfig);
                instanceDocumentValueManager.getTaxonomyCache().getDimensionRoot().getDOMRootNode().initSelectedDOMLabelFromAppFrameViewConfig(viewConfig);
                break;
            }
            final String revisionNumber = this.revisionStrings.get(identifiableView);
            final String currencyName = instanceDocumentValueManager.getLocalCurrency().getCurrencyName().stringValue();
            final String viewName = this.getViewName(identifiableView);
            final MediaDocument mediaDocument = new MediaDocument();
            // The summary section is added first, so it comes before all chapters.
            DimensionTableBuilder.addSummarySection(mediaDocument, viewName, this.collectionName, revisionNumber, currentDateTime, currencyName, this.documentStates.get(identifiableView), this.collectionState, this.exportedBy, this.modelKey, this.exportInfo.isExportNullValuesForCube(), this.exportInfo.isExportReconciliation(), this.exportInfo.isExportDifferencesOnlyForReconciliation());
            // Insertion order is document order; the value is the enclosing chapter, or null for a
            // component with no container above it.
            final LinkedHashMap<DetailOutlineBaseExporter, ChapterBlock> exporterChapters = new LinkedHashMap<DetailOutlineBaseExporter, ChapterBlock>();
            // Maps each chapter to its parent chapter (null at the top), keyed by identity so that
            // distinct chapters never collapse into one entry.
            final IdentityHashMap<ChapterBlock, ChapterBlock> chapterParents = new IdentityHashMap<ChapterBlock, ChapterBlock>();
            for (final UUID uuid : this.exportInfo.getExportValues().keySet()) {
                // A UUID already reached, directly or as a descendant of a node collected earlier,
                // is skipped, so the same subtree is not collected twice from its descendant's
                // key.
                if (set.add(uuid)) {
                    final AbstractDOMNode node = this.taxonomy.findNodeCached(uuid, (Map<UUID, AbstractDOMNode>)nodeCache);
                    if (!ExportValues.canBeExportedIndependentFromParent(node)) {
                        continue;
                    }
                    exporterChapters.putAll(this.collectChapters(node, dimensionElementElement, this.taxonomy, instanceDocumentValueManager, this.exportInfo.isExportNullValuesForCube(), chapterParents, set));
                }
            }
            // True when the last collected component left a non-default format, so the
            // reconciliation chapter has to switch back to the default page format.
            final boolean pageFormatChanged = this.currentPrintProperties != this.defaultPrintProperties;
            if (this.exportInfo.isExportReconciliation()) {
                final ReconciliationRootElement reconciliationRoot = this.taxonomy.getReconciliationRoot();
                assert reconciliationRoot != null;
                if (reconciliationRoot.isActive()) {
                    // The title is a fixed German text; the chapter always uses the default page
                    // format.
                    final ChapterBlock reconciliationChapter = new ChapterBlock(pageFormatChanged, this.defaultPrintProperties, new MediaContent[] { new TextContent(UIText.DE("IC-Abstimmung")) });
                    final DetailOutlineBaseExporter reconciliationExporter = DetailOutlineBaseExporter.create(this.taxonomy, (InstanceDocumentTreeDataNode)identifiableView, this.collection, this.exportInfo.getReconciliationColumnCount().intValue(), instanceDocumentValueManager, this.exportInfo.isExportDifferencesOnlyForReconciliation(), this.exportInfo.isExportNullValuesForCube());
                    // Put last, so the reconciliation comes after all component chapters; it has
                    // no parent entry and ends up at the document's top level.
                    exporterChapters.put(reconciliationExporter, reconciliationChapter);
                }
            }
            final HashSet<ChapterBlock> addedChapters = new HashSet<ChapterBlock>();
            // Blocks are attached in exporter order; a chapter enters the document only when it
            // receives its first block, so containers with no component content are left out.
            for (final Map.Entry<DetailOutlineBaseExporter, ChapterBlock> entry : exporterChapters.entrySet()) {
                final List<MediaBlock> blocks = entry.getKey().getBlocks();
                final ChapterBlock chapter = entry.getValue();
                for (final MediaBlock mediaBlock : blocks) {
                    if (chapter == null) {
                        mediaDocument.addBlock(mediaBlock);
                    }
                    else {
                        chapter.addBlock(mediaBlock);
                        this.addBlockChain(chapter, mediaDocument, addedChapters, chapterParents);
                    }
                }
            }
            // For example "<collection name> - <view>". In directory mode this also becomes the file
            // name.
            final String documentTitle = UITextBlockGlobalBuilder.create(this.collection.getNameData()).append(" - ").append(identifiableView.toData(BaseLocaleManager.getDataFormatContext())).toString();
            // Header shows the title and currency, footer the export time and revision; without a
            // table of contents its depth is 0.
            final MediaDocument.PDFProperties pdfProperties = new MediaDocument.PDFPropertiesBuilder().setHeaderTextType((byte)12).setFooterTextType((byte)12).setIndividualHeaderText(documentTitle + " (" + currencyName + ")").setIndividualFooterText(currentDateTime + " - " + revisionNumber).setCreateOutlines(this.createOutlines).setCreateTOC(this.createToc).setMaximalTOCDepth(this.createToc ? 100 : 0).setPrintProperties(this.defaultPrintProperties.name()).create();
            mediaDocument.setPDFProperties(pdfProperties);
            // In directory mode the title is turned into a valid file name inside outputFile;
            // otherwise every view writes to outputFile.
            final File file = this.directoryMode ? new File(this.outputFile, FileUtil.makeValidFileName(documentTitle + ".pdf")) : this.outputFile;
            // a true result from the callback skips this view
            if (this.directoryMode && this.isOverwriteRefused.apply(file)) {
                continue;
            }
            // The stream is closed even if writing fails; any exception leaves export, and later
            // views are not written.
            try (final FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                GenericPdfWriter.create(mediaDocument, new ReconciliationStyleSource(mediaDocument), mediaDocument.getPDFProperties(), this.uiContext, UILocaleManager.getTranslationService(), null, true, false).writePDFDocument(fileOutputStream);
            }
            exported = true;
        }
        // True only if at least one view was written; false for no views or when every file was
        // refused.
        return exported;
    }

    /**
     * Falls back to asking the server for the instance document name of the collection when the
     * view's display string is empty, which may throw ServerAccessException.
     */
    private String getViewName(final IdentifiableView identifiableView) throws ServerAccessException {
        String viewName = DisplayDataFormatContextManager.toDisplayString(identifiableView.toData(BaseLocaleManager.getDataFormatContext()));
        if (StringUtil.isEmpty(viewName)) {
            viewName = ((InstanceDocumentCollectionServlet)ServletAccess.get(InstanceDocumentCollectionServlet.class)).readInstanceDocumentName(this.collection.getObjectID());
        }
        return viewName;
    }

    /**
     * Resolves each UUID in the taxonomy and keeps, in order, only those that are dimension
     * elements; others are dropped without notice.
     */
    private List<DimensionElement> findDimensions(final Taxonomy taxonomy, final List<UUID> list) {
        final ArrayList dimensions = new ArrayList<DimensionElement>(list.size());
        for (final UUID uuid : list) {
            final AbstractDOMNode node = taxonomy.findNode(uuid);
            if (node instanceof DimensionElement) {
                dimensions.add((DimensionElement)node);
            }
        }
        return dimensions;
    }

    /**
     * Starts the recursive walk with no parent chapter and returns the exporters in the order they
     * were found.
     */
    private Map<DetailOutlineBaseExporter, ChapterBlock> collectChapters(final AbstractDOMNode abstractDOMNode, final DimensionElementElement dimensionElementElement, final Taxonomy taxonomy, final InstanceDocumentValueManager instanceDocumentValueManager, final boolean exportNullValues, final Map<ChapterBlock, ChapterBlock> map, final Set<UUID> set) {
        final LinkedHashMap<DetailOutlineBaseExporter, ChapterBlock> exporterChapters = new LinkedHashMap<DetailOutlineBaseExporter, ChapterBlock>();
        this.collectNodeChapters(abstractDOMNode, dimensionElementElement, exporterChapters, map, null, taxonomy, instanceDocumentValueManager, exportNullValues, set);
        return exporterChapters;
    }

    /**
     * Containers become chapters that recurse into their children, and dashboard components each
     * become one exporter mapped to the enclosing chapter. Any other node is skipped together with
     * its children, though its UUID is still recorded in set.
     */
    private void collectNodeChapters(@NotNull final AbstractDOMNode abstractDOMNode, final DimensionElementElement dimensionElementElement, final Map<DetailOutlineBaseExporter, ChapterBlock> map, final Map<ChapterBlock, ChapterBlock> chapterParents, final ChapterBlock parentChapter, final Taxonomy taxonomy, final InstanceDocumentValueManager instanceDocumentValueManager, final boolean exportNullValues, final Set<UUID> set) {
        set.add(abstractDOMNode.getUUID());
        final boolean isContainer = abstractDOMNode instanceof TaxonomyContainerElement || abstractDOMNode instanceof DataStructureElement || abstractDOMNode instanceof TaxonomyContainerFolderElement;
        final boolean isDashboardComponent = abstractDOMNode instanceof AbstractTaxonomyDashboardComponentElement;
        if (isContainer) {
            // hasPageFormatChange runs before currentPrintProperties is read, so the chapter gets
            // the format of its first component. Example: default D, container C whose first child
            // K uses L; the look-ahead returns true and sets L, the chapter starts with L, and K
            // itself later sees L == L and reports no change.
            final ChapterBlock chapter = new ChapterBlock(this.hasPageFormatChange(abstractDOMNode), this.currentPrintProperties, new MediaContent[] { new TextContent(abstractDOMNode.toString()) });
            // Recorded even for chapters that never receive content; addBlockChain reads these
            // links only for chapters that do.
            chapterParents.put(chapter, parentChapter);
            for (final AbstractDOMNode child : (List<AbstractDOMNode>)(List)abstractDOMNode.getChildren()) {
                this.collectNodeChapters(child, dimensionElementElement, map, chapterParents, chapter, taxonomy, instanceDocumentValueManager, exportNullValues, set);
            }
        }
        else if (isDashboardComponent) {
            final PDFPrintProperties printProperties = this.getPrintProperties(abstractDOMNode);
            // Reference comparison against the format of the previous component; true marks a page
            // format switch before this component.
            final boolean pageChange = printProperties != this.currentPrintProperties;
            this.currentPrintProperties = printProperties;
            @Nullable final ExportValues exportValues = this.exportInfo.getExportValues().get(abstractDOMNode.getUUID());
            // Without export values of its own, the component gets no column or identifier
            // dimensions and a column count of 0.
            final List<DimensionElement> columnDimensions = (exportValues != null) ? this.findDimensions(taxonomy, Collections.singletonList(exportValues.getColumnDimension())) : Collections.emptyList();
            final List<DimensionElement> identifierDimensions = (exportValues != null) ? this.findDimensions(taxonomy, exportValues.getTableIdentifierDimensions()) : Collections.emptyList();
            map.put(DetailOutlineBaseExporter.create(taxonomy, (AbstractTaxonomyDashboardComponentElement)abstractDOMNode, dimensionElementElement, instanceDocumentValueManager, exportNullValues, pageChange, printProperties, (List)identifierDimensions, (List)columnDimensions, (exportValues != null) ? exportValues.getColumnCount() : 0, this.getDetailOutlineOption(abstractDOMNode)), parentChapter);
        }
    }

    /**
     * Looks ahead along the first-child chain to the first dashboard component, updates
     * currentPrintProperties to its format and reports whether that differs from the previous one.
     * Every node passed is marked visited, so later checks of the same nodes return false. An
     * empty container or a node of another type returns false.
     */
    private boolean hasPageFormatChange(final AbstractDOMNode abstractDOMNode) {
        if (this.visitedNodes.contains(abstractDOMNode)) {
            return false;
        }
        final boolean isContainer = abstractDOMNode instanceof TaxonomyContainerElement || abstractDOMNode instanceof DataStructureElement || abstractDOMNode instanceof TaxonomyContainerFolderElement;
        final boolean isDashboardComponent = abstractDOMNode instanceof AbstractTaxonomyDashboardComponentElement;
        if (!isContainer) {
            if (isDashboardComponent) {
                this.visitedNodes.add(abstractDOMNode);
                final PDFPrintProperties printProperties = this.getPrintProperties(abstractDOMNode);
                final boolean pageChange = printProperties != this.currentPrintProperties;
                this.currentPrintProperties = printProperties;
                return pageChange;
            }
            this.visitedNodes.add(abstractDOMNode);
            return false;
        }
        else {
            this.visitedNodes.add(abstractDOMNode);
            // a container's page format is decided by its first child
            final List<AbstractDOMNode> children = (List<AbstractDOMNode>)(List)abstractDOMNode.getChildren();
            return !children.isEmpty() && this.hasPageFormatChange(children.get(0));
        }
    }

    /**
     * The component's page format. DEFAULT, and a component without export values of its own,
     * stand for the exporter's default properties.
     */
    private PDFPrintProperties getPrintProperties(final AbstractDOMNode abstractDOMNode) {
        @Nullable final ExportValues exportValues = this.exportInfo.getExportValues().get(abstractDOMNode.getUUID());
        final PDFPrintProperties elementPageFormat = (exportValues != null) ? exportValues.getElementPageFormat() : PDFPrintProperties.DEFAULT;
        return (elementPageFormat == PDFPrintProperties.DEFAULT) ? this.defaultPrintProperties : elementPageFormat;
    }

    /**
     * Uses the option of the nearest cube or concept at or above the node that has export values.
     * Without one, BOTTOM applies.
     */
    private DetailOutlineExportOption getDetailOutlineOption(final AbstractDOMNode abstractDOMNode) {
        for (AbstractDOMNode current = abstractDOMNode; current != null; current = current.getParent()) {
            if ((current instanceof CubeElement || current instanceof ConceptElement) && this.exportInfo.getExportValues().containsKey(current.getElementID())) {
                return this.exportInfo.getExportValues().get(current.getElementID()).getDetailOutlineExportOption();
            }
        }
        return DetailOutlineExportOption.BOTTOM;
    }

    /**
     * Attaches a chapter to its parent and walks upwards until a chapter is already placed or a
     * top-level chapter is added to the document. Example: for chapters A > B, the first block in
     * B adds B to A and A to the document; the next block in B stops right away because B is
     * already in set.
     */
    private void addBlockChain(final ChapterBlock chapterBlock, final MediaDocument mediaDocument, final Set<ChapterBlock> set, final Map<ChapterBlock, ChapterBlock> map) {
        if (set.add(chapterBlock)) {
            final ChapterBlock parentChapter = map.get(chapterBlock);
            if (parentChapter != null) {
                parentChapter.addBlock(chapterBlock);
                this.addBlockChain(parentChapter, mediaDocument, set, map);
            }
            else {
                mediaDocument.addBlock(chapterBlock);
            }
        }
    }
}
