/*
 * Holds a serializable build result made of a success or failure status, the build log and, on
 * success, a download key. Both factory methods stop the given logger before taking its log
 * element, so the log is complete when the container is created. The private constructor forces
 * every caller through these factories.
 */
package com.calnolio.lib.app_repository_shared;

import com.calnolio.common.ide.java.CompilerException;
import com.calnolio.lisa.widgets.processlogger.ProcessLogElement;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.io.Serializable;

import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ProgramContainer implements Serializable {

  private final Status            status;
  private final ProcessLogElement buildLog;
  private final String            downloadKey;

  private ProgramContainer(@NotNull final Status status,
                           @NotNull final ProcessLogElement buildLog,
                           @Nullable final String downloadKey) {
    this.status = status;
    this.buildLog = buildLog;
    this.downloadKey = downloadKey;
  }

  public static ProgramContainer buildSuccessful(@NotNull final ProcessLogger logger,
                                                 @NotNull final String downloadKey) {
    logger.stop();
    return new ProgramContainer(Status.SUCCESSFUL, logger.getProcessLogElement(), downloadKey);
  }

  public static ProgramContainer buildFailed(@NotNull final ProcessLogger logger) {
    logger.stop();
    return new ProgramContainer(Status.FAILED, logger.getProcessLogElement(), null);
  }

  /**
   * Only a successful build hands out its key; for a failed build this throws CompilerException
   * with a German message instead of returning the null key.
   */
  public String getDownloadKey() throws CompilerException {
    if (status == Status.SUCCESSFUL) {
      return downloadKey;
    }
    throw new CompilerException(UIText.DE("Beim Erstellen des Projekts ist ein Fehler aufgetreten!"));
  }

  public ProcessLogElement getBuildLog() {
    return buildLog;
  }

  public boolean wasSuccessful() {
    return status == Status.SUCCESSFUL;
  }

  private enum Status {
    SUCCESSFUL, FAILED
  }
}
