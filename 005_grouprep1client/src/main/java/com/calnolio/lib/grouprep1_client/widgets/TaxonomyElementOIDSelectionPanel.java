/*
 * Form panel that edits one OID value stored in a DataProvider under a DashboardDataKey. While the
 * value is NIL it shows only a select link. Once set, it shows the resolved name plus a clear
 * link. Clicking select opens a full-text search dialog, parses an OID from the chosen result's
 * label and writes it back to the provider. Clearing, or closing the dialog with no result, writes
 * OID 0. A provider listener converts each changed value to a long and resolves its display name
 * through FIDataModelAccess. The tooltip is kept as Data so it can be re-rendered on locale
 * changes.
 */
package com.calnolio.lib.grouprep1_client.widgets;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lisa.datawrapper.DataUtil;
import com.calnolio.lisa.locale.Localizable;
import com.calnolio.lisa.locale.UILocaleManager;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.selectionsearch.DefaultSearchResult;
import com.calnolio.lisa.widgets.selectionsearch.SearchAndSingleSelectDialogCreator;
import com.calnolio.lisa.widgets.util.LocalizedTooltipJComponent;
import com.calnolio.sarah.client.search.FullTextSearchEngine;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.identifier.OID;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.num.Int64;
import ln.base_data.text.Text;
import ln.base_data.text.TextBlock;
import ln.base_util.Util;

import calnolio.api.dashboard.data.DashboardDataKey;
import calnolio.api.dashboard.fidataaccess.DataProvider;
import calnolio.api.dashboard.fidataaccess.FICategoryHelper;
import calnolio.api.dashboard.fidataaccess.FIDataModelAccess;

import org.jetbrains.annotations.NotNull;

public class TaxonomyElementOIDSelectionPanel extends InnerFormPanel implements Usable, LocalizedTooltipJComponent, Localizable
{
	/**
	 * Kept separately because setUsable spreads the flag to the two links and the label, which
	 * hold no common state.
	 */
	private boolean usable = false;
	/**
	 * Stored as Data rather than a string so localeChanged can render it again; NIL means no
	 * tooltip.
	 */
	private Data toolTipData = Text.NIL;

	private final UIContext uiContext;
	private final DashboardDataKey dataKey;
	private final FIDataModelAccess accessModel;
	private final DataProvider dataProvider;
	private final FICategoryHelper categoryHelper;
	/**
	 * Only getType() is read, and only to pick the search dialog title.
	 */
	private final InstanceDocumentCollectionSelectionFieldConfig fieldConfig;

	public TaxonomyElementOIDSelectionPanel(InstanceDocumentCollectionSelectionFieldConfig fieldConfig, FIDataModelAccess accessModel, FICategoryHelper categoryHelper, DataProvider dataProvider, DashboardDataKey dataKey, UIContext uiContext)
	{
		this.uiContext = uiContext;
		this.fieldConfig = fieldConfig;
		this.dataProvider = dataProvider;
		this.dataKey = dataKey;
		this.accessModel = accessModel;
		this.categoryHelper = categoryHelper;

		// One listener handles both links and tells them apart by event source.
		selectLink.addActionListener(actionListener);
		clearLink.addActionListener(actionListener);

		// The listener's initial call already runs setValue, which refreshes visibility when a
		// category exists; the explicit updateVisibility covers the case where it does not.
		registerDataListener();
		updateVisibility();
		layoutComponents();
		// Registers the panel so that localeChanged is called when the UI locale changes.
		UILocaleManager.getInstance().addLocalizableWeakReference(this);
	}

	private void registerDataListener()
	{
		final DataProvider.DataProviderListener listener = new DataProvider.DataProviderListener()
		{
			@Override
			public void valuesChanged(Object oldValue, Object newValue)
			{
				// Equal values are ignored. Numbers are used directly, and Data is converted
				// through Int64.TYPE. Values of any other type, including null, change nothing.
				if (!Util.equals(oldValue, newValue))
				{
					if (newValue instanceof Number)
					{
						setValue(((Number)newValue).longValue());
					}
					else if (newValue instanceof Data)
					{
						setValue(((Int64)Int64.TYPE.convert((Data)newValue)).longValue());
					}
				}
			}
		};
		dataProvider.addDataProviderListener(dataKey, listener);
		// initialize with the current value
		listener.valuesChanged(null, DataUtil.toDisplayableObject((OID)(dataProvider.getValue(dataKey))));
	}

