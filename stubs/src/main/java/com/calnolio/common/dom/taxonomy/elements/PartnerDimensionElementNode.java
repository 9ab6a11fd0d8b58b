// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.elements;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.sarah.client.communication.framework.datamodel.DataModelAccess;
import com.calnolio.sarah.shared.communication.datamodel.TreeDMG;
import com.calnolio.sarah.shared.datamodel.TreeDataModel;
import com.calnolio.sarah.shared.misc.ObjectDataModelGeneratorParameter;

/** The element of the partner dimension that stands for one instance document. */
public class PartnerDimensionElementNode extends DimensionElementElement {

    private long referencedObjectID;
    private boolean accountingArea;

    public PartnerDimensionElementNode() {
    }

    /** The element for the object with this OID: an instance document, or an accounting area where the flag is set; the OID is its identifier. */
    public PartnerDimensionElementNode(long referencedObjectID, boolean accountingArea) {
        this.referencedObjectID = referencedObjectID;
        this.accountingArea = accountingArea;
        setIdentifier(null, String.valueOf(referencedObjectID));
    }

    public long getReferencedObjectID() {
        return referencedObjectID;
    }

    public boolean isAccountingArea() {
        return accountingArea;
    }

    /** Named as the report unit (or accounting area) it stands for; the element's own name where the object is gone. */
    @Override
    public String toString() {
        try {
            TreeDataModel<TreeDataNode> object = DataModelAccess.get(TreeDMG.class, new ObjectDataModelGeneratorParameter<>(TreeDMG.class, referencedObjectID));
            return object.getRoot().toString();
        } catch (RuntimeException e) {
            return super.toString();
        }
    }
}
