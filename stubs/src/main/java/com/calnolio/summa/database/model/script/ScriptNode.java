// Stand-in for the host platform: only what this project calls.
package com.calnolio.summa.database.model.script;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.calnolio.common.dom.script.elements.Script;
import com.calnolio.identifiable.database.model.listener.PersistentListenerSubject;
import com.calnolio.identifiable.database.model.util.usage.UsageOwner;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.sarah.database.model.tree.Node;
import com.calnolio.sarah.database.model.util.CopyContext;
import com.calnolio.sarah.database.model.util.HierarchyElement;
import com.calnolio.sarah.database.modelaccess.PersistenceManager;
import com.calnolio.sarah.shared.misc.DPSectionJavaClassNameInfo;
import com.calnolio.summa.shared.etl.fsa.DOMParameter;

import ln.base_data.other.Symbol;
import ln.base_data.text.NameData;
import ln.imdb.txn.Transaction;
import ln.modeling.node.NodeID;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

/**
 * A script of the model (the host's script module): its version, its script and the values its user gave the script's
 * parameter tables (panel data "parameters"); both kept in the node's host fields 6 and 7, in the model XML serialized.
 */
public class ScriptNode extends Node implements UsageOwner, PersistentListenerSubject {

    public static final NodeID NODE_ID = NodeID.valueOf("summa", 10);
    private static final int SCRIPT_FIELD = 6;
    private static final int PARAMETERS_FIELD = 7;

    public ScriptNode(NameData name, Script script) {
        setName(name);
        setScript(script);
        setParameters(new ArrayList<>());
    }

    public ScriptNode(LNElement element) {
        super(element);
        setScript((Script) decode(XMLUtil.getString(element, "script")));
        setParameters(decode(XMLUtil.getString(element, "parameters")));
    }

    public ScriptNodeConfig getScriptNodeConfig() {
        return new ScriptNodeConfig((Script) field(SCRIPT_FIELD));
    }

    public void setScript(Script script) {
        setField(SCRIPT_FIELD, script);
    }

    /** Copies of the parameters. */
    public List<DOMParameter> getParameters() {
        return copy(field(PARAMETERS_FIELD));
    }

    public void setParameters(List<DOMParameter> parameters) {
        setField(PARAMETERS_FIELD, new ArrayList<>(parameters));
    }

    private Object field(int index) {
        Transaction transaction = Transaction.current();
        return _ln_getChangeManager(transaction).getFieldValue(this, index, transaction);
    }

    private void setField(int index, Object value) {
        Transaction transaction = Transaction.current();
        _ln_getChangeManager(transaction).setFieldValue(this, index, value, transaction);
        scheduleModelEditEvent();
    }

    @Override
    public Map<String, Object> getPanelData() {
        Map<String, Object> data = super.getPanelData();
        data.put("parameters", getParameters());
        return data;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void setPanelData(Map<String, Object> data) {
        super.setPanelData(data);
        if (data.get("parameters") instanceof List) {
            setParameters((List<DOMParameter>) data.get("parameters"));
        }
    }

    @Override
    protected void fillXMLElement2(LNElement target) {
        target.setAttribute("script", PersistenceManager.serialize((Serializable) field(SCRIPT_FIELD)));
        target.setAttribute("parameters", PersistenceManager.serialize((Serializable) field(PARAMETERS_FIELD)));
    }

    @SuppressWarnings("unchecked")
    private static <T> T decode(String text) {
        return (T) PersistenceManager.deserialize(text);
    }

    private static <T> T copy(Object value) {
        return decode(PersistenceManager.serialize((Serializable) value));
    }

    public String getVersionString() {
        return Long.toString(getObjectID());
    }

    /** The licence keys the script was validated for; a script without a licence check has none. */
    public Set<String> getValidatedLicenseKeys() {
        return Set.of();
    }

    @Override
    public TreeDataNode createIdentifiableView() {
        return new TreeDataNode(getObjectID(), getNameData(), getClass().getName(), com.calnolio.identifiable.database.model.IdentifiableUtil.getURIPath(this));
    }

    @Override
    public NodeID getNodeID() {
        return NODE_ID;
    }

    @Override
    public Symbol getSymbol() {
        return Symbol.SUSAPARSER_16;
    }

    @Override
    protected DPSectionJavaClassNameInfo getDPSectionJavaClassNames() {
        return DPSectionJavaClassNameInfo.create("com.calnolio.summa.client.sections.script.ScriptDPSection");
    }

    @Override
    protected HierarchyElement newInstance(CopyContext copyContext) {
        ScriptNode copy = new ScriptNode(getNameData(), copy(field(SCRIPT_FIELD)));
        copy.setParameters(getParameters());
        return copy;
    }

    /** The script's definition. */
    public static final class ScriptNodeConfig {

        private final Script script;

        ScriptNodeConfig(Script script) {
            this.script = script;
        }

        public Script getModelFile() {
            return script;
        }
    }
}
