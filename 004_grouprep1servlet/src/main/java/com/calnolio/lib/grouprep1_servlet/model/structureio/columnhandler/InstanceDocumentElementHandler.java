/*
 * Reads, creates, moves and exports the nodes of taxonomy workspaces (report books, report units,
 * folders, import mapping tables and data sources) as rows of a structure import or export, on top
 * of the generic ElementHandler. Subclasses fix which workspace types the handler covers and how a
 * currency is looked up, and listing and access checks are filtered by those types. On output,
 * each node gets a type name and a column writer. On input, doCreateElement picks a builder from
 * the row's type name and resolves the parent with a write check. Mapping-table rows are edited on
 * a container copy that is read, changed and written back, with taxonomy caches shared per book
 * through a map owned by the caller.
 */
package com.calnolio.lib.grouprep1_servlet.model.structureio.columnhandler;

import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElementElement;
import com.calnolio.identifiable.database.model.DefaultIdentifiable;
import com.calnolio.identifiable.database.model.Identifiable;
import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.server.modelaccess.IdentifiableNotFoundException;
import com.calnolio.lib.grouprep1_imdb.AbstractInstanceDocument;
import com.calnolio.lib.grouprep1_imdb.AbstractInstanceDocumentFolder;
import com.calnolio.lib.grouprep1_imdb.AbstractReferenceInstanceDocument;
import com.calnolio.lib.grouprep1_imdb.AbstractTaxonomyElement;
import com.calnolio.lib.grouprep1_imdb.AbstractTaxonomyFolder;
import com.calnolio.lib.grouprep1_imdb.AccountingAreaInstanceDocument;
import com.calnolio.lib.grouprep1_imdb.InstanceDocument;
import com.calnolio.lib.grouprep1_imdb.InstanceDocumentAssignmentTable;
import com.calnolio.lib.grouprep1_imdb.InstanceDocumentAssignmentTableFolder;
import com.calnolio.lib.grouprep1_imdb.InstanceDocumentCollection;
import com.calnolio.lib.grouprep1_imdb.InstanceDocumentCurrency;
import com.calnolio.lib.grouprep1_imdb.InstanceDocumentDataSource;
import com.calnolio.lib.grouprep1_imdb.InstanceDocumentFolder;
import com.calnolio.lib.grouprep1_imdb.InstanceDocumentUtil;
import com.calnolio.lib.grouprep1_imdb.TaxonomyManager;
import com.calnolio.lib.grouprep1_shared.container.TaxonomyCache;
import com.calnolio.lib.grouprep1_shared.container.TaxonomyWorkspaceType;
import com.calnolio.lib.grouprep1_shared.container.assignmentTable.DimensionType;
import com.calnolio.lib.grouprep1_shared.container.assignmentTable.ReportUnitAssignment;
import com.calnolio.lisa.datawrapper.data.DataType;
import com.calnolio.lisa.datawrapper.data.DataTypes;
import com.calnolio.lisa.license.LicenseModule;
import com.calnolio.sarah.database.model.tree.Node;
import com.calnolio.sarah.database.model.tree.TaskableFolderNode;
import com.calnolio.sarah.database.model.util.HierarchyElement;
import com.calnolio.sarah.server.license.LicenseController;
import com.calnolio.sarah.shared.datamodel.attribute.AttributableDimensionType;
import com.calnolio.sarah.shared.misc.SarahPermissions.TreePermissions;
import com.calnolio.summa.database.model.SummaRoot;
import com.calnolio.summa.database.model.fi.fi_conso2.accountingarea_module.api.AccountingArea;
import com.calnolio.summa.servlet.model.structureio.columnhandler.AccountingAreaElementHandler;
import com.calnolio.summa.servlet.model.structureio.columnhandler.ElementColumnWriter;
import com.calnolio.summa.servlet.model.structureio.columnhandler.ElementHandler;
import com.calnolio.summa.servlet.model.structureio.columnhandler.ObjectHandler;
import com.calnolio.summa.servlet.model.structureio.columnhandler.RowContext;
import com.calnolio.summa.servlet.model.structureio.columnhandler.StructureColumnHandler;
import com.calnolio.summa.servlet.web.action.LNActionException;
import com.calnolio.summa.shared.SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.InstanceDocumentCollectionState;
import com.calnolio.summa.shared.SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.InstanceDocumentState;
import com.calnolio.summa.shared.SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.TaskType;
import com.calnolio.summa.shared.SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.UserTaskType;
import com.calnolio.summa.shared.SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.UserType;
import com.calnolio.summa.shared.container.assignmentTable.AssignmentEntry;
import com.calnolio.summa.shared.container.assignmentTable.AssignmentTableContainer;
import com.calnolio.summa.shared.container.assignmentTable.DOMAssignment;
import com.calnolio.summa.shared.container.assignmentTable.DimensionContainer;
import com.calnolio.summa.shared.container.assignmentTable.FieldAssignment;
import com.calnolio.user.database.model.User;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Symbol;
import ln.base_data.permission.Permission;
import ln.base_data.text.Name;
import ln.base_data.text.NameData;
import ln.base_data.text.Text;
import ln.base_util.StringUtil;
import ln.base_util.Util;

import org.jetbrains.annotations.NotNull;

/**
 * Works on Node so that books, folders, documents and mapping tables share one handler; the
 * abstract members getWorkspaceTypes and findCurrency must be filled in by a subclass before it
 * can run.
 */
abstract class InstanceDocumentElementHandler extends ElementHandler<Node> {

    /*
     * Type names
     */
    private static final String REPORT_BOOK = "ReportBook";
    /**
     * Type names as they appear in the structure file's type column; they are compared exactly
     * with Util.equals, and REPORT_UNIT also serves as the keyword for report-unit mappings in
     * resolveDimensionType and getDimensionContainerName.
     */
    private static final String REPORT_UNIT = "ReportUnit";
    private static final String DATA_SOURCE = "DataSource";
    private static final String FOLDER = "Folder";
    private static final String IMPORT_MAPPING_TABLE = "ImportMappingTable";

    /*
     * Additional columns for reportbook
     */
    static final String STATE = "State"; // CollectionState/InstanceDocumentState
    /**
     * Package-visible column aliases, registered as unlimited VARCHAR output columns in
     * addSpecificColumnsForOutput.
     */
    static final String RULE_STATE = "RuleState";
    static final String RECONCILIATION_STATE = "ReconciliationState";
    static final String PROCESS_TYPE = "ProcessType"; // TaskType

    /*
     * Additional columns for reportbook + reportunit
     */
    static final String CURRENCY_ID = "CurrencyID";

    /**
     * The set is handed to the base class; hasUsersColumn and hasMappingsColumn test
     * additionalColumnsForOutput for "Users", "Mappings" or the wildcard "*" to switch on the
     * optional column groups.
     */
    public InstanceDocumentElementHandler(Set<String> columnIdentifiersForOutput) {
        super(columnIdentifiersForOutput);
    }

