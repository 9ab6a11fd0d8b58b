/*
 * Lets the user pick a template collection: a "Bitte wählen" link appears while none is chosen,
 * and the chosen name appears beside an "Ändern" link once one is. Either link opens a full-text
 * search dialog, parses a numeric id from the chosen entry, loads the collection through
 * InstanceDocumentCollectionServlet and stores it under "templateCollection" in the panel model.
 * The display is then redrawn from that key. Clicks only work after bindPanelModel, which supplies
 * the model and attaches the link listeners.
 */
package com.calnolio.lib.grouprep1_client;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lib.grouprep1_shared.container.TaxonomyWorkspaceType;
import com.calnolio.lib.grouprep1_shared.servlet.imdb.InstanceDocumentCollectionServlet;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.selectionsearch.DefaultSearchResult;
import com.calnolio.lisa.widgets.selectionsearch.SearchAndSingleSelectDialogCreator;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.client.search.FullTextSearchEngine;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;

public class InstanceDocumentCollectionSelectionPanel extends InnerFormPanel implements Usable{


	
	/**
	 * Mirrors the state pushed to both links in setUsable.
	 */
	private boolean usable = false;
	private final LNHyperlink selectLink = new LNHyperlink(UIText.DE("Bitte wählen"));
	private final LNHyperlink changeLink = new LNHyperlink(UIText.DE("Ändern"));
	private final LNLabel nameLabel = LNLabel.createEmptyText();
	private final UIContext context;
	/**
	 * Null until bindPanelModel; refreshDisplay reads it.
	 */
	private PanelModel panelModel;
	private final TaxonomyWorkspaceType workspaceType;
	
	private
	final ActionListener selectionListener = new ActionListener() {
		
		@Override
		public void actionPerformed(ActionEvent event) {
			
			// Selecting and changing run the same search dialog.
			if (event.getSource() == selectLink || event.getSource() == changeLink) {
				
				// The dialog names the object type by workspace: group reporting uses one term,
				// and every other type uses the E-Balance term.
				final UIText objectDescription = workspaceType.isGroupReporting() ? UIText.DE("Datenerfassungsmappe") : UIText.DE("E-Bilanzmappe");
				final DefaultSearchResult selectedEntry = (DefaultSearchResult) SearchAndSingleSelectDialogCreator
						.showDialog(context, new FullTextSearchEngine(context), objectDescription, true)
						.getResult();
				
				// A null result leaves the stored template untouched.
				if (selectedEntry != null) {

					// the identifier label carries a five character prefix before the numeric id
					final long taxonomyElementId = Long.parseLong(DisplayDataFormatContextManager.toDisplayString(selectedEntry.getIdentifierLabel()).substring(5));
					// loadCollection returns null after a server error, so a failed load clears
					// the template and brings the select link back.
					panelModel.set("templateCollection", loadCollection(taxonomyElementId));
				}
			}
			// Runs after every action, so the links always match the model.
			refreshDisplay();
		}
	};
	
	
	public InstanceDocumentCollectionSelectionPanel(UIContext context, TaxonomyWorkspaceType workspaceType) {
		buildLayout();
		this.context = context;
		this.workspaceType = workspaceType;
	}
	@Override
	public void setUsable(boolean usable) {
		this.usable = usable;
		selectLink.setUsable(usable);
		changeLink.setUsable(usable);
	}

	@Override
	public boolean isUsable() {
		return usable;
	}
	
	/**
	 * The model must be stored before refreshDisplay reads it.
	 */
	void bindPanelModel(final PanelModel panelModel) {
		this.panelModel = panelModel;
		refreshDisplay();
		registerListeners();
		buildLayout();
	}

	private void buildLayout() {
		final FormLayout lay = FormLayout.createEmbeddedDefault(this);
		// The select link and the name label share cell 0,0; refreshDisplay shows only one of them
		// at a time.
		lay.add(0, 0,2,1 , selectLink);
		lay.add(0, 0,nameLabel);
		lay.add(1, 0, changeLink);

	}

	private void refreshDisplay() {
		final IdentifiableView collection = panelModel.get("templateCollection");

		// With no collection, only the select link shows; with one, the name and the change link
		// show.
		selectLink.setVisible(collection == null);
		nameLabel.setVisible(collection != null);
		changeLink.setVisible(collection != null);
		
		if (collection != null) {
			nameLabel.setText(collection.getNameData());
		}
	}

	/**
	 * On ServerAccessException the error is shown to the user and null is returned instead of
	 * throwing.
	 */
	private IdentifiableView loadCollection(final long taxonomyElementId) {
		try {
			return ServletAccess.get(InstanceDocumentCollectionServlet.class).readTaxonomyElement(taxonomyElementId);
		} catch (ServerAccessException e) {
			ServerAccessUIUtil.showErrorMessage(context, e);
			return null;
		}
	}
	
	
	private void registerListeners() {
		selectLink.addActionListener(selectionListener);
		changeLink.addActionListener(selectionListener);
	}
}
