// Stand-in for the host platform: only what this project calls.
package com.calnolio.summa.shared.container.assignmentTable;

import java.util.Objects;

import ln.base_data.other.UUID;

/** A source assigned to a field, optionally with the partner its values are for. */
public class FieldAssignment extends DOMAssignment {

    private UUID fixedPartnerAssignment;

    public FieldAssignment(String source, String target, UUID fixedPartnerAssignment) {
        super(source, target);
        this.fixedPartnerAssignment = fixedPartnerAssignment;
    }

    /** Null for none. */
    public UUID getFixedPartnerAssignment() {
        return fixedPartnerAssignment;
    }

    /** A field source not yet assigned. */
    public FieldAssignment(String source) {
        this(source, null, null);
    }

    public void setFixedPartnerAssignment(UUID fixedPartnerAssignment) {
        this.fixedPartnerAssignment = fixedPartnerAssignment;
    }

    @Override
    public AssignmentEntry createClone() {
        return new FieldAssignment(getSource(), getTarget() == null ? null : getTarget().toString(), fixedPartnerAssignment);
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o) && Objects.equals(((FieldAssignment) o).fixedPartnerAssignment, fixedPartnerAssignment);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), fixedPartnerAssignment);
    }
}
