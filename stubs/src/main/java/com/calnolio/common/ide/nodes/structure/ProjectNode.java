// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.ide.nodes.structure;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.ModuleContainer;
import com.calnolio.common.ide.ModuleDependencyNode;
import com.calnolio.common.ide.io.IDESerializationUtil;
import com.calnolio.common.ide.io.IDEVersion;
import com.calnolio.common.ide.util.PropertyData;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataSet;
import ln.base_data.other.Bool;
import ln.base_data.other.UUID;
import ln.base_data.text.Name;

/** A program: its modules are its module-node children. */
public class ProjectNode extends IDERootNode {

    public ProjectNode(Map<String, Data> properties) {
        super(properties);
    }

    public IDEVersion getLanguageLevel() {
        return IDESerializationUtil.getProjectVersion(getProperties());
    }

    /** A module depends on each other module that holds a node one of its nodes refers to. */
    public Collection<ModuleDependencyNode> computeDependencies() {
        Map<UUID, UUID> moduleOfNode = new HashMap<>();
        List<ModuleNode> modules = new ArrayList<>();
        for (IDENode child : getChildren()) {
            if (child instanceof ModuleNode) {
                modules.add((ModuleNode) child);
                subtree(child).forEach(node -> moduleOfNode.put(node.getUUID(), child.getUUID()));
            }
        }
        List<ModuleDependencyNode> result = new ArrayList<>();
        for (ModuleNode module : modules) {
            Set<UUID> dependencies = new LinkedHashSet<>();
            for (IDENode node : subtree(module)) {
                Data references = node.getProperties().get("referencingNodesSet");
                if (references instanceof ReadableDataSet) {
                    for (Object reference : (ReadableDataSet<?>) references) {
                        UUID dependency = moduleOfNode.get(reference);
                        if (dependency != null && !dependency.equals(module.getUUID())) {
                            dependencies.add(dependency);
                        }
                    }
                }
            }
            ModuleContainer container = new ModuleContainer(module.getUUID(), Name.TYPE.convert(module.getProperties().get("name")),
                    PropertyData.getOrDefault(Bool.TYPE, module.getProperties(), "moduleReadOnly", Bool.FALSE));
            result.add(new ModuleDependencyNode(container, dependencies));
        }
        return result;
    }

    private static List<IDENode> subtree(IDENode node) {
        List<IDENode> nodes = new ArrayList<>();
        nodes.add(node);
        node.getChildren().forEach(child -> nodes.addAll(subtree(child)));
        return nodes;
    }
}
