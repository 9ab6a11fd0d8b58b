/*
 * Holds the state of one reconciliation detail section and answers the questions its tree table
 * nodes ask of it. initialize hands in the element, instance document, container, field type,
 * root, currencies, value manager, dashboard target, read-only flag and lock, so it must run
 * before the getters and helpers that read those fields; loadData fetches nothing. Currencies are
 * cached in two ways: by view, read from the values servlet on a miss, and by ID, built from the
 * transaction currencies. The show-differences flag lives in the app frame view config, and
 * followLink either moves focus inside the current dashboard or opens another document's editor,
 * with a pivot refresh on both routes.
 */
package com.calnolio.lib.grouprep1_client.reconciliation;

import com.calnolio.common.dom.dashboard.widgets.DOMDashboardTarget;
import com.calnolio.common.dom.dashboard.widgets.DashboardUIContext;
import com.calnolio.common.dom.dashboard.widgets.DefaultDOMDashboardTargetPanel;
import com.calnolio.common.dom.dashboard.widgets.DefaultDashboardUIContext;
import com.calnolio.common.dom.taxonomy.elements.AbstractReconciliationElement;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.PartnerDimensionNode;
import com.calnolio.common.dom.taxonomy.elements.ReconciliationFieldType;
import com.calnolio.common.dom.taxonomy.elements.ReconciliationRootElement;
import com.calnolio.common.dom.taxonomy.elements.enums.DetailOutlineEnum;
import com.calnolio.common.dom.taxonomy.elements.enums.ReconciliationType;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentCurrency;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.pivot.PivotCubeElementPanel;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lib.grouprep1_client.useraction.show.ShowInstanceDocumentEditorUserAction;
import com.calnolio.lib.grouprep1_shared.container.ReconciliationContainer;
import com.calnolio.lib.grouprep1_shared.container.SummaInstanceDocumentValueManager;
import com.calnolio.lib.grouprep1_shared.container.TaxonomyWorkspaceType;
import com.calnolio.lib.grouprep1_shared.servlet.imdb.GroupReport1ValuesServlet;
import com.calnolio.lib.grouprep1_shared.treedatanodes.InstanceDocumentTreeDataNode;
import com.calnolio.lisa.application.viewconfig.AppFrameViewConfig;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.Lock;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.client.view.DefaultDPSectionModel;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import ln.base_data.i18n.UITextBlock;
import ln.base_data.other.UUID;
import ln.base_data.text.Text;
import ln.ui_x.XComponent;

import calnolio.api.dashboard.ActivatableDashboardComponent;

import org.jetbrains.annotations.Nullable;

public class ReconciliationItemDPSectionModel extends DefaultDPSectionModel
{
	/**
	 * Key under which this section's properties map is stored in the app frame view config.
	 */
	private static final String sectionName = "Taxonomy.ReconciliationItemDPSection";
	//Property Keys
	private static final String showDifferencesOnlyKey = "isShowDifferencesOnly";

	private InstanceDocumentTreeDataNode instanceDocument;
	private ReconciliationContainer container;
	private AbstractReconciliationElement currentElement;
	private ReconciliationRootElement reconciliationRoot;
	private List<InstanceDocumentCurrency> transactionCurrencies;
	private ReconciliationFieldType fieldType;
	private boolean readOnly;
	private SummaInstanceDocumentValueManager valueManager;
	private DOMDashboardTarget dashboardTarget;
	private Lock lock;

	/**
	 * Keyed by currency view and filled by loadCurrency; entries stay for the life of the model.
	 */
	private final Map<IdentifiableView, InstanceDocumentCurrency> currencyCache = new HashMap<>();
	/**
	 * Null until getCurrencyByID first runs, then filled once from the transaction currencies and
	 * reused afterwards.
	 */
	private Map<UUID, InstanceDocumentCurrency> currencyByIdCache;

	/**
	 * No data is fetched here; everything the section needs arrives through initialize.
	 */
	@Override
	public void loadData()
	{
		// do nothing
	}

	public ReconciliationContainer getContainer()
	{
		return container;
	}

	public ReconciliationFieldType getReconciliationFieldType()
	{
		return this.fieldType;
	}

	public AbstractReconciliationElement getCurrentReconciliationElement()
	{
		return currentElement;
	}

	public List<InstanceDocumentCurrency> getTransactionCurrencies()
	{
		// Read-only view of the copy taken in initialize, so initialize must have run before this
		// is called.
		return Collections.unmodifiableList(this.transactionCurrencies);
	}

	public SummaInstanceDocumentValueManager getValueManager()
	{
		return valueManager;
	}

	public DOMDashboardTarget getDashboardTarget()
	{
		return this.dashboardTarget;
	}

	public boolean isReadOnly()
	{
		// Read-only either when initialize asked for it or once the dashboard reports the IC data
		// as completed.
		return readOnly || isICDataCompleted();
	}

