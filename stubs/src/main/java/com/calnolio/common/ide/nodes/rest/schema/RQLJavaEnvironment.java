// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.ide.nodes.rest.schema;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.java.JavaSourceCodeHolder;
import com.calnolio.common.ide.nodes.structure.IDERootNode;
import com.calnolio.lisa.util.compiler.CompilationResult;
import com.calnolio.lisa.util.compiler.CompilationUnit;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import ln.base_data.text.Text;

/** Compiles the RQL schema nodes of a program's model through the external access manager. */
public final class RQLJavaEnvironment {

    /** Adds the compiled RQL classes to the program's Java environment. */
    public static final BiConsumer<IDERootNode, CompilationResult> CREATE_JAR_CONSUMER =
            (root, result) -> root.getJavaEnvironment().getClassFiles().putAll(result.getClassFiles());

    private RQLJavaEnvironment() {
    }

    public static void compileRQLSchemaNodes(IDERootNode root, IDEExternalAccessManager externalAccessManager,
            BiConsumer<IDERootNode, CompilationResult> resultConsumer, JavaSourceCodeHolder.NotificationHelper notificationHelper,
            ProcessLogger logger, String userLogin) {
        List<CompilationUnit> units = new ArrayList<>();
        collect(root, units);
        if (units.isEmpty()) {
            return;
        }
        CompilationResult result = externalAccessManager.compileRQLClasses(units);
        result.getMessages().forEach(message -> logger.logError(Text.valueOf(message)));
        if (result.wasSuccessful()) {
            resultConsumer.accept(root, result);
        }
    }

    private static void collect(IDENode node, List<CompilationUnit> units) {
        if (IDENodeMetaInfo.NODE_ID_RQL_SCHEMA_NODE.equals(node.getMetaInfoID())) {
            units.add(new CompilationUnit(String.valueOf(node.getProperties().get("name")), String.valueOf(node.getProperties().get("sourceCode"))));
        }
        node.getChildren().forEach(child -> collect(child, units));
    }
}
