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
}
