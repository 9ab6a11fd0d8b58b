/*
 * Builds the option form of a PDF export dialog and keeps its widgets, an element tree table and
 * the shared ExportSettingsPanelModel in step. The constructor binds the checkboxes and the column
 * count field to model keys, while activate attaches the listeners on the model itself and
 * deactivate detaches them, so those two calls belong together. The individual checkbox gates the
 * rest of the form: through the Usable callback, the registered option widgets become usable only
 * while it is ticked. Unticking it asks for confirmation and then loads the parent's settings from
 * the server. Changes to detail outlines and the column count flow through the model back into the
 * tree table and the reconciliation widgets.
 */
package com.calnolio.lib.grouprep1_client.export.pdf;

import com.calnolio.common.dom.taxonomy.elements.ConceptRootElement;
import com.calnolio.common.dom.taxonomy.sections.useractions.FolderUpUserAction;
import com.calnolio.common.dom.taxonomy.sections.useractions.InstanceDocumentAssignmentTableAsRootUserAction;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lib.grouprep1_client.assignmentTable.provider.ExpandUserAction;
import com.calnolio.lib.grouprep1_client.assignmentTable.provider.SearchUserAction;
import com.calnolio.lib.grouprep1_client.useraction.TaxonomyUserActionUtil;
import com.calnolio.lib.grouprep1_shared.container.DetailOutlineExportOption;
import com.calnolio.lib.grouprep1_shared.container.ExportValues;
import com.calnolio.lib.grouprep1_shared.container.PDFExportInformationContainer;
import com.calnolio.lib.grouprep1_shared.container.TaxonomyWorkspaceType;
import com.calnolio.lib.grouprep1_shared.servlet.imdb.InstanceDocumentEditorServlet;
import com.calnolio.lisa.applicationframe.toolbar.ToolBar;
import com.calnolio.lisa.applicationframe.toolbar.ToolBarGroup;
import com.calnolio.lisa.applicationframe.toolbar.ToolBarPanel;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.panelwidgets.PanelFormattedNumberField;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.useraction.LisaUserActions;
import com.calnolio.lisa.util.FormattedNumber;
import com.calnolio.lisa.util.print.DefaultLNTreeTablePrintHandler;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNKeyStroke;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.field.FormattedNumberField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.treetable.LNTreeTable;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.datamodel.task.TaskTreeDataNode;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Form of export options for one data node; it is its own Usable callback, so enabling a widget
 * passes through shouldSetUsable.
 */
class PDFExportOptionsPanel extends FormPanel implements Usable.Callback
{
    /**
     * Name of the toolbar group that holds the table actions; shouldSetUsable looks it up so those
     * actions stay usable.
     */
    private static final String elementTableToolBarGroupName = "elementTableToolBarGroup";

    /**
     * Shared settings model; the widgets are bound to its keys and the listeners below watch its
     * property changes.
     */
    private final ExportSettingsPanelModel exportModel;
    /**
     * Node whose object ID selects the parent settings to load when individual configuration is
     * switched off.
     */
    private final TreeDataNode dataNode;
    private final UIContext uiContext;
    private final PdfElementExportPanel elementPanel;
    private final InstanceDocumentCollectionPDFExportPanel exportPanel;

    /**
     * Bound to "exportIndividual"; its state decides whether the other option widgets can be used.
     */
    private final PanelCheckBox individualCheckBox = new PanelCheckBox(UIText.DE("Konfiguration individuell festlegen"));
    private final PanelCheckBox nullRowsCheckBox = new PanelCheckBox(UIText.DE("Nullzeilen exportieren"));

    /**
     * Tree table of taxonomy elements with their export values; initializeContent creates it
     * before the toolbar actions that refer to it.
     */
    private LNTreeTable elementTable;
    private final ToolBar toolBar = new ToolBar();
    private final InnerFormPanel toolBarFormPanel = new InnerFormPanel();

