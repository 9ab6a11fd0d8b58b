// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.sections;

import java.util.Set;

import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.CubeElement;

import ln.base_data.other.UUID;

/** The dimension elements of a cube whose values may not be changed ("keyWriteProtected" of the cube). */
public final class CubeWriteProtectionSupport {

    private final CubeElement cube;

    public CubeWriteProtectionSupport(CubeElement cube) {
        this.cube = cube;
    }

    public boolean isActive() {
        return !protectedElements().isEmpty();
    }

    private Set<UUID> protectedElements() {
        Object value = cube.getEditController().getValue(null, "keyWriteProtected");
        return value instanceof Set ? (Set<UUID>) value : Set.of();
    }

    /** Only input fields are protected. */
    public static boolean isConfigurable(ConceptElement concept) {
        return concept.getFieldType().isField();
    }

    public boolean isWriteProtected(ConceptElement concept, UUID dimensionElement) {
        return protectedElements().contains(dimensionElement);
    }
}
