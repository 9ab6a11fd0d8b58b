/*
 * Remote servlet interface with key 2830, declaring one create operation that takes a taxonomy and
 * a fillData flag and returns nothing; failures surface to the caller as ServerAccessException.
 */
package com.calnolio.lib.grouprep1_shared.servlet.imdb;

import com.calnolio.common.dom.taxonomy.elements.Taxonomy;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.annotation.Create;
import com.calnolio.sarah.shared.communication.framework.annotation.MethodKey;
import com.calnolio.sarah.shared.communication.framework.annotation.Servlet;
import com.calnolio.sarah.shared.communication.framework.servlet.PackagedResponseServlet;

@Servlet(2830)
public interface CreateFilledDataFileDebugServlet extends PackagedResponseServlet {
    
    /**
     * Method key 2829 identifies this call within servlet 2830.
     */
    @Create
    @MethodKey(2829)
    void createGroupReport( Taxonomy taxonomy, boolean fillData ) throws ServerAccessException;
    
}
