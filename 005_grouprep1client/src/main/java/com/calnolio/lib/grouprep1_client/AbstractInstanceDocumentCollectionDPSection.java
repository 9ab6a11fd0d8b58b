/*
 * A detail-panel section shows and edits one instance document collection, where the workspace
 * type from the section model chooses between the group-reporting and e-balance wording.
 * initDPSection must run first: it binds the state combo box and the archived check box to model
 * keys, builds the general panel and the subclass-supplied tab manager, and lays them out.
 * activate and deactivate attach and detach the widgets and the vetoable archive listener as a
 * pair. setUsableComponents switches between editing the fields and using the action links, which
 * route through one action listener to the taxonomy editor, export, import and the information
 * dialog, each talking to servlets on the server.
 */
package com.calnolio.lib.grouprep1_client;

import com.calnolio.common.dom.base.node.DOMDescriptionRootNode;
import com.calnolio.common.dom.base.section.DOMSectionConfig;
import com.calnolio.common.dom.script.elements.HelpTopicDescriptionElementWrapper;
import com.calnolio.common.dom.taxonomy.LNTaxSectionConfig;
import com.calnolio.common.dom.taxonomy.elements.Taxonomy;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lib.grouprep1_client.useraction.TaxonomyUserActionUtil;
import com.calnolio.lib.grouprep1_client.useraction.show.ShowTaxonomyEditorUserAction;
import com.calnolio.lib.grouprep1_shared.container.LockObjectContainer;
import com.calnolio.lib.grouprep1_shared.container.TaxonomyWorkspaceType;
import com.calnolio.lib.grouprep1_shared.servlet.imdb.InstanceDocumentCollectionServlet;
import com.calnolio.lib.grouprep1_shared.servlet.imdb.TaxonomyElementUploadServlet;
import com.calnolio.lisa.application.viewconfig.DialogBoundsConfig;
import com.calnolio.lisa.applicationframe.UIContainer;
import com.calnolio.lisa.applicationframe.context.DetailPanelContext;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionTabManager;
import com.calnolio.lisa.applicationframe.section.detailpanel.DetailPanelTitleComponent;
import com.calnolio.lisa.applicationframe.section.detailpanel.NonScrollingDPSection;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.panelwidgets.PanelComboBoxModel;
import com.calnolio.lisa.util.filehandling.LisaFileSupport;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNButton;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.combobox.DefaultPopupSizeController;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.combobox.PreferredSizePopupSizeController;
import com.calnolio.lisa.widgets.dialogs.LNExceptionDialogCreator;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.HorizontalFormFlowLayout;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.client.misc.ChangeEventDetailPanelTitleComponent;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.misc.LinkTreeDataNode;
import com.calnolio.sarah.shared.misc.SarahPermissions;
import com.calnolio.sarah.shared.web.FileContextType;
import com.calnolio.sarah.shared.web.FileTransmissionContext;
import com.calnolio.sarah.shared.web.FileTransmissionType;
import com.calnolio.summa.shared.SummaKeys;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.io.File;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Arrays;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JList;

import jvm.ui_svg.resources.ContentDependentPaintable;
import jvm.ui_svg.resources.FontSizeMapper;

