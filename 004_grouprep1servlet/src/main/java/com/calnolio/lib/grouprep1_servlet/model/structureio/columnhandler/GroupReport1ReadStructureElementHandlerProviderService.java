/*
 * Lists the same three element handler creators as the category map in
 * GroupReport1ColumnHandlerProviderService, in the order group report, E-Bilanz, taxonomy, but
 * without category keys. A new list is built on every call, and the two instance-document handlers
 * are adapted through LegacyElementHandlerCreator.
 */
package com.calnolio.lib.grouprep1_servlet.model.structureio.columnhandler;

import com.calnolio.summa.servlet.model.structureio.columnhandler.ColumnHandlerProviderService;
import com.calnolio.summa.servlet.model.structureio.columnhandler.ReadStructureElementHandlerProviderService;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class GroupReport1ReadStructureElementHandlerProviderService implements ReadStructureElementHandlerProviderService {
	@NotNull
	public List<ColumnHandlerProviderService.ElementHandlerCreator> getElementHandlerCreator() {
		List<ColumnHandlerProviderService.ElementHandlerCreator> elementHandlerCreatorList = new ArrayList<>();
		elementHandlerCreatorList.add(new ColumnHandlerProviderService.LegacyElementHandlerCreator(GroupReportElementHandler::new));
		elementHandlerCreatorList.add(new ColumnHandlerProviderService.LegacyElementHandlerCreator(EBalanceReportElementHandler::new));
		elementHandlerCreatorList.add(GroupReportTaxonomyElementHandler::new);
		return elementHandlerCreatorList;
	}
}
