// Stand-in for the host platform: only what this project calls.
package com.calnolio.summa.shared.communication.servlet.plain;

import java.util.List;

import com.calnolio.lisa.util.compiler.CompilationResult;
import com.calnolio.lisa.util.compiler.CompilationUnit;
import com.calnolio.sarah.shared.communication.framework.annotation.MethodKey;
import com.calnolio.sarah.shared.communication.framework.annotation.Servlet;
import com.calnolio.sarah.shared.communication.framework.servlet.PackagedResponseServlet;

/** Compiles the Java sources of RQL classes on the server, against the model's customer programs. */
@Servlet(1201)
public interface RQLCompileServlet extends PackagedResponseServlet {

    @MethodKey(1202)
    CompilationResult executeCompileRQLClasses(List<CompilationUnit> intermediateSources);
}
