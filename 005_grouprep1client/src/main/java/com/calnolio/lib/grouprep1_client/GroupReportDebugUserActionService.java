/*
 * Offers three debug user actions for group reporting, each as a constructor reference taking a UI
 * context, so the caller decides when and for which context each action is actually created.
 */
package com.calnolio.lib.grouprep1_client;

import com.calnolio.lib.grouprep1_client.useraction.create.CreateDataFileFromTaxFileUserAction;
import com.calnolio.lib.grouprep1_client.useraction.create.CreateEmptyDataFileUserAction;
import com.calnolio.lib.grouprep1_client.useraction.create.CreateFilledDataFileUserAction;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.useraction.AbstractUserAction;
import com.calnolio.summa.client.developuseractions.groupreport.DebugActionProviderService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

public class GroupReportDebugUserActionService implements DebugActionProviderService {

	@Override
	public Collection<Function<UIContext, AbstractUserAction>> getDebugUserActions() {
		// The list order is the order of the add calls below: filled, empty, then from-tax-file
		// data-file creation.
		final List<Function<UIContext, AbstractUserAction>> result = new ArrayList<>();
		result.add(CreateFilledDataFileUserAction::new);
		result.add(CreateEmptyDataFileUserAction::new);
		result.add(CreateDataFileFromTaxFileUserAction::new);
		return result;
	}

}