    /**
     * The workspace types this handler covers; they limit getAllIdentifiables and
     * checkAccessibility, decide whether send-task columns exist (E_BALANCE) and whether a new
     * report unit needs a currency (GROUP_REPORTING).
     */
    abstract TaxonomyWorkspaceType[] getWorkspaceTypes();

    /**
     * Linear search over the array on every call; an empty array makes every workspace type
     * unsupported.
     */
    boolean supportsWorkspaceType(TaxonomyWorkspaceType workspaceType) {
        return Arrays.asList(getWorkspaceTypes()).contains(workspaceType);
    }

    @Override
    protected void checkModuleLicense(Identifiable element) throws LNActionException {
        // Only taxonomy elements are checked here, using the element's own workspace type:
        // E_BALANCE needs the E_BALANCE module and any other value falls to GROUP_REPORTING. For
        // example, a report unit in a GROUP_REPORTING workspace with a license lacking that module
        // raises an error naming the module's technical name and the element.
        if (element instanceof AbstractTaxonomyElement) {
            TaxonomyWorkspaceType workspaceType = ((AbstractTaxonomyElement) element).getWorkspaceType();
            LicenseModule moduleToCheck = workspaceType == TaxonomyWorkspaceType.E_BALANCE
                    ? LicenseModule.E_BALANCE
                    : LicenseModule.GROUP_REPORTING;
            if (!LicenseController.getInstance().getLicense().getLicenseModules().contains(moduleToCheck)) {
                throw LNActionException.createInternalError(UIText.textDE(
                        "Ihnen fehlt die Lizenz '%1', um das Element '%2' verwenden zu können!")
                                .param("%1", moduleToCheck.getTechnicalName()).param("%2", element.getNameData())
                                .build());
            }
        } else {
            super.checkModuleLicense(element);
        }
    }

    /**
     * Returning null means the currency is not in the book; createInstanceDocument turns that into
     * an error. The name is never null but may be NIL when the workspace does not require a
     * currency.
     */
    @SuppressWarnings("WeakerAccess")
    abstract InstanceDocumentCurrency findCurrency(InstanceDocumentCollection collection, @NotNull Name currencyName)
            throws LNActionException;

    @SuppressWarnings("unchecked")
    @Override
    protected Iterator<? extends Identifiable> getAllIdentifiables() {
        // Collects every taxonomy element held in collections for this handler's workspace types
        // from the TaxonomyManager of the current SummaRoot; the raw iterator is cast unchecked.
        return SummaRoot.current()
                .getSubModelRoot(TaxonomyManager.class)
                .getAllElementsInCollections(AbstractTaxonomyElement.class, getWorkspaceTypes());
    }

    @SuppressWarnings("UnusedDeclaration")
    protected AttributableDimensionType getAttributableDimensionType() {
        return null;
    }

    @Override
    protected boolean supportsAttributables() {
        // Returning false here and null from getAttributableDimensionType leaves these nodes
        // without attributable data.
        return false;
    }

