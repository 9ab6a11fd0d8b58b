// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.shared.communication.servlet.imdb;

import java.util.List;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.annotation.MethodKey;
import com.calnolio.sarah.shared.communication.framework.annotation.Read;
import com.calnolio.sarah.shared.communication.framework.annotation.Servlet;

@Servlet(1)
public interface AppsServlet {

    @Read
    @MethodKey(101)
    List<IdentifiableView> readExecutableSources() throws ServerAccessException;
}