    private final PanelCheckBox detailOutlineCheckBox = new PanelCheckBox(UIText.DE("Detailaufrisse exportieren"));
    private final PanelCheckBox reconciliationCheckBox = new PanelCheckBox(UIText.DE("IC-Abstimmung exportieren"));
    private final PanelCheckBox differencesOnlyCheckBox = new PanelCheckBox(UIText.DE("Nur Differenzen exportieren"));
    /**
     * Created in the constructor; it rewrites every entry's detail outline option when
     * "exportDetailOutlines" changes.
     */
    private final PropertyChangeListener detailOutlineListener;

    private final LNLabel columnCountLabel = LNLabel.createCaption(UIText.DE("Spalten vor Tabellenumbruch:"));
    /**
     * Column count bound to "reconciliationColumnCount". It starts at zero with no decimals and is
     * limited to the range 0 to 10.
     */
    private final PanelFormattedNumberField columnCountField =
            new PanelFormattedNumberField(FormattedNumberField.WIDTH_SMALL_NUMBER_FIELD,
                                          new FormattedNumber(0L, 0, false), 0d, 10d);

    /**
     * Replaced in createReconciliationPanel, so the instance created here is never laid out.
     */
    private InnerFormPanel reconciliationPanel = new InnerFormPanel();

    private ElementFormatModel formatModel;
    private ElementTreeViewModel treeModel;
    /**
     * Reacts to "exportIndividual" by loading the parent's settings or by going back to the
     * model's own values.
     */
    private final ExportLoadListener individualListener;

    /**
     * Widgets whose usability also needs the individual checkbox; registerUsables fills it and
     * resolveUsableOverride reads it.
     */
    private final Set<Usable> usableSet = new HashSet<Usable>();

    /**
     * Runs before "exportIndividual" changes and can reject the change, so the parent settings are
     * loaded only after the user agrees.
     */
    private final VetoableChangeListener individualVetoListener = new VetoableChangeListener()
    {
        public void vetoableChange(PropertyChangeEvent vetoEvent) throws PropertyVetoException
        {
            // Only switching individual configuration off while the panel is usable asks the user;
            // switching it on, or any change while the panel is unusable, passes without a dialog.
            if (isUsable() &&
                !(Boolean) vetoEvent.getNewValue())
            {
                final boolean shouldReplaceExportValues = LNOptionPane.showYesNoDialog(
                    PDFExportOptionsPanel.this, UIText.DE("Bitte best\u00e4tigen"), UITextBlock.DE(
                    "Diese Aktion f\u00fchrt zum Verlust der individuellen Einstellungen!\n" +
                    "M\u00f6chten Sie fortfahren?"));
                if (!shouldReplaceExportValues)
                {
                    // The veto keeps "exportIndividual" at its old value, so the individual
                    // settings stay untouched and the reconciliation update below is skipped.
                    throw new PropertyVetoException(null, vetoEvent);
                }
            }
            updateReconciliationUsability();
        }
    };

    /**
     * Keeps the field in step when "reconciliationColumnCount" changes on the model, for example
     * after the parent settings are loaded.
     */
    private final PropertyChangeListener columnCountListener = new PropertyChangeListener()
    {
        public void propertyChange(PropertyChangeEvent evt)
        {
            updateReconciliationUsability();
            columnCountField.setValue(evt.getNewValue());
        }
    };

    /**
     * Pushes a replaced or changed export value map into the tree model, for instance after the
     * detail outline listener fires "exportValues".
     */
    private final PropertyChangeListener exportValuesListener = new PropertyChangeListener()
    {
        public void propertyChange(PropertyChangeEvent evt)
        {
            refreshExportValues();
        }
    };

    /**
     * initializeContent reads "parentCollection", "exportReconciliation",
     * "reconciliationColumnCount" and "taxonomyWorkspaceType" from the model, so these must be set
     * before construction.
     */
    PDFExportOptionsPanel(final UIContext uiContext, final ExportSettingsPanelModel exportModel,
                          final TreeDataNode dataNode, final PdfElementExportPanel elementPanel,
                          final InstanceDocumentCollectionPDFExportPanel exportPanel)
    {
        super(true);
        this.uiContext = uiContext;
        this.exportModel = exportModel;
        this.dataNode = dataNode;
        this.elementPanel = elementPanel;
        this.exportPanel = exportPanel;
        // Both listeners are created here but attached to the model only in activate.
        individualListener = new ExportLoadListener(uiContext);
        detailOutlineListener = createDetailOutlineListener();
        initializeContent();
    }

