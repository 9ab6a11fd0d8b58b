/*
 * Shows a modal dialog in which the user decides, row by row, how values from another user's
 * changes are merged into the local instance document, and keeps that dialog in step with further
 * incoming changes. When edits arrive through the instance document data model, the changes are
 * fetched under a please-wait indicator and compared with the local value manager. Any conflicts
 * are merged into the shared mergeDataHandler, and the dialog is rebuilt if it is open. The dialog
 * holds one list editor for concept rows and one for table rows, and OK becomes usable only when
 * every non-master row has a decision. Both committing and a confirmed cancel end in
 * applyDecisions.
 */
package com.calnolio.lib.grouprep1_client.editdialog.merge;

import com.calnolio.common.dom.taxonomy.elements.DimensionElement;
import com.calnolio.lib.grouprep1_client.InstanceDocumentEditorDialogCreator;
import com.calnolio.lib.grouprep1_shared.container.ValueManagerCreationContainer;
import com.calnolio.lib.grouprep1_shared.datamodel.InstanceDocumentDelegatingDataModelGenerator;
import com.calnolio.lib.grouprep1_shared.datamodel.instancedocument.InstanceDocumentChangesContainer;
import com.calnolio.lib.grouprep1_shared.datamodel.instancedocument.InstanceDocumentDataModel;
import com.calnolio.lib.grouprep1_shared.datamodel.instancedocument.InstanceDocumentDataModelEvent;
import com.calnolio.lib.grouprep1_shared.servlet.imdb.InstanceDocumentEditorServlet;
import com.calnolio.lib.grouprep1_shared.treedatanodes.InstanceDocumentTreeDataNode;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.dialogs.pleasewait.PleaseWaitFactory;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.listeditor.ListEditorModelListener;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.datamodel.DataModelAccess;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.datamodel.DataModelEvent;
import com.calnolio.sarah.shared.datamodel.DataModelListener;