import ln.base_data.Data;
import ln.base_data.IconService;
import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.permission.Permission;
import ln.base_data.text.NameData;
import ln.base_data.text.Text;
import ln.base_util.StringUtil;
import ln.base_util.Util;
import ln.ui_x.XWindow;
import ln.ui_x.optionpane.Answer;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractInstanceDocumentCollectionDPSection extends NonScrollingDPSection {

    /**
     * Combo-box model shared by stateField; its selection is written to the section model under
     * keyDocumentCollectionState once initDPSection has bound it.
     */
    private final PanelComboBoxModel stateModel = new PanelComboBoxModel();
    private final ListSelectionField stateField = new ListSelectionField(stateModel);
    /**
     * Created in initDPSection, which must run before activate, deactivate or setUsableComponents,
     * since these use this panel with no null check.
     */
    private AbstractTaxonomyConfigurationGeneralPanel generalPanel;
    private DPSectionTabManager tabManager;
    /**
     * Cached from the model in initDPSection; getTitle and archivedListener read this copy, while
     * the action code reads the model value again each time.
     */
    private TaxonomyWorkspaceType workspaceType;
    private final LNHyperlink editLink = new LNHyperlink(UIText.DE("Bearbeiten"));
    private final LNHyperlink exportLink = new LNHyperlink(UIText.DE("Exportieren"));
    private final LNHyperlink importLink = new LNHyperlink(UIText.DE("Importieren"));
    private final LNHyperlink infoLink = new LNHyperlink(UIText.DE("Informationen"));
    private PanelCheckBox archivedCheckBox;

    @Override
    public void initDPSection() {
        // Every value of the state enum is offered, in declaration order.
        stateModel.setItemList(Arrays.asList(SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.InstanceDocumentCollectionState.values()));
        stateModel.setModelAndKey(getDPSectionModel(), "keyDocumentCollectionState");

        // Read from the field model, while the general panel below reads the same key through
        // getDPSectionModel.
        this.workspaceType = (TaxonomyWorkspaceType) this.model.get("taxonomyWorkspaceType");

        // Label text depends on the workspace: group reporting gets one wording, every other
        // workspace type gets the e-balance wording.
        UIText isArchivedText;
        if (workspaceType.isGroupReporting()) {
            isArchivedText = UIText.DE("Datenerfassungsmappe ist archiviert");
        } else {
            isArchivedText = UIText.DE("E-Bilanzmappe ist archiviert");
        }
        archivedCheckBox = new PanelCheckBox(isArchivedText);
        this.archivedCheckBox.setModelAndKey(this.getDPSectionModel(), "isArchived");

        // The general panel has to exist before initLayout, which adds the state, action and
        // archived rows to it.
        this.generalPanel = InstanceDocumentCollectionGeneralPanel.createFromModel(this.context, (TaxonomyWorkspaceType) this.getDPSectionModel().get("taxonomyWorkspaceType"));

        // The tab manager is built before initLayout because the layout places its UI component as
        // the second row.
        initTabManager();
        initLayout();
        // The panel model is set only after the rows have been added, so the new rows are bound
        // too.
        this.generalPanel.setPanelModel(this.getDPSectionModel());
    }

    @Override
    public void activate() {
        // Widgets are activated first; the archive listener is attached last so that it only runs
        // while the section is active.
        this.generalPanel.activate();
        this.tabManager.activate();
        this.stateField.activate();
        // This replaces the DefaultPopupSizeController installed in initLayout, so from the first
        // activation on the popup follows the field's preferred size.
        this.stateField.setPopupSizeController(new PreferredSizePopupSizeController(stateField));
        getDPSectionModel().getVetoableChangeFacade().addVetoableChangeListener(archivedListener);
    }

    @Override
    public void deactivate() {
        // Undoes activate in reverse order and detaches archivedListener, so a deactivated section
        // asks no archive questions.
        this.stateField.deactivate();
        this.tabManager.deactivate();
        this.generalPanel.deactivate();
        getDPSectionModel().getVetoableChangeFacade().removeVetoableChangeListener(archivedListener);
    }

    @NotNull
    public Data getTitle() {
        Data title;
        if (workspaceType.isGroupReporting()) {
            title = UIName.DE("Datenerfassungsmappe");
        } else {
            title = UIName.DE("E-Bilanzmappe");
        }
        return title;
    }

    @Override
    public void setUsableComponents(boolean usable) {
        // In editing mode (usable true) the fields are enabled and the links are disabled; in
        // viewing mode it is the reverse.
        this.generalPanel.setUsable(usable);
        this.tabManager.setUsable(usable);
        this.stateField.setUsable(usable);
        this.archivedCheckBox.setUsable(usable);
        // Overrides the plain setting made two lines up: the state can only be edited while the
        // collection is not archived; for example usable true with the box ticked leaves the state
        // field disabled.
        this.getStateField().setUsable(usable && !this.archivedCheckBox.isSelected());
        this.editLink.setUsable(!usable);
        // Import also needs a state other than Closed; for example, usable false with state Closed
        // enables edit, export and info but leaves import disabled.
        this.importLink.setUsable(!usable && this.getDocumentCollectionState() != SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.InstanceDocumentCollectionState.Closed);
        this.exportLink.setUsable(!usable);
        this.infoLink.setUsable(!usable);
    }

    public DetailPanelTitleComponent[] getTitleComponents() {
        return new DetailPanelTitleComponent[]{new ChangeEventDetailPanelTitleComponent(this.context)};
    }

    /**
     * Factory for the tab manager, called once from initTabManager; subclasses decide which tabs
     * appear.
     */
    abstract DPSectionTabManager createTabManager();

    private ListSelectionField getStateField() {
        return this.stateField;
    }

    private void addArchivedRow(final AbstractTaxonomyConfigurationGeneralPanel generalPanel) {
        generalPanel.addGeneralPanelSpannedRow(this.archivedCheckBox, FormAlignment.HORIZONTAL_FILL);
    }

    /**
     * Reads the state straight from the model; it may be null if the model holds no value for the
     * key.
     */
    private SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.InstanceDocumentCollectionState getDocumentCollectionState() {
        return (SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.InstanceDocumentCollectionState) this.model.get("keyDocumentCollectionState");
    }

    /**
     * Order matters: the manager builds its UI before it is tied to this section.
     */
    private void initTabManager() {
        this.tabManager = createTabManager();
        this.tabManager.initUI();
        this.tabManager.initDPSection(this);
    }

    private void initLayout() {
        // Rows added here stack top to bottom: general panel, then the tab manager's component.
        final VerticalFormFlowLayout verticalLayout = VerticalFormFlowLayout.createForDetailPanel(this);

        verticalLayout.addRow(this.generalPanel);
        verticalLayout.addRow(this.tabManager.getUIComponent());

        final InnerFormPanel linkComponent = new InnerFormPanel();
        // Links sit in one horizontal row: edit, export, optional import, info.
        final HorizontalFormFlowLayout linkLayout = HorizontalFormFlowLayout.createEmbeddedDefault(linkComponent);
        linkLayout.addColumn(this.editLink);
        linkLayout.addColumn(this.exportLink);
        // The import link is only shown to users with the tree permission for keyTreeOID; it still
        // gets the listener below, but without this permission it is never added to the layout.
        if (com.calnolio.permission.SecurityManager.current().hasPermission(this.getPermission())) {
            linkLayout.addColumn(this.importLink);
        }
        linkLayout.addColumn(this.infoLink);

        // All four links share actionListener, which tells them apart by event source.
        editLink.addActionListener(actionListener);
        exportLink.addActionListener(actionListener);
        importLink.addActionListener(actionListener);
        infoLink.addActionListener(actionListener);

        // Rows appear in the general panel in this order: state, actions, then the archived check
        // box spanning the full width.
        this.generalPanel.addGeneralPanelRow(UIText.DE("Bearbeitungsstatus:"), FormAlignment.LABEL_WEST, stateField, FormAlignment.WEST);
        this.generalPanel.addGeneralPanelRow(UIText.DE("Aktionen:"), FormAlignment.LABEL_WEST, linkComponent, FormAlignment.HORIZONTAL_FILL);
        this.addArchivedRow(generalPanel);

        // The renderer shows each state with its symbol icon next to the text.
        this.stateField.setRenderer(new AbstractInstanceDocumentCollectionDPSection.StateCellRenderer());
        this.stateField.setPopupSizeController(new DefaultPopupSizeController());
    }

    /**
     * Runs before isArchived changes; throwing PropertyVetoException from here rejects the change,
     * which VetoableChangeListener allows, so the check box keeps its old value.
     */
    private final VetoableChangeListener archivedListener = (event) -> {
        if (Util.equals(event.getPropertyName(), "isArchived")) {
            // If the current state is already closed, archiving is allowed without asking
            if (this.getDPSectionModel().get("keyDocumentCollectionState") != SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.InstanceDocumentCollectionState.Closed) {
                // Only reached when the state is not Closed, so the user is asked before archiving
                // an active collection.
                UIText isOpenText;
                if (workspaceType.isGroupReporting()) {
                    isOpenText = UIText.DE("Datenerfassungsmappe");
                } else {
                    isOpenText = UIText.DE("E-Bilanzmappe");
                }
                // The message is built with the workspace wording as %1, the collection name from
                // the model as %2 and the display form of Closed as %3.
                boolean answer = LNOptionPane.showYesNoDialog(getXWindow(), UIText.DE("Hinweis"), UITextBlock.textDE(
                        "Die %1 %2 ist noch aktiv. Wenn Sie die %1 %2 archivieren, wird der Bearbeitungsstatus automatisch auf '%3' gesetzt. Möchten Sie fortfahren?")
                                .param("%1", isOpenText)
                                .param("%2", (NameData) this.getDPSectionModel().get("name"))
                                .param("%3", SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.InstanceDocumentCollectionState.Closed.toData())
                                .build());
                if (answer) {
                    // Confirming forces the state to Closed, so an archived collection is never
                    // left in an open state.
                    this.stateModel.setSelectedItem(SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.InstanceDocumentCollectionState.Closed);
                } else {
                    // Declining vetoes the archive change; the state stays as it was.
                    throw new PropertyVetoException(null, event);
                }
            }
            // Runs both after a confirmed change and when the state was already Closed; it takes
            // the isArchived value held in the model at this moment.
            this.stateField.setUsable((Boolean) this.getDPSectionModel().get("isArchived"));
        }
    };

    private final ActionListener actionListener = e -> {
        // The workspace type is read again from the model rather than taken from the field.
        TaxonomyWorkspaceType workspaceType = (TaxonomyWorkspaceType) getDPSectionModel().get("taxonomyWorkspaceType");
        if (e.getSource() == editLink) {
            final IdentifiableView node = (IdentifiableView) this.getDPSectionModel().getContext().getCurrentExplorerNode();
            final Long keyTreeOID = (Long) this.getDPSectionModel().get("keyTreeOID");
            final ShowTaxonomyEditorUserAction editorAction = new ShowTaxonomyEditorUserAction(context, node, workspaceType, keyTreeOID,
                    this.getDocumentCollectionState(), null);
            // Runs the user action at once with the click event.
            editorAction.executeNow(e);
        } else if (e.getSource() == this.importLink) {
            // importTaxonomy shows a failed open-check or upload to the user itself before rethrowing.
            try {
                // Any ServerAccessException from here has already been shown, so the catch leaves
                // it silent.
                importTaxonomy();
            } catch (final ServerAccessException e1) {
            }
        } else if (e.getSource() == exportLink) {
            try {
                // exportTaxonomy shows its own error message before rethrowing, and the block
                // below then opens an exception dialog as well.
                exportTaxonomy();
            } catch (ServerAccessException se) {
                assert context != null;
                final LNExceptionDialogCreator.Builder builder = LNExceptionDialogCreator.newDialog(context);

                UIText title;
                // The e-balance workspace gets the taxonomy title, every other workspace gets the
                // report-structure title.
                if (workspaceType.isEBalance()) {
                    title = UIText.DE("Taxonomie exportieren");
                } else {
                    title = UIText.DE("Berichtsaufbau exportieren");
                }

                builder.withTitle(title)
                        .withMessage(LNException.getMessageDataFrom(se))
                        .withThrowable(se)
                        .show();
            }
        } else if (e.getSource() == this.infoLink) {
            showInformation();
        }
    };

    /***
     * Checks the instance documents of the selected tree node and opens an import dialog to choose the file.
     * Afterwards, the file is transmitted to server and being loaded into the instance document collection.
     * @throws ServerAccessException if the check or the upload fails
     */
    private void importTaxonomy() throws ServerAccessException {
        // Import follows this order: check that all instance documents are open, pick a file,
        // confirm the replacement, check locks, upload, then replace on the server.
        TaxonomyWorkspaceType workspaceType = (TaxonomyWorkspaceType) getDPSectionModel().get("taxonomyWorkspaceType");
        IdentifiableView node = (IdentifiableView) this.getDPSectionModel().getContext().getCurrentExplorerNode();
        // A link node points to another node, so the owner is used and the server calls use the
        // real object's ID.
        if ((node instanceof LinkTreeDataNode)) {
            node = ((LinkTreeDataNode) node).getOwner();
        }

        // check already existing instance document collection instances
        boolean areInstanceCollectionsOpen = false;
        try {
            // The server answers whether all instance documents for this object are still open; if
            // any has ended data entry, import is refused.
            areInstanceCollectionsOpen = ServletAccess.get(InstanceDocumentCollectionServlet.class).readAreAllInstanceDocumentsOpen(node.getObjectID());
        } catch (ServerAccessException readException) {
            ServerAccessUIUtil.showErrorMessage(this.context, readException);
            // Shown here and then rethrown, so the caller must not show it again.
            throw readException;
        }

        final boolean isEBalance = workspaceType.isEBalance();
        if (!areInstanceCollectionsOpen) {
            assert context != null;
            // This local UIContainer hides the context field for the rest of the block only.
            final UIContainer context = this.context.getUiContainer();
            final UIText messageDE = UIText.DE("Hinweis");
            final String taxonomyClosedMessage = "Die Taxonomie kann nicht bearbeitet werden, da mindestens eine Berichtseinheit die Datenerfassung beendet hat.";
            final String reportStructureClosedMessage = "Der Berichtsaufbau kann nicht bearbeitet werden, da mindestens eine Berichtseinheit die Datenerfassung beendet hat.";
            LNOptionPane.showInformationMessage(context, messageDE,
                    UIText.iif(isEBalance).thenDE(taxonomyClosedMessage).otherwise(reportStructureClosedMessage).build());
        } else {
            final DOMSectionConfig sectionConfig = new LNTaxSectionConfig();
            // Only files with the section config's extension are offered in the chooser.
            final String[] extensions = new String[]{sectionConfig.getFileExtension()};

            UIText title;
            if (isEBalance) {
                title = UIText.DE("Taxonomie importieren");
            } else {
                title = UIText.DE("Berichtsaufbau importieren");
            }
            // A null result means the chooser was cancelled, and the method ends without a
            // message.
            final File selectedFile = LisaFileSupport.displayOpenFileChooser(extensions, 0, title, getXWindow());
            if (selectedFile != null) {
                // The chooser can return a path that does not exist, for example a typed name, so
                // this is checked before upload.
                if (!selectedFile.exists()) {
                    assert context != null;
                    LNExceptionDialogCreator.newDialog(context).withTitle(UIText.DE("Importieren")).withMessage(UIText.textDE("Die Datei '%1' konnte nicht gefunden werden!").param("%1", Text.safeValueOf(selectedFile.getName())).build()).show();
                } else {
                    final String replaceTaxonomyMessage = "Die bestehende Taxonomie wird durch die Datei '%1' ersetzt.\nMöchten Sie fortfahren?";
                    final String replaceReportStructureMessage = "Der bestehende Berichtsaufbau wird durch die Datei '%1' ersetzt.\nMöchten Sie fortfahren?";

                    final UIName confirmTitle = UIName.DE("Importieren");
                    // The selected file name is filled in as %1 of the confirmation text.
                    final boolean dialogResult = LNOptionPane.showYesNoDialog(this, confirmTitle,
                            UITextBlock.iif(isEBalance).thenDE(replaceTaxonomyMessage).otherwise(replaceReportStructureMessage)
                                    .param("%1", Text.valueOf(selectedFile.getName())).build());
                    if (dialogResult) {
                        // A null container means no lock, or that reading the locks failed, since
                        // findLockContainer reports errors itself and then returns null; in both
                        // cases the import goes ahead.
                        final LockObjectContainer container = this.findLockContainer(node);
                        if (container != null) {
                            final String taxonomyLockedMessage = "Der Import kann nicht durchgeführt werden, da die Taxonomie '%1' derzeit durch den Benutzer '%2' gesperrt ist!";
                            final String reportStructureLockedMessage = "Der Import kann nicht durchgeführt werden, da der Berichtsaufbau '%1' derzeit durch den Benutzer '%2' gesperrt ist!";

                            XWindow xWindow = null;
                            // Here context is the section field again, as the local UIContainer of
                            // the other branch is out of scope; a null context gives the dialog no
                            // owner window.
                            if (context != null) {
                                xWindow = context.getXWindow();
                            }

                            LNOptionPane.showErrorMessage(xWindow, UIText.DE("Importieren"),
                                    UIText.iif(isEBalance).thenDE(taxonomyLockedMessage).otherwise(reportStructureLockedMessage)
                                            .param("%1", node.getNameData()).param("%2", container.getUserName()).build());
                        } else {
                            // The local file is sent as an upload in the group-report taxonomy
                            // file context.
                            final FileTransmissionContext ftc = new FileTransmissionContext(selectedFile.toPath(), FileTransmissionType.Upload, FileContextType.LNGroupReportTaxonomy);

                            final SarahAccessBridge accessBridge = getAccessBridge();
                            final String clientFileName;
                            try {
                                // The upload service returns the file name under which the server
                                // knows the upload; the replace call below refers to the file by
                                // that name.
                                clientFileName = accessBridge.getFileUploadService().upload(ftc, this.context);
                            } catch (ServerAccessException uploadException) {
                                ServerAccessUIUtil.showErrorMessage(this.context, uploadException);
                                // Shown, then rethrown, and the import stops before any replace
                                // call.
                                throw uploadException;
                            }

                            // Copied into a final local so the lambda below can use it.
                            final long objectId = node.getObjectID();
                            assert this.context != null;
                            try {
                                // The replace call runs while a please-wait dialog is shown; the
                                // success message comes only when it returns without exception.
                                ServerAccessUIUtil.executeServerAccessLambdaDisplayingPleaseWaitDialog(this.context, UIText.DE("Importieren"), () -> {
                                    assert clientFileName != null;
                                    // The server gets the object ID, the uploaded file's server
                                    // name and the original file name.
                                    ServletAccess.get(InstanceDocumentCollectionServlet.class).executeWritingReplaceTaxonomy(objectId, clientFileName, selectedFile.getName());
                                });

                                LNOptionPane.showInformationMessage(this.context.getUiContainer(), UIText.DE("Importieren"),
                                        UIText.iif(isEBalance).thenDE("Die Taxonomie '%1' wurde erfolgreich geladen.")
                                                .otherwise("Der Berichtsaufbau '%1' wurde erfolgreich geladen.")
                                                .param("%1", Text.safeValueOf(selectedFile.getName())).build());
                            } catch (ServerAccessException se) {
                                final String errorCode = se.getErrorCode();
                                // Only this error code leads to the edit prompt; every other
                                // server error is just shown.
                                if (StringUtil.equalStrings(errorCode, "taxonomyStructureInvalid")) {
                                    showTaxonomyEditPrompt(workspaceType, se);
                                } else {
                                    ServerAccessUIUtil.showErrorMessage(this.context, se);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /***
     * Shows the User Action Option Pane to edit the taxonomy.
     * @param workspaceType workspaceType
     * @param se ServerAccessException
     */
    private void showTaxonomyEditPrompt(final TaxonomyWorkspaceType workspaceType, final ServerAccessException se) {
        final boolean isEBalance = workspaceType.isEBalance();
        // OK/Cancel dialog titled by workspace type, with the server error message as its text.
        final Answer answer = LNOptionPane.showOKCancelDialog(context.getUiContainer().getXWindow(), isEBalance ?
                        UIText.DE("Taxonomie bearbeiten")
                        :
                        UIText.DE("Berichtsaufbau bearbeiten")
                , LNException.getMessageDataFrom(se));
        final IdentifiableView node = (IdentifiableView) this.getDPSectionModel().getContext().getCurrentExplorerNode();
        final Long keyTreeOID = (Long) this.getDPSectionModel().get("keyTreeOID");
        // The editor only opens when the answer equals Answer.YES and the error carries a Taxonomy
        // object; otherwise nothing more happens.
        if (answer == Answer.YES) {
            final Object object = se.getErrorObject();
            if (object instanceof Taxonomy) {
                final Taxonomy taxonomy = (Taxonomy) object;
                // The name space of the taxonomy from the error is set up before it goes to the
                // editor.
                taxonomy.initNameSpace();
                new ShowTaxonomyEditorUserAction(context, node, workspaceType, keyTreeOID, this.getDocumentCollectionState(), taxonomy).executeNow(null);
            }
        }
    }

    /**
     * Returns the first lock owner reported for the node, or null when there is none; read errors
     * are shown here and also give null.
     */
    private LockObjectContainer findLockContainer(final IdentifiableView node) {
        LockObjectContainer container = null;
        try {
            final List<LockObjectContainer> lockOwners = ServletAccess.get(TaxonomyElementUploadServlet.class).readLockOwners(node.getObjectID());
            // With more than one owner only the first is used, e.g. its user name in the import
            // error message.
            container = (lockOwners.isEmpty()) ? null : lockOwners.get(0);
        } catch (final ServerAccessException e) {
            ServerAccessUIUtil.showErrorMessage(this.context, e);
        }
        return container;
    }

    /***
     * Reads the instance document collection's taxonomy for the selected tree node and downloads the file.
     * @throws ServerAccessException if the export fails
     */
    private void exportTaxonomy() throws ServerAccessException {
        // Like import, a link node is resolved to its owner before the server call.
        IdentifiableView tmpNode = (IdentifiableView) getDPSectionModel().getContext().getCurrentExplorerNode();
        if (tmpNode instanceof LinkTreeDataNode) {
            tmpNode = ((LinkTreeDataNode) tmpNode).getOwner();
        }

        try {
            // The server prepares the export and returns an ID that the download service uses to
            // fetch the file.
            final String fileId = ServletAccess.get(InstanceDocumentCollectionServlet.class).executeReadingExportTaxonomy(tmpNode.getObjectID());
            assert context != null;
            // The file is saved with the lntax extension.
            getAccessBridge().getFileDownloadService().downloadAndSaveFile(this.context, fileId, "lntax");
        } catch (ServerAccessException exportException) {
            ServerAccessUIUtil.showErrorMessage(this.context, exportException);
            // Shown here and then rethrown to the action listener.
            throw exportException;
        }
    }

    /**
     * Opens the statistics dialog for the current node, with its taxonomy description as help
     * content.
     */
    private void showInformation() {
        final DetailPanelContext context = getDPSectionModel().getContext();
        // Unlike import and export, a link node is not resolved to its owner here.
        final IdentifiableView node = (IdentifiableView) context.getCurrentExplorerNode();
        final Taxonomy taxonomy = TaxonomyUserActionUtil.getTaxonomy(context, node.getObjectID(), getWorkspaceType());
        final DOMDescriptionRootNode descriptionRoot = taxonomy.getDescriptionRoot();
        final HelpTopicDescriptionElementWrapper toolTipModel = new HelpTopicDescriptionElementWrapper(node.toString(), descriptionRoot, node.getObjectID());

        DialogBoundsConfig.Type dialogType = DialogBoundsConfig.Type.DOMInformationDialog;
        // The dialog without the documentation tab is used when there is no media document or the
        // description has no children.
        if ((toolTipModel.getMediaDocument() == null) || (toolTipModel.getChildCount() == 0)) {
            dialogType = DialogBoundsConfig.Type.DomInformationDialogWithoutDocumentationTab;
        }

        // The four strings are model keys that the dialog reads its statistics values from.
        TaxonomyStatisticsDialogCreator.show(dialogType, this.context, this.getDPSectionModel(), "leastAvailableVersion",
                "lastUpdate", "checkSum", "passwordConfiguration",
                toolTipModel, node.getObjectID());
    }

    private Permission getPermission() {
        // Tree permission for the keyTreeOID in the model; it decides whether the import link is
        // shown at all.
        return SarahPermissions.TreePermissions.create((Long) getDPSectionModel().get("keyTreeOID"), true);
    }

    private static SarahAccessBridge getAccessBridge() {
        // SarahAccessBridge.getInstance is called inside a privileged block, so the caller's
        // access-control context is not checked for it.
        return AccessController.doPrivileged((PrivilegedAction<SarahAccessBridge>) SarahAccessBridge::getInstance);
    }

    private TaxonomyWorkspaceType getWorkspaceType() {
        return (TaxonomyWorkspaceType) this.getDPSectionModel().get("taxonomyWorkspaceType");
    }

    /**
     * Renders each state with its symbol icon, sized to match the list font.
     */
    private class StateCellRenderer extends DefaultListCellRenderer {

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean sel, boolean focus) {
            // The parent sets text, colours and border from the value; only the icon is replaced
            // afterwards.
            super.getListCellRendererComponent(list, value, index, sel, focus);
            // Every item in stateModel is a state enum value, so the cast holds for the listed
            // items.
            final SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.InstanceDocumentCollectionState state = (SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.InstanceDocumentCollectionState) value;
            final Icon icon = IconService.get().createIcon(state.getSymbol());
            this.setIcon(icon);
            return this;
        }

        /**
         * This method sets the {@code icon} for the renderer, scales it and takes
         * care of the content dependent icons.
         */
        @Override
        public void setIcon(Icon icon) {
            // Only content-dependent paintables and LNButton icon wrappers are resized; every
            // other icon is passed on unchanged.
            if (icon instanceof ContentDependentPaintable
                    || icon instanceof LNButton.IconWrapper) {
                final Dimension fontDimension;
                // Non-empty text means the font size decides the icon size, from a 16 by 16 base.
                if ((getText() != null) && !getText().isEmpty()) {
                    // text is shown and can therefore decide on font sizing
                    fontDimension = FontSizeMapper.ICON_FONT_SIZE_MAPPER.mapToFontSize(getFont().getSize(), new Dimension(16, 16));
                } else {
                    // text is not shown, therefore iconSize is not decided by text
                    // but by FontSizeMappings
                    final Dimension baseSize;
                    // A wrapper's inner size is used, so an icon that was already scaled is not
                    // scaled twice.
                    if (icon instanceof LNButton.IconWrapper) {
                        baseSize = ((LNButton.IconWrapper) icon).getWrappedIconSize();
                    } else {
                        baseSize = new Dimension(icon.getIconWidth(), icon.getIconHeight());
                    }
                    // in case there's no font defined, the base size is only scaled
                    if (getFont() != null) {
                        fontDimension = FontSizeMapper.ICON_FONT_SIZE_MAPPER.mapToFontSize(getFont().getSize(), baseSize);
                    } else {
                        fontDimension = new Dimension(getUIScaleContext().scaleValue(baseSize.width), getUIScaleContext().scaleValue(baseSize.height));
                    }
                }
                //Icons size are accurate but looks better smaller because of the paint space they were made for.
                fontDimension.height -= getUIScaleContext().scaleValue(1);
                fontDimension.width -= getUIScaleContext().scaleValue(1);
                // An existing wrapper is rebuilt around its inner icon instead of being wrapped
                // again.
                if (icon instanceof LNButton.IconWrapper) {
                    icon = new LNButton.IconWrapper(((LNButton.IconWrapper) icon).getInternalIcon(), fontDimension);
                } else {
                    icon = new LNButton.IconWrapper(icon, fontDimension);
                }
            }
            // The resized or unchanged icon is handed to the default renderer.
            super.setIcon(icon);
        }
    }
}
