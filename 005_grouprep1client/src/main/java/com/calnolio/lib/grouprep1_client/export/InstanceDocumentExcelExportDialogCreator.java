/*
 * Builds and runs the OK/Cancel dialog that exports reporting units to an Excel file. showDialog
 * creates the instance, whose constructor binds the radio buttons, builds the list editor in list
 * mode and lays out the panel; it then wires commit as the dialog's commit action and stores the
 * dialog for later repacking. commit checks the unit selection and target file, fixes the file
 * extension, runs a TaxonomyExcelExporter under a please-wait dialog and, on success, opens the
 * file on a pool thread. The radio buttons, the list editor and the export read shared state from
 * the section model properties allInstanceDocuments, instanceDocumentList, keyTreeOID and
 * instanceDocumentRootFolder.
 */
package com.calnolio.lib.grouprep1_client.export;

import static ln.base_data.i18n.UIText.DE;
import static ln.base_data.i18n.UIText.textDE;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lib.grouprep1_client.widgets.InstanceDocumentSelectionField;
import com.calnolio.lib.platform.PlatformUtil;
import com.calnolio.lisa.applicationframe.context.DetailPanelContext;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.panelwidgets.PanelRadioButtonModel;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNFileNameEditor;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.LNPanel;
import com.calnolio.lisa.widgets.button.LNCheckBox;
import com.calnolio.lisa.widgets.button.LNRadioButton;
import com.calnolio.lisa.widgets.dialogs.LNExceptionDialogCreator;
import com.calnolio.lisa.widgets.dialogs.pleasewait.PleaseWaitFactory;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.listeditor.SimplePanelModelListEditorModel;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;
import com.calnolio.sarah.shared.datamodel.task.TaskTreeDataNode;
import com.calnolio.sarah.shared.misc.LinkTreeDataNode;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import ln.base_concurrency.ThreadPool;
import ln.base_data.Data;
import ln.base_data.exception.LNException;
import ln.base_data.text.Text;
import ln.base_io_old.util.FileExecutionException;
import ln.base_util.IteratorUtil;
import ln.base_util.Tree;
import ln.base_util.exception.NotSupportedException;
import ln.ui_data.geom.Size;
import ln.ui_x.XComponent;
import ln.ui_x.dialog.DialogBuilder;
import ln.ui_x.dialog.XOKCancelDialog;

import calnolio.service.excel.ExcelException;
import calnolio.service.excel.ExcelVersion;

import org.jetbrains.annotations.NotNull;

/**
 * Creates and shows the dialog for exporting instance documents to MS Excel.
 */
public final class InstanceDocumentExcelExportDialogCreator {

	/**
	 * Embedded save-file editor for Excel; commit reads both the chosen file and the Excel version
	 * from it.
	 */
	private final LNFileNameEditor fileNameEditor = LNFileNameEditor.createSaveFileNameEditorForExcelEmbedded(DE("Ziel"), DE("Datei wählen"));

	/**
	 * Unchecked by default; commit passes its negated value to the exporter.
	 */
	private final LNCheckBox nullRowsCheckBox = new LNCheckBox(DE("Nullzeilen exportieren"), false);

	private final LNCheckBox calculatedDimensionsCheckBox = new LNCheckBox(DE("Berechnete Dimensionselemente exportieren"), false);

	/**
	 * Both radio buttons write the same boolean model property, allInstanceDocuments: true for
	 * this one, false for the other.
	 */
	private final LNRadioButton allUnitsRadioButton = new LNRadioButton(DE("Alle Berichtseinheiten"));

	private final LNRadioButton individualUnitsRadioButton = new LNRadioButton(DE("Berichtseinheiten individuell festlegen"));

	/**
	 * Added to the layout only in list mode, together with the list editor inside it.
	 */
	private final FormPanel unitsForm = new FormPanel(DE("Berichtseinheit"), true);

	/**
	 * The document list model
	 */
	private InstanceDocumentListEditorModel listEditorModel;

	/**
	 * Always created, but given a model only in list mode by initListEditor.
	 */
	private final ListEditor listEditor = new ListEditor();

	/**
	 * Shared panel model whose properties drive the radio buttons, the list editor and the export.
	 */
	private final DPSectionModel sectionModel;

