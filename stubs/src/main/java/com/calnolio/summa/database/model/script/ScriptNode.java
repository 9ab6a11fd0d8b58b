// Stand-in for the host platform: only what this project calls.
package com.calnolio.summa.database.model.script;

import java.util.Set;

import com.calnolio.common.dom.script.elements.Script;
import com.calnolio.identifiable.database.model.listener.PersistentListenerSubject;
import com.calnolio.identifiable.database.model.util.usage.UsageOwner;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.sarah.database.model.tree.Node;
import com.calnolio.sarah.database.model.util.CopyContext;
import com.calnolio.sarah.database.model.util.HierarchyElement;
import com.calnolio.sarah.shared.misc.DPSectionJavaClassNameInfo;

import ln.base_data.other.Symbol;
import ln.base_data.text.NameData;
import ln.modeling.node.NodeID;

/** A script of the model (the host's script module): its version and its script. */
public class ScriptNode extends Node implements UsageOwner, PersistentListenerSubject {

    public static final NodeID NODE_ID = NodeID.valueOf("summa", 10);

    private final ScriptNodeConfig scriptNodeConfig;

    public ScriptNode(NameData name, Script script) {
        setName(name);
        this.scriptNodeConfig = new ScriptNodeConfig(script);
    }

    public ScriptNodeConfig getScriptNodeConfig() {
        return scriptNodeConfig;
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
        return new ScriptNode(getNameData(), scriptNodeConfig.getModelFile());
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
