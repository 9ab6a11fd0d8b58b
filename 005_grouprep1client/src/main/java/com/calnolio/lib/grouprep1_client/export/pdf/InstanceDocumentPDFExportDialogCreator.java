/*
 * Builds and runs the modal dialog that exports instance documents to PDF, either as one file for
 * the current explorer node or, in directory mode, as several files in a folder. showDialog
 * creates a creator whose widgets are bound to the section model through the properties
 * "allInstanceDocuments", "instanceDocumentList", "instanceDocumentRootFolder", "keyTreeOID" and
 * "parentCollection". When the user presses OK, the commit callback checks the document selection
 * and the target, reads the options from the widgets, then loads the per-document data from the
 * server and passes it to InstanceDocumentPdfExporter while a please-wait dialog is shown. After a
 * successful export it tells the user and opens the result through the platform shell.
 */
package com.calnolio.lib.grouprep1_client.export.pdf;

import com.calnolio.common.dom.taxonomy.elements.Taxonomy;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lib.grouprep1_client.useraction.TaxonomyUserActionUtil;
import com.calnolio.lib.grouprep1_client.widgets.InstanceDocumentSelectionField;
import com.calnolio.lib.grouprep1_shared.container.PDFExportInformationContainer;
import com.calnolio.lib.grouprep1_shared.container.SummaInstanceDocumentValueManager;
import com.calnolio.lib.grouprep1_shared.servlet.imdb.InstanceDocumentCollectionServlet;
import com.calnolio.lib.platform.PlatformUtil;
import com.calnolio.lisa.applicationframe.context.DetailPanelContext;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.panelwidgets.PanelRadioButtonModel;
import com.calnolio.lisa.util.print.PDFPrintProperties;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNFileNameEditor;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.LNPanel;
import com.calnolio.lisa.widgets.button.LNCheckBox;
import com.calnolio.lisa.widgets.button.LNRadioButton;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.dialogs.LNExceptionDialogCreator;
import com.calnolio.lisa.widgets.dialogs.pleasewait.PleaseWaitFactory;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.listeditor.SimplePanelModelListEditorModel;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.datamodel.task.TaskTreeDataNode;
import com.calnolio.sarah.shared.misc.LinkTreeDataNode;
import com.calnolio.user.shared.datamodel.UserTreeDataNode;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

import ln.base_concurrency.ThreadPool;
import ln.base_data.Data;
import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.other.UUID;
import ln.base_data.text.Text;
import ln.base_io_old.util.FileExecutionException;
import ln.base_util.IteratorUtil;
import ln.base_util.StringUtil;
import ln.base_util.Tree;
import ln.base_util.exception.NotSupportedException;
import ln.ui_data.geom.Size;
import ln.ui_x.XWindow;
import ln.ui_x.dialog.OKCancelDialogBuilder;

import org.jetbrains.annotations.NotNull;

/**
 * The constructor is private, so the only way to get an instance is showDialog, which creates one
 * per dialog; the commit callback then reads this instance's widgets directly.
 */
