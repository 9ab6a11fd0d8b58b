/*
 * Header and tab area for one dimension of the assignment table. It builds one
 * CategoryDPSectionTab per category of the dimension. A header row holds an auto-assign link, two
 * radios that switch between unassigned and all entries, and, only for group-reporting taxonomy
 * fields, a partner column toggle. The radio choice is kept in the app frame view config under a
 * section key rather than in the model: initRadioSelection reads it and saveRadioSelection writes
 * it. The model events "viewConfigChanged", "assignmentTableChanged" and
 * "assignmentTableContainer" each refresh the radio counts, the auto-assign state, the radio
 * selection and the tab reports. Those model listeners and tab activation are added only in
 * attachListeners and removed only in detachListeners, so the two are meant to be called as a
 * pair.
 */
package com.calnolio.lib.grouprep1_client.assignmentTable;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lib.grouprep1_client.assignmentTable.autoassignment.AutomaticAssignmentWizard;
import com.calnolio.lib.grouprep1_client.assignmentTable.autoassignment.AutomaticAssignmentWizardConfig;
import com.calnolio.lib.grouprep1_shared.container.TaxonomyWorkspaceType;
import com.calnolio.lib.grouprep1_shared.container.assignmentTable.DimensionType;
import com.calnolio.lisa.beans.VetoException;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNToggleButton;
import com.calnolio.lisa.widgets.button.LNRadioButton;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.tabbedpane.DefaultLNTabbedPaneModel;
import com.calnolio.lisa.widgets.tabbedpane.LNTabbedPane;
import com.calnolio.lisa.widgets.tabbedpane.LNTabbedPaneModelEvent;
import com.calnolio.lisa.widgets.tabbedpane.LNTabbedPaneModelListener;
import com.calnolio.lisa.widgets.table.LNTableSelectionListener;
import com.calnolio.summa.shared.container.assignmentTable.AssignmentEntry;
import com.calnolio.summa.shared.container.assignmentTable.AssignmentTableContainer;
import com.calnolio.summa.shared.container.assignmentTable.CategoryContainer;
import com.calnolio.summa.shared.container.assignmentTable.DimensionContainer;
import com.calnolio.summa.shared.container.assignmentTable.FieldAssignment;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.ButtonGroup;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;
import ln.base_util.Util;

import org.jetbrains.annotations.NotNull;

public class DataSourcePanel extends FormPanel {

  /**
   * Key in the section properties map holding whether the "all" radio was selected.
   */
  private static final String allAssignedKeyName = "allAssignedKey";


  private final LNHyperlink autoAssignLink = new LNHyperlink(UIText.DE("Automatisch zuordnen"));
  private final LNLabel captionLabel = LNLabel.createCaption(UIText.DE("Anzeige:"));
  private final LNRadioButton unassignedRadio = new LNRadioButton();
  private final LNRadioButton allRadio = new LNRadioButton();
  private LNToggleButton partnerToggle;
  private final DefaultLNTabbedPaneModel tabModel = new DefaultLNTabbedPaneModel();
  private final LNTabbedPane tabbedPane = LNTabbedPane.createEmbedded(tabModel, 1);

  /**
   * Dimension type as a string; it is compared with DimensionType names such as TAXONOMY_FIELD.
   */
  private final String dimensionType;

  @NotNull
  private final Data dimensionName;

  private final UIContext uiContext;
  private final AssignmentTableDPSectionModel sectionModel;

  /**
   * The radios react to focus, not to item changes: gaining focus selects that radio, refreshes
   * every tab's report in its mode, saves the choice and notifies the model so that other
   * listeners refresh.
   */
  private final FocusAdapter focusListener = new FocusAdapter() {

    @Override
    public void focusGained(FocusEvent e) {
      // Any other source is treated as the unassigned radio, since this listener is registered on
      // just these two radios.
      if (e.getSource() == allRadio) {
        allRadio.setSelected(true);
        updateReports(true);
      } else {
        unassignedRadio.setSelected(true);
        updateReports(false);
      }
      saveRadioSelection();
      updatePartnerToggle();
      // While the panel is attached, this event also reaches refreshOnChange, which reads back the
      // selection that was just saved.
      sectionModel.firePropertyChange("viewConfigChanged");
    }
  };

