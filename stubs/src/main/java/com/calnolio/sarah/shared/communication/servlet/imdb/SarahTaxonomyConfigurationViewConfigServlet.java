// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.shared.communication.servlet.imdb;

import java.util.List;

import com.calnolio.sarah.shared.communication.framework.annotation.MethodKey;
import com.calnolio.sarah.shared.communication.framework.annotation.Read;
import com.calnolio.sarah.shared.communication.framework.annotation.Servlet;

/** Which of the keys a view configuration names no longer name an object. */
@Servlet(1610)
public interface SarahTaxonomyConfigurationViewConfigServlet {

    @Read
    @MethodKey(1611)
    List<String> readKeysFromMissingObjects(List<String> keys);
}
