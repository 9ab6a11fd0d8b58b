// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.client.misc;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lisa.license.legacy.LicenseException;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.summa.database.model.script.ScriptNode;

import ln.imdb.IMDB;

/** Reads the resources of model nodes from the server: a script node's resource is its script, serialized. */
public final class ResourceManager {

    private static final ResourceManager INSTANCE = new ResourceManager();

    public static ResourceManager getInstance() {
        return INSTANCE;
    }

    /** Turns a resource's bytes into the object they hold. */
    public interface ResourceCreator<T> {
        T create(byte[] resource) throws IOException;
    }

    public <T> T readResource(UIContext context, IdentifiableView node, ResourceCreator<T> creator) throws IOException, LicenseException {
        byte[] resource;
        try {
            resource = IMDB.current().read(() -> {
                Object object = IdentifiableManager.current().getIdentifiable(node.getObjectID());
                if (!(object instanceof ScriptNode)) {
                    throw new IOException("The node " + node.getObjectID() + " has no resource.");
                }
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                    out.writeObject(((ScriptNode) object).getScriptNodeConfig().getModelFile());
                }
                return bytes.toByteArray();
            });
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
        return creator.create(resource);
    }
}
