// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.database.apps;

import java.io.IOException;
import java.util.List;

import com.calnolio.common.ide.RevisionContainer;
import com.calnolio.common.ide.RevisionID;
import com.calnolio.common.ide.io.IDECommitResult;
import com.calnolio.common.ide.io.IDESerializedTree;
import com.calnolio.common.ide.java.CompilerException;
import com.calnolio.common.ide.nodes.structure.IDERootNode;
import com.calnolio.identifiable.database.model.Identifiable;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;
import com.calnolio.sarah.shared.datamodel.app.BlueprintSource;

import ln.base_data.other.UUID;
import ln.base_data.text.NameData;
import ln.base_data.text.VarChar;

/** A node holding a program's sources in revisions; such sources order by their OID. */
public interface ExecutableSource extends Identifiable, Comparable<ExecutableSource> {

    NameData getNameData();

    IdentifiableView createIdentifiableView();

    RevisionContainer getRevisionContainer(RevisionID revisionID);

    RevisionContainer getHeadRevision();

    IDECommitResult save(IDESerializedTree tree, VarChar comment, RevisionID currentRevisionID);

    IDECommitResult revert(RevisionID newRevisionID, VarChar comment, RevisionID currentRevisionID);

    BlueprintSource getBlueprintSource();

    IDERootNode createExecutable(RevisionID revisionID, UUID partitionID, ProcessLogger processLogger)
            throws IOException, UserAbortedException, CompilerException;

    @Override
    default int compareTo(ExecutableSource other) {
        return Long.compare(getObjectID(), other.getObjectID());
    }

    List<RevisionContainer> getRevisionContainers();

    com.calnolio.common.ide.io.IDECheckout getCheckout(RevisionID revisionID);
}