    /**
     * Builds the models, binds the widgets to model keys, then creates the table, toolbar and
     * reconciliation panel, wires the listeners and lays out the form. The order matters: the
     * toolbar actions need elementTable and treeModel, and registerUsables runs inside
     * layoutComponents before the callback is set.
     */
    private void initializeContent()
    {
        formatModel = new ElementFormatModel(exportModel);

        final ConceptRootElement taxonomyConceptRootElement = TaxonomyUserActionUtil.getTaxonomyConceptRootElement(
            uiContext, (IdentifiableView) exportModel.get("parentCollection"));
        // This check runs only with assertions enabled. Without them, a missing root gives an
        // empty tree.
        assert taxonomyConceptRootElement != null;
        // Falls back to an empty ConceptRootElement when no taxonomy root is found for the parent
        // collection; activate sets the real root once one is found.
        treeModel = ElementTreeViewModel.createElementTreeModel(taxonomyConceptRootElement != null ? taxonomyConceptRootElement : new ConceptRootElement(), exportModel);

        individualCheckBox.setModelAndKey(exportModel, "exportIndividual");
        detailOutlineCheckBox.setModelAndKey(exportModel, "exportDetailOutlines");
        reconciliationCheckBox.setModelAndKey(exportModel, "exportReconciliation");
        columnCountField.setModelAndKey(exportModel, "reconciliationColumnCount");
        nullRowsCheckBox.setModelAndKey(exportModel, "exportNullValuesCube");
        differencesOnlyCheckBox.setModelAndKey(exportModel,
                "exportOnlyDifferencesReconciliation");

        // build the export table
        elementTable = new LNTreeTable();
        elementTable.setModel(treeModel);
        elementTable.setFormatModel(formatModel);
        // Hides the taxonomy root so its children appear as the top rows.
        elementTable.setRootVisible(false);

        createToolBar();
        createReconciliationPanel();
        addListeners();
        layoutComponents();
        updateUsability();
        setUsableCallback(this);
    }

    /**
     * Reads the taxonomy root again and attaches the five model listeners that deactivate removes.
     */
    public void activate()
    {
        final ConceptRootElement taxonomyConceptRootElement = TaxonomyUserActionUtil.getTaxonomyConceptRootElement(
                uiContext, (IdentifiableView) exportModel.get("parentCollection"));
        // With no root found, the tree keeps its current root and export values.
        if (taxonomyConceptRootElement != null)
        {
            refreshExportValues();
            treeModel.setModelRoot(taxonomyConceptRootElement);
        }
        exportModel.getPropertyChangeFacade().addPropertyChangeListener(
            "exportIndividual", individualListener);
        exportModel.getVetoableChangeFacade().addVetoableChangeListener(
            "exportIndividual", individualVetoListener);
        exportModel.getPropertyChangeFacade().addPropertyChangeListener(
            "exportDetailOutlines", detailOutlineListener);
        exportModel.getPropertyChangeFacade().addPropertyChangeListener(
            "exportValues", exportValuesListener);
        exportModel.getPropertyChangeFacade().addPropertyChangeListener(
            "reconciliationColumnCount", columnCountListener);
        // Recomputes usability and reconciliation visibility from the current model values once
        // the listeners are attached.
        updateUsability();
        updateVisibility(reconciliationCheckBox.isSelected());
    }

    /**
     * Detaches the same five listeners that activate added, so the panel stops reacting to the
     * model.
     */
    public void deactivate()
    {
        exportModel.getPropertyChangeFacade().removePropertyChangeListener(
            "exportIndividual", individualListener);
        exportModel.getVetoableChangeFacade().removeVetoableChangeListener(
            "exportIndividual", individualVetoListener);
        exportModel.getPropertyChangeFacade().removePropertyChangeListener(
            "exportDetailOutlines", detailOutlineListener);
        exportModel.getPropertyChangeFacade().removePropertyChangeListener(
            "exportValues", exportValuesListener);
        exportModel.getPropertyChangeFacade().removePropertyChangeListener(
            "reconciliationColumnCount", columnCountListener);
    }

