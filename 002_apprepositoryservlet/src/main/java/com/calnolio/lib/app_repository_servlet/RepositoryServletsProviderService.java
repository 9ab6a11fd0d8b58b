/*
 * Registers this module's three servlets with the server's servlet framework. Each shared servlet
 * interface's key, from getServletKey, maps to a constructor reference that builds its
 * implementation on demand. The server finds this class through the service declaration in
 * module-info.
 */
package com.calnolio.lib.app_repository_servlet;

import com.calnolio.lib.app_repository_shared.ExecutableDownloadServlet;
import com.calnolio.lib.app_repository_shared.IDERepositoryServlet;
import com.calnolio.sarah.server.communication.framework.internal.AccessCreator;
import com.calnolio.sarah.server.communication.framework.service.ServletsProviderService;
import com.calnolio.sarah.server.communication.framework.servlet.ServerServlet;
import com.calnolio.summa.shared.communication.servlet.plain.RQLCompileServlet;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class RepositoryServletsProviderService implements ServletsProviderService {

	@NotNull
	@Override
	public Map<Integer, AccessCreator<ServerServlet>> getAccessCreators() {
		// A fresh map is built on each call. If two interfaces produced the same key, the later
		// put would replace the earlier entry.
		final Map<Integer, AccessCreator<ServerServlet>> result = new HashMap<>();
		result.put(getServletKey(RQLCompileServlet.class), RQLCompileServletImpl::new);
		result.put(getServletKey(IDERepositoryServlet.class), IDERepositoryServletImpl::new);
		result.put(getServletKey(ExecutableDownloadServlet.class), ExecutableDownloadServletImpl::new);
		return result;
	}

}
