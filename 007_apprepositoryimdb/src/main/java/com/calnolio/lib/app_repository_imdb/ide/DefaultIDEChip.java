/*
 * Keeps one IDE element as a persistent object: its ID, an ordered list of child IDs, a set of
 * dependency IDs, a string-keyed property map and two revision numbers. It can be built from a
 * name, from a flat property map whose keys "elementID", "childrenList" and "referencingNodesSet"
 * are split out into the relation fields, or from an XML element written by createXMLElement.
 * getProperties reassembles that flat map, and update compares an incoming map against it and
 * reports content, child and dependency changes to a ChipBaseChangeHandler. The revision numbers
 * are read and written through the change manager of Transaction.current(), so constructors and
 * revision accessors need an active transaction.
 */
package com.calnolio.lib.app_repository_imdb.ide;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.set.ISet;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.util.IDENodeHelper;
import com.calnolio.common.ide.util.InternalIDEUtil;
import com.calnolio.common.ide.util.PropertyData;
import com.calnolio.lib.app_repository_imdb.chipbase.Chip;
import com.calnolio.lib.app_repository_imdb.chipbase.ChipBaseChangeHandler;
import com.calnolio.lib.app_repository_imdb.chipbase.ChipRoot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.collection.ReadableDataSet;
import ln.base_data.other.UUID;
import ln.base_data.text.Identifier;
import ln.base_data.text.Name;
import ln.base_data.text.VarChar;
import ln.base_encode.DecodingException;
import ln.base_encode.Encodings;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.persistent.collections.PersistentArrayList;
import ln.imdb.persistent.collections.PersistentHashSet;
import ln.imdb.persistent.collections.PersistentList;
import ln.imdb.persistent.collections.PersistentSet;
import ln.imdb.persistent.maps.PersistentHashMap;
import ln.imdb.persistent.maps.PersistentMap;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.modeling.node.NodeID;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Default implementation for IDE elements.
 */
public class DefaultIDEChip extends DefaultPersistentObject implements IDEChip, DefaultObjectGraphMember {

    /**
     * Field 0 in the persistence accessors, persisted under the name "elementID" and exposed in
     * getProperties under that key.
     */
    private UUID chipID;

    /**
     * Order is significant: updateChildren counts a reordering as a change.
     */
    private PersistentList<UUID> childChipIDs;

    /**
     * Exposed in getProperties as "referencingNodesSet".
     */
    private PersistentSet<UUID> dependentChipIDs;

    /**
     * Holds the ordinary properties, including "name"; the internal relation keys are filtered out
     * before entries are stored here by the constructors and update.
     */
    private PersistentMap<String, Data> propertyMap;

    /**
     * Read and written through readField/writeField at lastModifyingRevisionIndex instead of
     * directly; -1 means no revision recorded.
     */
    private int lastModifyingRevision;

    private int lastCheckedOutRevision;

    /**
     * These indices run 0 to 5 and must match the case numbers in the _ln_ accessors below;
     * reservedIndex comes out as 6, the value returned by _ln_getFieldCount.
     */
    private static int elementIDIndex = 0;
    private static int childChipIDsIndex = elementIDIndex + 1;
    private static int dependentChipIDsIndex = childChipIDsIndex + 1;
    private static int propertyMapIndex = dependentChipIDsIndex + 1;
    private static int lastModifyingRevisionIndex = propertyMapIndex + 1;
    private static int lastCheckedOutRevisionIndex = lastModifyingRevisionIndex + 1;
    private static int reservedIndex = lastCheckedOutRevisionIndex + 1;


    /**
     * Converts the given name to an identifier via translateName and registers with the root only
     * when one is given; no change handler is notified.
     */
    public DefaultIDEChip(UUID chipID, String chipName, ChipRoot<DefaultIDEChip> ideChipRoot) {
        super();

        Transaction transaction = Transaction.current();

        childChipIDs = new PersistentArrayList<UUID>();
        dependentChipIDs = new PersistentHashSet<UUID>();
        propertyMap = new PersistentHashMap<String, Data>();

        // Both revision numbers start at -1 until a revision is recorded.
        writeField(-1, lastModifyingRevisionIndex, transaction);
        writeField(-1, lastCheckedOutRevisionIndex, transaction);
        this.chipID = chipID;

        propertyMap.put("name", translateName(chipName));

        if (ideChipRoot != null) {
            ideChipRoot.registerChip(chipID, this);
        }
    }