    /**
     * Decides the usability a widget actually gets. Actions in the toolbar group always get true.
     * Registered option widgets get the requested value only while the individual checkbox is
     * ticked. Any other widget gets the requested value. For example, with the box unticked,
     * setUsable(true) on the column count field yields false.
     */
    @SuppressWarnings({ "RedundantIfStatement" })
    public boolean shouldSetUsable(Usable destination, boolean isUsable)
    {
        for (Component component : toolBar.getToolBarGroup(elementTableToolBarGroupName).getComponents())
        {
            if (destination.equals(component))
            {
                return true;
            }
        }

        // Null means the widget is not governed by the individual checkbox.
        Boolean result = resolveUsableOverride(destination);
        if (result == null || result.booleanValue())
        {
            return isUsable;
        }
        return false;
    }

    /**
     * Lists the widgets handled by resolveUsableOverride; the individual checkbox itself is not in
     * the set, so the override never applies to it.
     */
    private void registerUsables()
    {
        usableSet.add(detailOutlineCheckBox);
        usableSet.add(nullRowsCheckBox);
        usableSet.add(reconciliationCheckBox);
        usableSet.add(elementTable);
        usableSet.add(differencesOnlyCheckBox);
        usableSet.add(columnCountField);
    }

    /**
     * Returns the individual checkbox state for registered widgets and null for all others.
     */
    @Nullable
    private Boolean resolveUsableOverride(final Usable usable)
    {
        if (usableSet.contains(usable))
        {
            return individualCheckBox.isSelected();
        }
        return null;
    }

    /**
     * Fills the toolbar group with print, root, folder-up, expand and search actions on the
     * element table and places the toolbar in its own inner form panel.
     */
    private void createToolBar()
    {
        final ToolBarGroup group = toolBar.getOrCreateToolBarGroup(elementTableToolBarGroupName);
        group.add(new LisaUserActions.PrintUserAction(uiContext,
                new DefaultLNTreeTablePrintHandler(elementTable, UIText.DE("PDF-Export")), LNKeyStroke.PRINT));
        group.add(new InstanceDocumentAssignmentTableAsRootUserAction(uiContext, elementTable));
        group.add(new FolderUpUserAction(uiContext, elementTable));
        group.add(new ExpandUserAction(uiContext, elementTable));
        group.add(new SearchUserAction(uiContext, treeModel, elementTable.getSelectionModel(), elementTable));

        // The single toolbar column stretches to the available width.
        final FormLayout exportLayout = FormLayout.createEmbeddedDefault(toolBarFormPanel);
        exportLayout.add(0, 0, new ToolBarPanel(toolBar), FormAlignment.HORIZONTAL_FILL);
        exportLayout.addColumnToFillIfSpaceAvailable(0);
    }

    /**
     * Grid: the reconciliation checkbox in column 0, the column count label and field in row 0 of
     * columns 1 and 2, and the differences-only checkbox below the label.
     */
    private void createReconciliationPanel()
    {
        reconciliationPanel = new InnerFormPanel();
        final FormLayout reconciliationLayout = FormLayout.createEmbeddedDefault(reconciliationPanel);
        reconciliationLayout.add(0, 0, reconciliationCheckBox);
        reconciliationLayout.add(1, 0, columnCountLabel, FormAlignment.HORIZONTAL_FILL);
        // Copies the current model value into the field before it is shown.
        columnCountField.setValue(exportModel.get("reconciliationColumnCount"));
        reconciliationLayout.add(2, 0, columnCountField, FormAlignment.WEST);
        reconciliationLayout.add(1, 1, differencesOnlyCheckBox, FormAlignment.HORIZONTAL_FILL);
        // Hides the count and differences widgets unless reconciliation export is already on in
        // the model.
        updateVisibility(((Boolean) exportModel.get("exportReconciliation")).booleanValue());
    }