	/* extern objects */

	private final DetailPanelContext detailContext;

	/**
	 * true if the documents to export are chosen in the dialog, false if only the current explorer node is exported
	 */
	private final boolean listMode;

	/* owned objects */

	private final LNPanel dialogPanel = new LNPanel();

	/**
	 * Null until showDialog assigns it after construction; the listener added in buildLayout calls
	 * pack on it.
	 */
	private XOKCancelDialog dialog;

	/* property change listener */

	private PropertyChangeListener allDocumentsListener = new PropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			updateListVisibility();
			// Visibility is updated first; when all units are chosen, the stored list is emptied
			// and a change is fired so the list editor does not keep stale entries.
			boolean isAllDocuments = (Boolean) sectionModel.get("allInstanceDocuments");
			if (isAllDocuments) {
				List list = (List) sectionModel.get("instanceDocumentList");
				list.clear();
				sectionModel.firePropertyChange("instanceDocumentList");
			}
		}
	};

	/**
	 * dialog builder
	 *
	 * @param parent
	 * @param sectionModel
	 * @param detailContext
	 * @param listMode
	 */
	public static void showDialog(
			@NotNull XComponent parent,
			final DPSectionModel sectionModel, final DetailPanelContext detailContext, final boolean listMode) {

		// The constructor builds the whole panel, so it must finish before
		// dialogCreator.dialogPanel is passed to the builder below.
		InstanceDocumentExcelExportDialogCreator dialogCreator = new InstanceDocumentExcelExportDialogCreator(sectionModel, detailContext,
				listMode);

		// The dialog keeps a minimum width of 400 and sets no minimum height; commit runs when the
		// user confirms.
		XOKCancelDialog okCancelDialog = DialogBuilder.forOKCancel(detailContext).owner(parent.getXWindowOrNull())
				.title(DE("Nach MS Excel exportieren")).content(dialogCreator.dialogPanel).onCommit(dialogCreator::commit).minimumSizeFunction(owner -> Size.valueOf(400, 0)).create();

		// Must be set before show(), because the radio-button listener calls dialog.pack() as soon
		// as the user picks individual units.
		dialogCreator.dialog = okCancelDialog;
		okCancelDialog.show();
	}

	private InstanceDocumentExcelExportDialogCreator(final DPSectionModel sectionModel, final DetailPanelContext detailContext,
			final boolean listMode) {
		this.sectionModel = sectionModel;
		this.listMode = listMode;
		this.detailContext = detailContext;

		//initialize options
		initRadioButtons();
		//init list editor
		if (listMode) {
			// Outside list mode listEditorModel stays null; getSelectedDocuments reads it only in
			// list mode.
			initListEditor();
		}
		// Runs last, since the layout adds the radio buttons and list editor set up above.
		buildLayout();
	}

	/**
	 * Checks run in order of selection, then file, then extension and overwrite; each failure
	 * shows a message and returns without calling onFinished.
	 */
	private void commit(Runnable onFinished) {
		// getSelectedDocuments builds a new list on each call; here and again for the exporter,
		// which in all-units mode walks the explorer tree twice.
		if (getSelectedDocuments().isEmpty() && individualUnitsRadioButton.isSelected()) {
			LNOptionPane.showErrorMessage(detailContext.getUiContainer(), Text.NIL, DE("Bitte wählen Sie eine Berichtseinheit!"));
			return;
		}

		File targetFile = fileNameEditor.getFile();
		ExcelVersion excelVersion = fileNameEditor.getSelectedExcelVersion();

		if (targetFile == null) {
			LNOptionPane.showErrorMessage(detailContext.getUiContainer(), Text.NIL, DE("Bitte wählen Sie eine Zieldatei!"));
			return;
		}

		if (targetFile.isDirectory()) {
			LNOptionPane.showErrorMessage(detailContext.getUiContainer(), Text.NIL,
					textDE("Das Element '%1' ist ein Ordner. Bitte wählen Sie eine Datei!").param("%1", Text.safeValueOf(targetFile.getName())).build());
			return;
		}

		// A missing extension is appended to match the chosen version, e.g. report with EXCEL_2003
		// becomes report.xls; the overwrite check then applies to the renamed file.
		if (excelVersion == ExcelVersion.EXCEL_2003 && !targetFile.getName().endsWith(".xls")) {
			File configFile = new File(targetFile.getAbsolutePath() + ".xls");
			if (fileNameEditor.isOverrideExistingFileRefused(configFile)) {
				return;
			}
			targetFile = configFile;
		} else
			if (excelVersion == ExcelVersion.EXCEL_2007 && !targetFile.getName().endsWith(".xlsx")) {
				File configFile = new File(targetFile.getAbsolutePath() + ".xlsx");
				if (fileNameEditor.isOverrideExistingFileRefused(configFile)) {
					return;
				} else {
					targetFile = configFile;
				}
			} else
				if (fileNameEditor.isOverrideExistingFileRefused(targetFile)) {
					return;
				}

		// The null-row option is passed negated and the calculated-dimensions option as is.
		final TaxonomyExcelExporter targetExcelExporter =
				new TaxonomyExcelExporter(detailContext, sectionModel, getSelectedDocuments(), targetFile, excelVersion, !nullRowsCheckBox.isSelected(),
						calculatedDimensionsCheckBox.isSelected());

		// A one-element array lets the lambda below set the flag, since a lambda can only capture
		// effectively final locals.
		final Boolean[] success = new Boolean[1];
		success[0] = false;

		Runnable excelExportRunnable = () -> {
			try {
				targetExcelExporter.export();
				// Reached only when export() returns without an ExcelException, so the flag stays
				// false on failure.
				success[0] = true;
			} catch (ExcelException ee) {
				LNExceptionDialogCreator.newDialog(detailContext).withTitle(DE("Berichtseinheiten nach MS Excel exportieren"))
						.withMessage(textDE("Folgender Fehler ist aufgetreten: %1").param("%1", LNException.getMessageDataFrom(ee)).build())
						.withThrowable(ee).show();
			}
		};

		// The runnable runs under a please-wait dialog; success is read right after this call
		// returns.
		PleaseWaitFactory.showDialog(detailContext, textDE("Die Datei '%1' wird erzeugt...").param("%1", Text.safeValueOf(targetFile.getName()))
				.build(), excelExportRunnable, null);

		if (success[0]) {
			LNOptionPane.showInformationMessage(detailContext.getUiContainer(), DE("Daten exportieren"),
					DE("Die Daten der Berichtseinheit(en) wurden erfolgreich exportiert."));
			// The success message is shown first, then opening the file is scheduled on a pool
			// thread.
			openExportedFile(targetFile, excelVersion);
		}

		// Runs after a successful or a failed export, but never after the validation returns
		// above.
		onFinished.run();
	}

	private void initRadioButtons() {

		allUnitsRadioButton.setModel(new PanelRadioButtonModel(sectionModel, "allInstanceDocuments", true));
		individualUnitsRadioButton.setModel(new PanelRadioButtonModel(sectionModel, "allInstanceDocuments", false));
		// Grouping makes the two buttons mutually exclusive.
		LNSwingUtilities.groupRadioButtons(new LNRadioButton[] { allUnitsRadioButton, individualUnitsRadioButton });

	}

	/**
	 * Helper
	 * init the list editor table. The list editor is only used in list mode.
	 */
	private void initListEditor() {
		// The model is bound to the instanceDocumentList property and uses an instance document
		// selection editor for its cells.
		listEditorModel = new InstanceDocumentListEditorModel(sectionModel, "instanceDocumentList", DE("Berichtseinheit"));

		listEditor.setModel(listEditorModel);

		//cond. list visibility:
		sectionModel.getPropertyChangeFacade().addPropertyChangeListener("allInstanceDocuments",
				allDocumentsListener);
		// Sets the initial visibility from the current property value; the listener only reacts to
		// later changes.
		updateListVisibility();
	}

	/** This creates the Panel containing all relevant content */
	private void buildLayout() {

		VerticalFormFlowLayout flowLayout = VerticalFormFlowLayout.createEmbeddedDefault(dialogPanel);

		unitsForm.add(0, 0, allUnitsRadioButton);
		unitsForm.add(0, 1, individualUnitsRadioButton);

		// Repacks the dialog when individual units are chosen, so it can resize to fit the list
		// editor that becomes visible.
		PropertyChangeListener listener = evt -> {
			if (individualUnitsRadioButton.isSelected()) {
				dialog.pack();
			}
		};
		individualUnitsRadioButton.getPropertyChangeFacade().addPropertyChangeListener(listener);

		unitsForm.add(0, 2, listEditor);

		final FormPanel targetForm = new FormPanel(DE("Ziel"), true);
		targetForm.add(0, 0, LNLabel.createCaption(DE("Dateiname:")), FormAlignment.LABEL_WEST);
		targetForm.add(1, 0, fileNameEditor, FormAlignment.HORIZONTAL_FILL);
		// Both check boxes span the label and editor columns.
		targetForm.add(0, 1, 2, 1, nullRowsCheckBox);
		targetForm.add(0, 2, 2, 1, calculatedDimensionsCheckBox);
		targetForm.addColToFillIfSpaceAvailable(fileNameEditor);

		// Outside list mode the dialog shows only the target form, and the export uses the current
		// explorer node.
		if (listMode) {
			flowLayout.addRow(unitsForm);
		}
		flowLayout.addFillableRow(targetForm);
	}

	/** 
	 * @return the documents to export. In list mode these are either the individually chosen documents or all
	 * instance documents under the current explorer node, excluding instance document folders. Otherwise
	 * the current explorer node is returned, or the taskable of a task node.
	 */
	@NotNull
	private List<IdentifiableView> getSelectedDocuments() {
		// In list mode, exactly one radio button is expected to be selected; the result then comes
		// from the list editor or the explorer tree.
		if (listMode) {
			if (individualUnitsRadioButton.isSelected()) {
				List<IdentifiableView> data = listEditorModel.getList();
				List<IdentifiableView> selection = new ArrayList<>();

				for (IdentifiableView view : data) {
					String delegate = view.getDelegateClass();
					// Folder entries are matched by delegate class name and dropped, so only
					// documents are exported.
					if (!delegate.equals("com.calnolio.lib.grouprep1_imdb.InstanceDocumentFolder")) {
						selection.add(view);
					}
				}

				return selection;

			} else
				if (allUnitsRadioButton.isSelected()) {
					// Assumes the current explorer node is a TreeDataNode; the cast throws
					// ClassCastException otherwise.
					TreeDataNode currentNode = (TreeDataNode) detailContext.getCurrentExplorerNode();
					List<IdentifiableView> documents = new ArrayList<>();
					Iterator<IdentifiableView> it = iterateDocuments(currentNode);
					while (it.hasNext()) {
						IdentifiableView candidate = it.next();
						// Link nodes are replaced by their owner, and skipped when the owner is an
						// instance document folder.
						if (candidate instanceof LinkTreeDataNode) {
							String delegate = ((LinkTreeDataNode) candidate).getOwner().getDelegateClass();
							if (!delegate.equals("com.calnolio.lib.grouprep1_imdb.InstanceDocumentFolder")) {
								documents.add(((LinkTreeDataNode) candidate).getOwner());
							}
						} else {
							documents.add(candidate);
						}
					}
					return documents;

				} else {
					// Reached only when neither radio button is selected.
					throw new IllegalStateException("snh");
				}
		} else {

			IdentifiableView currentNode = (IdentifiableView) detailContext.getCurrentExplorerNode();
			//for tasks, relevant node is not task , but taskable
			if (currentNode instanceof TaskTreeDataNode) {
				return Collections.singletonList(((TaskTreeDataNode) currentNode).getTaskable());
			} else {
				return Collections.singletonList(currentNode);
			}
		}
	}

	/**
	 * Note: Contract is, that current explorer node is a valid tree node and already checked!
	 *
	 * @param searchRoot [~] root for the tree search
	 * @return Iterator over the tree below the root, without instance document folders
	 */
	private static @NotNull Iterator<IdentifiableView> iterateDocuments(
			@NotNull final TreeDataNode searchRoot) {

		// Tree view over the explorer nodes: the root is the search root, and children are read
		// from TreeDataNode.getChildren().
		Tree documentsTree = new Tree() {
			@Override
			public Object getRoot() {
				return searchRoot;
			}

			@Override
			public Iterator getChildren(Object currentNode) {
				// Non-tree nodes have no children, so the walk stops at them.
				if (currentNode instanceof TreeDataNode) {
					return ((TreeDataNode) currentNode).getChildren().iterator();
				} else {
					return IteratorUtil.getEmptyIterator();
				}
			}
		};

		// Wraps the tree iterator and keeps only nodes accepted below; accept casts every node to
		// TreeDataNode.
		IteratorUtil.FilterIterator filteringIterator = new IteratorUtil.FilterIterator(IteratorUtil.getTreeIterator(documentsTree)) {
			@Override
			public boolean accept(Object o) {
				// Filter out subfolders
				return !((TreeDataNode) o).getDelegateClass().equals("com.calnolio.lib.grouprep1_imdb.InstanceDocumentFolder");

			}
		};

		return filteringIterator;

	}

	/**
	 * Opening runs on a pool thread, so commit and the dialog do not wait for the shell launch.
	 */
	private void openExportedFile(final File outputFile, final ExcelVersion excelVersion) {
		Runnable runnable = () -> {
            try {
                // The file is opened only when its lower-cased absolute path ends with the
                // version's file extension.
                if (outputFile.getAbsolutePath().toLowerCase().endsWith(excelVersion.getFileExtension())) {
                    PlatformUtil.getInstance().execViaShell(outputFile);
                }
            } catch (NotSupportedException nse) {
                // Raised when the platform does not support opening files via the shell; the
                // message says the workbook was created but could not be opened.
                LNExceptionDialogCreator.newDialog(detailContext).withTitle(Text.NIL).withMessage(
                        textDE("Die Arbeitsmappe '%1' wurde erfolgreich erstellt, beim Öffnen der Mappe ist jedoch folgender Fehler "
								+ "aufgetreten:").param("%1", Text.safeValueOf(outputFile.getName())).build()).withThrowable(nse).show();
            } catch (FileExecutionException fee) {
                LNExceptionDialogCreator.newDialog(detailContext).withTitle(Text.NIL).withMessage(LNException.getMessageDataFrom(fee))
						.withThrowable(fee).show();
            }
        };
		ThreadPool.getInstance().schedule(runnable);
	}

	private void updateListVisibility() {
		// The list is hidden while all units are chosen and shown for individual selection.
		listEditor.setVisible(!((Boolean) sectionModel.get("allInstanceDocuments")));
	}

	/**
	 * List editor model for the individual unit selection; every cell uses one shared format whose
	 * editor picks instance documents.
	 */
	private static class InstanceDocumentListEditorModel extends SimplePanelModelListEditorModel<IdentifiableView> {

		private final LNCellFormat cellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
		/**
		 * Backing list returned by getList for the rows this editor shows.
		 */
		private final List<IdentifiableView> documents = new ArrayList<IdentifiableView>();

		private InstanceDocumentListEditorModel(PanelModel panelModel, String listName, @NotNull Data header) {
			super(panelModel, listName, header, null);

			// The editor is built from the key tree OID and the root folder found in the panel
			// model at construction.
			InstanceDocumentSelectionField cellEditor = new InstanceDocumentSelectionField((Long) panelModel.get("keyTreeOID"));
			cellEditor.initSelectionField((IdentifiableView) panelModel.get("instanceDocumentRootFolder"));
			cellFormat.setCellEditor(cellEditor);

			// When the root folder property changes, a new selection editor for the new root
			// replaces the one in the shared format.
			panelModel.getPropertyChangeFacade().addPropertyChangeListener("instanceDocumentRootFolder", (event) -> {
				InstanceDocumentSelectionField cellEditor1 = new InstanceDocumentSelectionField((Long) panelModel.get("keyTreeOID"));
				cellEditor1.initSelectionField((IdentifiableView) panelModel.get("instanceDocumentRootFolder"));
				cellFormat.setCellEditor(cellEditor1);
			});
		}

		@Override
		protected List<IdentifiableView> getList() {
			return documents;
		}

		@Override
		public LNCellFormat getCellFormat(int row, int column) {
			return cellFormat;
		}

		@Override
		public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
			return cellFormat;
		}

		@Override
		public LNTableCellType getCellType(int row, int column) {
			// Every cell, in any row or column, reports the instanceDocument cell type.
			return new LNTableCellType("instanceDocument");
		}
	}

}
