// Stand-in for the host platform: only what this project calls.
package com.calnolio.summa.shared.container.assignmentTable;

import java.util.Objects;

import ln.base_data.other.UUID;

/** A source assigned to a node of a DOM tree, the node's id (given as its text). */
public class DOMAssignment implements AssignmentEntry {

    private final String source;
    private Object target;

    public DOMAssignment(String source, String target) {
        this.source = source;
        this.target = target == null || target.isEmpty() ? null : uuidOrText(target);
    }

    /** A source not yet assigned. */
    public DOMAssignment(String source) {
        this(source, null);
    }

    @Override
    public String getSource() {
        return source;
    }

    @Override
    public Object getTarget() {
        return target;
    }

    @Override
    public void setTarget(Object target) {
        this.target = target;
    }

    @Override
    public AssignmentEntry createClone() {
        return new DOMAssignment(source, target == null ? null : target.toString());
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && Objects.equals(((DOMAssignment) o).source, source) && Objects.equals(((DOMAssignment) o).target, target);
    }

    @Override
    public int hashCode() {
        return Objects.hash(source, target);
    }

    /** The target's UUID, the text itself where it is none. */
    private static Object uuidOrText(String target) {
        try {
            return UUID.tryValueOf(target);
        } catch (ln.base_data.InvalidDataException e) {
            return target;
        }
    }
}