    /**
     * Stacks the options in column 0, rows 0 to 3, then the toolbar and the table; row 4 stays
     * empty. Column 0 and the table row are marked to be crunched when space runs short.
     */
    private void layoutComponents()
    {
        add(0, 0, individualCheckBox);
        add(0, 1, nullRowsCheckBox);
        setVerticalGapBefore(nullRowsCheckBox, FormGap.MINOR_GAP);
        add(0, 2, detailOutlineCheckBox);
        setVerticalGapBefore(detailOutlineCheckBox, FormGap.MINOR_GAP);
        add(0, 3, reconciliationPanel);
        add(0, 5, toolBarFormPanel, FormAlignment.HORIZONTAL_FILL);
        add(0, 6, elementTable, FormAlignment.NORTHWEST);
        setColToCrunchIfNecessary(0, 50);
        setRowToCrunchIfNecessary(6, 50);
        // Registered last, after every widget exists.
        registerUsables();
    }

    /**
     * Widget-side listeners; unlike the model listeners, they are added once and never removed.
     */
    private void addListeners()
    {
        reconciliationCheckBox.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                updateReconciliationUsability();
                // Switching reconciliation on or off resets the column count to zero when
                // individual configuration is on and clears it otherwise; the next line always
                // ticks the differences-only box.
                columnCountField.setValue(individualCheckBox.isSelected() ? new FormattedNumber(0L, 0, false) : null);
                differencesOnlyCheckBox.setValue(true);
            }
        });

        individualCheckBox.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                updateReconciliationUsability();
            }
        });

        // Writes each new field value back to the model and fires the change, which reaches
        // columnCountListener while the panel is active.
        columnCountField.addPropertyChangeListener("value", new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent evt)
            {
                exportModel.set("reconciliationColumnCount", evt.getNewValue());
                exportModel.firePropertyChange("reconciliationColumnCount");
            }
        });
    }

    /**
     * Enables the option widgets and the element panel only when this panel is usable and the
     * individual box is ticked; the element panel is also told whether detail outlines are on.
     */
    private void updateUsability()
    {
        boolean enabled = isUsable() && individualCheckBox.isSelected();
        detailOutlineCheckBox.setUsable(enabled);
        nullRowsCheckBox.setUsable(enabled);
        reconciliationCheckBox.setUsable(enabled);
        elementTable.setUsable(enabled);
        elementPanel.setUsable(enabled, detailOutlineCheckBox.isSelected());
        elementPanel.updateUsability();
    }

    /**
     * Shows the count widgets when reconciliation is checked and enables them only if the panel is
     * also usable and individual configuration is on.
     */
    private void updateReconciliationUsability()
    {
        boolean enabled = isUsable() && individualCheckBox.isSelected();
        updateVisibility(reconciliationCheckBox.isSelected());
        columnCountField.setUsable(enabled && reconciliationCheckBox.isSelected());
        differencesOnlyCheckBox.setUsable(enabled && reconciliationCheckBox.isSelected());
    }

    /**
     * The reconciliation checkbox is shown only for group reporting workspaces; the label, the
     * count field and the differences box also need reconciliationChecked.
     */
    private void updateVisibility(boolean reconciliationChecked)
    {
        final boolean isGroupReporting =
                (exportModel.get("taxonomyWorkspaceType") ==
                        TaxonomyWorkspaceType.GROUP_REPORTING);
        reconciliationCheckBox.setVisible(isGroupReporting);
        columnCountLabel.setVisible(reconciliationChecked && isGroupReporting);
        columnCountField.setVisible(reconciliationChecked && isGroupReporting);
        differencesOnlyCheckBox.setVisible(reconciliationChecked && isGroupReporting);
    }

    /**
     * Hands the model's current map of export values, keyed by UUID, to the tree model.
     */
    private void refreshExportValues()
    {
        final Map<ln.base_data.other.UUID, ExportValues> exportValues =
                (Map<ln.base_data.other.UUID, ExportValues>) exportModel.get("exportValues");
        treeModel.setExportValues(exportValues);
    }

    /**
     * Builds the listener for "exportDetailOutlines". It refreshes usability and sets every export
     * value entry to BOTTOM when the flag becomes true, or to NONE when it becomes false. It then
     * fires "exportValues" so the tree picks up the change through exportValuesListener.
     */
    @NotNull
    private PropertyChangeListener createDetailOutlineListener()
    {
        return new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent propertyChangeEvent)
            {
                updateUsability();
                if (propertyChangeEvent.getNewValue().equals(true))
                {
                    // Only the map values are touched, so the key type plays no part here.
                    for (Map.Entry<String, ExportValues> exportValuesEntry : ((Map<String, ExportValues>) exportModel
                            .get("exportValues")).entrySet())
                    {
                        exportValuesEntry.getValue().setDetailOutlineExportOption(DetailOutlineExportOption.BOTTOM);
                    }
                }
                else
                {
                    for (Map.Entry<String, ExportValues> exportValuesEntry : ((Map<String, ExportValues>) exportModel
                            .get("exportValues")).entrySet())
                    {
                        exportValuesEntry.getValue().setDetailOutlineExportOption(DetailOutlineExportOption.NONE);
                    }
                }
                // Fired by hand because the entries were changed in place and the map itself was
                // not replaced.
                exportModel.firePropertyChange("exportValues");
            }
        };
    }

    // Listens to the "exportIndividual" property; when individual configuration is turned off,
    // the export settings of the parent node are loaded.
    private class ExportLoadListener implements PropertyChangeListener
    {
        private final UIContext context;

        ExportLoadListener(final UIContext context)
        {
            this.context = context;
        }

        /**
         * Runs after the veto listener has accepted the change. False loads the parent's settings;
         * true puts the model's own export values back into the tree and makes the format model
         * usable again. Usability is recomputed in both cases.
         */
        public void propertyChange(PropertyChangeEvent propertyChangeEvent)
        {
            if (propertyChangeEvent.getNewValue().equals(false))
            {
                // load the default settings from the parent
                final long objectID = (dataNode instanceof TaskTreeDataNode) ?
                        ((TaskTreeDataNode) dataNode).getTaskable().getObjectID() :
                        dataNode.getObjectID();
                // The object ID above comes from the taskable for a task node and from the node
                // itself otherwise; it selects the node whose parent settings are read.
                try
                {
                    final PDFExportInformationContainer information =
                            (ServletAccess.get(InstanceDocumentEditorServlet.class)).
                                    readPDFExportInformationContainerFromParent(objectID);
                    // The parent's map goes into both the model and the tree, and the format model
                    // is set unusable while these inherited values are shown.
                    exportModel.set("exportValues", information.getExportValues());
                    treeModel.setExportValues(information.getExportValues());
                    formatModel.setUsable(false);
                    treeModel.fireTreeTableTotalReset();
                    // The remaining flags are copied one by one from the container into the model.
                    exportModel.set("exportDetailOutlines",
                            information.isExportDetailOutlines());
                    exportModel.set("exportNullValuesCube",
                            information.isExportNullValuesForCube());
                    exportModel.set("exportReconciliation",
                            information.isExportReconciliation());
                    exportModel.set("reconciliationColumnCount",
                            information.getReconciliationColumnCount());
                    exportModel.set("exportOnlyDifferencesReconciliation",
                            information.isExportDifferencesOnlyForReconciliation());
                    // Lets the enclosing export panel adjust its visibility to the loaded values.
                    exportPanel.updateVisibility();
                }
                catch (ServerAccessException e)
                {
                    // On a server error the model keeps its earlier values and only the message is
                    // shown; usability is still updated below.
                    ServerAccessUIUtil.showErrorMessage(context, e);
                }
            }
            else
            {
                refreshExportValues();
                formatModel.setUsable(true);
                treeModel.fireTreeTableTotalReset();
            }
            updateUsability();
            updateReconciliationUsability();
        }
    }
}