    /**
     * Common constructor for the initial creation of the chips. The registration at the root is done separately.
     *
     * @param properties the initial properties of the chip
     */
    protected DefaultIDEChip(Map<String, Data> properties, ChipBaseChangeHandler changeHandler) {
        // The map must contain "elementID" and "childrenList": updateChildren reads the list
        // without a default, while a missing "referencingNodesSet" becomes an empty set. Since the
        // relation fields start empty, a non-empty children list, for example three IDs, makes the
        // size check differ (0 vs 3) and calls childrenChanged with an empty old list when a
        // handler is given.
        super();

        Transaction transaction = Transaction.current();

        childChipIDs = new PersistentArrayList<UUID>();
        dependentChipIDs = new PersistentHashSet<UUID>();
        propertyMap = new PersistentHashMap<String, Data>();

        writeField(-1, lastModifyingRevisionIndex, transaction);
        writeField(-1, lastCheckedOutRevisionIndex, transaction);

        // get the local ID first
        chipID = (UUID) properties.get("elementID");

        // now also get the children and dependency relations
        updateChildren(properties, changeHandler);
        updateDependencies(properties, changeHandler);

        // now simple translate the properties
        for (Map.Entry<String, Data> entry : properties.entrySet()) {
            // The relation keys already went into childChipIDs and dependentChipIDs, so only the
            // remaining keys, such as "name" and the meta info entries, go into the map.
            if (!isInternalProperty(entry.getKey())) {
                propertyMap.put(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Additional constructor which registers the chip at the root.
     */
    public DefaultIDEChip(Map<String, Data> propertyMap, ChipRoot<DefaultIDEChip> ideChipRoot, ChipBaseChangeHandler changeHandler) {
        // The delegated constructor fills all fields first, so the root registers a complete chip
        // and chipCreated runs only after registration.
        this(propertyMap, changeHandler);
        ideChipRoot.registerChip(chipID, this);

        changeHandler.chipCreated(this);
    }

    /**
     * Restore constructor, reads the chip from its XML element.
     */
    protected DefaultIDEChip(LNElement chipElement) {
        // Reverses createXMLElement: attributes give the ID and revisions, ChildElement and
        // DependencyElement children give the relations, and Property children give the remaining
        // entries.
        super();

        Transaction transaction = Transaction.current();

        childChipIDs = new PersistentArrayList<UUID>();
        dependentChipIDs = new PersistentHashSet<UUID>();
        propertyMap = new PersistentHashMap<String, Data>();

        writeField(-1, lastModifyingRevisionIndex, transaction);
        writeField(-1, lastCheckedOutRevisionIndex, transaction);

        try {
            this.chipID = Chip.loadElementID(chipElement);

            // A missing attribute leaves the revision at -1.
            writeField(XMLUtil.getInteger(chipElement, "lastModifyingRevision", -1), lastModifyingRevisionIndex, transaction);
            writeField(XMLUtil.getInteger(chipElement, "lastCheckedOutRevision", -1), lastCheckedOutRevisionIndex, transaction);

            // Document order of the ChildElement entries becomes the child order.
            List<LNElement> children = chipElement.getChildren("ChildElement");
            for (LNElement child : children) {
                UUID id = Chip.loadElementID(child);
                childChipIDs.add(id);
            }

            List<LNElement> dependencies = chipElement.getChildren("DependencyElement");
            for (LNElement dependency : dependencies) {
                UUID id = Chip.loadElementID(dependency);
                dependentChipIDs.add(id);
            }

            // the name attribute is optional
            if (XMLUtil.containsAttribute(chipElement, "name")) {
                Name name = Name.TYPE.decode(XMLUtil.getString(chipElement, "name"));
                propertyMap.put("name", name);
            }
        } catch (DecodingException de) {
            // Decoding failures of IDs or the name surface as an unchecked IllegalStateException.
            throw new IllegalStateException(de);
        }

        List<LNElement> properties = chipElement.getChildren("Property");
        for (LNElement property : properties) {
            String key = XMLUtil.getString(property, "key");
            // Keys a subclass marks as special are not put into the map.
            if (!isSpecialElementProperty(key)) {
                Data data = readPropertyValue(property);
                propertyMap.put(key, data);
            }
        }
    }

    /**
     * The name of the chip.
     *
     * @return the elements name
     */
    @Override
    public final
    @NotNull
    Name getElementName() {
        // Works whether the stored name is the Identifier from translateName or a decoded Name.
        return Name.TYPE.convert(propertyMap.get("name"));
    }

    public void setName(String name) {
        // The raw string is first turned into a Java identifier, so the stored name can differ
        // from the argument.
        propertyMap.put("name", translateName(name));
    }

    /**
     * The unique element ID.
     *
     * @return the ID of the chip
     */
    @Override
    public final
    @NotNull
    UUID getChipID() {
        return chipID;
    }

    /**
     * Provides the meta model information for this element instance.
     *
     * @return the meta model ID
     */
    @Override
    public @NotNull
    NodeID getIDENodeMetaInfoID() {
        // get the meta type from the properties
        NodeID nodeMetaInfoID = IDENodeHelper.initByPropertiesMap(propertyMap, "metaInfoID");
        // The meta info ID is rebuilt from the "metaInfoID" entries of the map; the assert only
        // runs with assertions enabled.
        assert (nodeMetaInfoID != null);
        return nodeMetaInfoID;
    }

    @Override
    public final
    @NotNull
    Map<String, Data> getProperties() {
        // Built fresh on each call. Later puts win on equal keys: meta info entries first, then ID
        // and relations, then the stored properties, and doFillProperties last.
        Map<String, Data> properties = new HashMap<String, Data>();

        // fill the properties map, the reverse way
        getIDENodeMetaInfoID().fillPropertiesMap(properties, "metaInfoID");
        properties.put("elementID", chipID);

        // and also provide the relations ...
        properties.put("childrenList", ReadableDataList.valueOf(IList.ofAll(JdkCollectionBridge.asYdkObjectIterable(childChipIDs))));
        properties.put("referencingNodesSet", ReadableDataSet.valueOf(ISet.ofAll(JdkCollectionBridge.asYdkObjectIterable(dependentChipIDs))));

        // now the properties
        properties.putAll(propertyMap);

        // and provide a hook for additional stuff of sub classes
        doFillProperties(properties);

        return properties;
    }

    /**
     * Replaces the children in the given order, keeps duplicates, and notifies no change handler.
     */
    public final void setChildren(@NotNull final DefaultIDEChip... children) {
        childChipIDs.clear();

        for (DefaultIDEChip child : children) {
            childChipIDs.add(child.getChipID());
        }
    }

    @Override
    public @NotNull
    List<UUID> getChildrenIDs() {
        // Read-only view backed by the persistent list, so it shows later changes to the children.
        return Collections.unmodifiableList(childChipIDs);
    }

    @Override
    public @NotNull
    Set<UUID> getDependencyIDs() {
        return Collections.unmodifiableSet(dependentChipIDs);
    }

    /**
     * Takes the old snapshot via getProperties before changing anything, so a value counts as
     * changed when it differs from that snapshot, including subclass entries and keys that were
     * absent before (compared with null). Example: old map {name, x} and new map {name} with an
     * equal name pass the loop unchanged, but "x" is missing from the new keys, so contentChanged
     * is called. Special keys take part in the comparison but are not stored. The content
     * notification goes out before children and dependencies are updated, which may send their own
     * notifications.
     */
    public void update(Map<String, Data> newProperties, @Nullable ChipBaseChangeHandler changeHandler) {
        // update the property map and simply do a diff on the changes to notify the root and the client

        Map<String, Data> oldProperties = getProperties();
        boolean isChanged = false;

        Set<String> oldKeys = new HashSet<String>(propertyMap.keySet());
        // Clearing first drops every key that newProperties does not supply again.
        propertyMap.clear();
        for (Map.Entry<String, Data> entry : newProperties.entrySet()) {
            if (isInternalProperty(entry.getKey())) {
                continue;
            }

            Data newPropEntry = entry.getValue();
            // Keys present in newProperties are compared here. Dropped keys are checked after
            // the loop.
            if (!newPropEntry.equals(oldProperties.get(entry.getKey()))) {
                isChanged = true;
            }

            if (!isSpecialElementProperty(entry.getKey())) {
                propertyMap.put(entry.getKey(), entry.getValue());
            }
        }

        // oldKeys are taken from the stored map only, so dropping an internal or subclass-only key
        // does not count here.
        if (!newProperties.keySet().containsAll(oldKeys)) {
            isChanged = true;
        }

        // With a null handler the map is still replaced, just without notifications.
        if (changeHandler != null) {
            if (isChanged) {
                changeHandler.contentChanged(this, oldProperties);
            } else {
                changeHandler.chipHandled(this);
            }
        }

        updateChildren(newProperties, changeHandler);

        updateDependencies(newProperties, changeHandler);
    }

    /**
     * Provides the serialized XML of the chip.
     *
     * @return the XML
     */
    public final
    @NotNull
    LNElement createXMLElement(@NotNull final String masterElementName) {
        // Output is readable by the XML restore constructor.
        Transaction transaction = Transaction.current();

        LNElement masterElement = new LNElement(masterElementName);
        // Records the runtime class, so a subclass writes its own class name.
        masterElement.setAttribute("javaClassName", XMLUtil.toString(getClass().getName()));

        // store the own element ID
        masterElement.setAttribute("elementID", chipID.encode());
        // store the track data
        masterElement.setAttribute("lastModifyingRevision", String.valueOf(((Integer) readField(lastModifyingRevisionIndex, transaction)).intValue()));
        masterElement.setAttribute("lastCheckedOutRevision", String.valueOf(((Integer) readField(lastCheckedOutRevisionIndex, transaction)).intValue()));

        // store all the children
        for (UUID childID : childChipIDs) {
            LNElement node = new LNElement("ChildElement");
            node.setAttribute("elementID", childID.encode());
            masterElement.addChild(node);
        }

        // store the dependencies
        for (UUID dependencyID : dependentChipIDs) {
            LNElement node = new LNElement("DependencyElement");
            node.setAttribute("elementID", dependencyID.encode());
            masterElement.addChild(node);
        }

        // store the attributes
        for (Map.Entry<String, Data> entry : propertyMap.entrySet()) {
            // Relation keys are skipped because they get their own elements, and special keys are
            // left to the subclass via doFillXMLElement.
            if (isInternalProperty(entry.getKey()) || isSpecialElementProperty(entry.getKey())) {
                continue;
            }

            LNElement node = new LNElement("Property");
            node.setAttribute("key", XMLUtil.toString(entry.getKey()));
            // Stored with encodeObject and decoded back by readPropertyValue through Encodings.
            node.setAttribute("value", entry.getValue().encodeObject());

            masterElement.addChild(node);
        }

        // Runs after the standard content, so subclass elements follow the Property elements.
        doFillXMLElement(masterElement);

        return masterElement;
    }

    @Override
    public int getLastModifyingRevisionID() {
        // Reads the value as seen by the current transaction through its change manager.
        Transaction transaction = Transaction.current();
        return (Integer) readField(lastModifyingRevisionIndex, transaction);
    }

    @Override
    public void setLastModifyingRevisionID(int revisionID) {
        Transaction transaction = Transaction.current();
        // Writes go through the change manager of the current transaction rather than to the
        // field.
        writeField(revisionID, lastModifyingRevisionIndex, transaction);
    }

    @Override
    public int getLastCheckedOutRevisionID() {
        Transaction transaction = Transaction.current();
        return (Integer) readField(lastCheckedOutRevisionIndex, transaction);
    }

    @Override
    public void setLastCheckedOutRevisionID(int revisionID) {
        Transaction transaction = Transaction.current();
        writeField(revisionID, lastCheckedOutRevisionIndex, transaction);
    }

    @Override
    public String toString() {
        // Calls getIDENodeMetaInfoID, so it depends on the meta info entries being present in the
        // properties.
        return getClass().getSimpleName() + "[" +
                IDENodeMetaInfo.getNodeMetaInfo(getIDENodeMetaInfoID()).getFormattedNodeTypeName() +
                ":" + getElementName().stringValue() + "]";
    }

    protected void doFillXMLElement(LNElement element) {
        // a hook of sub classes, they can provide additional properties
    }

    protected void doFillProperties(Map<String, Data> properties) {
        // a hook of sub classes, they can provide additional properties
    }

    /**
     * Provide access for sub classes of the persistent property map.
     *
     * @return the map
     */
    @SuppressWarnings("unchecked")
    protected final PersistentMap<String, Data> getPersistentPropertyMap() {
        // Writes through this map bypass update, so no change handler hears about them.
        return propertyMap;
    }

    /**
     * Check whether the property is special for an element. Can be overwritten by sub classes to protect fields
     * which are part of an element. Special properties are not stored in the property map of an element.
     *
     * @param key the property key
     * @return true if the property is special
     */
    protected boolean isSpecialElementProperty(String key) {
        // override in sub class
        return false;
    }

    protected final Identifier translateName(String name) {
        // Example flow: the string goes through InternalIDEUtil.convertToJavaIdentifier, is
        // wrapped as VarChar, then converted to Identifier.
        return Identifier.TYPE.convert(VarChar.valueOf(InternalIDEUtil.convertToJavaIdentifier(name)));
    }

    /**
     * Replaces the child IDs by the list in the properties and notifies the handler if the children changed.
     *
     * @param properties the properties holding the children list
     */
    private void updateChildren(Map<String, Data> properties, @Nullable ChipBaseChangeHandler changeHandler) {
        // decode the base set of the element
        ReadableDataList<UUID> childrenIDList = (ReadableDataList<UUID>) properties.get("childrenList");

        // now add the current children and also check whether something has changed
        boolean isChanged = false;

        // store the current value
        List<UUID> oldChildren = new ArrayList<UUID>(childChipIDs);

        // The old list copy is taken before clearing, so it can be compared and passed to
        // childrenChanged.
        childChipIDs.clear();
        // A differing length counts as a change even when all IDs are kept.
        if (oldChildren.size() != childrenIDList.size()) {
            isChanged = true;
        }

        // Every new position must match its old index. Example: old [A, B] and new [B, A] has
        // equal sizes, but B was at index 1 and is now at 0, so childrenChanged is called with [A,
        // B].
        for (int i = 0; i < childrenIDList.size(); i++) {
            UUID childUUID = childrenIDList.get(i);

            // check the sequence and add to the list
            if (oldChildren.indexOf(childUUID) != i) {
                isChanged = true;
            }

            childChipIDs.add(childUUID);
        }

        if (isChanged && changeHandler != null) {
            changeHandler.childrenChanged(this, oldChildren);
        }
    }

    /**
     * Without "referencingNodesSet" the empty default clears all dependencies, and a change is
     * reported only if there were some before.
     */
    private void updateDependencies(Map<String, Data> properties, @Nullable ChipBaseChangeHandler changeHandler) {
        // use an empty set if the property is missing
        ReadableDataSet<UUID> dependencyIDList = (ReadableDataSet<UUID>) PropertyData.getOrDefault((DataType) ReadableDataSet.TYPE, properties, "referencingNodesSet", ReadableDataSet.GENERIC_NIL());

        // store the current dependencies
        Set<UUID> oldDependencies = new HashSet<UUID>(dependentChipIDs);
        boolean isChanged = false;

        dependentChipIDs.clear();
        // Order is ignored here. Example: old {A, B} and new {A, C} have equal sizes, but C is not
        // in the old set, so dependenciesChanged gets {A, B}.
        if (oldDependencies.size() != dependencyIDList.size()) {
            isChanged = true;
        }

        // add the dependencies
        for (UUID dependencyID : dependencyIDList) {
            // check the id and add
            if (!oldDependencies.contains(dependencyID)) {
                isChanged = true;
            }
            dependentChipIDs.add(dependencyID);
        }

        if (isChanged && changeHandler != null) {
            changeHandler.dependenciesChanged(this, oldDependencies);
        }
    }

    private Data readPropertyValue(LNElement propertyElement) {
        // A value that cannot be decoded raises IllegalStateException.
        return Encodings.decodeThrowIllegalStateException(XMLUtil.getString(propertyElement, "value"), Data.class);
    }

    private boolean isInternalProperty(String keyName) {
        // These keys map to chipID, childChipIDs and dependentChipIDs instead of the property map.
        return keyName.equals("elementID") ||
                keyName.equals("childrenList") ||
                keyName.equals("referencingNodesSet");
    }

    // persistence accessors for the fields above

    public Object _ln_getFieldValue(int i) {
        // Cases 0 to 5 follow the static index fields; getFieldName, setFieldValue, isSwappedField
        // and getFieldCount must use the same numbering.
        switch (i) {
            case 0:
                return chipID;
            case 1:
                return childChipIDs;
            case 2:
                return dependentChipIDs;
            case 3:
                return propertyMap;
            case 4:
                // Returns the plain Java field, while the class's own revision accessors use
                // readField.
                return this.lastModifyingRevision;
            case 5:
                return this.lastCheckedOutRevision;
        }
        throw new IllegalStateException("wrong index: " + i);
    }

    /**
     * Values are cast to the field types without checks, so a wrong type at an index raises
     * ClassCastException.
     */
    public void _ln_setFieldValue(int i, Object value) {
        switch (i) {
            case 0:
                chipID = (UUID) value;
                break;
            case 1:
                childChipIDs = (PersistentList<UUID>) value;
                break;
            case 2:
                dependentChipIDs = (PersistentSet<UUID>) value;
                break;
            case 3:
                propertyMap = (PersistentMap<String, Data>) value;
                break;
            case 4:
                this.lastModifyingRevision = (Integer) value;
                break;
            case 5:
                this.lastCheckedOutRevision = (Integer) value;
                break;
            default:
                throw new IllegalStateException("wrong index: " + i);
        }
    }

    @Override
    public int _ln_getFieldCount() {
        // Equals reservedIndex, the number of indexed fields.
        return 6;
    }

    public String _ln_getFieldName(int i) {
        switch (i) {
            case 0:
                // Persisted names differ from the Java field names at indices 0, 4 and 5.
                return "elementID";
            case 1:
                return "childChipIDs";
            case 2:
                return "dependentChipIDs";
            case 3:
                return "propertyMap";
            case 4:
                return "lastModifyingRevisionID";
            case 5:
                return "lastCheckedOutRevisionID";
        }
        throw new IllegalStateException("wrong index: " + i);
    }

    public boolean _ln_isSwappedField(int i) {
        // Every field reports as not swapped.
        switch (i) {
            case 0:
                return false;
            case 1:
                return false;
            case 2:
                return false;
            case 3:
                return false;
            case 4:
                return false;
            case 5:
                return false;
        }
        throw new IllegalStateException("wrong index: " + i);
    }

    private Object readField(int i, Transaction tx) {
        // Index offset is 0, unlike the swap variants, which add the superclass field count.
        return _ln_getChangeManager(tx).getFieldValue(this, i + 0, tx);
    }

    private void writeField(Object value, int i, Transaction tx) {
        _ln_getChangeManager(tx).setFieldValue(this, i + 0, value, tx);
    }

    private Object readSwapField(int i, Transaction tx) {
        // Swap data is indexed after the superclass fields.
        return tx.readSwapData(this, i + super._ln_getFieldCount());
    }

    private void writeSwapField(Object value, int i, Transaction tx) {
        tx.writeSwapData(this, i + super._ln_getFieldCount(), (Data) value);
    }

    /**
     * Leaves setup to the superclass: none of the collections are created here.
     */
    public DefaultIDEChip(LogConstructorElement el) {
        super(el);
    }

    public DefaultIDEChip(InstanceConstructorElement el) {
        super(el);
    }

}
