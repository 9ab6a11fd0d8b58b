// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.ide.io;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.calnolio.common.ide.ChipContainer;
import com.calnolio.common.ide.RevisionID;

import ln.base_data.Data;

public class IDECommitResult implements Serializable {

    public enum ErrorCode {
        NONE, ERROR, WRONG_REVISION, UNNECESSARY_UPDATE, LOCAL_CHANGES, CONFLICTS
    }

    private RevisionID commitRevision;
    private ErrorCode errorCode;
    private Data errorMessage;
    private List<ChipContainer> conflictingChips = List.of();

    /** A successful commit of this revision. */
    public IDECommitResult(RevisionID commitRevision) {
        this.commitRevision = commitRevision;
        this.errorCode = ErrorCode.NONE;
    }

    public IDECommitResult(Data errorMessage, ErrorCode errorCode) {
        this.errorMessage = errorMessage;
        this.errorCode = errorCode;
    }

    /** Nothing was committed: these chips were changed locally and would be overwritten. */
    public IDECommitResult(List<ChipContainer> conflictingChips) {
        this.conflictingChips = new ArrayList<>(conflictingChips);
        this.errorCode = ErrorCode.LOCAL_CHANGES;
    }

    public boolean wasSuccessful() {
        return errorCode == ErrorCode.NONE;
    }

    public RevisionID getCommitRevision() {
        return commitRevision;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    public Data getErrorMessage() {
        return errorMessage;
    }

    public List<ChipContainer> getConflictingChips() {
        return conflictingChips;
    }

    private java.util.Map<ln.base_data.other.UUID, java.util.Collection<com.calnolio.common.ide.conflicts.ResolutionPoint>> resolutionPoints = java.util.Map.of();

    /** Nothing committed and no error: neither successful nor failed. */
    public IDECommitResult() {
    }

    public static IDECommitResult unsupportedTargetVersion() {
        return new IDECommitResult(ln.base_data.i18n.UIText.DE("Die Zielversion wird nicht unterst\u00fctzt."), ErrorCode.ERROR);
    }

    public boolean hasError() {
        return errorCode != null && errorCode != ErrorCode.NONE;
    }

    /** The conflicts by chip, for a result with conflicts. */
    public java.util.Map<ln.base_data.other.UUID, java.util.Collection<com.calnolio.common.ide.conflicts.ResolutionPoint>> getResolutionPoints() {
        return resolutionPoints;
    }
}
