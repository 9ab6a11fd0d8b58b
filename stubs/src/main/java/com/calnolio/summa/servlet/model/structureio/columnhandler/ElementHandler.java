// Stand-in for the host platform: only what this project calls.
package com.calnolio.summa.servlet.model.structureio.columnhandler;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.calnolio.identifiable.database.model.Identifiable;
import com.calnolio.lisa.datawrapper.data.DataType;
import com.calnolio.lisa.datawrapper.data.DataTypes;
import com.calnolio.lisa.license.LicenseModule;
import com.calnolio.permission.SecurityManager;
import com.calnolio.sarah.server.license.LicenseController;
import com.calnolio.summa.servlet.model.structureio.read.RowOutputHandler;
import com.calnolio.summa.servlet.web.action.LNActionException;

import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Symbol;
import ln.base_data.permission.Permission;
import ln.base_data.text.Name;
import ln.base_data.text.NameData;
import ln.base_data.text.Text;

/**
 * The structure IO of one category of elements. Export: one row per element with the structure
 * columns (Category, ID, Name, Type, ParentID, ChildIndex, RowFormatID, IconID), then as many rows
 * as the element's column writers have blocks. Import: a row names its element by ID (with
 * ID_Attribute), else creates one of its Type under ParentID; a named element with a ParentID
 * moves there. Writing an element needs its licence module and the user's right to modify it.
 */
public abstract class ElementHandler<T> extends ObjectHandler<T> {

    public enum ElementType {
        ROOT, NON_ROOT
    }

    static final List<String> STRUCTURE_COLUMNS = List.of("Category", "ID", "ID_Attribute", "Name", "Type", "ParentID", "ParentID_Attribute",
            "ChildIndex", "RowFormatID", "IconID");

    protected final Set<String> additionalColumnsForOutput;
    private T element;

    protected ElementHandler(Set<String> additionalColumnsForOutput) {
        this.additionalColumnsForOutput = new HashSet<>(additionalColumnsForOutput);
    }

    public abstract String getCategory();

    protected boolean categoryMatches(String category) {
        return "*".equals(category) || getCategory().equalsIgnoreCase(category);
    }

    public T getElement() {
        return element;
    }

    public void setElement(T element) {
        this.element = element;
    }

    public long getWorkspaceOID() {
        return 0;
    }

    public NameData getWorkspaceName() {
        return Name.NIL;
    }

    /** The licence module the element needs; null where it needs none. */
    public LicenseModule getLicenseModule(Identifiable element) {
        return null;
    }

    protected void checkModuleLicense(Identifiable element) throws LNActionException {
        LicenseModule module = getLicenseModule(element);
        if (module != null && !LicenseController.getInstance().getLicense().getLicenseModules().contains(module)) {
            throw LNActionException.createInternalError(UIText.textDE("Ihnen fehlt die Lizenz '%1', um das Element '%2' verwenden zu k\u00f6nnen!")
                    .param("%1", module.getTechnicalName()).param("%2", element.getObjectID()).build());
        }
    }

    @Override
    protected void checkAccess(Identifiable element, T accessible, PermissionCheckType type) throws LNActionException {
        if (type == PermissionCheckType.WRITE) {
            checkModuleLicense(element);
        }
        if (isPermissionCheckActive()) {
            Permission permission = type == PermissionCheckType.WRITE ? getModifyPermissionByElement(accessible) : getReadPermission(accessible);
            if (!SecurityManager.current().hasPermission(permission)) {
                throw LNActionException.createInternalError(UIText.textDE("Ihnen fehlt die Berechtigung f\u00fcr das Objekt mit der OID '%1'!")
                        .param("%1", element.getObjectID()).build());
            }
        }
    }

    protected Permission getReadPermission(T element) throws LNActionException {
        return Permission.NIL;
    }

    protected Permission getModifyPermissionByElement(T element) {
        return Permission.NIL;
    }

    /** The right to create elements of the category. */
    protected Permission getModifyPermission() {
        return Permission.NIL;
    }

    protected ElementType getElementType() {
        return ElementType.NON_ROOT;
    }

    protected void addSpecificColumnsForOutput(Map<String, DataType> aliasWithDataType) {
    }

