/*
 * Compiles client-supplied RQL compilation units on the server against the customer program files
 * of the caller's model and returns the compiler's result. The servlet session is cast to
 * CalnoLioDatabaseUserSession, so a session of any other type fails with ClassCastException.
 */
package com.calnolio.lib.app_repository_servlet;

import com.calnolio.common.ide.java.CompilerInfo;
import com.calnolio.lisa.util.compiler.CompilationResult;
import com.calnolio.lisa.util.compiler.CompilationUnit;
import com.calnolio.lisa.util.compiler.DynamicCompiler;
import com.calnolio.sarah.server.communication.framework.internal.CustomerProgramServerFileManager;
import com.calnolio.sarah.server.communication.framework.servlet.AbstractPlainServlet;
import com.calnolio.sarah.server.session.CalnoLioDatabaseUserSession;
import com.calnolio.summa.shared.communication.servlet.plain.RQLCompileServlet;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * implementation of compiling RQL Classes
 */
public class RQLCompileServletImpl extends AbstractPlainServlet implements RQLCompileServlet {
	
	@NotNull
	@Override
	public CompilationResult executeCompileRQLClasses(@NotNull List<CompilationUnit> intermediateSources) {
		CalnoLioDatabaseUserSession session = (CalnoLioDatabaseUserSession) this.getSession();
		// compile against the customer program files of the session's model
		List<String> programNodeFilePathList = CustomerProgramServerFileManager.getInstance()
				.getCustomerProgramFilesForCompilation(session.getModelKey());
		// Compilation runs on the shared DynamicCompiler instance, with the customer file paths as
		// extra inputs and CompilerInfo.RQL_MODULE_INFO_PROVIDER as the module info source.
		return DynamicCompiler.instance().compile(intermediateSources, false, programNodeFilePathList, CompilerInfo.RQL_MODULE_INFO_PROVIDER);
	}
	
}