  /**
   * Builds the wizard from this panel's dimension and the model's cached dimension manager, then
   * runs it on the live container; only when doMagic returns true is "assignmentTableContainer"
   * fired so that listeners refresh.
   */
  private final ActionListener autoAssignListener = new ActionListener() {
    @Override
    public void actionPerformed(ActionEvent e) {
      if (e.getSource() == autoAssignLink) {
        AssignmentTableContainer container = (AssignmentTableContainer) sectionModel.get(
            "assignmentTableContainer");
        IdentifiableView parentCollectionView = (IdentifiableView) sectionModel.get("parentCollection");
        AutomaticAssignmentWizard config = new AutomaticAssignmentWizardConfig.Builder()
            .setContext(uiContext)
            .setParentComponent(DataSourcePanel.this)
            .setDimensionManager(sectionModel.getDimensionManager())
            .setDimensionName(dimensionName)
            .setDimensionType(dimensionType)
            .setParentCollection(parentCollectionView)
            .build();

        if (config.doMagic(container)) {
          sectionModel.firePropertyChange("assignmentTableContainer");
        }
      }
    }
  };

  /**
   * initRadioSelection runs before updateReports so that the reports follow the saved choice
   * rather than the button state left over from before.
   */
  private final PropertyChangeListener refreshOnChange = evt -> {
      updateRadioTexts();
      updateAutoAssignEnabled();
      initRadioSelection();
      updateReports(allRadio.isSelected());
  };

  public DataSourcePanel(UIContext uiContext,
                         AssignmentTableDPSectionModel sectionModel,
                         String dimensionType,
                         @NotNull Data dimensionName,
                         TargetPanel targetPanel) {
    super(UIText.DE("Datenquelle"), false);
    this.uiContext = uiContext;
    this.sectionModel = sectionModel;
    this.dimensionName = dimensionName;
    this.dimensionType = dimensionType;
    // The container must already be in the model, so loadData has to run first;
    // getOrCreateDimensionContainer adds the dimension if it is absent.
    AssignmentTableContainer container = (AssignmentTableContainer) sectionModel.get(
        "assignmentTableContainer");
    DimensionContainer dimensionContainer = container.getOrCreateDimensionContainer(dimensionType, dimensionName);
    // Tabs appear in the order of the category containers, and each tab is initialised before it
    // is added.
    for (CategoryContainer categoryContainer : dimensionContainer.getCategoryContainers()) {
      CategoryDPSectionTab categoryTab = new CategoryDPSectionTab(uiContext, sectionModel, dimensionType, dimensionName,
                                                                  categoryContainer.getName(), targetPanel);
      categoryTab.initUI();
      tabModel.addTab(categoryTab, categoryContainer.getTabName());
    }
    TaxonomyWorkspaceType type = (TaxonomyWorkspaceType) sectionModel.get("taxonomyWorkspaceType");
    // Only a group-reporting workspace with a taxonomy field dimension gets the toggle; otherwise
    // partnerToggle stays null and each use checks for that.
    if (type.isGroupReporting() && Util.equals(DimensionType.TAXONOMY_FIELD.name(), dimensionType)) {
      // Created before layoutComponents, which checks partnerToggle to decide whether to add the
      // extra column.
      createPartnerToggle(sectionModel);
    }

    layoutComponents();
    // Unassigned is the default; initRadioSelection then applies a saved choice if one exists.
    unassignedRadio.setSelected(true);
    updateRadioTexts();
    updateAutoAssignEnabled();
    initRadioSelection();

    unassignedRadio.addFocusListener(focusListener);
    allRadio.addFocusListener(focusListener);

    autoAssignLink.addActionListener(autoAssignListener);

    // After a tab change, the counts and auto-assign state follow the newly selected category,
    // while the reports of all tabs are refreshed.
    tabModel.addLNTabbedPaneModelListener(new LNTabbedPaneModelListener() {
      @Override
      public void modelWillChange(LNTabbedPaneModelEvent evt) throws VetoException {

      }

      @Override
      public void modelChanged(LNTabbedPaneModelEvent evt) {
        updateRadioTexts();
        updateAutoAssignEnabled();
        updateReports(allRadio.isSelected());
      }
    });
  }

  @Override
  public void setUsable(boolean usable) {
    super.setUsable(usable);
    // The radios stay usable even when the panel is not, so the view filter can still be changed
    // while in read access.
    allRadio.setUsable(true);
    unassignedRadio.setUsable(true);
    updateAutoAssignEnabled();
    updatePartnerToggle();
  }

  void attachListeners() {
    sectionModel.getPropertyChangeFacade().addPropertyChangeListener("viewConfigChanged", refreshOnChange);
    sectionModel.getPropertyChangeFacade().addPropertyChangeListener("assignmentTableChanged", refreshOnChange);
    sectionModel.getPropertyChangeFacade().addPropertyChangeListener("assignmentTableContainer", refreshOnChange);
    // Tabs are activated before the refresh steps so that their reports are updated in the active
    // state.
    activateTabs();
    updateRadioTexts();
    updateAutoAssignEnabled();
    initRadioSelection();
    updateReports(allRadio.isSelected());
    updatePartnerToggle();
  }