    /** The columns an export writes. */
    public Map<String, DataType> getColumnsForOutput() {
        Map<String, DataType> columns = new LinkedHashMap<>();
        for (String column : STRUCTURE_COLUMNS) {
            if (!column.endsWith("_Attribute")) {
                columns.put(column, DataTypes.VARCHAR_UNLIMITED);
            }
        }
        addSpecificColumnsForOutput(columns);
        return columns;
    }

    /** The element and all below it, in the order they are exported. */
    protected void fillDeepIdentifiableList(List<T> deepList, T element) {
        deepList.add(element);
    }

    /** Whether a structure column applies to new elements of the type. */
    protected boolean structureColumnMatchesType(String typeName, String columnName) {
        return false;
    }

    protected T doCreateElement(String typeName, Name name, String parentName, String parentOID, int index, StructureColumnHandler columnHandler,
            RowContext<ElementHandler<?>> row) throws LNActionException {
        throw LNActionException.createInternalError(UIText.textDE("In der Kategorie '%1' k\u00f6nnen keine Elemente angelegt werden!")
                .param("%1", Text.safeValueOf(getCategory())).build());
    }

    protected void moveElement(String parentName, String parentOID, int index, RowContext<ElementHandler<?>> row) throws LNActionException {
        throw LNActionException.createInternalError(UIText.textDE("In der Kategorie '%1' k\u00f6nnen keine Elemente verschoben werden!")
                .param("%1", Text.safeValueOf(getCategory())).build());
    }

    protected void setRowFormatID(int rowFormatID) throws LNActionException {
        throw LNActionException.createInternalError(UIText.DE("Die RowFormatID kann hier nicht gesetzt werden!"));
    }

    protected void setSymbol(Symbol symbol) throws LNActionException {
        throw LNActionException.createInternalError(UIText.DE("Die IconID kann hier nicht gesetzt werden!"));
    }

    protected void checkNameNotEmpty(NameData name) throws LNActionException {
        if (name == null || name.isNIL() || name.toString().trim().isEmpty()) {
            throw LNActionException.createInternalError(UIText.DE("Es wurde kein Name angegeben!"));
        }
    }

    /**
     * Where the element goes among the children for the wished index: out-of-range indexes append;
     * -1 where it stands there already.
     */
    protected int calcInsertChildIndex(Object element, int index, List<?> children) {
        int current = children.indexOf(element);
        int last = current >= 0 ? children.size() - 1 : children.size();
        int target = index < 0 || index > last ? last : index;
        return target == current ? -1 : target;
    }

    protected OutputElementContainer createOutputElement(T element) {
        return OutputElementContainer.create(element, null, Collections.singletonList(element), "", getCategory(), null, null);
    }

    protected List<ElementColumnWriter<?>> createElementColumnWriters(T element) {
        return Collections.singletonList(ElementColumnWriter.EMPTY_WRITER);
    }

    /** The element's export rows; no value of the element before it stays in them. */
    void exportRows(Identifiable identifiable, RowOutputHandler rowOutputHandler) throws IOException {
        getColumnsForOutput().keySet().forEach(rowOutputHandler::clearValue);
        createRowsFor(identifiable, rowOutputHandler);
    }

    /** The element's rows: the first always, then one per further block of its column writers. */
    protected void createRowsFor(Identifiable identifiable, RowOutputHandler rowOutputHandler) throws IOException {
        T accessible;
        try {
            accessible = checkAccessibility(identifiable, false);
        } catch (LNActionException e) {
            return;
        }
        setElement(accessible);
        createOutputElement(accessible).fill(rowOutputHandler);
        List<ElementColumnWriter<?>> writers = createElementColumnWriters(accessible);
        boolean first = true;
        while (handleColumnWriters(rowOutputHandler, writers) || first) {
            first = false;
            rowOutputHandler.writeOrSkipRow();
        }
    }

    /** Lets each writer fill its next block; false where none had one left. */
    protected boolean handleColumnWriters(RowOutputHandler rowOutputHandler, List<ElementColumnWriter<?>> columnWriters) throws IOException {
        boolean written = false;
        for (ElementColumnWriter<?> writer : columnWriters) {
            try {
                written |= writer.writeNextBlock(rowOutputHandler);
            } catch (RowOutputHandler.OutputRowFilteredException e) {
                written = true;
            }
        }
        return written;
    }

