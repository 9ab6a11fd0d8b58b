// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.elements;

/** The element of the partner dimension that stands for one instance document. */
public class PartnerDimensionElementNode extends DimensionElementElement {

    private long referencedObjectID;
    private boolean accountingArea;

    public PartnerDimensionElementNode() {
    }

    /** The element for the object with this OID: an instance document, or an accounting area where the flag is set. */
    public PartnerDimensionElementNode(long referencedObjectID, boolean accountingArea) {
        this.referencedObjectID = referencedObjectID;
        this.accountingArea = accountingArea;
    }

    public long getReferencedObjectID() {
        return referencedObjectID;
    }

    public boolean isAccountingArea() {
        return accountingArea;
    }
}
