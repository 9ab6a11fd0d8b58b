// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.sections;

import java.util.Map;
import java.util.Set;

import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.CubeElement;

import ln.base_data.other.UUID;

/** The cells of a cube whose values may not be changed: per concept id the ids of the column elements ("keyWriteProtection" of the cube). */
public final class CubeWriteProtectionSupport {

    private final CubeElement cube;

    public CubeWriteProtectionSupport(CubeElement cube) {
        this.cube = cube;
    }

    public boolean isActive() {
        return !protection().isEmpty();
    }

    @SuppressWarnings("unchecked")
    private Map<UUID, Set<UUID>> protection() {
        Object value = cube.getEditController().getValue(null, "keyWriteProtection");
        return value instanceof Map ? (Map<UUID, Set<UUID>>) value : Map.of();
    }

    /** Only input fields are protected. */
    public static boolean isConfigurable(ConceptElement concept) {
        return concept.getFieldType().isField();
    }

    public boolean isWriteProtected(ConceptElement concept, UUID dimensionElement) {
        return protection().getOrDefault(concept.getElementID(), Set.of()).contains(dimensionElement);
    }
}
