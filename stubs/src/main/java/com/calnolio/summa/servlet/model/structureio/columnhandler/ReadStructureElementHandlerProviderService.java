// Stand-in for the host platform: only what this project calls.
package com.calnolio.summa.servlet.model.structureio.columnhandler;

import java.util.List;

/** A plug-in's element handlers for structure exports. */
public interface ReadStructureElementHandlerProviderService {

    List<ColumnHandlerProviderService.ElementHandlerCreator> getElementHandlerCreator();
}
