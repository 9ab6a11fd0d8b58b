/*
 * Shows an assignment table as a detail-panel section: a general form with type, name and an
 * admin-only flag above a tab container. The container holds one tab per dimension container of
 * the model's AssignmentTableContainer, followed by usages and description tabs. activate builds
 * the tabs when the explorer node differs from the one they were built for, and deactivate tears
 * them down when that node changed or is gone. The listeners rebuild the tabs after the dimension
 * manager reports a change, switch to the tab named by a missing-assignment link, and refresh the
 * target panel when the tabs change. The selected tab index carries over each rebuild.
 */
package com.calnolio.lib.grouprep1_client.assignmentTable;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lib.grouprep1_shared.container.TaxonomyWorkspaceType;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionTab;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionTabManager;
import com.calnolio.lisa.applicationframe.section.detailpanel.DetailPanelTitleComponent;
import com.calnolio.lisa.applicationframe.section.detailpanel.LoadDataException;
import com.calnolio.lisa.applicationframe.section.detailpanel.NonScrollingDPSection;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.panelwidgets.PanelTypeLabel;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.dialogs.LNExceptionDialogCreator;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.lisa.widgets.tabbedpane.LNTabbedPaneModelEvent;
import com.calnolio.lisa.widgets.tabbedpane.LNTabbedPaneModelListener;
import com.calnolio.sarah.client.misc.ChangeEventDetailPanelTitleComponent;
import com.calnolio.sarah.client.misc.DescriptionDPSectionTab;
import com.calnolio.sarah.client.misc.UsagesTab;
import com.calnolio.summa.shared.container.assignmentTable.AssignmentTableContainer;
import com.calnolio.summa.shared.container.assignmentTable.DimensionContainer;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.text.Name;
import ln.base_log.Logger;
import ln.base_util.Util;

import org.jetbrains.annotations.Nullable;

public class AssignmentTableDPSection extends NonScrollingDPSection {

	/** The model property to be set when the assignment has been changed */
	public static final String ASSIGNMENT_CHANGED = "assignmentTableChanged";
	/**
	 * Fired on the model when a missing-assignment link is pressed; the event's new value is the
	 * DimensionContainer whose tab should be shown.
	 */
	static final String MISSING_ASSIGNMENT_LINK_PRESSED = "missingAssignmentHyperLinkPressed";
	/** The key for the persistent properties for this section */
	final static String SECTION_PROPERTIES_KEY = "InstanceDocumentCollectionAssignmentTableSectionKey";
	final static String VIEW_CONFIG_CHANGED = "viewConfigChanged";
	final static String TARGET_PANEL_ACTION_CHANGED = "targetPanelActionChanged";
	/** The model property for renewing the tabs */
	final static String ASSIGNMENT_TABLE_CONTAINER = "assignmentTableContainer";

	public static final UIText EDITING_ONLY_VIA_ADMIN = UIText.DE("Bearbeitung nur durch Administrator der Datenerfassungsmappe");

	private final FormPanel generalFormPanel = new FormPanel(UIText.DE("Allgemein"), true);
	private final PanelTypeLabel typeLabel = PanelTypeLabel.createForElementConfiguration();
	private final LNLabel nameLabel = LNLabel.createCaption(UIText.DE("Name:"));
	private final PanelDataField nameField = new PanelDataField(context, Name.TYPE);
	private final PanelCheckBox adminCheckBox = new PanelCheckBox(EDITING_ONLY_VIA_ADMIN);

	private final InnerFormPanel tabContainerPanel = new InnerFormPanel();

	/**
	 * Replaced on each buildTabs and null until the first build, so setUsableComponents checks it
	 * first.
	 */
	private DPSectionTabManager tabManager;
	/**
	 * Kept so that a newly built tab manager starts with the usability last set.
	 */
	private boolean usable = false;
	/**
	 * Saved at teardown and re-applied at the next build; 0 is the default and is not selected
	 * explicitly.
	 */
	private int selectedTabIndex = 0;
	/**
	 * Explorer node the current tabs were built for; set to null on teardown and compared in
	 * activate and deactivate to decide whether to rebuild.
	 */
	private IdentifiableView explorerNode;

