/*
 * Supplies the IDE access callbacks needed to compile a repository when no IDE session exists. It
 * resolves nodes itself through the inherited DefaultNodeResolver and reports an empty environment
 * configuration. It refuses to kill sessions and compiles RQL classes with the shared dynamic
 * compiler.
 */
package com.calnolio.lib.app_repository_imdb.ide.build;

import com.calnolio.common.ide.credentials.IDEModelSessionKey;
import com.calnolio.common.ide.external.EnvironmentConfiguration;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.java.CompilerInfo;
import com.calnolio.common.ide.nodes.DefaultNodeResolver;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.lisa.util.compiler.CompilationResult;
import com.calnolio.lisa.util.compiler.CompilationUnit;
import com.calnolio.lisa.util.compiler.DynamicCompiler;
import com.calnolio.sarah.server.communication.framework.internal.CustomerProgramServerFileManager;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * a simple external access manager as long as we don't have a session
 */
public class BuildExternalAccessManager extends DefaultNodeResolver implements IDEExternalAccessManager {
    @Override
    public NodeResolver getNodeResolver() {
        // Returning this means node resolution uses the behaviour inherited from
        // DefaultNodeResolver.
        return this;
    }

    @NotNull
    public EnvironmentConfiguration getEnvironmentConfiguration() {
        return EnvironmentConfiguration.EMPTY;
    }

    public void killSession(@NotNull IDEModelSessionKey key) {
        // Any call throws, since a build runs without a session.
        throw new UnsupportedOperationException("No session supported when building an app!");
    }

    public CompilationResult compileRQLClasses(List<CompilationUnit> compilationUnits) {
        // Compiles the units against the customer program files, using the RQL module info
        // provider.
        return DynamicCompiler.instance().compile(compilationUnits,
            false, CustomerProgramServerFileManager.getInstance().getCustomerProgramFilesForCompilation(), CompilerInfo.RQL_MODULE_INFO_PROVIDER);
    }
}
