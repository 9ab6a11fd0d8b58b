// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.elements;

import java.util.Collections;
import java.util.List;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.taxonomy.elements.enums.DetailOutlineEnum;
import com.calnolio.common.dom.taxonomy.elements.enums.FieldType;
import com.calnolio.common.dom.taxonomy.elements.enums.PeriodTypeEnum;

/** A concept (field) of a taxonomy; inside a cube it has the cube's dimensions. */
public class ConceptElement extends AbstractDOMNode {

    public FieldType getFieldType() {
        return property("keyFieldType", FieldType.FIELD);
    }

    public PeriodTypeEnum getPeriodType() {
        return property("keyPeriodType", PeriodTypeEnum.DURATION_TYPE);
    }

    public DetailOutlineEnum getDetailOutline() {
        return property("keyDetailOutline", DetailOutlineEnum.NONE);
    }

    public FieldGroupElement getFieldGroup() {
        return property("fieldGroupElement", null);
    }

    /** The nearest cube above the concept, null outside cubes. */
    public CubeElement getParentCube() {
        for (AbstractDOMNode node = getParent(); node != null; node = node.getParent()) {
            if (node instanceof CubeElement) {
                return (CubeElement) node;
            }
        }
        return null;
    }

    public List<DimensionElement> getDimensionList() {
        CubeElement cube = getParentCube();
        return cube == null ? Collections.emptyList() : cube.getDimensionList();
    }
}
