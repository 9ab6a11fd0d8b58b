// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.ide;

import java.io.Serializable;

import ln.base_data.text.Name;
import ln.base_data.text.VarChar;
import ln.base_data.time.point.UTC;

public class RevisionContainer implements Serializable {

    private RevisionID revisionID;
    private VarChar commitComment;
    private UTC commitTimeStamp;
    private Name commitUserName;

    public RevisionContainer(RevisionID revisionID, VarChar commitComment, UTC commitTimeStamp, Name commitUserName) {
        this.revisionID = revisionID;
        this.commitComment = commitComment;
        this.commitTimeStamp = commitTimeStamp;
        this.commitUserName = commitUserName;
    }

    public RevisionID getRevisionID() {
        return revisionID;
    }

    public VarChar getCommitComment() {
        return commitComment;
    }

    public UTC getCommitTimeStamp() {
        return commitTimeStamp;
    }

    public Name getCommitUserName() {
        return commitUserName;
    }

    /** Number, comment, user and time of each revision. */
    public static com.calnolio.lisa.report.SimpleTableReport getSimpleTableReport(com.calnolio.lisa.ui.UIContext context, java.util.List<RevisionContainer> revisions) {
        com.calnolio.lisa.report.SimpleTableReport report = new com.calnolio.lisa.report.SimpleTableReport();
        for (String column : new String[] {"Revision", "Kommentar", "Benutzer", "Zeitpunkt"}) {
            report.addLeftColumn(ln.base_data.i18n.UIText.DE(column));
        }
        for (RevisionContainer revision : revisions) {
            com.calnolio.lisa.report.SimpleTableReport.Row row = report.addRow();
            row.addValue(revision.revisionID.getRevisionNumber());
            row.addValue(revision.commitComment);
            row.addValue(revision.commitUserName);
            row.addValue(revision.commitTimeStamp);
        }
        return report;
    }

    /** Containers of one revision are equal. */
    @Override
    public boolean equals(Object o) {
        return o instanceof RevisionContainer && ((RevisionContainer) o).revisionID.equals(revisionID);
    }

    @Override
    public int hashCode() {
        return revisionID.hashCode();
    }

    @Override
    public String toString() {
        return revisionID.getRevisionNumber() + ": " + commitComment;
    }
}
