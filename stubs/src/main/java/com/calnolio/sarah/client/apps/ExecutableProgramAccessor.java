// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.client.apps;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.ModuleContainer;
import com.calnolio.common.ide.RevisionContainer;
import com.calnolio.common.ide.RevisionID;
import com.calnolio.common.ide.io.IDECheckout;
import com.calnolio.common.ide.io.IDESerializationUtil;
import com.calnolio.common.ide.nodes.mainclasses.IDEMainClass;
import com.calnolio.common.ide.nodes.structure.JavaClassNode;
import com.calnolio.common.ide.nodes.structure.ModuleNode;
import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.database.apps.ExecutableSource;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;

import ln.base_data.other.Bool;
import ln.base_data.other.UUID;
import ln.base_data.text.Name;
import ln.base_data.uri.URI;
import ln.imdb.IMDB;

/** Reads a program source's revisions and checkouts from the server (the same JVM). */
public final class ExecutableProgramAccessor {

    private ExecutableProgramAccessor() {
    }

    private interface Read<T> {
        T run(ExecutableSource source);
    }

    private static <T> T read(IdentifiableView view, Read<T> reading) throws ServerAccessException {
        try {
            return IMDB.current().read(() -> reading.run(IdentifiableManager.current().getIdentifiable(view.getObjectID())));
        } catch (ServerAccessException e) {
            throw e;
        } catch (Exception e) {
            throw new ServerAccessException(e);
        }
    }

    public static IDECheckout readCheckout(UIContext context, IdentifiableView source, RevisionID revisionID) throws ServerAccessException {
        return read(source, s -> s.getCheckout(revisionID));
    }

    /** Empty, after an error message, where the server cannot be read. */
    public static List<RevisionContainer> getRevisionsContainers(IdentifiableView source, UIContext context) {
        try {
            return source == null ? List.of() : read(source, ExecutableSource::getRevisionContainers);
        } catch (ServerAccessException e) {
            ServerAccessUIUtil.showErrorMessage(context, e);
            return List.of();
        }
    }

    /** The Java classes of the revision's modules, by module; empty without a revision. */
    public static Map<ModuleContainer, List<IDEMainClass>> getMainClassesGroupingByModule(UIContext context, IdentifiableView source,
            RevisionContainer revision) {
        Map<ModuleContainer, List<IDEMainClass>> result = new LinkedHashMap<>();
        if (revision == null) {
            return result;
        }
        try {
            IDENode root = IDESerializationUtil.createTree(readCheckout(context, source, revision.getRevisionID()).getSerializedTree());
            for (IDENode module : root.getChildren()) {
                if (module instanceof ModuleNode) {
                    List<IDEMainClass> classes = new ArrayList<>();
                    collect(module, classes);
                    result.put(new ModuleContainer(module.getUUID(), Name.TYPE.convert(module.getProperties().get("name")), Bool.FALSE), classes);
                }
            }
        } catch (ServerAccessException e) {
            ServerAccessUIUtil.showErrorMessage(context, e);
        }
        return result;
    }

    private static void collect(IDENode node, List<IDEMainClass> classes) {
        if (node instanceof JavaClassNode) {
            Object programID = node.getProperties().get("programID");
            classes.add(new IDEMainClass(node.getUUID(), Name.TYPE.convert(node.getProperties().get("name")),
                    programID instanceof URI ? (URI) programID : URI.NIL));
        }
        node.getChildren().forEach(child -> collect(child, classes));
    }
}
