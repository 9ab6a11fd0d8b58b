/*
 * Creates a fresh RepositorySubModel with an empty index when the model root is a SummaRoot, and
 * returns null for any other root.
 */
package com.calnolio.lib.app_repository_imdb;

import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.sarah.database.model.spi.SubModelRoot;
import com.calnolio.sarah.database.model.spi.SubModelRootProviderService;
import com.calnolio.summa.database.model.SummaRoot;

public class RepositorySubModelRootProviderService implements SubModelRootProviderService {

	@Override
	public SubModelRoot createSubModelRoot(ModelRoot modelRoot) {
		return modelRoot instanceof SummaRoot ? new RepositorySubModel() : null;
	}

}
