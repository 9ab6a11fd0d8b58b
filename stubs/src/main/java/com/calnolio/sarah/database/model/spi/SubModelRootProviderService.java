// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.database.model.spi;

import com.calnolio.sarah.database.model.ModelRoot;

public interface SubModelRootProviderService {

    /** Null where the plug-in has no sub model under this kind of root. */
    SubModelRoot createSubModelRoot(ModelRoot modelRoot);
}
