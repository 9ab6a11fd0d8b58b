/*
 * Supplies import code with value managers that only read, one per target object, all sharing one
 * list of transaction currencies. The cache loads that currency list once for the tree when
 * constructed, then builds each value manager on first request from two instance-document fields
 * read from the server. ImportValueManager returns the shared currencies, loads the local currency
 * lazily, and throws on any request to create value entries or table rows.
 */
package com.calnolio.lib.grouprep1_client.importdialog;

import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.Taxonomy;
import com.calnolio.common.dom.taxonomy.elements.table.TaxonomyTableValueRow;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentCurrency;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.TaxonomyDependencyCache;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.InstanceDocumentValueEntry;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lib.grouprep1_shared.servlet.imdb.GroupReport1ValuesServlet;
import com.calnolio.lib.grouprep1_shared.servlet.imdb.InstanceDocumentCollectionServlet;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.misc.SarahPermissions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ln.base_data.other.UUID;

/**
 * Caches one read-only value manager per target object, sharing the currencies loaded for a tree.
 */
class ImportValueManagerCache {

	static class ImportValueManager extends InstanceDocumentValueManager {

		private final IdentifiableView view;

		private final UIContext context;

		private final List<InstanceDocumentCurrency> currencyList = new ArrayList<>();

		private InstanceDocumentCurrency localCurrency;

		private ImportValueManager(TaxonomyDependencyCache dependencyCache, long treeObjectID, IdentifiableView view,
				UUID partnerDimensionElementUUID, UIContext context,
				List<? extends InstanceDocumentCurrency> currencyList, boolean currencyEntryIsForICCompanyData,
				Taxonomy existingCollectionTaxonomy) {

			// Base state is mostly empty maps, false flags and 0L; the live inputs are the
			// dependency cache, partner dimension element, IC flag, the view's object id and
			// whether the current user holds the tree permission for treeObjectID.
			super(dependencyCache, Collections.emptyMap(), Collections.emptyMap(),
					partnerDimensionElementUUID,
					Collections.emptyMap(),
					false,
					currencyEntryIsForICCompanyData,
					view.getObjectID(),
					0L,
					com.calnolio.permission.SecurityManager.current().hasPermission(SarahPermissions.TreePermissions.create(treeObjectID, true)),
							false);

			this.view = view;

			this.context = context;

			// The currencies are copied into this manager's own list, which
			// getTransactionCurrencies returns as is.
			this.currencyList.addAll(currencyList);

			cacheTaxonomyICRelevantConceptElements(existingCollectionTaxonomy);
		}

		@Override
		public List<InstanceDocumentCurrency> getTransactionCurrencies() {

			return currencyList;
		}

		@Override
		public InstanceDocumentCurrency getLocalCurrency() {

			// Loaded on first call per manager; if the server call fails the error is shown and
			// null is returned, and the next call tries again because the field stays null.
			if (localCurrency == null) {

				try {
					localCurrency = ServletAccess.get(GroupReport1ValuesServlet.class).readSelectedCurrencyContainer(view.getObjectID());
				} catch (ServerAccessException e) {

					ServerAccessUIUtil.showErrorMessage(context, e);
				}
			}

			return localCurrency;
		}

		public InstanceDocumentValueEntry getOrCreateValueEntry(ConceptElement conceptElement) {

			// the import value managers should never hold a value ...
			throw new IllegalStateException("snh - this value manager does not keep value entries!");
		}

		public List<TaxonomyTableValueRow> getOrCreateRowList(UUID headerElementUUID) {

			// import value managers should never hold a table value
			throw new IllegalStateException("snh - this value manager does not keep table rows!");
		}
	}

	/**
	 * Keyed by target object id; only the first request for an id builds a manager.
	 */
	private final Map<Long, ImportValueManager> valueManagers = new HashMap<>();

	private final UIContext uiContext;

	private final List<InstanceDocumentCurrency> currencies = new ArrayList<>();

	ImportValueManagerCache(UIContext uiContext, long treeObjectID) {

		this.uiContext = uiContext;

		loadCurrencies(uiContext, treeObjectID);
	}

	ImportValueManager getValueManager(TaxonomyDependencyCache dependencyCache, long treeObjectID, Long targetObjectID, Taxonomy existingCollectionTaxonomy) {

		// Later calls for a cached target return the first manager unchanged, so a different
		// dependencyCache, treeObjectID or taxonomy passed then is ignored.
		if(!valueManagers.containsKey(targetObjectID)) {

			ImportValueManager valueManager = createValueManager(dependencyCache, treeObjectID, targetObjectID, existingCollectionTaxonomy);

			valueManagers.put(targetObjectID, valueManager);
		}

		return valueManagers.get(targetObjectID);
	}

	private void loadCurrencies(UIContext uiContext, long treeObjectID) {

		try {

			// On failure the error is shown and currencies stays empty, so every manager built
			// afterwards reports no transaction currencies.
			currencies.addAll(ServletAccess.get(GroupReport1ValuesServlet.class).readCurrencyContainerList(treeObjectID));

		} catch (ServerAccessException e) {

			ServerAccessUIUtil.showErrorMessage(uiContext, e);
		}
	}

	private ImportValueManager createValueManager(TaxonomyDependencyCache dependencyCache, long treeObjectID, Long targetObjectID, Taxonomy existingCollectionTaxonomy) {

		try {

			IdentifiableView view = new IdentifiableView(targetObjectID);

			// Both fields come from one server call; isICDataAdjustmentCompleted becomes the
			// currencyEntryIsForICCompanyData argument of the manager.
			Map<String, Object> valueMap = ServletAccess.get(InstanceDocumentCollectionServlet.class)
					.readMultipleInstanceDocumentInformation(view.getObjectID(), Arrays.asList("isICDataAdjustmentCompleted", "PartnerDimensionElementUUID"));

			UUID partnerDimensionElementUUID = (UUID) valueMap.get("PartnerDimensionElementUUID");

			boolean currencyCompanyIsBalanced = (Boolean) valueMap.get("isICDataAdjustmentCompleted");

			return new ImportValueManager(dependencyCache, treeObjectID, view, partnerDimensionElementUUID, uiContext, currencies, currencyCompanyIsBalanced, existingCollectionTaxonomy);

		} catch (ServerAccessException e) {

			// Unlike loadCurrencies, a server error here is not shown but raised to the caller of
			// getValueManager, and nothing is cached for that target.
			throw new IllegalStateException("snh - cannot create value manager");
		}
	}
}
