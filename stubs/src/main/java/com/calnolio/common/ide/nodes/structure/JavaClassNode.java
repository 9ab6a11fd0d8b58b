// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.ide.nodes.structure;

import java.util.Map;

import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.java.JavaSourceCodeHolder;

import ln.base_data.Data;

/** A Java class of a program: its "name" is the class name, its "sourceCode" the source. */
public class JavaClassNode extends IDENode implements JavaSourceCodeHolder {

    public JavaClassNode(Map<String, Data> properties) {
        super(properties);
    }

    @Override
    public String getJavaClassName() {
        return String.valueOf(getProperties().get("name"));
    }

    @Override
    public String getJavaSourceCode() {
        Data source = getProperties().get("sourceCode");
        return source == null ? "" : source.toString();
    }
}