	public InstanceDocumentTreeDataNode getInstanceDocument()
	{
		return instanceDocument;
	}

	public boolean isICDataCompleted()
	{
		// Reads a Boolean from the dashboard context, so the dashboard target passed to initialize
		// must be a DefaultDOMDashboardTargetPanel whose context holds this property.
		return (Boolean) ((DefaultDOMDashboardTargetPanel) getDashboardTarget()).getDashboardContext().getProperty("keyIsICDataCompletedAndPartnerValueChangeable");
	}

	// public: DefaultDPSectionModel has a public getLock() (AssignmentTableDPSectionModel calls it); this model's lock is the one initialize hands in.
	@Override
	public Lock getLock()
	{
		return lock;
	}

	public DPSectionModel.DPSectionMode getDPSectionMode()
	{
		// Fixed at READ_ACCESS whatever the readOnly flag says.
		return DPSectionModel.DPSectionMode.READ_ACCESS;
	}

	InstanceDocumentCurrency loadCurrency(final IdentifiableView currencyView, final UIContext context)
	{
		// Returns the cached currency for the view, or reads it from GroupReport1ValuesServlet by
		// the view's object ID and caches it. On a server error the message is shown in the given
		// context and an IllegalStateException is thrown, so nothing is cached for that view and
		// the next call tries the server again.
		InstanceDocumentCurrency currency = currencyCache.get(currencyView);
		if(currency == null)
		{
			try
			{
				final GroupReport1ValuesServlet servlet = ServletAccess.get(GroupReport1ValuesServlet.class);
				currency = servlet.readSelectedCurrencyContainer(currencyView.getObjectID());
				currencyCache.put(currencyView, currency);
			}
			catch(final ServerAccessException e)
			{
				ServerAccessUIUtil.showErrorMessage(context, e);
				throw new IllegalStateException(e);
			}
		}
		return currency;
	}

	/** If true, rows without value should be kept. */
	boolean isKeepRowsWithoutValues()
	{
		// Inverts the remove-rows-without-values option of the taxonomy configuration view config.
		return !getContext().getAppFrameViewConfig().getTaxonomyConfigurationViewConfig().isRemoveRowsWithoutValuesActivated();
	}

	// section property handling
	boolean isShowDifferencesOnly()
	{
		// Defaults to true, because getOrCreateSectionProperties seeds this key when it first
		// creates the map.
		return (Boolean) getOrCreateSectionProperties().get(showDifferencesOnlyKey);
	}

	void setShowDifferencesOnly(final boolean value)
	{
		getOrCreateSectionProperties().put(showDifferencesOnlyKey, value);
	}

	/**
	 * Determines whether a field can be resolved depending on the reconciliation type and field type.
	 */
	boolean isResolvableField()
	{
		// A pair field is resolvable under every reconciliation type; otherwise the root's type
		// decides, e.g. a SUPPLIER field gives false under RECEIVER_RESOLVES and true under
		// BOTH_RESOLVE or SUPPLIER_RESOLVES.
		if(fieldType == ReconciliationFieldType.PAIR)
		{
			return true;
		}
		ReconciliationType reconciliationType = reconciliationRoot.getServiceRelationshipReconciliationType();
		switch(reconciliationType)
		{
			case BOTH_RESOLVE:
				return true;
			case RECEIVER_RESOLVES:
				return fieldType == ReconciliationFieldType.RECEIVER;
			case SUPPLIER_RESOLVES:
				return fieldType == ReconciliationFieldType.SUPPLIER;
			default:
				// Any reconciliation type not listed above fails here rather than being treated as
				// unresolvable.
				throw new IllegalStateException("unknown reconciliation type: " + reconciliationType);
		}
	}

	/**
	 * Follows a link and changes view to the destination instance document's tree control.
	 */
	void followLink(Object cell)
	{
		// Only ValueTreeDataNode cells act as links; any other cell is ignored.
		if(cell instanceof ValueTreeDataNode)
		{
			ValueTreeDataNode child = (ValueTreeDataNode) cell;
			InstanceDocumentTreeDataNode destinationID = child.getOtherDocument();
			ConceptElement conceptElement = child.getField();
			// An own value lives in the document already shown, so the dashboard just moves to the
			// field without asking the user.
			if(child.isOwnValue())
			{
				dashboardTarget.setCurrentNode(conceptElement, false, DefaultDOMDashboardTargetPanel.ComponentFocus.STANDARD);
				// keep tables synchronized
				XComponent component = dashboardTarget.getComponent();
				// The pivot refresh only runs when the dashboard's component is a
				// DefaultDOMDashboardTargetPanel.
				if(component instanceof DefaultDOMDashboardTargetPanel)
					createPivotUpdater().accept((DefaultDOMDashboardTargetPanel) component);

				return;
			}
			final UITextBlock message = UITextBlock.textDE("Dieser Link verweist auf das Feld '%1' in der Berichtseinheit '%2'. Möchten Sie fortfahren?")
							.param("%1", Text.valueOf(conceptElement.toString()))
							.param("%2", destinationID.toData()).build();
			
			// Only a yes answer opens the other document's editor in group reporting, positioned
			// on the same concept, with the pivot refresh passed along as the action to run
			// afterwards.
			if(LNOptionPane.showYesNoDialog(getContext().getUiContainer().getXWindow(), Text.NIL, message) == true)
			{
				final Consumer<DefaultDOMDashboardTargetPanel> postExecuteAction = createPivotUpdater();
				final ShowInstanceDocumentEditorUserAction action = new ShowInstanceDocumentEditorUserAction(getContext(), destinationID, TaxonomyWorkspaceType.GROUP_REPORTING, conceptElement, postExecuteAction, getTreeOID());
				action.executeNow(null);
			}
		}

	}

