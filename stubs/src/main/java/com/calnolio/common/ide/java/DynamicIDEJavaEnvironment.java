// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.ide.java;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.java.JavaSourceCodeHolder;
import com.calnolio.lisa.util.compiler.CompilationResult;
import com.calnolio.lisa.util.compiler.CompilationUnit;
import com.calnolio.lisa.util.compiler.DynamicCompiler;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import ln.base_data.text.Text;

/** The compiled Java classes of a program's model. */
public class DynamicIDEJavaEnvironment {

    public enum CompilationState {
        NOT_COMPILED, VALID, INVALID
    }

    private final IDENode root;
    private final Map<String, byte[]> classFiles = new HashMap<>();
    private CompilationState state = CompilationState.NOT_COMPILED;

    public DynamicIDEJavaEnvironment(IDENode root) {
        this.root = root;
    }

    public CompilationState getState() {
        return state;
    }

    public Map<String, byte[]> getClassFiles() {
        return classFiles;
    }

    /** Compiles every Java source of the model; the messages go to the logger. */
    public void initiateCompilation(ProcessLogger logger, JavaSourceCodeHolder.NotificationHelper notificationHelper,
            IDEExternalAccessManager externalAccessManager, List<String> classPath, boolean debugInfo) {
        List<JavaSourceCodeHolder> holders = new ArrayList<>();
        collect(root, holders);
        List<CompilationUnit> units = new ArrayList<>();
        holders.forEach(holder -> units.add(new CompilationUnit(holder.getJavaClassName(), holder.getJavaSourceCode())));
        CompilationResult result = units.isEmpty() ? null : DynamicCompiler.instance().compile(units, debugInfo, classPath, CompilerInfo.RQL_MODULE_INFO_PROVIDER);
        boolean valid = result == null || result.wasSuccessful();
        if (result != null) {
            result.getMessages().forEach(message -> logger.logError(Text.valueOf(message)));
            classFiles.putAll(result.getClassFiles());
        }
        holders.forEach(holder -> notificationHelper.compiled(holder, valid));
        state = valid ? CompilationState.VALID : CompilationState.INVALID;
    }

    private static void collect(IDENode node, List<JavaSourceCodeHolder> holders) {
        if (node instanceof JavaSourceCodeHolder) {
            holders.add((JavaSourceCodeHolder) node);
        }
        node.getChildren().forEach(child -> collect(child, holders));
    }
}
