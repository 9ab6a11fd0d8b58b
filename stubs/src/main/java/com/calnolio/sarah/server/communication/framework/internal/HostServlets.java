// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.server.communication.framework.internal;

import java.util.ArrayList;
import java.util.List;

import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.sarah.database.apps.ExecutableSource;
import com.calnolio.sarah.database.model.tree.Node;
import com.calnolio.sarah.server.communication.framework.servlet.ServerServlet;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.AppsServlet;
import com.calnolio.sarah.shared.communication.servlet.imdb.LockServlet;
import com.calnolio.sarah.shared.communication.servlet.imdb.MiscServlet;
import com.calnolio.summa.database.model.SummaRoot;

import ln.imdb.util.LockManager;

/** Stand-in internal: the host's own servlets that the plug-ins call. */
public class HostServlets implements ServerServlet, AppsServlet, LockServlet, MiscServlet,
        com.calnolio.sarah.shared.communication.servlet.plain.GeneralSessionPlainServlet,
        com.calnolio.sarah.shared.communication.servlet.imdb.TreeServlet, com.calnolio.summa.shared.communication.servlet.imdb.ScriptNodeServlet,
        com.calnolio.sarah.shared.communication.servlet.imdb.UserServlet {

    /** A user's contact details: the stand-in's users have only their name. */
    @Override
    public java.util.Map<String, Object> readUserContactDetails(long userId) throws ServerAccessException {
        try {
            com.calnolio.user.database.model.User user = IdentifiableManager.current().getIdentifiable(userId);
            return java.util.Map.of("last_name", user.getName().toString());
        } catch (Exception e) {
            throw new ServerAccessException(e);
        }
    }

    /** The program sources in the model tree. */
    @Override
    public List<IdentifiableView> readExecutableSources() {
        List<IdentifiableView> sources = new ArrayList<>();
        collect(SummaRoot.current().getRootNode(), sources);
        return sources;
    }

    private static void collect(Node node, List<IdentifiableView> sources) {
        if (node instanceof ExecutableSource) {
            sources.add(node.createIdentifiableView());
        }
        node.getChildren().forEach(child -> collect(child, sources));
    }

    @Override
    public boolean readIsLockHeld(long oid) {
        return LockManager.current().isLocked(oid);
    }

    @Override
    public IdentifiableView readIdentifiableView(long oid) throws ServerAccessException {
        try {
            return ((Node) IdentifiableManager.current().getIdentifiable(oid)).createIdentifiableView();
        } catch (Exception e) {
            throw new ServerAccessException(e);
        }
    }
    /** The URL of the e-filing (ERiC) service: the setting calnolio.ericService. */
    @Override
    public String executeGetConfiguredEricService() throws ServerAccessException {
        String url = System.getProperty("calnolio.ericService");
        if (url == null || url.isBlank()) {
            throw new ServerAccessException(ln.base_data.i18n.UIText.DE("Es ist kein ERiC-Service eingestellt (calnolio.ericService)."));
        }
        return url;
    }

    /** Whether the ERiC service runs in the host's own network (no web proxy): the setting calnolio.localEricService, as the report units read it. */
    @Override
    public boolean executeIsLocalEricServiceEnabled() {
        return Boolean.getBoolean("calnolio.localEricService");
    }
    /** The stand-in's model stores no files. */
    @Override
    public String readDownloadKey(String modelFileName, String originalFileName, long originalFileSize) throws ServerAccessException {
        throw new ServerAccessException(ln.base_data.i18n.UIText.DE("Die Datei '" + originalFileName + "' ist im Modell nicht gespeichert."));
    }

    /** The tree's workspace OID, or the node itself where it lies in no tree. */
    @Override
    public long readTreeOID(long oid) throws ServerAccessException {
        try {
            Node node = IdentifiableManager.current().getIdentifiable(oid);
            return node.getTree() != null ? node.getTree().getWorkspaceOID() : oid;
        } catch (Exception e) {
            throw new ServerAccessException(e);
        }
    }

    /** The values the script node's user gave its parameter tables, as one container. */
    @Override
    public java.util.List<com.calnolio.summa.shared.etl.fsa.ScriptParameterContainer> readParameterList(long scriptNodeOID) throws ServerAccessException {
        com.calnolio.summa.database.model.script.ScriptNode node = scriptNode(scriptNodeOID);
        return new ArrayList<>(java.util.List.of(new com.calnolio.summa.shared.etl.fsa.ScriptParameterContainer(node.createIdentifiableView(), node.getParameters())));
    }

    @Override
    public void createScriptNodeReadLock(long scriptNodeOID) throws ServerAccessException {
        scriptNode(scriptNodeOID);
    }

    @Override
    public void deleteScriptNodeReadLock(long scriptNodeOID) throws ServerAccessException {
    }

    private static com.calnolio.summa.database.model.script.ScriptNode scriptNode(long oid) throws ServerAccessException {
        try {
            Object node = IdentifiableManager.current().getIdentifiable(oid);
            if (node instanceof com.calnolio.summa.database.model.script.ScriptNode) {
                return (com.calnolio.summa.database.model.script.ScriptNode) node;
            }
        } catch (Exception e) {
            throw new ServerAccessException(e);
        }
        throw new ServerAccessException(ln.base_data.i18n.UIText.DE("Das Objekt " + oid + " ist kein Skript."));
    }
}