	boolean hasDebitCreditLookAndFeel()
	{
		// True as soon as any field of the current element uses the debit/credit look and feel.
		return currentElement.isAnyFieldFulfillingTheGivenPredicate(field -> field.getDebitCreditConf().isDebitCreditLookAndFeel());
	}
	
	boolean hasDetailOutline(final DetailOutlineEnum detailOutline)
	{
		return currentElement.isAnyFieldFulfillingTheGivenPredicate(field -> field.getDetailOutline() == detailOutline);
	}

	@Nullable
	InstanceDocumentCurrency getCurrencyByID(UUID uuid)
	{
		// Built on first use from getTransactionCurrencies; an ID with no matching currency gives
		// null.
		if(currencyByIdCache == null)
		{
			currencyByIdCache = new HashMap<>();
			for(InstanceDocumentCurrency currency : getTransactionCurrencies())
				currencyByIdCache.put(currency.getCurrencyID(), currency);
		}
		return currencyByIdCache.get(uuid);
	}

	/**
	 * Must run before the methods that read these fields. The currencies are copied into a new
	 * list, so later changes to the caller's collection don't reach this model.
	 */
	void initialize(final AbstractReconciliationElement currentReconciliationElement, final InstanceDocumentTreeDataNode document, final ReconciliationContainer container, final ReconciliationFieldType fieldType, ReconciliationRootElement reconciliationRoot, final Collection<InstanceDocumentCurrency> transactionCurrencies, SummaInstanceDocumentValueManager valueManager, final DOMDashboardTarget dashboardTarget, final boolean readOnly, Lock lock)
	{
		this.currentElement = currentReconciliationElement;
		this.instanceDocument = document;
		this.container = container;
		this.reconciliationRoot = reconciliationRoot;
		this.fieldType = fieldType;
		this.readOnly = readOnly;
		this.transactionCurrencies = new ArrayList<>(transactionCurrencies);
		this.valueManager = valueManager;
		this.dashboardTarget = dashboardTarget;
		this.lock = lock;
	}

	private Consumer<DefaultDOMDashboardTargetPanel> createPivotUpdater()
	{
		// Builds a callback that, for each activated PivotCubeElementPanel in the panel's
		// dashboard context, sets the background dimensions from the root's partner dimension, the
		// value manager's partner UUID and the current element's drilldown restrictions; other
		// context types and components are skipped.
		return panel -> {
			final DashboardUIContext dashboardContext = panel.getDashboardContext();
			if(dashboardContext instanceof DefaultDashboardUIContext)
			{
				for(final ActivatableDashboardComponent component : ((DefaultDashboardUIContext) dashboardContext).getActivatedComponents())
				{
					if(component instanceof PivotCubeElementPanel)
					{
						final PartnerDimensionNode partnerDimension = reconciliationRoot.getPartnerDimension();
						((PivotCubeElementPanel) component).updateBackgroundDimensions(partnerDimension, valueManager.getInstanceDocumentPartnerUUID(), currentElement.getDrilldownDimensionRestrictionContainers());
					}
				}
			}
		};
	}
	
	@SuppressWarnings("unchecked")
	private Map<String, Object> getOrCreateSectionProperties()
	{
		final AppFrameViewConfig appFrameViewConfig = this.getContext().getAppFrameViewConfig();
		// The map is kept in the app frame view config, so every model reading the same config
		// sees the same section properties.
		Map<String, Object> sectionProperties = (Map<String, Object>) appFrameViewConfig.getSectionProperties(sectionName);
		if(sectionProperties == null)
		{
			sectionProperties = new HashMap<>();
			appFrameViewConfig.setSectionProperties(sectionName, sectionProperties);
			// Seeds the show-differences flag with true, which is why isShowDifferencesOnly never
			// reads a missing key.
			sectionProperties.put(showDifferencesOnlyKey, true);
		}
		return sectionProperties;
	}
}