public final class InstanceDocumentPDFExportDialogCreator {
	private final LNPanel contentPanel = new LNPanel();
	/**
	 * The order of this list is the order the paper formats appear in the selection field: A4 and
	 * A3, each in portrait and landscape.
	 */
	private static final List<PDFPrintProperties> paperFormats = List.of(
			PDFPrintProperties.LN_BLANK_A4_PORTRAIT,
			PDFPrintProperties.LN_BLANK_A4_LANDSCAPE,
			PDFPrintProperties.LN_BLANK_A3_PORTRAIT,
			PDFPrintProperties.LN_BLANK_A3_LANDSCAPE);
	private final ListSelectionField paperFormatField = new ListSelectionField(
			paperFormats);
	private final LNRadioButton allDocumentsRadio = new LNRadioButton(
			UIText.DE("Alle Berichtseinheiten"));
	private final LNRadioButton selectedDocumentsRadio = new LNRadioButton(
			UIText.DE("Berichtseinheiten individuell festlegen"));
	private final FormPanel documentSelectionPanel = new FormPanel(
			UIText.DE("Berichtseinheit"), true);
	private final ListEditor documentListEditor = new ListEditor();
	private final LNCheckBox tableOfContentsCheckBox = new LNCheckBox(
			UIText.DE("Inhaltsverzeichnis erzeugen"));
	private final LNCheckBox outlineCheckBox = new LNCheckBox(
			UIText.DE("Gliederung erzeugen (zur Ansicht im Acrobat Reader)"));
	/**
	 * Assigned in the constructor: a directory chooser in directory mode, otherwise a save-file
	 * chooser filtered to "pdf".
	 */
	private final LNFileNameEditor targetFileEditor;
	private final DPSectionModel sectionModel;
	private final DetailPanelContext detailContext;
	private final PDFExportInformationContainer exportInfo;
	/**
	 * Decides whether the document selection panel and list editor exist, where getSelectedViews
	 * takes its views from, and whether the target is a folder or a file.
	 */
	private final boolean directoryMode;

	/**
	 * Created only by initDocumentListEditor, so it stays null outside directory mode.
	 * getSelectedViews reads it only in directory mode.
	 */
	private InstanceDocumentListEditorModel documentListModel;

	/**
	 * Order matters here: targetFileEditor must be assigned and the radio buttons bound before
	 * buildLayout adds them to the panels. The list editor model must exist before the layout
	 * places documentListEditor.
	 */
	private InstanceDocumentPDFExportDialogCreator(Component parent, DPSectionModel sectionModel, DetailPanelContext context, boolean directoryMode, PDFExportInformationContainer exportInfo) {
		this.sectionModel = sectionModel;
		this.directoryMode = directoryMode;
		this.detailContext = context;
		this.exportInfo = exportInfo;
		if (directoryMode) {
			targetFileEditor = LNFileNameEditor.createDirectoryNameEditorEmbedded(UIText.DE("Zielordner"), UIText.DE("Ordner wählen"));
		} else {
			targetFileEditor = LNFileNameEditor.createSaveFileNameEditorEmbedded(UIText.DE("Ziel"), UIText.DE("Datei wählen"), new String[] { "pdf" });
		}
		initRadioButtons();
		if (directoryMode) {
			initDocumentListEditor();
		}
		buildLayout();
	}

