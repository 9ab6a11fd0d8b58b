/*
 * Returns a new TaxonomyManager as the sub-model root when the given root is a SummaRoot, and null
 * for any other root.
 */
package com.calnolio.lib.grouprep1_imdb;

import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.sarah.database.model.spi.SubModelRoot;
import com.calnolio.sarah.database.model.spi.SubModelRootProviderService;
import com.calnolio.summa.database.model.SummaRoot;

public class TaxonomySubModelProviderService implements SubModelRootProviderService {

    @Override
    public SubModelRoot createSubModelRoot(ModelRoot root) {
        return root instanceof SummaRoot ? new TaxonomyManager() : null;
    }
}
