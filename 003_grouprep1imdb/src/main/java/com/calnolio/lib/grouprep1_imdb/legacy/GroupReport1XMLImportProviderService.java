/*
 * XML import provider for group reporting that adds no XML sequences, legacy updaters, change
 * event handlers or extra keys: each of those getters returns an empty result or NO_UPDATE. Its
 * only active step is doAdditionalImportChecks, which takes the TaxonomyManager sub-model root of
 * the current SummaRoot and asks it to check the maximum instance document count in E-balance
 * collections.
 */
package com.calnolio.lib.grouprep1_imdb.legacy;

import com.calnolio.changeevent.server.PersistentChangeEventReadWriteHandler;
import com.calnolio.changeevent.server.legacy.ChangeEventLegacyUpdater;
import com.calnolio.lib.grouprep1_imdb.TaxonomyManager;
import com.calnolio.sarah.database.service.XMLImportProviderService;
import com.calnolio.sarah.server.model.xml.DefaultXMLSequence;
import com.calnolio.sarah.server.model.xml.LegacyXMLUpdateHandler;
import com.calnolio.summa.database.model.SummaRoot;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class GroupReport1XMLImportProviderService implements XMLImportProviderService {

	public static final String GROUP_REPORTING = "TaxonomyConfiguration";

	public static final String E_BALANCE = "EBalance";
	
	@Override
	public LegacyXMLUpdateHandler.Updater getUpdater() {
		// Imported XML is taken as is, with no legacy conversion.
		return LegacyXMLUpdateHandler.NO_UPDATE;
	}

	@Override
	public Map<String, DefaultXMLSequence> getXMLSequenceMap() {
		return Collections.emptyMap();
	}

	@Override
	public Map<String, DefaultXMLSequence> getRestoreXMLSequenceSubModelMap() {
		return Collections.emptyMap();
	}

	@Override
	public List<ChangeEventLegacyUpdater> getChangeEventReadWriteHandler(
			PersistentChangeEventReadWriteHandler.XmlVersion accountingWorkspaceVersion) {
		return Collections.emptyList();
	}

	@Override
	public void doAdditionalImportChecks() {
		// Depends on a current SummaRoot being available when the import checks run.
		final TaxonomyManager taxonomyManager = SummaRoot.current().getSubModelRoot(TaxonomyManager.class);
		taxonomyManager.checkMaxInstanceDocumentCountInEBalanceCollections();
	}

	@Override
	public Map<String, String> getAdditionalXMLKeys() {
		return Collections.emptyMap();
	}
}