	public static void showDialog(Component parent, DPSectionModel sectionModel, DetailPanelContext context, boolean directoryMode, PDFExportInformationContainer exportInfo) {
		InstanceDocumentPDFExportDialogCreator creator = new InstanceDocumentPDFExportDialogCreator(parent, sectionModel, context, directoryMode, exportInfo);
		// Returning without calling onFinish leaves the dialog open for another try. Only the
		// final onFinish.run() releases it, and that happens even when the export failed.
		Consumer<Runnable> onCommit = onFinish-> {
			// if no instance document is selected although an individual selection was requested ...
			if (creator.getSelectedViews().isEmpty() && creator.selectedDocumentsRadio.isSelected()) {
				// ... show a message ..
				LNOptionPane.showErrorMessage(creator.contentPanel, Text.NIL, UIText.DE("Bitte wählen Sie eine Berichtseinheit!"));
				// and let the user have another try
				return;
			}
			// if the user did not select a target file ...
			File targetFile = creator.targetFileEditor.getFile();
			// A null file in directory mode has two causes: nothing was entered, or the entered
			// name does not resolve to an existing folder. The two cases get different messages.
			if (targetFile == null) {
				// ... show a message ...
				UIText errorMessage;
				if (directoryMode) {
					if (StringUtil.isEmpty(creator.targetFileEditor.getFileName())) {
						errorMessage = UIText.DE("Bitte wählen Sie einen Zielordner!");
					} else {
						errorMessage = UIText.DE("Das Verzeichnis konnte nicht gefunden werden!");
					}
				} else {
					errorMessage = UIText.DE("Bitte wählen Sie eine Zieldatei!");
				}
				LNOptionPane.showErrorMessage(creator.contentPanel, Text.NIL, errorMessage);
				// and let the user have another try
				return;
			}
			// A directory is accepted only in directory mode. Otherwise the name is normalised;
			// for example "report" becomes "report.pdf", and the overwrite check then runs on the
			// new name, because the editor only checked the name as typed.
			if (targetFile.isDirectory()) {
				// if the file is a directory and this is a single file export...
				if (!directoryMode) {
					// ... show a message ...
					LNOptionPane.showErrorMessage(creator.contentPanel, Text.NIL, UIText.textDE("Das Element '%1' ist ein Ordner. Bitte wählen Sie eine Datei!").param("%1", Text.safeValueOf(targetFile.getName())).build());
					// and let the user have another try
					return;
				}
			} else if (!targetFile.getName().endsWith(".pdf")) {
				// if the file name does not end with '.pdf', append it
				targetFile = new File(targetFile.getAbsolutePath() + ".pdf");
				// and if a file with the new file name already exists and may not be overwritten...
				if (creator.targetFileEditor.isOverrideExistingFileRefused(targetFile)) {
					// ...keep the dialog open
					return;
				}
			} else {
				// if the file with the old name already exists and may not be overwritten...
				if (creator.targetFileEditor.isOverrideExistingFileRefused(targetFile)) {
					// ...keep the dialog open
					return;
				}
			}
			// get the parameters of the user action
			boolean printOutline = creator.outlineCheckBox.isSelected();
			boolean addTableOfContents = creator.tableOfContentsCheckBox.isSelected();
			// requireNonNull throws if no paper format is selected, before any export work starts.
			PDFPrintProperties printProperties = (PDFPrintProperties) Objects.requireNonNull(creator.paperFormatField.getSelectedItem());
			// Hands the editor's overwrite check to the exporter so that it can ask the user again
			// for the files it writes.
			Function<File, Boolean> isOverwriteRefused = creator.targetFileEditor::isOverrideExistingFileRefused;
			// A final copy is needed because targetFile may have been reassigned above, and the
			// action lambda can only capture effectively final variables.
			final File file = targetFile;
			// get the views to export
			List<IdentifiableView> views = creator.getSelectedViews();
			// get the document collection
			IdentifiableView collection = creator.sectionModel.get("parentCollection");
			// get the taxonomy
			Taxonomy taxonomy = TaxonomyUserActionUtil.getTaxonomy(context, collection.getObjectID(), null);
			// define the action to perform
			Boolean[] exportSuccess = { false };
			Runnable action = () -> {
				try {
					// compute the input parameters for the exporter
					Map<IdentifiableView, UUID> partnerDimensionElementUuids = new HashMap<>();
					Map<IdentifiableView, InstanceDocumentValueManager> valueManagers = new HashMap<>();
					Map<IdentifiableView, String> revisionStrings = new HashMap<>();
					Map<IdentifiableView, String> documentStates = new HashMap<>();
					// Each view costs four server reads plus a value manager. The maps are keyed
					// by view, so the exporter can look up every document's data by the same views
					// list it receives.
					for (IdentifiableView view : views) {
						partnerDimensionElementUuids.put(view, readPartnerDimensionUUID(view));
						valueManagers.put(view, creator.createValueManager(view, taxonomy));
						revisionStrings.put(view, readRevisionString(view));
						documentStates.put(view, readDocumentState(view));
					}
					// ... and finally perform the export
					InstanceDocumentPdfExporter exporter = new InstanceDocumentPdfExporter(partnerDimensionElementUuids, valueManagers, revisionStrings, documentStates, file, context, exportInfo, taxonomy, readCollectionName(collection), readCollectionState(collection), currentUserDisplayName(), currentModelKeyString(), printOutline, addTableOfContents, directoryMode, views, collection, printProperties, isOverwriteRefused);
					exportSuccess[0] = exporter.export();
				} catch (Exception e) {
					LNExceptionDialogCreator.newDialog(context)
					.withTitle(UIText.DE("Berichtseinheiten als PDF exportieren"))
					.withMessage(UITextBlock.textDE("Folgender Fehler ist aufgetreten: %1").param("%1", LNException.getMessageDataFrom(e)).build())
					.withThrowable(e)
					.show();
				}
			};
			// run the action while showing a please-wait dialog
			PleaseWaitFactory.showDialog(context, UIText.iif(directoryMode).thenDE("Die Dateien werden im Ordner '%1' erzeugt...").otherwise("Die Datei '%1' wird erzeugt...").param("%1", Text.safeValueOf(file.getName())).build(), action, null);
			// The flag is read after PleaseWaitFactory.showDialog returns; opening the file is
			// then handed to the thread pool by openExportedFile.
			if (exportSuccess[0]) {
				LNOptionPane.showInformationMessage(context.getUiContainer(), UIText.DE("Daten exportieren"), UIText.DE("Die Daten der Berichtseinheit(en) wurden erfolgreich exportiert."));
				creator.openExportedFile(file);
			}
			// release the dialog
			onFinish.run();
		};
		// The minimum size function fixes the minimum width at 400 and passes 0 for the height.
		OKCancelDialogBuilder.forOKCancel(context).owner(context.getXWindow()).title(UIText.DE("PDF-Dokument erstellen")).content(creator.contentPanel).onCommit(onCommit).minimumSizeFunction(d->Size.valueOf(400, 0)).create().show();
	}
	
