// Stand-in for the host platform: only what this project calls.
package com.calnolio.summa.shared.container.assignmentTable;

import java.io.Serializable;

/** One row of an assignment table: a source and the target (of type T; R is how the client shows it) it is assigned to. */
public interface AssignmentEntry<T, R> extends Serializable {

    String getSource();

    T getTarget();

    void setTarget(T target);

    AssignmentEntry createClone();
}
