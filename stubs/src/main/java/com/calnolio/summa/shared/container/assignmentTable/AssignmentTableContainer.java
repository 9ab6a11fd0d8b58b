// Stand-in for the host platform: only what this project calls.
package com.calnolio.summa.shared.container.assignmentTable;

import java.io.Serializable;

/** The rows of an assignment table, as the client reads them. */
public class AssignmentTableContainer implements Serializable {
}
