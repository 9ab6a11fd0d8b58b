// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.database.model.task;

import java.util.List;

import com.calnolio.sarah.database.model.tree.Node;
import com.calnolio.sarah.database.model.util.CopyContext;
import com.calnolio.sarah.database.model.util.HierarchyElement;
import com.calnolio.sarah.shared.misc.DPSectionJavaClassNameInfo;

import ln.base_data.other.Symbol;
import ln.base_data.text.Name;
import ln.base_data.text.NameData;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.xml.LNElement;

/** A folder of the task project tree. */
public abstract class TaskProjectFolder extends Node {

    protected TaskProjectFolder(NameData name) {
        setName(name);
    }

    protected TaskProjectFolder(LNElement element) {
        super(element);
    }

    protected TaskProjectFolder(LogConstructorElement element) {
        super(element);
    }

    protected TaskProjectFolder(InstanceConstructorElement element) {
        super(element);
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public boolean sort(List ordered) {
        return super.sort(ordered);
    }

    @Override
    public Symbol getSymbol() {
        return Symbol.FOLDER;
    }

    @Override
    protected DPSectionJavaClassNameInfo getDPSectionJavaClassNames() {
        return DPSectionJavaClassNameInfo.create("com.calnolio.sarah.client.sections.folder.FolderDPSection");
    }

    /** A folder of the same class under the same name. */
    @Override
    protected HierarchyElement newInstance(CopyContext copyContext) {
        try {
            return getClass().getConstructor(NameData.class).newInstance(getNameData());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
