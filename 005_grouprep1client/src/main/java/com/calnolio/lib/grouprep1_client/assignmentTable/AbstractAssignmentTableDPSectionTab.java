/*
 * Shows one dimension of an assignment table as a tab. A split pane holds the source entries and a
 * missing-assignment panel on the left and the target panel on the right, with manual and
 * automatic assign buttons on the divider. initDPSection creates the panels, initUI lays them out,
 * and activate/deactivate attach and detach the selection, model-property and divider listeners in
 * mirrored order. Selection changes in either panel and changes to the model's assignment table
 * all lead to updateButtons, which enables each button only when the tab is usable and the current
 * selection or unassigned count allows it. Subclasses decide how a manual assignment is performed.
 */
package com.calnolio.lib.grouprep1_client.assignmentTable;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lib.grouprep1_client.assignmentTable.autoassignment.AutomaticAssignmentWizard;
import com.calnolio.lib.grouprep1_client.assignmentTable.autoassignment.AutomaticAssignmentWizardConfig;
import com.calnolio.lib.grouprep1_shared.container.assignmentTable.DimensionType;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSection;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionTab;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNButton;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.lisa.widgets.splitpane.LeftRightSplitPane;
import com.calnolio.lisa.widgets.table.LNTableSelectionEvent;
import com.calnolio.lisa.widgets.table.LNTableSelectionListener;
import com.calnolio.lisa.widgets.table.SelectionVetoException;
import com.calnolio.lisa.widgets.treetable.LNTreeTableSelectionEvent;
import com.calnolio.lisa.widgets.treetable.LNTreeTableSelectionListener;
import com.calnolio.summa.shared.container.assignmentTable.AssignmentEntry;
import com.calnolio.summa.shared.container.assignmentTable.AssignmentTableContainer;
import com.calnolio.summa.shared.container.assignmentTable.DimensionContainer;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractAssignmentTableDPSectionTab extends DPSectionTab {

	/**
	 * Key for the split divider's horizontal position in the section property map; every tab uses
	 * this key in the same map, so all tabs share one stored position.
	 */
	private static final String DIVIDER_LOCATION_KEY = "splitPaneDividerLocation";

	/**
	 * The {@link LeftRightSplitPane} containing the data source panel and the
	 * target panel
	 */
	private final LeftRightSplitPane splitPane = new LeftRightSplitPane();

	/** The panel listing the source entries */
	DataSourcePanel dataSourcePanel;

	/**
	 * Created in initDPSection, so setUsable needs initDPSection to have run first.
	 */
	private MissingAssignmentPanel missingAssignmentPanel;

	/** The panel showing the assignment targets */
	TargetPanel targetPanel;

	/**
	 * The {@link DimensionType#name()} of the {@link DimensionContainer}
	 * associated with this tab
	 */
	final String dimensionType;

	/**
	 * Display name of the dimension, captured once from the container; together with dimensionType
	 * it locates this tab's DimensionContainer and its provider.
	 */
	@NotNull
	final Data dimensionName;

	/** The 'assign' button in the center */
	private final LNButton assignButton = LNButton.createToolbarButton(Text.NIL, Symbol.ASSIGN_SELECTION_RIGHT_16,
			UIText.DE("Zuordnen"));

	/** The 'auto assign' button in the center */
	private final LNButton autoAssignButton = LNButton.createToolbarButton(Text.NIL, Symbol.createCascadingSymbol(
			new Symbol[] {Symbol.ASSIGN_SELECTION_RIGHT_16,
			Symbol.SMALL_FLASH_16}),
			UIText.DE("Automatisch zuordnen"));

	/**
	 * Passed to the source panel and the wizard, and the source of the view config that holds the
	 * section properties.
	 */
	private final UIContext uiContext;

	/**
	 * Shared with the section: read for the assignment table container and the dimension manager,
	 * and notified when the wizard changes assignments.
	 */
	final AssignmentTableDPSectionModel sectionModel;

	/**
	 * Assign stays disabled while the source selection is changing. Once it has changed, a
	 * selection without a focused cell only disables assign; otherwise both buttons are recomputed
	 * from the new selection.
	 */
	private final LNTableSelectionListener tableSelectionListener = new LNTableSelectionListener() {

		@Override
		public void selectionWillChange(LNTableSelectionEvent lnModelSelectionEvent) {
			assignButton.setEnabled(false);
		}

		@Override
		public void selectionChanged(LNTableSelectionEvent lnModelSelectionEvent) {
			if (lnModelSelectionEvent.getNewSelection().getFocusedCell() == null) {
				assignButton.setEnabled(false);
			} else {
				updateButtons();
			}
		}
	};

	/** Listens on button clicks */
	private final ActionListener buttonListener = new ActionListener() {

		@Override
		public void actionPerformed(ActionEvent actionEvent) {
			// Both buttons share this listener, so the event source chooses the action; any other
			// source throws.
			if (actionEvent.getSource() == assignButton) {
				assignSelectedTargets();
			} else if (actionEvent.getSource() == autoAssignButton) {
				// The wizard gets this tab's dimension, the dimension manager and the model's
				// "parentCollection" value. When doMagic returns true, firing the container
				// property makes every listener on it, this tab's propertyListener among them,
				// refresh its title and buttons.
				final AssignmentTableContainer model = (AssignmentTableContainer) sectionModel
						.get(AssignmentTableDPSection.ASSIGNMENT_TABLE_CONTAINER);
				final IdentifiableView parentCollection = (IdentifiableView) sectionModel
						.get("parentCollection");
				final AutomaticAssignmentWizard wizard =
						new AutomaticAssignmentWizardConfig.Builder()
								.setContext(uiContext)
								.setParentComponent(AbstractAssignmentTableDPSectionTab.this)
								.setDimensionManager(sectionModel.getDimensionManager())
								.setDimensionName(dimensionName)
								.setDimensionType(dimensionType)
								.setParentCollection(parentCollection)
								.build();

				if (wizard.doMagic(model)) {
					sectionModel.firePropertyChange(AssignmentTableDPSection.ASSIGNMENT_TABLE_CONTAINER);
				}
			} else {
				throw new IllegalStateException("snh");
			}
		}
	};

	/**
	 * Registered for both the assignment-changed and the container property in activate. A null
	 * container is ignored; otherwise getOrCreateDimensionContainer yields this dimension's
	 * container, creating it if absent, and its tab name becomes the title.
	 */
	private final PropertyChangeListener propertyListener = new PropertyChangeListener() {

		@Override
		public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
			final AssignmentTableContainer model = (AssignmentTableContainer) sectionModel
					.get(AssignmentTableDPSection.ASSIGNMENT_TABLE_CONTAINER);
			if (model != null) {
				final DimensionContainer modelDimension = model
						.getOrCreateDimensionContainer(dimensionType, dimensionName);
				setTitle(modelDimension.getTabName());
				updateButtons();
			}
		}
	};

	/**
	 * A change to dividerLocation stores the new position; any other property change on the split
	 * pane re-applies the stored one.
	 */
	private final PropertyChangeListener dividerListener = event -> {
		if (event.getPropertyName().equals("dividerLocation")) {
			saveDividerLocation();
		} else {
			restoreDividerLocation();
		}
	};

	public AbstractAssignmentTableDPSectionTab(UIContext uiContext,
			AssignmentTableDPSectionModel sectionModel, DimensionContainer dimensionContainer) {
		// The title starts as the container's tab name; later renames reach the tab only through
		// propertyListener's setTitle.
		super(dimensionContainer.getTabName(), true);
		this.dimensionName = dimensionContainer.getName();
		this.dimensionType = dimensionContainer.getDimensionType();
		this.uiContext = uiContext;
		this.sectionModel = sectionModel;
	}

	/**
	 * Assigns the currently selected target element (in the target panel) to
	 * the entries selected in the data source panel.
	 */
	protected abstract void assignSelectedTargets();

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionTab#setUsable
	 * (boolean)
	 */
	@Override
	public void setUsable(boolean usable) {
		// updateButtons reads isUsable(), so the superclass must update usability before the
		// buttons are recomputed.
		super.setUsable(usable);
		updateButtons();

		missingAssignmentPanel.setUsable(usable);
	}

	public @NotNull Data getDimensionName() {
		return dimensionName;
	}

	@Override
	protected void initDPSection(DPSection dpSection) {
		final AssignmentTableDPSectionModel model = (AssignmentTableDPSectionModel) dpSection
				.getDPSectionModel();

		// The target panel is built first because the source panel receives it; updateButtons
		// reads the source panel, so it must run after both exist.
		targetPanel = new TargetPanel(dpSection.getDetailPanelContext(), model,
				dimensionType, dimensionName, this);
		dataSourcePanel = new DataSourcePanel(this.uiContext, model, dimensionType, dimensionName,
				targetPanel);
		missingAssignmentPanel = new MissingAssignmentPanel(model);
		updateButtons();

		assignButton.addActionListener(buttonListener);
		autoAssignButton.addActionListener(buttonListener);
	}

	@Override
	protected void activate() {
		// Everything attached here is detached in deactivate in the same order, so repeated
		// activation does not stack listeners.
		dataSourcePanel.attachListeners();
		targetPanel.activate();
		missingAssignmentPanel.registerListeners();
		dataSourcePanel.addSelectionListener(tableSelectionListener);
		targetPanel.addSelectionListener(treeSelectionListener);
		sectionModel.getPropertyChangeFacade()
				.addPropertyChangeListener(AssignmentTableDPSection.ASSIGNMENT_CHANGED, propertyListener);
		sectionModel.getPropertyChangeFacade()
				.addPropertyChangeListener(AssignmentTableDPSection.ASSIGNMENT_TABLE_CONTAINER, propertyListener);
		updateButtons();

		splitPane.addPropertyChangeListener(dividerListener);
	}

	@Override
	protected void deactivate() {
		dataSourcePanel.detachListeners();
		targetPanel.deactivate();
		missingAssignmentPanel.unregisterListeners();
		dataSourcePanel.removeSelectionListener(tableSelectionListener);
		targetPanel.removeSelectionListener(treeSelectionListener);
		sectionModel.getPropertyChangeFacade()
				.removePropertyChangeListener(AssignmentTableDPSection.ASSIGNMENT_CHANGED, propertyListener);
		sectionModel.getPropertyChangeFacade()
				.removePropertyChangeListener(AssignmentTableDPSection.ASSIGNMENT_TABLE_CONTAINER, propertyListener);

		splitPane.removePropertyChangeListener(dividerListener);
	}

	int getSelectedEntryCount() {
		// Zero when nothing is selected in the source panel.
		return dataSourcePanel.getSelectedEntries().size();
	}

	@Override
	protected void initUI() {
		final FormLayout thisLayout = getContentPanelLayout();

		final InnerFormPanel leftPanel = new InnerFormPanel();
		final VerticalFormFlowLayout leftPanelLayout = VerticalFormFlowLayout
				.createEmbeddedDefault(leftPanel);
		leftPanelLayout.addCrunchableAndFillableRow(dataSourcePanel, 0);
		leftPanelLayout.addRow(missingAssignmentPanel);
		// Zero minimum sizes on both sides keep the panels from restricting how far the divider
		// can move.
		leftPanel.setMinimumSize(new Dimension(0, 0));
		targetPanel.setMinimumSize(new Dimension(0, 0));

		splitPane.setLeftComponent(leftPanel);
		splitPane.setRightComponent(targetPanel);

		final JComponent buttonPanel = createButtonPanel();

		splitPane.setDividerComponent(buttonPanel);

		// The buttons sit on the divider, so their cursor is set explicitly to the default.
		assignButton.setCursor(Cursor.getDefaultCursor());
		autoAssignButton.setCursor(Cursor.getDefaultCursor());

		thisLayout.add(0, 0, splitPane, FormAlignment.BOTH_FILL);
		thisLayout.addColumnToFillIfSpaceAvailable(0);
		thisLayout.addRowToFillIfSpaceAvailable(0);
	}

	void refreshTargetPanel() {
		// Called by the section when its tabs change while a dimension tab is selected.
		this.targetPanel.updateAll();
	}

	/**
	 * Like the table listener, this disables assign while the selection is changing, but after any
	 * target change it recomputes both buttons, whether or not a node is selected.
	 */
	private final LNTreeTableSelectionListener treeSelectionListener = new LNTreeTableSelectionListener() {

		@Override
		public void selectionWillChange(LNTreeTableSelectionEvent lnModelSelectionEvent)
				throws SelectionVetoException {
			assignButton.setEnabled(false);
		}

		@Override
		public void selectionChanged(LNTreeTableSelectionEvent lnModelSelectionEvent) {
			updateButtons();
		}
	};

	/**
	 * @return true if all currently selected source entries can be assigned to the
	 *         currently selected target element
	 */
	protected boolean isValidTargetAndSourceSelected() {
		final List<AssignmentEntry> allSelectedEntries = dataSourcePanel.getSelectedEntries();
		final Object selectedTarget = targetPanel.getSelectedNode();

		// An empty selection is invalid. Otherwise every entry must pass
		// DimensionType.isValidSelection against the selected target, and the loop stops at the
		// first failure: with three entries and an invalid second one, the result is false after
		// two checks. dimensionType must name a DimensionType constant, or valueOf throws.
		boolean isValidSelection = !allSelectedEntries.isEmpty();
		for (final AssignmentEntry selectedEntry : allSelectedEntries) {
			if (!DimensionType.valueOf(dimensionType).isValidSelection(selectedEntry, selectedTarget)) {
				isValidSelection = false;
				break;
			}
		}
		return isValidSelection;
	}

	private void updateButtons() {
		assignButton.setEnabled(isUsable() && isValidTargetAndSourceSelected());
		// Auto-assign needs a usable tab, at least one unassigned entry in the source panel's
		// selected category, and a provider for this type and display name that reports it can
		// auto-assign; the lookup may create that provider.
		autoAssignButton.setEnabled(isUsable()
				&& dataSourcePanel.getSelectedCategoryContainer().getUnassignedEntryCount() > 0
				&& sectionModel.getDimensionManager().getOrCreateProvider(dimensionType,
						DisplayDataFormatContextManager.toDisplayString(dimensionName)).isAutoAssignable());
	}

	private JComponent createButtonPanel() {
		final InnerFormPanel buttonPanel = new InnerFormPanel();
		buttonPanel.setBorder(FormGap.GAP_BETWEEN_TOOL_BAR_BUTTONS.createEmptyBorder(false, true, false, true));
		final VerticalFormFlowLayout layout = VerticalFormFlowLayout.createEmbeddedDefault(buttonPanel);
		// Two fillable spacers of equal weight, 0.5 each, centre the buttons vertically on the
		// divider.
		layout.addFillableRow(new InnerFormPanel(), 0.5);
		layout.addRow(this.assignButton);
		layout.addRow(this.autoAssignButton);
		layout.addFillableRow(new InnerFormPanel(), 0.5);
		return buttonPanel;
	}

	private void saveDividerLocation() {
		// The position is stored as a boxed Integer, which restoreDividerLocation casts back.
		sectionProperties().put(DIVIDER_LOCATION_KEY, splitPane.getHorizontalDividerLocation());
	}

	private void restoreDividerLocation() {
		final Integer loc = (Integer) sectionProperties().get(DIVIDER_LOCATION_KEY);
		// With nothing stored yet, the split pane keeps its current position.
		if (loc != null) {
			splitPane.setHorizontalDividerLocation(loc);
		}
	}

	private Map<String, Object> sectionProperties() {
		Map<String, Object> properties = uiContext.getAppFrameViewConfig()
				.getSectionProperties(AssignmentTableDPSection.SECTION_PROPERTIES_KEY);
		// On first access an empty map is created and registered in the view config, so later
		// calls and other tabs get that same map.
		if (properties == null) {
			properties = new HashMap<>();
			uiContext.getAppFrameViewConfig().setSectionProperties(
					AssignmentTableDPSection.SECTION_PROPERTIES_KEY, properties);
		}
		return properties;
	}

	/**
	 * @return the name of the represented dimension (may be dimension display name
	 *         or table element display name)
	 */
	public Data getElementName() {
		// Returns the same value as getDimensionName; the section compares it by display string to
		// find the tab for a changed dimension container.
		return dimensionName;
	}
}