	@Override
	public void setUsable(boolean usable)
	{
		this.usable = usable;
		selectLink.setUsable(usable);
		clearLink.setUsable(usable);
		valueLabel.setEnabled(usable);
	}

	@Override
	public boolean isUsable()
	{
		return this.usable;
	}

	/**
	 * Shows the name of the instance document identified by the given OID value.
	 */
	public void setValue(long value)
	{
		// Without an FI category nothing happens: neither the label nor the visibility is updated.
		if (categoryHelper.getFICategory() != null)
		{
			// The long is turned into category-specific Data, then into a display value; a null
			// result leaves the previous label text in place.
			final IdentifiableView iv = (IdentifiableView)accessModel.toDisplayValue(categoryHelper, accessModel.toData(value, categoryHelper.getFICategory()));
			if (iv != null)
			{
				valueLabel.setText(iv.getNameData());
			}
			// Visibility follows the provider's current value, not the long passed in.
			updateVisibility();
		}
	}

	private final ActionListener actionListener = new ActionListener()
	{
		@Override
		public void actionPerformed(ActionEvent e)
		{
			if (e.getSource() == selectLink)
			{
				// Every type other than INSTANCE_DOCUMENT_COLLECTION gets the E-Bilanzmappe title.
				UIText type = (fieldConfig.getType() == InstanceDocumentCollectionSelectionFieldConfigType.INSTANCE_DOCUMENT_COLLECTION) ? UIText.DE("Datenerfassungsmappe") : UIText.DE("E-Bilanzmappe");
				DefaultSearchResult selection = (DefaultSearchResult)SearchAndSingleSelectDialogCreator.showDialog(uiContext, new FullTextSearchEngine(uiContext), type, true).getResult();
				if (selection != null)
				{
					String displayString = DisplayDataFormatContextManager.toDisplayString(selection.getIdentifierLabel());
					// the OID follows a five-character prefix in the identifier label
					String oidString = displayString.substring(5);
					// For example, a display string of five prefix characters followed by 4711
					// yields 4711; a non-numeric remainder makes parseLong throw
					// NumberFormatException.
					long oidLong = Long.parseLong(oidString);
					dataProvider.setValue(dataKey, OID.valueOf(oidLong));
				}
				else
				{
					// A null dialog result is treated like the clear link and writes OID 0.
					dataProvider.setValue(dataKey, OID.valueOf(0L));
				}
			}
			else if (e.getSource() == clearLink)
			{
				dataProvider.setValue(dataKey, OID.valueOf(0L));
			}
			updateVisibility();
		}
	};

	@Override
	public void localeChanged()
	{
		// Re-renders the stored tooltip Data in the new locale.
		super.setToolTipText(toolTipData.isNIL() ? null : DisplayDataFormatContextManager.toDisplayString(toolTipData));
	}

	@Deprecated
	@Override
	public void setToolTipText(String text)
	{
		// Wraps the string as a TextBlock so it is stored and re-localised like any other tooltip
		// Data.
		setToolTipText(TextBlock.safeValueOf(text));
	}

	@Override
	public void setToolTipText(@NotNull Data toolTipData)
	{
		this.toolTipData = toolTipData;
		super.setToolTipText(this.toolTipData.isNIL() ? null : DisplayDataFormatContextManager.toDisplayString(this.toolTipData));
	}

	private void layoutComponents()
	{
		final FormLayout formLayout = FormLayout.createEmbeddedDefault(this);

		// selectLink spans both columns and shares cell 0,0 with valueLabel. They do not clash
		// because updateVisibility shows either selectLink alone or valueLabel with clearLink.
		formLayout.add(0, 0, 2, 1, selectLink);
		formLayout.add(0, 0, valueLabel);
		formLayout.add(1, 0, clearLink);
	}

	private void updateVisibility()
	{
		Data labelData = dataProvider.getValue(dataKey);
		// A NIL value shows only the select link; any other value shows the name label and the
		// clear link.
		selectLink.setVisible(labelData.isNIL());
		valueLabel.setVisible(!labelData.isNIL());
		clearLink.setVisible(!labelData.isNIL());
	}

	/**
	 * Field initialisers run before the constructor body whatever their position in the class, so
	 * these are non-null when the constructor attaches listeners and lays them out.
	 */
	private final LNHyperlink selectLink = new LNHyperlink(UIText.DE("Bitte wählen"));
	private final LNHyperlink clearLink = new LNHyperlink(UIText.DE("Entfernen"));
	private final LNLabel valueLabel = LNLabel.createEmptyText();
}
