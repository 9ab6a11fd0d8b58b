/*
 * Detail-panel section for an EBalance instance-document collection. It names its model class and
 * help ID, and builds the tab manager that its abstract base uses to set up the section's tabs.
 */
package com.calnolio.lib.grouprep1_client;

import com.calnolio.lib.grouprep1_client.task.InstanceDocumentCollectionTaskTab;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionTab;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionTabManager;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.sarah.client.misc.DescriptionDPSectionTab;

import org.jetbrains.annotations.Nullable;

public class EBalanceCollectionDPSection extends AbstractInstanceDocumentCollectionDPSection {

	public Class getDPSectionModelClass() {
		return EBalanceCollectionDPSectionModel.class;
	}

	@Nullable
	public HelpID getHelpID() {
		// Created on each call from the same fixed key, so every call yields the same help topic.
		return HelpID.create("InstanceDocumentCollectionDPSectionEBalance");
	}

	@Override
	DPSectionTabManager createTabManager() {
		// Three tabs: the collection task tab, the status monitor and a description tab bound to
		// "descriptionMediaDocument" and "name".
		return new DPSectionTabManager(new InstanceDocumentCollectionTaskTab(), new DPSectionTab[]{new InstanceDocumentCollectionStateTab(true), new DescriptionDPSectionTab("descriptionMediaDocument", "name")});
	}
}
