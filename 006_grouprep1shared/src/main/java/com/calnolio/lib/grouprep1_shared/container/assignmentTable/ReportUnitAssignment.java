/*
 * Holds one assignment from a source string to a numeric target, kept as a primitive long where 0
 * marks no target. getTarget and setTarget translate between that 0 and null, and createClone
 * copies both fields through the private constructor.
 */
package com.calnolio.lib.grouprep1_shared.container.assignmentTable;

import com.calnolio.summa.shared.container.assignmentTable.AssignmentEntry;

import ln.base_util.StringUtil;

public class ReportUnitAssignment implements AssignmentEntry {

    private String source;
    private long target;

    public ReportUnitAssignment(String source, String target)
    {
        this.source = source;

        // An empty target leaves the field at 0, which reads back as null; a non-numeric string
        // makes Long.valueOf throw.
        if (!StringUtil.isEmpty(target))
        {
            this.target = Long.valueOf(target);
        }
    }

    public ReportUnitAssignment(String source)
    {
        this.source = source;
    }

    private ReportUnitAssignment(ReportUnitAssignment original)
    {
        this.source = original.source;
        this.target = original.target;
    }

    public String getSource()
    {
        return source;
    }

    // 0 stands for "no target"
    public Object getTarget()
    {
        return target == 0 ? null : target;
    }

    @Override
    public void setTarget(Object target)
    {
        if (target == null)
            this.target = 0;
        else
            this.target = (Long) target;
    }

    @Override
    public AssignmentEntry createClone()
    {
        return new ReportUnitAssignment(this);
    }
}
