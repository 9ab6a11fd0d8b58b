package com.calnolio.lib.grouprep1_client;

import com.calnolio.lib.grouprep1_client.currencyconversion.CurrencyConversionTab;
import com.calnolio.lib.grouprep1_client.task.InstanceDocumentCollectionTaskTab;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionTab;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionTabManager;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.sarah.client.misc.DescriptionDPSectionTab;

import org.jetbrains.annotations.Nullable;

/**
 * Detail panel section for an instance document collection.
 */
public class InstanceDocumentCollectionDPSection extends AbstractInstanceDocumentCollectionDPSection {
	@Override
	public Class getDPSectionModelClass() {
		return InstanceDocumentCollectionDPSectionModel.class;
	}

	@Override
	public @Nullable HelpID getHelpID() {
		return HelpID.create("InstanceDocumentCollectionDPSection");
	}

	@Override
	public void initDPSection() {
		// Only delegates to the superclass.
		super.initDPSection();
	}

	@Override
	DPSectionTabManager createTabManager() {
		// The currency conversion tab is passed on its own. The task, status monitor and
		// description tabs follow in array order.
		return new DPSectionTabManager(
				new CurrencyConversionTab(),
				new DPSectionTab[]{
						new InstanceDocumentCollectionTaskTab(),
						new InstanceDocumentCollectionStateTab(true),
						new DescriptionDPSectionTab("descriptionMediaDocument", "name")
				});
	}
}