	/**
	 * Both buttons write the same boolean property: "all" stands for true and "individually" for
	 * false. Grouping them keeps exactly one of them selected.
	 */
	private void initRadioButtons() {
		this.allDocumentsRadio.setModel(new PanelRadioButtonModel(sectionModel, "allInstanceDocuments", true));
		this.selectedDocumentsRadio.setModel(new PanelRadioButtonModel(sectionModel, "allInstanceDocuments", false));
		LNSwingUtilities.groupRadioButtons(new LNRadioButton[] {this.allDocumentsRadio, this.selectedDocumentsRadio});
	}
	
	private void initDocumentListEditor() {
		this.documentListModel = new InstanceDocumentListEditorModel(sectionModel, "instanceDocumentList", UIText.DE("Berichtseinheit"));
		this.documentListEditor.setModel(documentListModel);
		// Switching between the two radio buttons changes "allInstanceDocuments", which then
		// drives the editor's visibility and the clearing of the list.
		this.sectionModel.getPropertyChangeFacade().addPropertyChangeListener("allInstanceDocuments", allDocumentsListener);
		// Sets the initial visibility from the model's current value, because the listener only
		// reacts to later changes.
		updateEditorVisibility();
	}

	private void buildLayout() {
		VerticalFormFlowLayout layout = VerticalFormFlowLayout.createEmbeddedDefault(contentPanel);
		// build the panel for the document list selection
		this.documentSelectionPanel.add(0, 0, allDocumentsRadio);
		this.documentSelectionPanel.add(0, 1, selectedDocumentsRadio);
		// When the individual selection becomes active, the list editor appears, so the dialog is
		// packed to make room for it. Before the panel sits in a dialog, the ancestor is null and
		// the Optional skips the pack.
		selectedDocumentsRadio.getPropertyChangeFacade().addPropertyChangeListener(evt->{
			if (selectedDocumentsRadio.isSelected()) {
				Optional.ofNullable(LNSwingUtilities.getXDialogAncestorOrNull(contentPanel)).ifPresent(XWindow::pack);
			}
		});
		this.documentSelectionPanel.add(0, 2, documentListEditor);
		// build the panel for the paper format selection
		FormPanel printFormatPanel = new FormPanel(UIText.DE("Ausgabeformat"), true);
		printFormatPanel.add(0, 0, LNLabel.createCaption(UIText.DE("Ausgabeformat:")));
		printFormatPanel.add(1, 0, paperFormatField);
		// build the panel for the file selection
		FormPanel targetPanel = new FormPanel(UIText.DE("Ziel"), true);
		targetPanel.add(0, 0, LNLabel.createCaption(this.directoryMode ? UIText.DE("Zielordner:") : UIText.DE("Dateiname:")), FormAlignment.LABEL_WEST);
		targetPanel.add(1, 0, targetFileEditor, FormAlignment.HORIZONTAL_FILL);
		targetPanel.addColToFillIfSpaceAvailable(targetFileEditor);
		// build the panel for the advanced settings
		FormPanel advancedSettingsPanel = new FormPanel(UIText.DE("Weitere Optionen"), true);
		advancedSettingsPanel.add(0, 0, tableOfContentsCheckBox);
		advancedSettingsPanel.add(0, 1, outlineCheckBox);
		advancedSettingsPanel.setVerticalGapBefore(outlineCheckBox, FormGap.MINOR_GAP);
		// layout the dialog components; the document list selection is only shown in directory mode
		if (this.directoryMode) {
			layout.addRow(documentSelectionPanel);
		}
		layout.addRow(printFormatPanel);
		layout.addRow(targetPanel);
		layout.addFillableRow(advancedSettingsPanel);
	}
	
