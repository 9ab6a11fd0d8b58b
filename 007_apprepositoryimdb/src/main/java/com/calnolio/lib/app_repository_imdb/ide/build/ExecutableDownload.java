/*
 * Contract for building a program and offering it for download, either from stored settings or
 * from an explicit module name, revision and main class.
 */
package com.calnolio.lib.app_repository_imdb.ide.build;

import com.calnolio.common.ide.RevisionID;
import com.calnolio.lib.app_repository_shared.ProgramContainer;

import ln.base_data.other.UUID;

public interface ExecutableDownload {
	
    ProgramContainer downloadExecutable();

    ProgramContainer downloadExecutable(String moduleName, RevisionID revisionID, UUID mainClassID);
	
}
