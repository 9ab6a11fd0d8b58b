// Stand-in for the host platform: only what this project calls.
package com.calnolio.summa.shared.container.assignmentTable;

import java.io.Serializable;

/** One row of an assignment table: a source and the target it is assigned to. */
public interface AssignmentEntry extends Serializable {

    String getSource();

    Object getTarget();

    void setTarget(Object target);

    AssignmentEntry createClone();
}
