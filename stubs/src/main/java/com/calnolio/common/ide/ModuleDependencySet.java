// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.ide;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import ln.base_data.other.Bool;
import ln.base_data.other.UUID;

/** Chosen modules with the modules they depend on, directly or not. */
public class ModuleDependencySet {

    private final Map<UUID, ModuleDependencyNode> dependencies = new HashMap<>();
    private final Map<UUID, ModuleContainer> closure = new LinkedHashMap<>();
    private final java.util.Set<UUID> chosen = new java.util.HashSet<>();

    /** A module that only joins as a dependency is read-only. */
    public ModuleDependencySet(Collection<ModuleDependencyNode> dependencyNodes, Collection<ModuleContainer> modules) {
        dependencyNodes.forEach(node -> dependencies.put(node.getModule().getId(), node));
        Deque<UUID> open = new ArrayDeque<>();
        for (ModuleContainer module : modules) {
            closure.put(module.getId(), module);
            chosen.add(module.getId());
            open.add(module.getId());
        }
        while (!open.isEmpty()) {
            ModuleDependencyNode node = dependencies.get(open.remove());
            if (node != null) {
                for (UUID dependency : node.getDependencies()) {
                    ModuleDependencyNode dependencyNode = dependencies.get(dependency);
                    if (dependencyNode != null && !closure.containsKey(dependency)) {
                        ModuleContainer module = dependencyNode.getModule();
                        closure.put(dependency, new ModuleContainer(dependency, module.getName(), Bool.TRUE));
                        open.add(dependency);
                    }
                }
            }
        }
    }

    public java.util.Set<ModuleContainer> getClosure() {
        return new java.util.LinkedHashSet<>(closure.values());
    }

    public ModuleDependencySet(Collection<ModuleDependencyNode> dependencyNodes) {
        this(dependencyNodes, java.util.List.of());
    }

    /** The chosen modules are these, with what they depend on. */
    public void setInitialModules(Collection<? extends ModuleContainer> modules) {
        closure.clear();
        chosen.clear();
        modules.forEach(this::addModule);
    }

    public void addModule(ModuleContainer module) {
        ModuleDependencySet added = new ModuleDependencySet(dependencies.values(), java.util.List.of(module));
        chosen.add(module.getId());
        closure.put(module.getId(), module);
        added.closure.forEach(closure::putIfAbsent);
    }

    /** The modules that join only as dependencies of the chosen ones. */
    public java.util.List<ModuleContainer> getAllReferences() {
        java.util.List<ModuleContainer> references = new java.util.ArrayList<>();
        closure.forEach((id, module) -> {
            if (!chosen.contains(id)) {
                references.add(module);
            }
        });
        return references;
    }
}
