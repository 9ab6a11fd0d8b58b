/*
 * Persists one module as a chip that also owns a map of contained chips keyed by chip ID. A module
 * is built in one of three ways: from a properties map, which is checked and reported to a change
 * handler; from an XML element, whose IDEChip children fill the map; or from the persistence
 * framework's log or instance elements. doFillXMLElement writes the same IDEChip children back, so
 * its output can be read by the XML constructor. The _ln_ accessors expose the chip map as field
 * 6, after the six fields handled by DefaultIDEChip.
 */
package com.calnolio.lib.app_repository_imdb.ide;

import com.calnolio.common.ide.ModuleContainer;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.service.RootNodeIDENodeMetaInfoService;
import com.calnolio.common.ide.nodes.util.IDENodeHelper;
import com.calnolio.common.ide.util.PropertyData;
import com.calnolio.lib.app_repository_imdb.chipbase.ChipRoot;
import com.calnolio.lib.app_repository_imdb.chipbase.updatehandler.PartitionedChangeHandler;

import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.other.Bool;
import ln.base_data.other.UUID;
import ln.imdb.Persistent;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.persistent.maps.PersistentHashMap;
import ln.imdb.persistent.maps.PersistentMap;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.modeling.node.NodeID;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

/**
 * InMemory DB type for saving module information.
 */
@Persistent
public class Module extends DefaultIDEChip implements ChipRoot<DefaultIDEChip> {

    // map of all chips contained in this module (chipID -> IDEChip)
    private PersistentMap<UUID, DefaultIDEChip> chipMap = new PersistentHashMap<>();


    public Module(Map<String, Data> properties, @NotNull PartitionedChangeHandler<Module> changeHandler) {
        super(properties, changeHandler);

        // The check runs after super(...), and an invalid metaInfoID throws before the change
        // handler hears of the module.
        if (!RootNodeIDENodeMetaInfoService.NODE_ID_MODULE_NODE.equals(IDENodeHelper.initByPropertiesMap(properties, "metaInfoID"))) {
            throw new IllegalArgumentException("Invalid properties for module!");
        }

        // The module is reported first as a created chip, then as a new partition.
        changeHandler.chipCreated(this);
        changeHandler.partitionAdded(this);
    }

    /**
     * Create an IDEModule from the given XML Element.
     * @param element representing an IDEModule
     */
    protected Module(LNElement element) {
        super(element);

        // add all contained chips
        List<LNElement> chipElements = element.getChildren("IDEChip");
        for (LNElement chipElement : chipElements) {
            DefaultIDEChip chip = new DefaultIDEChip(chipElement);
            // A repeated chip ID replaces the earlier entry, so the last IDEChip element with that
            // ID wins.
            chipMap.put(chip.getChipID(), chip);
        }
    }

    @Override
    public @NotNull NodeID getIDENodeMetaInfoID() {
        return IDENodeMetaInfo.NODE_ID_MODULE_NODE;
    }

    @Override
    public PersistentMap<UUID, DefaultIDEChip> getChipMap() {
        return chipMap;
    }

    /**
     * Get the current value of the ReadOnly property
     */
    public @NotNull Bool isReadOnly() {
        // A missing "moduleReadOnly" entry reads as Bool.FALSE.
        return PropertyData.getOrDefault(Bool.TYPE, getPersistentPropertyMap(), "moduleReadOnly", Bool.FALSE);
    }

    /**
     * Creates a ModuleContainer from the IDEModule
     */
    public ModuleContainer getModuleContainer() {
        // Uses the same lookup and default as isReadOnly, so the container's read-only flag
        // matches it.
        return new ModuleContainer(
                getChipID(),
                getElementName(),
                PropertyData.getOrDefault(Bool.TYPE, getPersistentPropertyMap(), "moduleReadOnly", Bool.FALSE));
    }

    @Override
    protected void doFillXMLElement(LNElement element) {
        super.doFillXMLElement(element);

        // add all contained chips
        for (DefaultIDEChip chip : chipMap.values()) {
            // Each chip is written under the "IDEChip" tag that the XML constructor reads back.
            element.addChild(chip.createXMLElement("IDEChip"));
        }
    }

    public Module(LogConstructorElement element) {
        super(element);
    }

    public Module(InstanceConstructorElement element) {
        super(element);
    }

    // index 0 to 5 belong to DefaultIDEChip, 6 is the chip map
    @Override
    public Object _ln_getFieldValue(int index) {
        // Example: index 3 goes to the superclass, index 6 maps to case 0 and returns chipMap, and
        // index 7 throws.
        if (index < 6) {
            return super._ln_getFieldValue(index);
        }
        switch (index - 6) {
            case 0:
                return chipMap;
            default:
                throw new IllegalStateException("wrong index: " + index);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void _ln_setFieldValue(int index, Object value) {
        if (index < 6) {
            super._ln_setFieldValue(index, value);
            return;
        }
        switch (index - 6) {
            case 0:
                // The stored value replaces the whole chip map rather than merging into it.
                chipMap = (PersistentMap<UUID, DefaultIDEChip>) value;
                return;
            default:
                throw new IllegalStateException("wrong index: " + index);
        }
    }

    @Override
    public int _ln_getFieldCount() {
        // Six inherited fields plus chipMap; this must stay in step with the index switches in the
        // _ln_ methods.
        return 7;
    }

    @Override
    public String _ln_getFieldName(int index) {
        if (index < 6) {
            return super._ln_getFieldName(index);
        }
        switch (index - 6) {
            case 0:
                return "chipMap";
            default:
                throw new IllegalStateException("wrong index: " + index);
        }
    }

    @Override
    public boolean _ln_isSwappedField(int index) {
        if (index < 6) {
            return super._ln_isSwappedField(index);
        }
        switch (index - 6) {
            case 0:
                return false;
            default:
                throw new IllegalStateException("wrong index: " + index);
        }
    }
}
