// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.ide.external;

import java.util.List;

import com.calnolio.common.ide.credentials.IDEModelSessionKey;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.lisa.util.compiler.CompilationResult;
import com.calnolio.lisa.util.compiler.CompilationUnit;

/** What a program's model may reach outside itself. */
public interface IDEExternalAccessManager {

    NodeResolver getNodeResolver();

    EnvironmentConfiguration getEnvironmentConfiguration();

    void killSession(IDEModelSessionKey key);

    CompilationResult compileRQLClasses(List<CompilationUnit> compilationUnits);
}