    /** Applies the structure columns of an imported row: the element it names or creates, moved and formatted as given. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    void handleStructureRow(StructureColumnHandler columns, RowContext<ElementHandler<?>> row) throws LNActionException {
        String id = columns.getStringValueFor("ID", row);
        String parentID = columns.getStringValueFor("ParentID", row);
        String parentAttribute = columns.getStringValueFor("ParentID_Attribute", row);
        String childIndex = columns.getStringValueFor("ChildIndex", row);
        int index = childIndex == null ? -1 : parseInt("ChildIndex", childIndex);
        if (id == null) {
            String type = columns.getStringValueFor("Type", row);
            setElement(doCreateElement(type, Name.safeValueOf(columns.getStringValueFor("Name", row)), parentAttribute, parentID, index, columns, row));
        } else {
            Identifiable found = searchIdentifiableThrowException(columns.getStringValueFor("ID_Attribute", row), id, PermissionCheckType.WRITE, row.getAttributableCache());
            setElement(checkAccessibility(found, true));
            String name = columns.getStringValueFor("Name", row);
            if (name != null && getElement() instanceof com.calnolio.sarah.database.model.tree.Node
                    && !name.equals(DisplayDataFormatContextManager.toDisplayString(((com.calnolio.sarah.database.model.tree.Node) getElement()).getNameData()))) {
                checkNameNotEmpty(Name.valueOf(name));
                ((com.calnolio.sarah.database.model.tree.Node) getElement()).setName(Name.valueOf(name));
            }
            if (parentID != null) {
                moveElement(parentAttribute, parentID, index, row);
            }
        }
        String rowFormat = columns.getStringValueFor("RowFormatID", row);
        if (rowFormat != null) {
            setRowFormatID(parseInt("RowFormatID", rowFormat));
        }
        String icon = columns.getStringValueFor("IconID", row);
        if (icon != null) {
            setSymbol(Symbol.valueOf(parseInt("IconID", icon)));
        }
    }

    private static int parseInt(String column, String value) throws LNActionException {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw LNActionException.createInternalError(UIText.textDE("Der Wert '%1' in der Spalte '%2' ist keine Zahl!")
                    .param("%1", Text.safeValueOf(value)).param("%2", Text.safeValueOf(column)).build());
        }
    }

    /** The structure columns of one element's first row. */
    public static final class OutputElementContainer {

        private final Map<String, String> values = new LinkedHashMap<>();

        private OutputElementContainer() {
        }

        public static OutputElementContainer create(Object element, Object parent, List<Object> siblings, String typeName, String category,
                Integer rowFormatID, Integer iconID) {
            OutputElementContainer container = new OutputElementContainer();
            container.values.put("Category", category);
            container.values.put("ID", element instanceof Identifiable ? String.valueOf(((Identifiable) element).getObjectID()) : null);
            container.values.put("Name", element instanceof com.calnolio.sarah.database.model.tree.Node
                    ? DisplayDataFormatContextManager.toDisplayString(((com.calnolio.sarah.database.model.tree.Node) element).getNameData()) : String.valueOf(element));
            container.values.put("Type", typeName);
            container.values.put("ParentID", parent instanceof Identifiable ? String.valueOf(((Identifiable) parent).getObjectID()) : null);
            container.values.put("ChildIndex", parent == null ? null : String.valueOf(siblings.indexOf(element)));
            container.values.put("RowFormatID", rowFormatID == null ? null : String.valueOf(rowFormatID));
            container.values.put("IconID", iconID == null ? null : String.valueOf(iconID));
            return container;
        }

        void fill(RowOutputHandler rowOutputHandler) {
            for (Map.Entry<String, String> entry : values.entrySet()) {
                try {
                    rowOutputHandler.setValue(entry.getKey(), entry.getValue());
                } catch (RowOutputHandler.OutputRowFilteredException e) {
                    // the row's filter check skips it
                }
            }
        }
    }
}
