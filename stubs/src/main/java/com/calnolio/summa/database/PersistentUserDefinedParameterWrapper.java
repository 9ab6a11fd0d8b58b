// Stand-in for the host platform: only what this project calls.
package com.calnolio.summa.database;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.database.model.listener.PropertyChangeEvent;
import com.calnolio.summa.database.model.script.ScriptNode;
import com.calnolio.summa.shared.etl.fsa.DOMParameter;
import com.calnolio.summa.shared.etl.fsa.ScriptParameterContainer;

import ln.xml.LNElement;
import ln.xml.XMLUtil;

/** A script node with the parameters a user gave it, kept in the model. */
public final class PersistentUserDefinedParameterWrapper implements Serializable {

    private ScriptNode scriptNode;
    private final long scriptNodeOID;
    private final List<DOMParameter> parameters = new ArrayList<>();

    public PersistentUserDefinedParameterWrapper(ScriptNode scriptNode) {
        this.scriptNode = scriptNode;
        this.scriptNodeOID = scriptNode.getObjectID();
    }

    public PersistentUserDefinedParameterWrapper(ScriptNode scriptNode, List<DOMParameter> parameters) {
        this(scriptNode);
        this.parameters.addAll(parameters);
    }

    /** The script node named by the element's OID, found when first asked for (the model XML may bring it after this); the parameters are not part of the XML. */
    public PersistentUserDefinedParameterWrapper(LNElement element) {
        this.scriptNodeOID = XMLUtil.getLong(element, "scriptNodeOID");
    }

    public ScriptNode getScriptNode() {
        if (scriptNode == null) {
            scriptNode = (ScriptNode) IdentifiableManager.current().getIdentifiableThrowRuntimeException(scriptNodeOID);
        }
        return scriptNode;
    }

    /** The parameters as a container; its parameters and their values are copies, so editing them leaves this wrapper as it is. */
    public ScriptParameterContainer createContainer() {
        List<DOMParameter> copies = new ArrayList<>();
        parameters.forEach(p -> copies.add(new DOMParameter(p.getVariableID(), copy(p.getValue()))));
        return new ScriptParameterContainer(getScriptNode().createIdentifiableView(), copies);
    }

    private static Serializable copy(Serializable value) {
        try {
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            try (java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(bytes)) {
                out.writeObject(value);
            }
            try (java.io.ObjectInputStream in = new java.io.ObjectInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray()))) {
                return (Serializable) in.readObject();
            }
        } catch (java.io.IOException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public PersistentUserDefinedParameterWrapper createCopy() {
        return new PersistentUserDefinedParameterWrapper(getScriptNode(), createContainer().getScriptParameterList());
    }

    /** A change of the script node; the parameters of variables it no longer has stay until the user changes them. */
    public void propertyChange(PropertyChangeEvent event) {
    }

    public LNElement getXMLElement(String name) {
        LNElement element = new LNElement(name);
        element.setAttribute("scriptNodeOID", XMLUtil.toString(scriptNodeOID));
        return element;
    }
}