    @Override
    protected void addSpecificColumnsForOutput(Map<String, DataType> aliasWithDataType) {
        // These six columns are registered for every node type; the map is keyed by alias, so a
        // later put with the same alias would replace the data type.
        aliasWithDataType.put(STATE, DataTypes.VARCHAR_UNLIMITED);
        aliasWithDataType.put(RULE_STATE, DataTypes.VARCHAR_UNLIMITED);
        aliasWithDataType.put(RECONCILIATION_STATE, DataTypes.VARCHAR_UNLIMITED);
        aliasWithDataType.put(PROCESS_TYPE, DataTypes.VARCHAR_UNLIMITED);
        aliasWithDataType.put(CURRENCY_ID, DataTypes.VARCHAR_UNLIMITED);
        aliasWithDataType.put("AccountingAreaID", DataTypes.VARCHAR_UNLIMITED);

        // Each task has an editor column and an observer column; with only GROUP_REPORTING among
        // the workspace types and "*" requested, four user columns result, and with E_BALANCE
        // added the two send columns make six.
        if (hasUsersColumn()) {
            aliasWithDataType.put("EntryUserID",
                    DataTypes.VARCHAR_UNLIMITED);
            aliasWithDataType.put("EntryObserverID",
                    DataTypes.VARCHAR_UNLIMITED);
            aliasWithDataType.put("ApprovalUserID",
                    DataTypes.VARCHAR_UNLIMITED);
            aliasWithDataType.put("ApprovalObserverID",
                    DataTypes.VARCHAR_UNLIMITED);

            // Only E-Balance has the send task
            if (supportsWorkspaceType(TaxonomyWorkspaceType.E_BALANCE)) {
                aliasWithDataType.put("SendUserID",
                        DataTypes.VARCHAR_UNLIMITED);
                aliasWithDataType.put("SendObserverID",
                        DataTypes.VARCHAR_UNLIMITED);
            }
        }

        // The same three aliases are the only extra columns structureColumnMatchesType accepts on
        // ImportMappingTable input rows.
        if (hasMappingsColumn()) {
            aliasWithDataType.put("Source_Name", DataTypes.VARCHAR_UNLIMITED);
            aliasWithDataType.put("Target_Dimension_ID", DataTypes.VARCHAR_UNLIMITED);
            aliasWithDataType.put("Target_Element_ID", DataTypes.VARCHAR_UNLIMITED);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void fillDeepIdentifiableList(List<Node> deepList, Node node) {
        // Pre-order walk: each node is added before its children, so every parent precedes its
        // whole subtree in deepList; recursion depth equals tree depth.
        deepList.add(node);
        node.getChildren().forEach(child -> fillDeepIdentifiableList(deepList, child));
    }

    @Override
    protected Node checkAccessibility(Identifiable element, boolean forWriting) throws LNActionException {
        // A node is accepted only if it is a taxonomy element of a covered workspace type;
        // forWriting does not change the outcome here, since write rights come from the permission
        // methods below. Anything else raises an error naming the OID and category.
        if (element instanceof AbstractTaxonomyElement
                && supportsWorkspaceType(((AbstractTaxonomyElement) element).getWorkspaceType())) {
            return (Node) element;
        } else {
            throw LNActionException.createInternalError(UIText.textDE(
                    "Das Objekt mit der OID '%1' ist nicht Teil der Kategorie '%2'!")
                    .param("%1", element.getObjectID())
                    .param("%2", Text.safeValueOf(getCategory()))
                    .build());
        }
    }

    @Override
    protected boolean structureColumnMatchesType(@NotNull String typeName, @NotNull String columnName) {
        // Lists which extra input columns each row type may carry: ReportUnit takes currency,
        // accounting area ID and its attribute; ReportBook takes currency and process type;
        // ImportMappingTable takes the three mapping columns. Folder, DataSource and unknown types
        // accept none, so a ReportBook row with AccountingAreaID yields false.
        if (Util.equals(typeName, REPORT_UNIT)) {
            return Util.equals(columnName, CURRENCY_ID)
                    || Util.equals(columnName, "AccountingAreaID")
                    || Util.equals(columnName, "AccountingAreaID_Attribute");
        }
        if (Util.equals(typeName, REPORT_BOOK)) {
            return Util.equals(columnName, CURRENCY_ID)
                    || Util.equals(columnName, PROCESS_TYPE);
        }
        if (Util.equals(typeName, IMPORT_MAPPING_TABLE)) {
            return Util.equals(columnName, "Source_Name")
                    || Util.equals(columnName, "Target_Dimension_ID")
                    || Util.equals(columnName, "Target_Element_ID");
        }
        return false;
    }

    @Override
    protected Node doCreateElement(String typeName, @NotNull Name name, String parentName, String parentOID, int index,
            @NotNull StructureColumnHandler columnHandler, @NotNull RowContext<ElementHandler<?>> row)
            throws LNActionException {
        // New elements are never created at the root; the parent must be given by OID.
        if (parentOID == null) {
            throw LNActionException.createInternalError(UIText.textDE(
                    "Für die Neuanlage von dem Element '%1' vom Typ '%2' muss ein Parent angegeben werden!")
                    .param("%1", name)
                    .param("%2", Text.safeValueOf(typeName))
                    .build());
        }

        // The lookup demands WRITE permission, so creating a child needs write rights on the
        // parent itself.
        final Node parent = (Node) searchIdentifiableThrowException(parentName, parentOID,
                ObjectHandler.PermissionCheckType.WRITE, row.getAttributableCache());
        // Only ReportUnit, Folder and ImportMappingTable can be created; ReportBook, DataSource
        // and unknown names reach the error below. For a mapping table the name must be a NameData
        // instance because of the cast.
        if (Util.equals(typeName, REPORT_UNIT)) {
            return createReportUnit(name, parent, index, columnHandler, row);
        }
        if (Util.equals(typeName, FOLDER)) {
            return createFolderUnder(name, parent, index);
        }
        if (Util.equals(typeName, IMPORT_MAPPING_TABLE)) {
            return createAssignmentTable((NameData) name, parent, index);
        }

        throw LNActionException.createInternalError(UIText.textDE(
                "Für die Kategorie '%1' wurde ein für die Neuanlage unbekannter Typ '%2' angegeben!")
                .param("%1", Text.safeValueOf(getCategory()))
                .param("%2", Text.valueOf(typeName))
                .build());
    }

    @Override
    protected void moveElement(String parentName, String parentOID, int index,
            @NotNull RowContext<ElementHandler<?>> row) throws LNActionException {
        // "[ROOT]" is refused before any lookup because these elements are NON_ROOT
        // (getElementType) and need a real parent node.
        if (parentOID.equals("[ROOT]")) {
            throw LNActionException.createInternalError(UIText.textDE(
                    "Das Elternelement '%1' ist für das Element '%2' nicht zulässig!")
                    .param("%1", Text.safeValueOf(parentOID))
                    .param("%2", getElement().getNameData())
                    .build());
        }

        // The parent is resolved with WRITE permission, then a book is swapped for the matching
        // root folder of the moved element's kind.
        final DefaultIdentifiable folder = (DefaultIdentifiable) searchIdentifiableThrowException(parentName,
                parentOID, ObjectHandler.PermissionCheckType.WRITE, row.getAttributableCache());
        final DefaultIdentifiable resolvedFolder = resolveTargetFolder(folder);

        // calcInsertChildIndex from the base class computes the target position among the resolved
        // folder's children; a result of -1 ends the move with nothing changed, before the
        // parent-child check.
        index = calcInsertChildIndex(getElement(), index,
                ((AbstractTaxonomyFolder) resolvedFolder)
                        .getChildren());

        if (index == -1) {
            return;
        }
        // Checked against the resolved folder, not the given parent, so a report unit dropped on a
        // book is judged against the book's report-unit root folder.
        if (!isValidParentChild(getElement(), resolvedFolder)) {
            throw LNActionException.createInternalError(UIText.textDE(
                    "Das Elternelement '%1' ist für das Element '%2' nicht zulässig!")
                    .param("%1", Text.safeValueOf(parentOID))
                    .param("%2", getElement().getNameData())
                    .build());
        }

        ((AbstractTaxonomyFolder) resolvedFolder).moveChildToIndex((AbstractTaxonomyElement) getElement(), index);
    }

    /**
     * A report unit or mapping table moved onto a book lands in that book's report-unit or
     * mapping-table root folder; any other pair keeps the parent as given.
     */
    private DefaultIdentifiable resolveTargetFolder(DefaultIdentifiable parent) {
        if (getElement() instanceof AbstractInstanceDocument && parent instanceof InstanceDocumentCollection) {
            // Already in book, get rootfolder of report units
            return ((InstanceDocumentCollection) parent).getReportUnitRootFolder();
        } else if (getElement() instanceof InstanceDocumentAssignmentTable && parent instanceof InstanceDocumentCollection) {
            // Already in book, get rootfolder of assignment tables
            return ((InstanceDocumentCollection) parent).getAssignmentTableRootFolder();
        } else {
            return parent;
        }
    }

    @Override
    protected void setRowFormatID(int rowFormatID) throws LNActionException {
        // Row format and symbol belong only to InstanceDocumentFolder nodes; setting them on any
        // other node is an error.
        if (isFolderElement()) {
            getElement().setRowFormatID(rowFormatID);
        } else {
            throw LNActionException.createInternalError(UIText.textDE(
                    "Für das Element '%1' kann die RowFormatID nicht gesetzt werden!")
                    .param("%1", ((Node) getElement()).getNameData())
                    .build());
        }
    }

    @Override
    protected void setSymbol(Symbol symbol) throws LNActionException {
        // The error names IconID because the symbol appears as its icon ID in output
        // (createOutputElement).
        if (isFolderElement()) {
            getElement().setSymbol(symbol);
        } else {
            throw LNActionException.createInternalError(UIText.textDE(
                    "Für das Element '%1' kann die IconID nicht gesetzt werden!")
                    .param("%1", ((Node) getElement()).getNameData()).build());
        }
    }

    @SuppressWarnings("unchecked")
    @NotNull
    @Override
    protected OutputElementContainer createOutputElement(@NotNull Node nodeElement) {
        // Siblings are the parent's children, or a one-element list holding the node when it has
        // no parent, so the container always gets a sibling list containing the node.
        Node parent = nodeElement.getParent();
        List<? extends Node> children = parent == null
                ? Arrays.asList(nodeElement)
                : parent.getChildren();
        // RowFormatID and icon ID are filled only for folder nodes and stay null for others,
        // matching the setters that refuse them.
        return OutputElementContainer.create(nodeElement, parent, (List) children,
                getTypeName(nodeElement),
                getCategory(),
                isFolderNode(nodeElement) ? nodeElement.getRowFormatID() : null,
                isFolderNode(nodeElement) ? nodeElement.getSymbol().getIconID() : null);
    }

    @Override
    protected List<ElementColumnWriter<?>> createElementColumnWriters(Node nodeElement) {
        // Checked in this order, so a book gets ReportBookColumnWriter, any document (plain,
        // accounting-area or reference) gets ReportUnitColumnWriter and a mapping table gets the
        // assignment writer. Folders, data sources and others get EMPTY_WRITER. The
        // optional-column flags are passed so the writers emit user and mapping columns only when
        // requested.
        if (nodeElement instanceof InstanceDocumentCollection) {
            return Collections.singletonList(new ReportBookColumnWriter((InstanceDocumentCollection) nodeElement));
        } else if (nodeElement instanceof AbstractInstanceDocument) {
            return Collections.singletonList(
                    new ReportUnitColumnWriter((AbstractInstanceDocument) nodeElement, hasUsersColumn()));
        } else if (nodeElement instanceof InstanceDocumentAssignmentTable) {
            return Collections.singletonList(
                    new ReportBookAssignmentTableColumnWriter((InstanceDocumentAssignmentTable) nodeElement, hasMappingsColumn()));
        }
        return Collections.singletonList(ElementColumnWriter.EMPTY_WRITER);
    }

    /**
     * Only applies when the current element is a document; for any other element the value is
     * ignored without error. The lookup ignores case; an unknown value is an error, and the state
     * SEND cannot be set through the import.
     */
    void setInstanceDocumentState(String stateName) throws LNActionException {
        if (getElement() instanceof AbstractInstanceDocument) {
            InstanceDocumentState state = findDocumentState(stateName);
            if (state == null) {
                throw unknownValueException(STATE, stateName);
            }
            if (state == InstanceDocumentState.SEND) {
                throw LNActionException.createInternalError(UIText.textDE(
                        "Für das Element '%1' in der Spalte '%2' darf der Wert '%3' nicht gesetzt werden!")
                        .param("%1", Text.safeValueOf(getElement().toString()))
                        .param("%2", Text.valueOf(STATE))
                        .param("%3", Text.valueOf(stateName))
                        .build());
            }
            ((AbstractInstanceDocument) getElement()).setInstanceDocumentState(state);
        }
    }

    /**
     * Same pattern for books: non-books are ignored, unknown names are an error, and every known
     * collection state may be set.
     */
    void setCollectionState(String stateName) throws LNActionException {
        if (getElement() instanceof InstanceDocumentCollection) {
            final InstanceDocumentCollectionState state = findCollectionState(stateName);
            if (state == null) {
                throw unknownValueException(STATE, stateName);
            }
            ((InstanceDocumentCollection) getElement()).setState(state);
        }
    }

    /**
     * A null user or column is a no-op; otherwise the current element must be a document, or the
     * cast fails. The column picks the task and user kind, e.g. "ApprovalObserverID" gives APPROVE
     * with WATCHER. A user already present is skipped, so repeated rows add no duplicates and
     * schedule no task update, and unknown columns are ignored.
     */
    void addUser(String columnId, User user) {
        if (user == null || columnId == null) {
            return;
        }
        AbstractInstanceDocument idocument = (AbstractInstanceDocument) getElement();

        if (Util.equals("EntryUserID", columnId)) {
            if (!idocument.getUsers(UserTaskType.COLLECT, UserType.EDITOR).contains(user)) {
                idocument.addUser(UserTaskType.COLLECT, UserType.EDITOR, user);
                // Called once per actual addition, right after the user is added, so the
                // document's tasks follow the new user list.
                idocument.updateTasksAsPostDatabaseRunner(false);
            }
        } else if (Util.equals("EntryObserverID", columnId)) {
            if (!idocument.getUsers(UserTaskType.COLLECT, UserType.WATCHER).contains(user)) {
                idocument.addUser(UserTaskType.COLLECT, UserType.WATCHER, user);
                idocument.updateTasksAsPostDatabaseRunner(false);
            }
        } else if (Util.equals("ApprovalUserID", columnId)) {
            if (!idocument.getUsers(UserTaskType.APPROVE, UserType.EDITOR).contains(user)) {
                idocument.addUser(UserTaskType.APPROVE, UserType.EDITOR, user);
                idocument.updateTasksAsPostDatabaseRunner(false);
            }
        } else if (Util.equals("ApprovalObserverID", columnId)) {
            if (!idocument.getUsers(UserTaskType.APPROVE, UserType.WATCHER).contains(user)) {
                idocument.addUser(UserTaskType.APPROVE, UserType.WATCHER, user);
                idocument.updateTasksAsPostDatabaseRunner(false);
            }
        } else if (Util.equals("SendUserID", columnId)) {
            if (!idocument.getUsers(UserTaskType.SEND, UserType.EDITOR).contains(user)) {
                idocument.addUser(UserTaskType.SEND, UserType.EDITOR, user);
                idocument.updateTasksAsPostDatabaseRunner(false);
            }
        } else if (Util.equals("SendObserverID", columnId)) {
            if (!idocument.getUsers(UserTaskType.SEND, UserType.WATCHER).contains(user)) {
                idocument.addUser(UserTaskType.SEND, UserType.WATCHER, user);
                idocument.updateTasksAsPostDatabaseRunner(false);
            }
        }
    }

    boolean isReference() {
        return getElement() instanceof AbstractReferenceInstanceDocument;
    }

    /**
     * Precondition: isReference() is true, or the cast fails; the result is the object ID of the
     * referenced object.
     */
    long getReferencedObjectId() {
        return ((AbstractReferenceInstanceDocument) getElement()).getReferencedObject().getObjectID();
    }

    /**
     * The current element must be a book. An unknown name is an error. When the new type equals
     * the current one nothing happens, even with tasks active; a different type is refused once
     * task management is activated, and accepted otherwise.
     */
    void setProcessType(String taskTypeName) throws LNActionException {
        final InstanceDocumentCollection collection = (InstanceDocumentCollection) getElement();
        final TaskType taskType = findTaskType(taskTypeName);
        if (taskType == null) {
            throw unknownValueException(PROCESS_TYPE, taskTypeName);
        }
        if (!Util.equals(collection.getTaskType(), taskType)) {
            if (collection.isTaskManagementActivated()) {
                throw LNActionException.createInternalError(UIText.textDE(
                        "Für die Datenerfassungsmappe '%1' wurden bereits Aufgaben hinzugefügt, " +
                                "so dass die Prozessschritte nicht extern verändert werden können!")
                        .param("%1", collection.getName())
                        .build());
            }
            collection.setTaskType(taskType);
        }
    }

    boolean isInstanceDocument() {
        return getElement() instanceof AbstractInstanceDocument;
    }

    boolean isCollection() {
        return getElement() instanceof InstanceDocumentCollection;
    }

    /**
     * Works on a container copy of the table: the dimension type is resolved first, which may fail
     * before anything changes, then the entry for sourceName is removed from the matching
     * dimension container. If no entry existed the call fails and the table is left untouched;
     * otherwise the whole container is written back.
     */
    void removeAssignment(Map<InstanceDocumentCollection, TaxonomyCache> collectionCache, String sourceName,
            String dimensionIdentifier) throws LNActionException {
        final InstanceDocumentAssignmentTable assignmentTable = (InstanceDocumentAssignmentTable) getElement();
        final AssignmentTableContainer assignmentTableContainer = assignmentTable.createAssignmentTableContainer();
        final DimensionType dimensionType = resolveDimensionType(collectionCache, dimensionIdentifier);
        final DimensionContainer dimensionContainer = assignmentTableContainer.getOrCreateDimensionContainer(
                dimensionType.name(), getDimensionContainerName(dimensionIdentifier));
        final AssignmentEntry removedEntry = dimensionContainer.removeAssignmentEntry(sourceName);

        if (removedEntry == null) {
            throw LNActionException.createInternalError(UIText.textDE(
                    "Für das Element '%1' konnte in der Spalte '%2' keine Zuordnung mit dem Wert '%3' gefunden werden!")
                    .param("%1", Text.safeValueOf(getElement().toString()))
                    .param("%2", Text.valueOf("Source_Name"))
                    .param("%3", Text.valueOf(sourceName))
                    .build());
        }
        assignmentTable.updateByAssignmentTableContainer(assignmentTableContainer);
    }

    /**
     * Same copy, edit and write-back cycle as removeAssignment; the target value decides between
     * deleting the entry and adding or updating it.
     */
    void updateAssignment(Map<InstanceDocumentCollection, TaxonomyCache> collectionCache, String sourceName,
            String dimensionName, String targetName) throws LNActionException {
        final InstanceDocumentAssignmentTable assignmentTable = (InstanceDocumentAssignmentTable) getElement();
        final AssignmentTableContainer assignmentTableContainer = assignmentTable.createAssignmentTableContainer();
        final DimensionType dimensionType = resolveDimensionType(collectionCache, dimensionName);
        final DimensionContainer dimensionContainer = assignmentTableContainer.getOrCreateDimensionContainer(
                dimensionType.name(), getDimensionContainerName(dimensionName));

        // The isEmpty test comes first so a null target never reaches equals; an empty or null
        // target is not a delete and leads to an entry whose target is null.
        if (!StringUtil.isEmpty(targetName) && targetName.equals("[DELETE]")) {
            final AssignmentEntry removedEntry = dimensionContainer.removeAssignmentEntry(sourceName);
            if (removedEntry == null) {
                throw LNActionException.createInternalError(UIText.textDE(
                        "Für das Element '%1' konnte in der Spalte '%2' keine Zuordnung mit dem Wert '%3' gefunden werden!")
                        .param("%1", Text.safeValueOf(getElement().toString()))
                        .param("%2", Text.valueOf("Source_Name"))
                        .param("%3", Text.valueOf(sourceName))
                        .build());
            }
        } else {
            // createAssignment resolves the dimension type again and turns the target name into
            // the stored ID.
            final AssignmentEntry entry = createAssignment(collectionCache,
                    dimensionName, sourceName, targetName);
            dimensionContainer.addOrUpdateAssignment(entry, true);
        }
        // Written back only after the edit succeeded; any failure above leaves the stored table
        // unchanged.
        assignmentTable.updateByAssignmentTableContainer(assignmentTableContainer);
    }

    @Override
    protected ElementType getElementType() {
        // Marks these elements as never being roots, which moveElement relies on when it refuses
        // "[ROOT]".
        return ElementType.NON_ROOT;
    }

    @Override
    protected final Permission getReadPermission(Node element) throws LNActionException {
        // Read and write rights come from the tree the node belongs to, told apart by the boolean;
        // both are final so subclasses keep this rule.
        return TreePermissions.create(element.getTreeOID(), false);
    }

    @Override
    protected final Permission getModifyPermissionByElement(Node element) {
        return TreePermissions.create(element.getTreeOID(), true);
    }

    @Override
    protected Permission getModifyPermission() {
        // No category-wide modify permission; rights are checked per element through
        // getModifyPermissionByElement.
        return Permission.NIL;
    }

    /**
     * The target is resolved only when given, so an empty target gives an entry with a null
     * target. Each dimension type gets its own entry class; any other dimension type raises
     * IllegalArgumentException.
     */
    private AssignmentEntry createAssignment(Map<InstanceDocumentCollection, TaxonomyCache> collectionCache,
            String dimensionIdentifier, String sourceName, String targetName) throws LNActionException {
        final DimensionType dimensionType = resolveDimensionType(collectionCache, dimensionIdentifier);
        String resolvedTargetName = null;

        if (!StringUtil.isEmpty(targetName)) {
            resolvedTargetName = resolveAssignmentValue(collectionCache, targetName, dimensionIdentifier,
                    dimensionType);
        }
        switch (dimensionType) {
            case REPORTUNIT:
                return new ReportUnitAssignment(sourceName, resolvedTargetName);
            case TAXONOMY_DIMENSION:
                return new DOMAssignment(sourceName, resolvedTargetName);
            case TAXONOMY_FIELD:
                return new FieldAssignment(sourceName, resolvedTargetName, null);
            default:
                throw new IllegalArgumentException("snh - unknown dimension type!");
        }
    }

    /**
     * Maps a target name to the ID stored in the entry: encoded element ID for dimension elements
     * and fields, object ID text for report units; other types give null.
     */
    private String resolveAssignmentValue(Map<InstanceDocumentCollection, TaxonomyCache> cache, String assignmentValue,
                                          String dimensionIdentifier, DimensionType dimensionType) throws LNActionException {

        switch (dimensionType) {
            case TAXONOMY_DIMENSION: return findDimensionElementId(cache, assignmentValue, dimensionIdentifier);
            case TAXONOMY_FIELD: return findConceptElementId(cache, assignmentValue);
            case REPORTUNIT: return findReportUnitId(assignmentValue);
        }
        return null;
    }

    /**
     * Callers resolve the dimension type first, and resolveDimensionType fails when the dimension
     * is missing, so the lookup below finds it.
     */
    private String findDimensionElementId(Map<InstanceDocumentCollection, TaxonomyCache> cache, String targetName, String dimensionIdentifier)
            throws LNActionException {
        // Search for the dimension element in the dimension
        final TaxonomyCache taxonomyCache = getTaxonomyCache(cache);
        final DimensionElement dimensionElement = taxonomyCache.getDimensionRootElement()
                .findDimensionElement(dimensionIdentifier);

        // Exact, case-sensitive match on the identifier over the dimension's available elements;
        // the first match's encoded element ID is returned, and no match is an error.
        for (DimensionElementElement dee : dimensionElement.createAvailableDimensionElementElementList()) {
            if (dee.getIdentifier().equals(targetName)) {
                return dee.getElementID().encode();
            }
        }

        throw LNActionException.createInternalError(UIText.textDE(
                "Für das Element '%1' in der Spalte '%2' konnte kein DimensionElement gefunden werden mit der ID '%3'")
                .param("%1", Text.safeValueOf(getElement().toString()))
                .param("%2", Text.valueOf("Target_Element_ID"))
                .param("%3", Text.valueOf(targetName))
                .build());
    }

    private String findConceptElementId(Map<InstanceDocumentCollection, TaxonomyCache> cache, String targetName)
            throws LNActionException {
        // Search for the concept element by ID
        final TaxonomyCache taxonomyCache = getTaxonomyCache(cache);
        // Linear scan over the cached input fields with an exact identifier match; the first hit
        // in the map's iteration order wins, and no hit is an error.
        for (ConceptElement conceptElement:taxonomyCache.getInputFieldElementCacheMap().values()) {
            if (conceptElement.getIdentifier().equals(targetName)) {
                return conceptElement.getElementID().encode();
            }
        }

        throw LNActionException.createInternalError(UIText.textDE(
                "Für das Element '%1' in der Spalte '%2' konnte kein Feld mit der ID '%3' gefunden werden!")
                .param("%1", Text.safeValueOf(getElement().toString()))
                .param("%2", Text.valueOf("Target_Element_ID"))
                .param("%3", Text.valueOf(targetName))
                .build());
    }

    /**
     * Memoizes per book in the caller's map: the first row of a book loads the taxonomy cache and
     * later rows reuse it, so one import loads each book's taxonomy once. The map is changed in
     * place.
     */
    private TaxonomyCache getTaxonomyCache(Map<InstanceDocumentCollection, TaxonomyCache> cache) {
        final InstanceDocumentCollection collection = InstanceDocumentUtil.getParentCollection(
                (HierarchyElement) getElement());
        TaxonomyCache taxonomyCache = cache.get(collection);
        if (taxonomyCache == null) {
            taxonomyCache = collection.getOrLoadTaxonomyCache();
            cache.put(collection, taxonomyCache);
        }
        return taxonomyCache;
    }

    /**
     * Tries the value as an object ID first, then as a report unit name within the mapping table's
     * book.
     */
    private String findReportUnitId(String targetName) throws LNActionException {
        InstanceDocumentCollection parentCollection = InstanceDocumentUtil.getParentCollection(
                (HierarchyElement) getElement());

        try {
            // try to find ID
            Long reportUnitID = Long.valueOf(targetName);
            Identifiable reportUnit = IdentifiableManager.current().getIdentifiable(reportUnitID);
            if (reportUnit instanceof AbstractInstanceDocument) {
                if (parentCollection != InstanceDocumentUtil.getParentCollection((AbstractInstanceDocument) reportUnit)) {
                    throw LNActionException.createInternalError(UIText.textDE(
                            "Die Berichtseinheit für das Element '%1' in der Spalte '%2' hat " +
                                    "eine andere Datenerfassungsmappe als die Zuordnungstabelle!")
                            .param("%1", Text.safeValueOf(getElement().toString()))
                            .param("%2", Text.valueOf("Target_Element_ID"))
                            .build());
                }
                return String.valueOf(reportUnit.getObjectID());
            }
        } catch (NumberFormatException | IdentifiableNotFoundException e) {
            // ignore
        }

        // Search for the report unit by name
        String reportUnitID = null;
        // Compares each document's display name with the target exactly; a second match is an
        // ambiguity error, so two units named "North" make the value unusable, and no match is a
        // not-found error.
        Iterator<AbstractInstanceDocument> iterator = parentCollection.getInstanceDocumentIterator();
        while (iterator.hasNext()) {
            AbstractInstanceDocument nextID = iterator.next();
            if (DisplayDataFormatContextManager.toDisplayString(nextID.getNameData()).equals(targetName)) {
                if (reportUnitID != null) {
                    throw LNActionException.createInternalError(UIText.textDE(
                            "Die Berichtseinheit für das Element '%1' in der Spalte '%2' ist nicht eindeutig!")
                            .param("%1", Text.safeValueOf(getElement().toString()))
                            .param("%2", Text.valueOf("Target_Element_ID"))
                            .build());
                }
                reportUnitID = String.valueOf(nextID.getObjectID());
            }
        }

        if (reportUnitID == null) {
            throw LNActionException.createInternalError(UIText.textDE(
                    "Für das Element '%1' konnte in der Spalte '%2' der Wert '%3' konnte nicht gefunden werden!")
                    .param("%1", Text.safeValueOf(getElement().toString()))
                    .param("%2", Text.valueOf("Target_Element_ID"))
                    .param("%3", Text.valueOf(targetName))
                    .build());
        }
        return reportUnitID;
    }

    /**
     * "Field" and "ReportUnit" are fixed keywords; any other value must be a dimension identifier
     * in the book's taxonomy cache. The value must not be null, since a switch on a null String
     * throws NullPointerException.
     */
    private DimensionType resolveDimensionType(Map<InstanceDocumentCollection, TaxonomyCache> cache, String targetName)
            throws LNActionException {

        switch (targetName) {
            case "Field":
                return DimensionType.TAXONOMY_FIELD;

            case REPORT_UNIT:
                return DimensionType.REPORTUNIT;

            default:
                final TaxonomyCache taxonomyCache = getTaxonomyCache(cache);
                final DimensionElement dimensionElement = taxonomyCache.getDimensionRootElement()
                        .findDimensionElement(targetName);
                if (dimensionElement == null) {
                    throw LNActionException.createInternalError(UIText.textDE(
                            "Für das Element '%1' wurde in der Spalte '%2' keine Dimension mit dem Wert '%3' gefunden!")
                            .param("%1", Text.safeValueOf(getElement().toString()))
                            .param("%2", Text.valueOf("Target_Dimension_ID"))
                            .param("%3", Text.valueOf(targetName))
                            .build());
                }
                return DimensionType.TAXONOMY_DIMENSION;
        }
    }

    /**
     * Uses the same keywords as resolveDimensionType so the type and container name agree; for a
     * taxonomy dimension the identifier text itself names the container.
     */
    private @NotNull Data getDimensionContainerName (String targetDimensionID) {
        switch (targetDimensionID) {
            case "Field":
                return DimensionContainer.FIELD_DIMENSION_CONTAINER_NAME;

            case REPORT_UNIT:
                return DimensionContainer.REPORT_UNIT_DIMENSION_CONTAINER_NAME;

            default:
                return Text.safeValueOf(targetDimensionID);
        }
    }

    private boolean hasUsersColumn() {
        // "*" turns on both optional column groups at once.
        return additionalColumnsForOutput.contains("Users") ||
                additionalColumnsForOutput.contains("*");
    }

    private boolean hasMappingsColumn() {
        return additionalColumnsForOutput.contains("Mappings") ||
                additionalColumnsForOutput.contains("*");
    }

    /**
     * The first matching check wins, so the order decides the name for a class that passes more
     * than one test; unmatched nodes are written as "UNDEFINED_TYPE".
     */
    private static String getTypeName(Identifiable elem) {
        if (elem instanceof InstanceDocumentCollection) {
            return REPORT_BOOK;
        } else if (elem instanceof AbstractInstanceDocument) {
            return REPORT_UNIT;
        } else if (elem instanceof AbstractTaxonomyFolder) {
            return FOLDER;
        } else if (elem instanceof InstanceDocumentAssignmentTable) {
            return IMPORT_MAPPING_TABLE;
        } else if (elem instanceof InstanceDocumentDataSource) {
            return DATA_SOURCE;
        } else {
            return "UNDEFINED_TYPE";
        }
    }

    /**
     * The folder kind follows the parent: a report-unit folder under an InstanceDocumentFolder, a
     * mapping-table folder under a mapping-table folder, and an error for any other parent.
     */
    private AbstractTaxonomyFolder createFolderUnder(@NotNull Name name, Node parent,
            @SuppressWarnings("SameParameterValue") int index) throws LNActionException {
        if (parent instanceof InstanceDocumentFolder) {
            return createInstanceDocumentFolder((NameData) name, (AbstractTaxonomyElement) parent, index);
        } else if (parent instanceof InstanceDocumentAssignmentTableFolder) {
            return createAssignmentTableFolder(name, (AbstractTaxonomyElement) parent, index);
        } else {

            throw LNActionException.createInternalError(UIText.textDE(
                    "Unter dem Element '%1' können keine Ordner erstellt werden!")
                    .param("%1", parent == null ? Name.NIL : parent.getNameData())
                    .build());
        }
    }

    private InstanceDocumentAssignmentTableFolder createAssignmentTableFolder(Name name, AbstractTaxonomyElement parent, int index) throws LNActionException {
        // Suitability is checked before the name, so a bad parent is reported even when the name
        // is empty.
        if (!InstanceDocumentAssignmentTableFolder.isNewParentSuitable(parent)) {
            throw LNActionException.createInternalError(UIText.textDE(
                    "Das Element '%1' eignet sich nicht dazu, Ordner für Zuordnungstabellen zu halten!")
                    .param("%1", parent == null ? Name.NIL : parent.getNameData())
                    .build());
        }

        checkNameNotEmpty(name);
        // The new folder takes the parent's workspace type and is placed at the clamped index.
        InstanceDocumentAssignmentTableFolder child = new InstanceDocumentAssignmentTableFolder(parent.getWorkspaceType());
        child.setName(name);
        addChildAtIndex((AbstractTaxonomyFolder) parent, child, index);
        return child;
    }

    private InstanceDocumentFolder createInstanceDocumentFolder(@NotNull NameData name, AbstractTaxonomyElement parent, int index) throws LNActionException {
        // Same order of checks as for mapping-table folders: suitable parent, non-empty name, then
        // insertion at the clamped index.
        if (!InstanceDocumentFolder.isNewParentSuitable(parent)) {
            throw LNActionException.createInternalError(UIText.textDE(
                    "Das Element '%1' eignet sich nicht dazu, Ordner für Berichtseinheiten zu halten!")
                    .param("%1", parent == null ? Name.NIL : parent.getNameData())
                    .build());
        }

        checkNameNotEmpty(name);
        InstanceDocumentFolder child = new InstanceDocumentFolder(parent.getWorkspaceType());
        child.setName(name);
        addChildAtIndex((AbstractTaxonomyFolder) parent, child, index);
        return child;
    }

    private InstanceDocumentAssignmentTable createAssignmentTable(@NotNull NameData name, Node nodeParent, int index) throws LNActionException {
        // A book given as parent is swapped for its mapping-table root folder before the
        // suitability check.
        if (nodeParent instanceof InstanceDocumentCollection) {
            nodeParent = ((InstanceDocumentCollection) nodeParent).getAssignmentTableRootFolder();
        }
        if (nodeParent instanceof AbstractTaxonomyElement
                && InstanceDocumentAssignmentTable.isNewParentSuitable((AbstractTaxonomyElement) nodeParent)) {
            checkNameNotEmpty(name);
            InstanceDocumentAssignmentTable child = new InstanceDocumentAssignmentTable(
                    ((AbstractTaxonomyElement) nodeParent).getWorkspaceType());
            child.setName(name);
            addChildAtIndex((AbstractTaxonomyFolder) nodeParent, child, index);
            return child;
        }
        throw LNActionException.createInternalError(UIText.textDE(
                "Das Element '%1' eignet sich nicht dazu, Zuordnungstabellen zu halten!")
                .param("%1", nodeParent == null ? Name.NIL : nodeParent.getNameData())
                .build());
    }

    private static void addChildAtIndex(AbstractTaxonomyFolder parent, AbstractTaxonomyElement child, int index) {
        // calcInsertIndex always yields a position from 0 to the child count, so the child is
        // always added.
        final int newIndex = calcInsertIndex(parent, index);
        if (newIndex != -1) {
            parent.addChildToIndex(child, newIndex);
        }
    }

    private static int calcInsertIndex(AbstractTaxonomyFolder parent, final int newIndex) {
        // An index outside 0..size-1 appends. With three children, index 1 stays 1 while -1, 3 or
        // 7 all become 3.
        return newIndex > -1 && newIndex < parent.getChildren().size()
                ? newIndex
                : parent.getChildren().size();
    }

    private AbstractInstanceDocument createReportUnit(@NotNull Name name, Node nodeParent, int index,
            StructureColumnHandler columnHandler,
            RowContext<ElementHandler<?>> row) throws LNActionException {

        // A book given as parent is swapped for its report-unit root folder.
        if (nodeParent instanceof InstanceDocumentCollection) {
            nodeParent = ((InstanceDocumentCollection) nodeParent).getReportUnitRootFolder();
        }

        if ((nodeParent instanceof InstanceDocumentFolder) ||
                AbstractInstanceDocument.isNewParentSuitable((AbstractTaxonomyElement) nodeParent)) {
            // A non-empty AccountingAreaID column makes an accounting-area unit, which ignores the
            // row's name and currency; otherwise a plain document is built.
            String accountingID = columnHandler.getStringValueFor("AccountingAreaID", row);

            if (!StringUtil.isEmpty(accountingID)) {
                return createAccountingAreaReportUnit(accountingID, (AbstractTaxonomyFolder) nodeParent,
                        index, columnHandler, row);
            }

            return createInstanceDocument(name, (AbstractTaxonomyElement) nodeParent,
                    index, columnHandler, row);
        }
        throw LNActionException.createInternalError(UIText.textDE(
                "Das Element '%1' eignet sich nicht dazu, Berichtseinheiten zu halten!")
                .param("%1", nodeParent.getNameData())
                .build());
    }

    private AccountingAreaInstanceDocument createAccountingAreaReportUnit(String accountingAreaID, AbstractTaxonomyFolder parent,
            int index, StructureColumnHandler columnHandler, RowContext<ElementHandler<?>> row) throws LNActionException {
        // A temporary handler with no output columns resolves the accounting area by ID and
        // optional attribute value with READ permission; a failed lookup raises an error there.
        AccountingAreaElementHandler accountingAreaHandler = new AccountingAreaElementHandler(Collections.emptySet());
        String valueForAccountingAreaAttribute = columnHandler.getStringValueFor("AccountingAreaID_Attribute", row);
        AccountingArea accountingArea = (AccountingArea) accountingAreaHandler.searchIdentifiableThrowException(
                valueForAccountingAreaAttribute,
                accountingAreaID,
                ObjectHandler.PermissionCheckType.READ,
                row.getAttributableCache());

        // The new document is built from the area and the parent's workspace type; no name is set
        // here.
        AccountingAreaInstanceDocument newAInstanceDocumentAccountingArea = new AccountingAreaInstanceDocument(
                accountingArea, parent.getWorkspaceType());
        addChildAtIndex(parent, newAInstanceDocumentAccountingArea, index);
        return newAInstanceDocumentAccountingArea;
    }

    private InstanceDocument createInstanceDocument(@NotNull Name name, AbstractTaxonomyElement nodeParent,
                                                    int index, StructureColumnHandler columnHandler,
                                                    RowContext<ElementHandler<?>> row)
            throws LNActionException {
        checkNameNotEmpty(name);
        Name currency = Name.safeValueOf(columnHandler.getStringValueFor(CURRENCY_ID, row));
        // A currency is required only when the handler covers GROUP_REPORTING; in other workspaces
        // a NIL name goes on to findCurrency.
        if (supportsWorkspaceType(TaxonomyWorkspaceType.GROUP_REPORTING) && currency.isNIL()) {
            throw LNActionException.createInternalError(UIText.DE(
                    "Für die Neuanlage einer Berichtseinheit muss eine Währung angegeben werden!"));
        }
        // The currency is looked up in the book above the parent folder, and its container is
        // built with that book's conversion map and group currency.
        InstanceDocumentCollection parent = InstanceDocumentUtil.getParentCollection(nodeParent);
        InstanceDocumentCurrency instanceDocumentCurrency = findCurrency(parent, currency);
        if (instanceDocumentCurrency == null) {
            throw LNActionException.createInternalError(UIText.textDE(
                    "Die Währung '%1' konnte nicht in der Datenerfassungsmappe gefunden werden!")
                    .param("%1", Name.safeValueOf(currency))
                    .build());
        }
        InstanceDocument newInstanceDocument = new InstanceDocument(
                instanceDocumentCurrency.createContainer(parent.getCurrencyConversionMap(), parent.getGroupCurrency()),
                nodeParent.getWorkspaceType());
        newInstanceDocument.setName(name);
        // The parent must be an AbstractInstanceDocumentFolder for this cast.
        addChildAtIndex((AbstractInstanceDocumentFolder) nodeParent, newInstanceDocument, index);
        return newInstanceDocument;
    }

    /**
     * Allowed moves: documents and InstanceDocumentFolders into document folders, books into
     * taskable folders, and mapping tables into a book or a mapping-table folder; every other pair
     * is refused.
     */
    private static boolean isValidParentChild(Node element, DefaultIdentifiable parent) {
        if (element instanceof AbstractInstanceDocument && parent instanceof AbstractInstanceDocumentFolder) {
            return true;
        } else if (element instanceof InstanceDocumentCollection && parent instanceof TaskableFolderNode) {
            return true;
        } else if (element instanceof InstanceDocumentFolder && parent instanceof AbstractInstanceDocumentFolder) {
            return true;
        } else if (element instanceof InstanceDocumentAssignmentTable && parent instanceof InstanceDocumentCollection) {
            return true;
        } else if (element instanceof InstanceDocumentAssignmentTable && parent instanceof InstanceDocumentAssignmentTableFolder) {
            return true;
        }
        return false;
    }

    private boolean isFolderElement() {
        return isFolderNode(getElement());
    }

    /**
     * Only InstanceDocumentFolder counts, so mapping-table folders get no row format or icon.
     */
    private static boolean isFolderNode(Node node) {
        return node instanceof InstanceDocumentFolder;
    }

    /**
     * Returns the exception rather than throwing it, so callers write "throw
     * unknownValueException(...)"; the typeName parameter holds the rejected value.
     */
    private LNActionException unknownValueException(String columnName, String typeName) {
        return LNActionException.createInternalError(UIText.textDE(
                "Für das Element '%1' wurde in der Spalte '%2' der unbekannte Wert '%3' angegeben!")
                .param("%1", getElement().getNameData())
                .param("%2", Name.safeValueOf(columnName))
                .param("%3", Name.safeValueOf(typeName))
                .build());
    }

    /**
     * Case-insensitive match against each constant's structure-IO name in declaration order; null
     * when nothing matches, which callers report as an unknown value.
     */
    private static InstanceDocumentCollectionState findCollectionState(String name) {
        for (InstanceDocumentCollectionState ids : InstanceDocumentCollectionState.values()) {
            if (StringUtil.equalsIgnoreCase(ids.getStructureIOName(), name)) {
                return ids;
            }
        }
        return null;
    }

    /**
     * Same lookup for process types, used by setProcessType.
     */
    private static TaskType findTaskType(String name) {
        for (TaskType taskType : TaskType.values()) {
            if (StringUtil.equalsIgnoreCase(taskType.getStructureIOName(), name)) {
                return taskType;
            }
        }
        return null;
    }

    /**
     * Same lookup for document states; setInstanceDocumentState additionally refuses SEND.
     */
    private static InstanceDocumentState findDocumentState(String name) {
        for (InstanceDocumentState ids : InstanceDocumentState.values()) {
            if (StringUtil.equalsIgnoreCase(name, ids.getStructureIOName())) {
                return ids;
            }
        }
        return null;
    }

}
