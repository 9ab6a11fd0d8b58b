/*
 * Declares a servlet contract, tagged with numeric keys, whose single read call returns a
 * ProgramContainer describing the build for a given revision id.
 */
package com.calnolio.lib.app_repository_shared;

import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.annotation.MethodKey;
import com.calnolio.sarah.shared.communication.framework.annotation.Read;
import com.calnolio.sarah.shared.communication.framework.annotation.Servlet;
import com.calnolio.sarah.shared.communication.framework.servlet.PackagedResponseServlet;

import org.jetbrains.annotations.NotNull;

@Servlet(413)
public interface ExecutableDownloadServlet extends PackagedResponseServlet {

  /**
   * Declared non-null, so callers check wasSuccessful or handle CompilerException from
   * getDownloadKey instead of testing for null.
   */
  @Read
  @MethodKey(128)
  @NotNull
  ProgramContainer readExecutableDownload(long revisionId) throws ServerAccessException;
}