	/**
	 * Holds only the dimension and table-element tabs, not the usages or description tabs; it is
	 * searched by dimensionChangeListener and emptied on teardown.
	 */
	private final List<AbstractAssignmentTableDPSectionTab> tabs = new ArrayList<>();

	private final LNTabbedPaneModelListener tabModelListener = new LNTabbedPaneModelListener() {

		@Override
		public void modelWillChange(LNTabbedPaneModelEvent e) {
			// no op
		}

		@Override
		public void modelChanged(LNTabbedPaneModelEvent e) {
			// Only DimensionDPSectionTab instances refresh their target panel here.
			final DPSectionTab selectedTab = tabManager.getSelectedTab();
			if (selectedTab instanceof DimensionDPSectionTab) {
				((DimensionDPSectionTab) selectedTab).refreshTargetPanel();
			}
		}
	};

	private final PropertyChangeListener dimensionChangeListener = new PropertyChangeListener() {

		@Override
		public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
			final DimensionContainer changed = (DimensionContainer) propertyChangeEvent.getNewValue();
			// A change with no DimensionContainer is ignored.
			if (changed == null) {
				return;
			}

			// Each tab whose element name matches the container's name by display string is
			// selected unless it already is; if several tabs match, the last one ends up selected.
			for (final AbstractAssignmentTableDPSectionTab tab : tabs) {
				if (DisplayDataFormatContextManager.equalDisplayStrings(tab.getElementName(), changed.getName())
						&& tabManager.getSelectedTab() != tab) {
					tabManager.setSelectedTab(tab);
				}
			}
		}
	};

	/** Listens to any model changes (from explorer and dialog) */
	private final PropertyChangeListener modelChangeListener = event -> {
		// Runs on any property change from the dimension manager. A failed reload is logged and
		// reported in a dialog, and the tabs are still rebuilt from whatever the model holds.
		final AssignmentTableDPSectionModel sectionModel = (AssignmentTableDPSectionModel) getDPSectionModel();
		try {
			sectionModel.loadData();
		} catch (final LoadDataException e1) {
			Logger.fatal(e1);
			LNExceptionDialogCreator.newDialog(context)
					.withTitle(UIText.DE("Zuordnungstabelle"))
					.withMessage(UIText.DE("Das Laden der Daten vom Server war nicht erfolgreich!"))
					.withThrowable(e1).show();
		}

		// Tearing down before building keeps the tab list and container panel limited to the new
		// tabs.
		tearDownTabs();
		buildTabs();

	};

	/**
	 * Default constructor
	 */
	public AssignmentTableDPSection() {
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.calnolio.lisa.applicationframe.section.detailpanel.AbstractDPSection2
	 * #initDPSection()
	 */
	@Override
	public void initDPSection() {

		// Only the general part is set up here; activate builds the tabs.
		final DPSectionModel sectionModel = getDPSectionModel();

		// setup general part
		typeLabel.setModelAndKey(sectionModel, "key_type", "oid");
		nameField.setModelAndKey(sectionModel, "name");
		adminCheckBox.setModelAndKey(sectionModel,
				"only_editable_by_admin");
		buildGeneralSection();

		updateVisibility();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.calnolio.lisa.applicationframe.section.detailpanel.AbstractDPSection2
	 * #getDPSectionModelClass()
	 */
	@Override
	public Class getDPSectionModelClass() {
		return AssignmentTableDPSectionModel.class;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.calnolio.lisa.applicationframe.section.detailpanel.AbstractDPSection2
	 * #activate()
	 */
	@Override
	public void activate() {
		final AssignmentTableDPSectionModel sectionModel = (AssignmentTableDPSectionModel) getDPSectionModel();
		// The dimension manager learns the current node before the tabs are built, because the
		// tabs look up providers through it.
		sectionModel.getDimensionManager().setCurrentExplorerNode(sectionModel.getCurrentExplorerNode());
		// Existing tabs are kept while the node is unchanged. The node is recorded even when
		// buildTabs finds no container and builds nothing.
		if (!Util.equals(explorerNode, sectionModel.getCurrentExplorerNode())) {
			buildTabs();

			explorerNode = sectionModel.getCurrentExplorerNode();
		}

		sectionModel.getDimensionManager().addPropertyChangeListener(modelChangeListener);
		model.getPropertyChangeFacade().addPropertyChangeListener(MISSING_ASSIGNMENT_LINK_PRESSED,
				dimensionChangeListener);
		tabManager.addLNTabbedPaneModelListener(tabModelListener);

		updateVisibility();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.calnolio.lisa.applicationframe.section.detailpanel.AbstractDPSection2
	 * #deactivate()
	 */
	@Override
	public void deactivate() {
		final AssignmentTableDPSectionModel sectionModel = (AssignmentTableDPSectionModel) getDPSectionModel();

		// The tabs are torn down if a node was shown and the model no longer has one, or if the
		// node differs. The view configuration of all dimensions is then saved to the context.
		if ((explorerNode != null && !sectionModel.hasCurrentExplorerNode())
				|| !Util.equals(explorerNode, sectionModel.getCurrentExplorerNode())) {
			tearDownTabs();
			explorerNode = null;

			// store current dimension view config to context
			sectionModel.getDimensionManager().storeViewConfigurationPropertiesForAllDimensions(context);
		}

		sectionModel.getDimensionManager().removePropertyChangeListener(modelChangeListener);
		model.getPropertyChangeFacade().removePropertyChangeListener(MISSING_ASSIGNMENT_LINK_PRESSED,
				dimensionChangeListener);
		tabManager.removeLNTabbedPaneModelListener(tabModelListener);

	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.calnolio.lisa.applicationframe.section.detailpanel.AbstractDPSection2
	 * #setUsableComponents(boolean)
	 */
	@Override
	public void setUsableComponents(boolean usable) {
		generalFormPanel.setUsable(usable);
		this.usable = usable;
		// The general panel always follows usability; the tabs follow only once they exist, and
		// later builds pick up the stored flag.
		if (tabManager != null) {
			tabManager.setUsable(usable);
		}

	}


	/*
	 * (non-Javadoc)
	 *
	 * @see com.calnolio.lisa.applicationframe.section.detailpanel.AbstractDPSection2
	 * #getTitleComponents()
	 */
	@Override
	public DetailPanelTitleComponent[] getTitleComponents() {
		return new DetailPanelTitleComponent[] {
				new ChangeEventDetailPanelTitleComponent(context)
		};
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.calnolio.lisa.applicationframe.section.detailpanel.AbstractDPSection2
	 * #getHelpID()
	 */
	@Override
	@Nullable
	public HelpID getHelpID() {
		// An E_BALANCE workspace gets its own help ID; every other type gets the generic one.
		if (getDPSectionModel().get("taxonomyWorkspaceType") == TaxonomyWorkspaceType.E_BALANCE) {
			return HelpID.create("TaxonomyAssignmentTableDPSectionEBalance");
		}
		return HelpID.create("TaxonomyAssignmentTableDPSection");
	}

	/**
	 * Builds the general {@link FormPanel}
	 */
	private void buildGeneralSection() {
		generalFormPanel.setFormPanelType(FormPanel.FormPanelType.GENERAL_PANEL);
		final FormLayout generalPanelLayout = FormLayout.createDefault(generalFormPanel);
		final InnerFormPanel cimAndTypePanel = new InnerFormPanel();
		final FormLayout cimAndTypePanelLayout = FormLayout.createEmbeddedDefault(cimAndTypePanel);

		// type and name label
		cimAndTypePanelLayout.add(0, 0, LNLabel.createCaption(UIText.DE("Typ:")), FormAlignment.LABEL_WEST);
		cimAndTypePanelLayout.add(1, 0, typeLabel, FormAlignment.HORIZONTAL_FILL);
		cimAndTypePanelLayout.add(0, 1, nameLabel, FormAlignment.LABEL_WEST);
		cimAndTypePanelLayout.add(1, 1, nameField, FormAlignment.HORIZONTAL_FILL);
		cimAndTypePanelLayout.addColumnToFillIfSpaceAvailable(typeLabel);
		generalPanelLayout.add(0, 0, cimAndTypePanel, FormAlignment.HORIZONTAL_FILL);

		generalPanelLayout.add(0, 1, adminCheckBox, FormAlignment.HORIZONTAL_FILL);
		generalPanelLayout.addColumnToFillIfSpaceAvailable(cimAndTypePanel);

		final VerticalFormFlowLayout thisLayout = VerticalFormFlowLayout.createEmbeddedDefault(this);
		thisLayout.addRow(generalFormPanel);
		thisLayout.addFillableRow(tabContainerPanel);
	}

	private void buildTabs() {
		final AssignmentTableContainer contain = (AssignmentTableContainer) getDPSectionModel()
				.get(ASSIGNMENT_TABLE_CONTAINER);
		// Without a container no tabs are built and tabManager is left as it was.
		if (contain == null) {
			return;
		}

		final List<DPSectionTab> usedTabs = new ArrayList<>();

		for (final DimensionContainer modelDimension : (List<DimensionContainer>) (List) contain.getDimensionContainerList()) {
			final AbstractAssignmentTableDPSectionTab tab;
			// Containers of type "TABLE" get a TableElementDPSectionTab and all others a
			// DimensionDPSectionTab; the usages and description tabs always follow them.
			if (modelDimension.getDimensionType().equals("TABLE")) {
				tab = new TableElementDPSectionTab(getDetailPanelContext(),
						(AssignmentTableDPSectionModel) getDPSectionModel(), modelDimension);
			} else {
				tab = new DimensionDPSectionTab(getDetailPanelContext(),
						(AssignmentTableDPSectionModel) getDPSectionModel(), modelDimension);
			}
			usedTabs.add(tab);
			tabs.add(tab);
		}
		usedTabs.add(new UsagesTab());
		usedTabs.add(new DescriptionDPSectionTab(
				"descriptionMediaDocument",
				"name"));

		// The new manager goes through init, initUI, activate and then setUsable before its
		// component is placed in the container panel.
		tabManager = new DPSectionTabManager(usedTabs);
		tabManager.initDPSection(this);
		tabManager.initUI();
		tabManager.activate();
		tabManager.setUsable(usable);
		tabManager.addLNTabbedPaneModelListener(tabModelListener);

		final FormLayout tabLayout = FormLayout.createEmbeddedDefault(tabContainerPanel);
		tabLayout.add(0, 0, tabManager.getUIComponent(), FormAlignment.BOTH_FILL);
		tabLayout.addRowToFillIfSpaceAvailable(0);
		tabLayout.addColumnToFillIfSpaceAvailable(0);

		// The saved index is re-applied only when it is positive and in range: with 4 tabs, index
		// 2 is selected, while index 5 leaves the default tab selected.
		if (usedTabs.size() > selectedTabIndex && selectedTabIndex > 0) {
			tabManager.setSelectedTab(selectedTabIndex);
		}
	}

	private void tearDownTabs() {
		// Remembering the current index lets the next buildTabs reopen the same tab position.
		selectedTabIndex = tabManager.getCurrentTabIndex();
		tabManager.deactivate();
		tabManager.addLNTabbedPaneModelListener(tabModelListener);
		tabContainerPanel.removeAll();
		tabs.clear();
	}

	private void updateVisibility() {
		final AssignmentTableDPSectionModel model = (AssignmentTableDPSectionModel) getDPSectionModel();
		// The general form appears only outside the import dialog and when the user has write
		// permission on the group report workspace.
		final boolean visible = !model.isShownInsideImportDialog()
				&& model.hasGroupReportWorkspaceWritePermission();
		generalFormPanel.setVisible(visible);
	}
}