  void detachListeners() {
    sectionModel.getPropertyChangeFacade().removePropertyChangeListener("viewConfigChanged", refreshOnChange);
    sectionModel.getPropertyChangeFacade().removePropertyChangeListener("assignmentTableChanged", refreshOnChange);
    sectionModel.getPropertyChangeFacade().removePropertyChangeListener("assignmentTableContainer", refreshOnChange);
    deactivateTabs();
    // Saving on detach keeps the last choice for the next attach and for other panels that read
    // the same section key.
    saveRadioSelection();
  }

  List<AssignmentEntry> getSelectedEntries() {
    return getSelectedTab().getSelectedAssignments();
  }

  void addSelectionListener(LNTableSelectionListener listener) {
    for (int i = 0; i < tabModel.getTabCount(); i++) {
      ((CategoryDPSectionTab) tabModel.getTabAt(i)).addSheetSelectionListener(listener);
    }
  }

  void removeSelectionListener(LNTableSelectionListener listener) {
    for (int i = 0; i < tabModel.getTabCount(); i++) {
      ((CategoryDPSectionTab) tabModel.getTabAt(i)).removeSheetSelectionListener(listener);
    }
  }

  String getSelectedCategoryName() {
    return getSelectedTab().getCategoryName();
  }

  /**
   * Every tab in the model is a CategoryDPSectionTab added in the constructor, so the cast holds.
   */
  CategoryDPSectionTab getSelectedTab() {
    return (CategoryDPSectionTab) tabModel.getCurrentTab();
  }

  /**
   * Because of getOrCreate, asking for a missing dimension or category adds an empty one to the
   * container.
   */
  CategoryContainer getSelectedCategoryContainer() {
    AssignmentTableContainer container = (AssignmentTableContainer) sectionModel.get("assignmentTableContainer");
    return container.getOrCreateDimensionContainer(dimensionType, dimensionName)
        .getOrCreateCategoryContainer(getSelectedTab().getCategoryName());
  }

  /**
   * The toggle is visible while the panel is usable, and it is clickable only in "all" mode.
   */
  private void updatePartnerToggle() {
    if (partnerToggle != null) {
      partnerToggle.setVisible(this.isUsable());
      partnerToggle.setUsable(this.isUsable() && allRadio.isSelected());
      partnerToggle.setEnabled(allRadio.isSelected());


      AssignmentTableContainer container = (AssignmentTableContainer) sectionModel.get("assignmentTableContainer");
      DimensionContainer dimensionContainer = container.getOrCreateDimensionContainer(dimensionType, dimensionName);
      // A single field assignment with a fixed partner is enough to select the toggle; this loop
      // only ever selects it and never deselects it.
      for (Iterator<AssignmentEntry> iterator = dimensionContainer.getAllAssignmentEntries(); iterator.hasNext(); ) {
        AssignmentEntry assignmentEntry = iterator.next();
        if (assignmentEntry instanceof FieldAssignment && ((FieldAssignment) assignmentEntry).getFixedPartnerAssignment
            () != null) {
          partnerToggle.setSelected(true);
          break;
        }
      }
    }

  }

  private void createPartnerToggle(final AssignmentTableDPSectionModel sectionModel) {
    partnerToggle = LNToggleButton.createToolbarToggleButton(Text.NIL, Symbol.LEGALENTITYPARTNER_16,
                                                             UIText.DE("Spalte 'Partner' einblenden"));
    // Expects the key to hold a Boolean, as loadData sets it, because the cast result is unboxed.
    partnerToggle.setEnabled((Boolean) sectionModel.get(AssignmentTableDPSectionModel.partnerButtonKey));
    partnerToggle.addItemListener(new ItemListener() {
      @Override
      public void itemStateChanged(ItemEvent e) {
        // Writes the toggle state into the model; the model listener below writes changes of the
        // key back into the toggle, keeping the two in step.
        sectionModel.set(AssignmentTableDPSectionModel.partnerButtonKey, e.getStateChange() == ItemEvent.SELECTED);
        sectionModel.firePropertyChange("viewConfigChanged");
      }
    });
    // Registered once at creation, not in attachListeners.
    sectionModel.getPropertyChangeFacade().addPropertyChangeListener(AssignmentTableDPSectionModel.partnerButtonKey,
                                                                     new PropertyChangeListener() {
                                                                       @Override
                                                                       public void propertyChange(PropertyChangeEvent evt) {
                                                                         partnerToggle.setSelected((Boolean) evt.getNewValue
                                                                             ());
                                                                       }
                                                                     });
    updatePartnerToggle();
  }

  private void activateTabs() {
    for (int i = 0; i < tabModel.getTabCount(); i++) {
      ((CategoryDPSectionTab) tabModel.getTabAt(i)).activate();
    }
  }

