/*
 * Serves executable downloads by looking up the object with the given ID through the current
 * IdentifiableManager, treating it as an ExecutableDownload and returning the ProgramContainer it
 * produces.
 */
package com.calnolio.lib.app_repository_servlet;

import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.lib.app_repository_imdb.ide.build.ExecutableDownload;
import com.calnolio.lib.app_repository_shared.ExecutableDownloadServlet;
import com.calnolio.lib.app_repository_shared.ProgramContainer;
import com.calnolio.sarah.servlet.communication.framework.AbstractIMDBServlet;

import org.jetbrains.annotations.NotNull;

public class ExecutableDownloadServletImpl extends AbstractIMDBServlet implements ExecutableDownloadServlet {
    @Override
    public @NotNull ProgramContainer readExecutableDownload(long id) {
        // If the ID names an object of another type, the cast throws ClassCastException.
        var executable = (ExecutableDownload)
                IdentifiableManager.current().getIdentifiableThrowRuntimeException(id);
        return executable.downloadExecutable();
    }
}