import java.awt.Container;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.identifier.OID;
import ln.base_data.text.Name;
import ln.base_data.text.NameData;
import ln.ui_x.dialog.DialogBuilder;
import ln.ui_x.dialog.OKCancelDialogBuilder;
import ln.ui_x.dialog.XOKCancelDialog;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class InstanceDocumentMergeDialogCreator implements ListEditorModelListener, DataModelListener {

    private final UIContext uiContext;
    private final InstanceDocumentDataModel dataModel;
    private final InstanceDocumentEditorDialogCreator dialogCreator;
    private final InstanceDocumentMergeDataHandler mergeDataHandler;

    /**
     * Null until showDialog runs; it is not cleared again when the dialog closes.
     */
    @Nullable
    private XOKCancelDialog dialog;
    private InnerFormPanel formPanel;


    /**
     * The models are kept so that listeners can be removed and decisions read. Each stays null
     * until its list first has rows.
     */
    @Nullable
    private ConceptMergeEditorModel valueListModel;
    @Nullable
    private TableMergeEditorModel secondListModel;


    public InstanceDocumentMergeDialogCreator(UIContext uiContext, InstanceDocumentEditorDialogCreator dialogCreator, InstanceDocumentMergeDataHandler mergeDataHandler) {
        this.uiContext = uiContext;
        this.dialogCreator = dialogCreator;
        this.mergeDataHandler = mergeDataHandler;

        // The data model listener stays registered until the dialog's close handler detaches it.
        dataModel = DataModelAccess.get(InstanceDocumentDelegatingDataModelGenerator.class);
        DataModelAccess.addDataModelListener(dataModel, this);
    }

    @Override
    public void modelChanged() {
        if (dialog != null) {
            // Either list model calls this on every value change, so the OK state follows the
            // decisions as they are made.
            dialog.setOKButtonUsable(isMergeComplete());
        }
    }

    @Override
    public void columnValueChanged(int column) {

    }

    @Override
    public void dataModelChanged(DataModelEvent event) {
        if (event instanceof InstanceDocumentDataModelEvent) {
            // Only data edit events are handled. Changes are imported when they come from an
            // import or are not empty.
            if (event.getActionType() == InstanceDocumentDataModelEvent.INSTANCE_DOCUMENT_DATA_EDITED) {
                InstanceDocumentTreeDataNode reportingUnit = dialogCreator.getReportingUnit();
                InstanceDocumentChangesContainer instanceDocumentChanges = dataModel.getInstanceDocumentChanges(OID.valueOf(reportingUnit.getObjectID()));
                Name changingUser = instanceDocumentChanges.getChangingUser();
                if (instanceDocumentChanges.isImport() || !instanceDocumentChanges.isEmpty()) {
                    // importChanges runs through the please-wait helper, whose message names the
                    // changing user.
                    PleaseWaitFactory.showIfNecessary(uiContext,
                            UIText.textDE("Importiere Daten von Benutzer '%1'...")
                                    .param("%1", changingUser)
                                    .build(),
                            () -> importChanges(reportingUnit, instanceDocumentChanges));
                }
            }
        }
    }

    /**
     * Shows the merge dialog.
     *
     * @param user the name shown in the dialog title
     */
    public void showDialog(@NotNull NameData user) {
        // The panel must exist before the builder takes it as content.
        buildPanel();

        // OK starts disabled because no decisions exist yet; modelChanged enables it later.
        dialog = DialogBuilder.forOKCancel(uiContext).owner(uiContext)
                .modal(true)
                .okayButtonUsable(false)
                .cancelButtonHidden()
                .content(formPanel)
                .title(UIText.GLOBAL(UIText.DE("Daten zusammenführen") + " - " + user.getGlobalName()))
                .onCommit(this::onDialogCommit)
                .onCancel(this::onDialogCancel)
                .onClose(this::dispose)
                .create();
        dialog.show();
    }

    /**
     * The decisions are applied before the callback completes the commit.
     */
    private void onDialogCommit(Runnable onCommit) {
        mergeDataHandler.applyDecisions();
        onCommit.run();
    }

    private void onDialogCancel(Runnable onCancel) {
        // If the user answers no, neither the decisions nor onCancel are applied.
        if (LNOptionPane.showYesNoDialog(Objects.requireNonNull(dialog), UIText.DE("Bitte bestätigen"),
                UITextBlock.DE("Wenn Sie den Dialog schließen, werden alle neuen Werte verworfen. " +
                        "Ihre eigenen Werte bleiben erhalten.\n" +
                        "Möchten Sie fortfahren?"))) {
            if (valueListModel != null) {
                // Writes DECLINE into row 0, the master row, at the last column of each model,
                // before the decisions are applied.
                valueListModel.setValue(0, valueListModel.getColumnCount() - 1, MergeRow.MergeDecision.DECLINE);
            }
            if (secondListModel != null) {
                secondListModel.setValue(0, secondListModel.getColumnCount() - 1, MergeRow.MergeDecision.DECLINE);
            }
            mergeDataHandler.applyDecisions();
            onCancel.run();
        }
    }

    /**
     * Runs on close and detaches the list model listeners and the data model listener.
     */
    private void dispose() {
        detachListeners();
    }

    private void buildPanel() {
        formPanel = new InnerFormPanel();
        FormLayout formLayout = FormLayout.createDefault(formPanel);

        // On a rebuild, listeners are removed from the previous models before those models are
        // replaced.
        removeModelListeners();
        List<ConceptMergeRow> valueList = mergeDataHandler.getConceptMergeRows();
        // offset becomes 1 when the concept editor takes form row 0, so the table editor moves to
        // row 1; otherwise the table editor takes row 0.
        int offset = 0;
        if (!valueList.isEmpty()) {
            offset = 1;
            Set<DimensionElement> conceptsWithExceededMax = mergeDataHandler.getConceptDimensions();
            String languageID = dialogCreator.getTaxonomy().getSelectedLanguage().getID();
            String dlanID = dialogCreator.getTaxonomy().getSelectedDOMLabel().getId();

            ListEditor listEditor = new ListEditor();
            valueListModel = new ConceptMergeEditorModel(valueList, conceptsWithExceededMax, languageID, dlanID);
            listEditor.setModel(valueListModel);

            formLayout.add(0, 0, listEditor);
        }

        List<TableMergeRow> tableList = mergeDataHandler.getTableMergeRows();
        if (!tableList.isEmpty()) {
            ListEditor listEditor = new ListEditor();
            secondListModel = new TableMergeEditorModel(tableList);
            listEditor.setModel(secondListModel);

            formLayout.add(0, offset == 0 ? 0 : 1, listEditor);
        }
        addModelListeners();
    }

    private void addModelListeners() {
        if (valueListModel != null) {
            valueListModel.addModelListener(this);
        }
        if (secondListModel != null) {
            secondListModel.addModelListener(this);
        }
    }

    private void detachListeners() {
        removeModelListeners();
        DataModelAccess.removeDataModelListener(dataModel, this);
    }

    private void removeModelListeners() {
        if (valueListModel != null) {
            valueListModel.removeModelListener(this);
        }
        if (secondListModel != null) {
            secondListModel.removeModelListener(this);
        }
    }

    /**
     * Both loops start at 1 to skip the master row at index 0. A missing model counts as complete,
     * so with no lists at all OK is usable.
     */
    private boolean isMergeComplete() {
        if (valueListModel != null) {
            List<ConceptMergeRow> valueList = valueListModel.getList();
            for (int i = 1; i < valueList.size(); i++) {
                ConceptMergeRow row = valueList.get(i);
                if (row.getDecision() == MergeRow.MergeDecision.NOT_SELECTED) {
                    return false;
                }
            }
        }

        if (secondListModel != null) {
            List<TableMergeRow> rows = secondListModel.getList();
            for (int i = 1; i < rows.size(); i++) {
                TableMergeRow row = rows.get(i);
                if (row.getDecision() == MergeRow.MergeDecision.NOT_SELECTED) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Reads the server state for the reporting unit and builds a handler from the incoming
     * changes, that state and the local value manager. Only conflicting entries lead to the merge
     * view. Server access errors are shown to the user instead of being thrown on.
     */
    private void importChanges(InstanceDocumentTreeDataNode reportingUnit, InstanceDocumentChangesContainer instanceDocumentChanges) {
        try {
            ValueManagerCreationContainer creationContainer = ServletAccess.get(InstanceDocumentEditorServlet.class)
                    .readValueManagerContainer(reportingUnit.getObjectID());
            InstanceDocumentMergeDataHandler handler = new InstanceDocumentMergeDataHandler(instanceDocumentChanges,
                    creationContainer, dialogCreator.getValueManager());
            if (handler.containsConflictEntries()) {
                showMergeConflicts(handler);
            }
        } catch (ServerAccessException ex) {
            ServerAccessUIUtil.showErrorMessage(uiContext, ex);
        }
    }

    private void showMergeConflicts(InstanceDocumentMergeDataHandler handler) {
        // Conflicts are merged into the existing handler even when no dialog is open, so a later
        // showDialog includes them.
        mergeDataHandler.mergeWith(handler);
        if (dialog != null) {
            buildPanel();
            // The rebuilt panel replaces the dialog's main content and fills it in both
            // directions. The dialog is then resized to its new preferred size.
            Container dialogContainer = (Container) dialog.getMainPanel();
            dialogContainer.removeAll();
            FormLayout layout = FormLayout.createEmbeddedDefault(dialogContainer);
            layout.add(0, 0, formPanel, FormAlignment.BOTH_FILL);
            layout.addColumnToFillIfSpaceAvailable(0);
            layout.addRowToFillIfSpaceAvailable(0);
            dialog.setSize(dialog.getPreferredSize().width, dialog.getPreferredSize().height);
            // New rows may still lack decisions, so the OK state is evaluated again.
            dialog.setOKButtonUsable(isMergeComplete());
        }
    }
}