	private SummaInstanceDocumentValueManager createValueManager(IdentifiableView view, Taxonomy taxonomy) throws ServerAccessException {
		// Builds the value manager that supplies one document's values for the exporter. It may
		// throw ServerAccessException, which the export action catches.
		return TaxonomyUserActionUtil.createValueManager(detailContext, view, taxonomy, true, true);
	}

	/**
	 * Each of these readers fetches the servlet access and queries it by the view's object ID.
	 * Every call is a separate server request that may throw ServerAccessException.
	 */
	private static UUID readPartnerDimensionUUID(IdentifiableView view) throws ServerAccessException {
		InstanceDocumentCollectionServlet servlet = ServletAccess.get(InstanceDocumentCollectionServlet.class);
		return servlet.readPartnerDimensionElementUUID(view.getObjectID());
	}

	private static String readRevisionString(IdentifiableView view) throws ServerAccessException {
		InstanceDocumentCollectionServlet servlet = ServletAccess.get(InstanceDocumentCollectionServlet.class);
		return servlet.readRevisionString(view.getObjectID());
	}
	
	private static String readCollectionName(IdentifiableView view) throws ServerAccessException {
		InstanceDocumentCollectionServlet servlet = ServletAccess.get(InstanceDocumentCollectionServlet.class);
		return servlet.readInstanceDocumentCollectionName(view.getObjectID());
	}
	
	private static String readCollectionState(IdentifiableView view) throws ServerAccessException {
		InstanceDocumentCollectionServlet servlet = ServletAccess.get(InstanceDocumentCollectionServlet.class);
		return servlet.readInstanceDocumentCollectionState(view.getObjectID());
	}
	
	private static String readDocumentState(IdentifiableView view) throws ServerAccessException {
		InstanceDocumentCollectionServlet servlet = ServletAccess.get(InstanceDocumentCollectionServlet.class);
		// The exporter receives the document state as a string, so the servlet's state object is
		// converted with toString.
		return servlet.readInstanceDocumentState(view.getObjectID()).toString();
	}

	/**
	 * Builds the user label for the export. For example, login "u1", last name "Last" and first
	 * name "First" give "u1 (Last, First)"; an empty first name gives "u1 (Last)"; an empty last
	 * name gives just "u1", even when a first name exists.
	 */
	private static String currentUserDisplayName() {
		UserTreeDataNode user = getAccessBridge().getUser();
		String loginName = user.getLoginName();
		String lastName = user.getLastName();
		String firstName = user.getFirstName();
		if (StringUtil.isEmpty(lastName)) {
			return loginName;
		} else {
			return loginName + " (" + lastName + ( StringUtil.isEmpty(firstName) ? "" : ", " + firstName ) + ")";
		}
	}
	
	private static String currentModelKeyString() {
		// Throws NullPointerException if the access bridge has no model key.
		return Objects.requireNonNull(getAccessBridge().getModelKey()).toString();
	}

