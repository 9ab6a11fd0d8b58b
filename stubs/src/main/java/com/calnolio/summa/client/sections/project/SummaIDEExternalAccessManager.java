// Stand-in for the host platform: only what this project calls.
package com.calnolio.summa.client.sections.project;

import java.util.List;

import com.calnolio.common.ide.credentials.IDEModelSessionKey;
import com.calnolio.common.ide.external.EnvironmentConfiguration;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.java.CompilerInfo;
import com.calnolio.common.ide.nodes.DefaultNodeResolver;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.lisa.util.compiler.CompilationResult;
import com.calnolio.lisa.util.compiler.CompilationUnit;
import com.calnolio.lisa.util.compiler.DynamicCompiler;

/** What a program edited in the client's IDE may reach: its own tree, no model sessions. */
public final class SummaIDEExternalAccessManager implements IDEExternalAccessManager {

    private final NodeResolver nodeResolver = new DefaultNodeResolver();

    private SummaIDEExternalAccessManager() {
    }

    public static SummaIDEExternalAccessManager createForEditor() {
        return new SummaIDEExternalAccessManager();
    }

    @Override
    public NodeResolver getNodeResolver() {
        return nodeResolver;
    }

    @Override
    public EnvironmentConfiguration getEnvironmentConfiguration() {
        return EnvironmentConfiguration.EMPTY;
    }

    @Override
    public void killSession(IDEModelSessionKey key) {
    }

    @Override
    public CompilationResult compileRQLClasses(List<CompilationUnit> compilationUnits) {
        return DynamicCompiler.instance().compile(compilationUnits, false, List.of(), CompilerInfo.RQL_MODULE_INFO_PROVIDER);
    }
}