  private void deactivateTabs() {
    for (int i = 0; i < tabModel.getTabCount(); i++) {
      ((CategoryDPSectionTab) tabModel.getTabAt(i)).deactivate();
    }
  }

  private void initRadioSelection() {
    boolean showAll = false;
    // Null properties or a missing key mean nothing has been saved yet, so showAll stays false.
    Map<String, Object> props = uiContext.getAppFrameViewConfig().getSectionProperties("InstanceDocumentCollectionAssignmentTableSectionKey");
    if (props != null && props.containsKey(allAssignedKeyName)) {
      // The cast expects the Boolean that saveRadioSelection stores.
      showAll = (Boolean) props.get(allAssignedKeyName);
    }
    allRadio.setSelected(showAll);
    unassignedRadio.setSelected(!showAll);
  }

  /**
   * Stores the radio selection in the view config rather than in the model.
   */
  private void saveRadioSelection() {
    Map<String, Object> props = uiContext.getAppFrameViewConfig().getSectionProperties("InstanceDocumentCollectionAssignmentTableSectionKey");
    // On the first save a map is created and registered; later saves put into the map the view
    // config returns.
    if (props == null) {
      props = new HashMap<>();
      uiContext.getAppFrameViewConfig().setSectionProperties("InstanceDocumentCollectionAssignmentTableSectionKey", props);
    }
    props.put(allAssignedKeyName, allRadio.isSelected());
  }

  private void updateReports(final boolean allEntries) {
    for (int i = 0; i < tabModel.getTabCount(); i++) {
      CategoryDPSectionTab dpSectionTab = ((CategoryDPSectionTab) tabModel.getTabAt(i));
      dpSectionTab.updateReport(allEntries);
      // The toggle follows the mode and is enabled only while all entries are shown.
      if (partnerToggle != null) {
        partnerToggle.setEnabled(allEntries);
      }
    }
  }

  private void layoutComponents() {
    int gridx = 0;
    int gridy = 0;
    ButtonGroup radios = new ButtonGroup();
    radios.add(allRadio);
    radios.add(unassignedRadio);


    // Row 0 holds the link, the caption, the unassigned radio, the all radio and, if present, the
    // toggle; row 1 holds the tabbed pane.
    boolean hasPartnerColumn = partnerToggle != null;

    FormLayout rootLayout = FormLayout.createDefault(this);
    rootLayout.add(gridx, gridy, autoAssignLink);
    rootLayout.add(gridx + 1, gridy, captionLabel, FormAlignment.LABEL_WEST);
    rootLayout.add(gridx + 2, gridy, unassignedRadio);
    rootLayout.add(gridx + 3, gridy, allRadio);
    rootLayout.setHideMode(FormLayout.HideMode.REMOVE_EMPTY_COLUMS);
    if (hasPartnerColumn) {
      rootLayout.add(gridx + 4, gridy, partnerToggle);
    }

    rootLayout.setHorizontalGapBefore(allRadio, FormGap.GAP_BETWEEN_HORIZONTAL_RADIO_BUTTONS);
    // The pane spans 5 columns with the toggle and 4 without, so it reaches under every header
    // control.
    rootLayout.add(0, gridy + 1, (hasPartnerColumn ? gridx + 5 : gridx + 4), 1, tabbedPane, FormAlignment.BOTH_FILL);

    rootLayout.addRowToFillIfSpaceAvailable(gridy + 1);
    // The last header column takes up spare width: column 4 with the toggle, column 3 without it.
    rootLayout.addColumnToFillIfSpaceAvailable(hasPartnerColumn ? gridx + 4 : gridx + 3);

  }

  private void updateAutoAssignEnabled() {
    // Example: with the panel usable, 3 unassigned entries in the selected category and an
    // auto-assignable provider, the link is usable; 0 unassigned entries disable it whatever the
    // provider says.
    autoAssignLink.setUsable(this.isUsable() && getSelectedCategoryContainer().getUnassignedEntryCount() > 0 &&
        sectionModel.getDimensionManager().getOrCreateProvider(dimensionType, DisplayDataFormatContextManager.toDisplayString(dimensionName)).isAutoAssignable());
  }

  private void updateRadioTexts() {
    CategoryContainer container = getSelectedCategoryContainer();
    // The counts come from the selected category only, and each count fills the %1 placeholder of
    // its label.
    unassignedRadio.setText(
        UIText.textDE("nicht zugeordnet (%1)").param("%1", container.getUnassignedEntryCount()).build());
    allRadio.setText(UIText.textDE("alle (%1)").param("%1", container.getAllAssignmentCount()).build());
  }

}