	/**
	 * There are three paths. In directory mode with an individual selection, it takes the edited
	 * list minus folder entries. In directory mode with "all", it walks the tree below the current
	 * explorer node. In single-file mode, it takes only the current node. If neither radio button
	 * is selected in directory mode, it throws IllegalStateException.
	 */
	private List<IdentifiableView> getSelectedViews() {
		if (this.directoryMode) {
			if (this.selectedDocumentsRadio.isSelected()) {
				List<IdentifiableView> views = this.documentListModel.getList();
				List<IdentifiableView> selectedViews = new ArrayList<>();
				for (IdentifiableView view : views) {
					String delegateClass = view.getDelegateClass();
					if (!delegateClass.equals("com.calnolio.lib.grouprep1_imdb.InstanceDocumentFolder")) {
						selectedViews.add(view);
					}
				}
				return selectedViews;
			} else if (this.allDocumentsRadio.isSelected()) {
				// The tree walk starts from the current explorer node, so "all" means all
				// exportable nodes below the node the dialog was opened on.
				TreeDataNode currentNode = (TreeDataNode) detailContext.getCurrentExplorerNode();
				List<IdentifiableView> selectedViews = new ArrayList<>();
				// recursively goes through all documents and folders
				// takes care to ignore InstanceDocumentFolders
				Iterator<IdentifiableView> iterator = iterateExportableNodes(currentNode);
				while (iterator.hasNext()) {
					IdentifiableView view = iterator.next();
					// if a link to an instance document is about to be exported we have to add the
					// owner of the link
					if (view instanceof LinkTreeDataNode) {
						String delegateClass = ((LinkTreeDataNode) view).getOwner().getDelegateClass();
						if (!delegateClass.equals("com.calnolio.lib.grouprep1_imdb.InstanceDocumentFolder")) {
							selectedViews.add(((LinkTreeDataNode) view).getOwner());
						}
					} else {
						// otherwise we just add the node
						selectedViews.add(view);
					}
				}
				return selectedViews;
			} else {
				throw new IllegalStateException("snh");
			}
		} else {
			IdentifiableView selectedView = (IdentifiableView) detailContext.getCurrentExplorerNode();
			if (selectedView instanceof TaskTreeDataNode) {
				// A task node is replaced by the object the task refers to, so the exporter always
				// receives the document itself.
				return Collections.singletonList(((TaskTreeDataNode)selectedView).getTaskable());
			} else {
				return Collections.singletonList(selectedView);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private static Iterator<IdentifiableView> iterateExportableNodes(TreeDataNode currentNode) {
		// A tree view over the explorer nodes: the root is the start node, and only TreeDataNode
		// objects report children, while any other object counts as a leaf.
		Tree tree = new Tree() {
			@Override
			public Object getRoot() {
				return currentNode;
			}

			@Override
			public Iterator<?> getChildren(Object parent) {
				if (parent instanceof TreeDataNode) {
					return ((TreeDataNode) parent).getChildren().iterator();
				} else {
					return IteratorUtil.getEmptyIterator();
				}
			}
		};
		// ignore any instance document folders, they will NOT be exported
		return new IteratorUtil.FilterIterator(IteratorUtil.getTreeIterator(tree)) {
			// Drops folder nodes from the iteration result. The accept method casts every element
			// to TreeDataNode, so the children must all be TreeDataNode objects.
			@Override
			public boolean accept(Object o) {
				return !((TreeDataNode)o).getDelegateClass().equals("com.calnolio.lib.grouprep1_imdb.InstanceDocumentFolder");
			}
		};
	}

	/**
	 * Instance field initialisers run before the constructor body, so this listener already exists
	 * when initDocumentListEditor registers it.
	 */
	private PropertyChangeListener allDocumentsListener = new PropertyChangeListener() {

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			updateEditorVisibility();
			// Switching back to "all" empties the model's list in place, and the explicit change
			// event makes the bound widgets show the now empty list.
			if (InstanceDocumentPDFExportDialogCreator.this.sectionModel.<Boolean>get("allInstanceDocuments")) {
				InstanceDocumentPDFExportDialogCreator.this.sectionModel.<List<IdentifiableView>>get("instanceDocumentList").clear();
				InstanceDocumentPDFExportDialogCreator.this.sectionModel.firePropertyChange("instanceDocumentList");
			}
		}
	};
	
	private void updateEditorVisibility() {
		// The editor is shown only while an individual selection is active, meaning
		// "allInstanceDocuments" is false.
		this.documentListEditor.setVisible(!this.sectionModel.<Boolean>get("allInstanceDocuments"));
	}
	
	/**
	 * Opening the file is scheduled on the thread pool, so the shell call does not run inside the
	 * commit callback. The two catch blocks separate a platform that cannot open files from a
	 * failed execution.
	 */
	private void openExportedFile( File file) {
		Runnable openFileAction = () -> {
			try {
				PlatformUtil.getInstance().execViaShell(file);
			} catch (NotSupportedException e) {
				LNExceptionDialogCreator.newDialog(this.detailContext).withTitle(Text.NIL)
						.withMessage(UIText.textDE(
								"Die Datei '%1' wurde erfolgreich erstellt, beim Öffnen der Datei ist jedoch folgender Fehler aufgetreten:")
								.param("%1", Text.safeValueOf(file.getName())).build())
						.withThrowable(e).show();
			} catch (FileExecutionException e) {
				LNExceptionDialogCreator.newDialog(this.detailContext).withTitle(Text.NIL)
						.withMessage(LNException.getMessageDataFrom(e)).withThrowable(e).show();
			}
		};
		ThreadPool.getInstance().schedule(openFileAction);
	}
	
	private static SarahAccessBridge getAccessBridge() {
		// Runs SarahAccessBridge.getInstance inside doPrivileged, so the lookup uses this code's
		// own permissions rather than those of its callers.
		return AccessController.doPrivileged((PrivilegedAction<SarahAccessBridge>) SarahAccessBridge::getInstance);
	}

	/**
	 * List editor model for the individual document selection. It keeps its own backing list, and
	 * one shared cell format whose editor is an InstanceDocumentSelectionField built from the
	 * section model's "keyTreeOID" and "instanceDocumentRootFolder".
	 */
	private static class InstanceDocumentListEditorModel extends SimplePanelModelListEditorModel<IdentifiableView> {

		private final List<IdentifiableView> documents = new ArrayList<>();
		private final LNCellFormat cellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();

		private InstanceDocumentListEditorModel(PanelModel model, String propertyName, @NotNull Data data) {
			super(model, propertyName, data, null);
			InstanceDocumentSelectionField instanceDocumentSelectionField = new InstanceDocumentSelectionField(model.<Long>get("keyTreeOID"));
			instanceDocumentSelectionField.initSelectionField(model.<IdentifiableView>get("instanceDocumentRootFolder"));
			this.cellFormat.setCellEditor(instanceDocumentSelectionField);
			// When the root folder changes, a new selection field is built with the current key
			// tree and the new root, and it replaces the cell editor. Later edits then offer
			// documents under the new root.
			model.getPropertyChangeFacade().addPropertyChangeListener("instanceDocumentRootFolder", evt->{
				InstanceDocumentSelectionField newField = new InstanceDocumentSelectionField(model.<Long>get("keyTreeOID"));
				newField.initSelectionField(model.<IdentifiableView>get("instanceDocumentRootFolder"));
				this.cellFormat.setCellEditor(newField );
			});
		}

		@Override
		protected List<IdentifiableView> getList() {
			// Returns the live list, not a copy, so getSelectedViews reads the user's entries
			// directly.
			return this.documents;
		}

		@Override
		public LNCellFormat getCellFormat(int row, int col) {
			return cellFormat;
		}

		@Override
		public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
			return cellFormat;
		}

		@Override
		public LNTableCellType getCellType(int row, int col) {
			// Every cell reports the same "instanceDocument" type, built as a new object on each
			// call.
			return new LNTableCellType("instanceDocument");
		}
	}

}
