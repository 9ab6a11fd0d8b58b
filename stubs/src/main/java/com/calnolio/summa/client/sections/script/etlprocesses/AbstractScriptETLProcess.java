// Stand-in for the host platform: only what this project calls.
package com.calnolio.summa.client.sections.script.etlprocesses;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;

import com.calnolio.common.dom.script.elements.Script;
import com.calnolio.sarah.client.misc.ResourceManager;

/** What every run of scripts shares: how a script node's resource becomes a script. */
public abstract class AbstractScriptETLProcess {

    /** A script node's resource is its script, serialized. */
    public static final ResourceManager.ResourceCreator<Script> SCRIPT_RESOURCE_CREATOR = resource -> {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(resource))) {
            Script script = (Script) in.readObject();
            script.initNameSpace();
            return script;
        } catch (ClassNotFoundException e) {
            throw new IOException(e);
        }
    };

    /** The script with its standard attributes: a script without an identifier takes the node's name. */
    public static Script loadScriptAttributeMap(Script script, String name) {
        if (script.getIdentifier() == null || script.getIdentifier().isEmpty()) {
            script.setIdentifier(null, name);
        }
        return script;
    }
}
