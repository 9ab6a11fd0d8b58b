/*
 * Dialog for updating a branch (the target) from another repository (the source) up to the
 * source's head revision. The constructor loads both heads, both module lists and the source's
 * dependencies. It then lays out a form with the source name, a revision-history link, the
 * target's modules, an editable list of source modules, the linked modules and a prefilled
 * comment. Editing the source modules rebuilds the dependency set from the target modules plus the
 * chosen ones. showDialog shows the form and wraps the head revision, dependency closure, comment
 * and cancel state into a Result.
 */
package com.calnolio.lib.app_repository_client.branch;

import com.calnolio.common.ide.ModuleContainer;
import com.calnolio.common.ide.ModuleDependencySet;
import com.calnolio.common.ide.RevisionContainer;
import com.calnolio.common.ide.RevisionID;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lib.app_repository_client.RepositoryAccessor;
import com.calnolio.lib.app_repository_client.branch.modulelist.DisplayModuleListEditorModel;
import com.calnolio.lib.app_repository_client.branch.modulelist.ModuleListEditorModel;
import com.calnolio.lisa.report.SimpleTableReport;
import com.calnolio.lisa.report.SimpleTableReportViewer;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.LNPanel;
import com.calnolio.lisa.widgets.field.datafield.DataField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.listeditor.ListEditorModelListener;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;

import java.awt.Dimension;
import java.util.List;
import java.util.Set;

import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIText;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.TextBlock;
import ln.base_data.text.VarChar;
import ln.base_locale.BaseLocaleManager;
import ln.ui_x.dialog.DialogBuilder;
import ln.ui_x.dialog.OKCancelDialogBuilder;
import ln.ui_x.dialog.XDialog;

import org.jetbrains.annotations.NotNull;

public class UpdateDialogCreator {

    /**
     * Two-column form: captions go in column 0 and content in column 1.
     */
    private final FormPanel form = new FormPanel(true);

    private final UIContext context;
    private final IdentifiableView targetView;
    private final IdentifiableView sourceView;
    /**
     * Head revision of the source, fixed when the dialog is built; it is both the update target
     * and part of the default comment.
     */
    private final RevisionID headRevision;
    /**
     * Seeded with the source's dependencies and the target's modules. modelChanged on the source
     * list rebuilds it, and Result reads its closure.
     */
    private final ModuleDependencySet dependencySet;
    private final DataField commentField;
    /**
     * Kept as a field so showDialog can repack the dialog when this editor's content changes.
     */
    private final ListEditor moduleSourceEditor;


    public static Result showDialog(@NotNull UIContext context, @NotNull IdentifiableView targetView, @NotNull IdentifiableView sourceView) throws ServerAccessException {
        UpdateDialogCreator dialogCreator = new UpdateDialogCreator(context, targetView, sourceView);

        // The casts are needed because the chained builder methods return a more general builder
        // type.
        XDialog dialog = ((OKCancelDialogBuilder) ((OKCancelDialogBuilder) DialogBuilder.forOKCancel(context)
                .owner(context))
                .title(UIText.textDE("Update Branch '%1'").param("%1", targetView.getNameData()).build()))
                .content(dialogCreator.form)
                .create();
        dialogCreator.moduleSourceEditor.addListViewModelEditorListener(dialog::pack);
        dialog.show();

        // The Result is built even when the dialog was canceled, so it captures the current
        // selection in either case.
        return new Result(dialogCreator, dialog.isCanceled());
    }


    private UpdateDialogCreator(@NotNull UIContext context, @NotNull IdentifiableView targetView, @NotNull IdentifiableView sourceView) throws ServerAccessException {
        this.context = context;
        this.targetView = targetView;
        this.sourceView = sourceView;
        // Both head lookups and the module reads may throw ServerAccessException, in which case no
        // dialog is built.
        this.headRevision = RepositoryAccessor.getHeadRevisionID(context, sourceView);
        RevisionID targetHead = RepositoryAccessor.getHeadRevisionID(context, targetView);

        List<ModuleContainer> targetModules = RepositoryAccessor.getModulesByRepository(this.context, targetView, targetHead);
        List<ModuleContainer> sourceModules = RepositoryAccessor.getModulesByRepository(this.context, sourceView, headRevision);
        // Seeds the set with the source's dependencies at its head and with the target's current
        // modules.
        this.dependencySet = new ModuleDependencySet(RepositoryAccessor.getModuleDependencies(context, sourceView, headRevision), targetModules);

        // Advanced after each filled row: row 0 holds the source, 1 the action, 2 the target
        // modules, 3 the source modules, 4 the linked modules and 5 the comment.
        int row = 0;
        form.add(0, row, LNLabel.createCaption(UIText.DE("Quelle:")), FormAlignment.LABEL_WEST);
        form.add(1, row++, LNLabel.createMessageLabel(sourceView.getNameData()));

        LNHyperlink revisionHistoryLink = new LNHyperlink(UIText.DE("Historie Revisionen"));
        revisionHistoryLink.addActionListener(e -> showRevisionHistory());
        form.add(0, row, LNLabel.createCaption(UIText.DE("Aktion:")), FormAlignment.LABEL_WEST);
        form.add(1, row++, revisionHistoryLink);

        DisplayModuleListEditorModel targetEditorModel = new DisplayModuleListEditorModel(context);
        targetEditorModel.setList(targetModules);
        ListEditor targetEditor = new ListEditor();
        targetEditor.setModel(targetEditorModel);
        targetEditor.setPrintAvailable(false);
        targetEditor.setMoveAvailable(false);
        // The target list is display-only.
        targetEditor.setAddAndRemoveAvailable(false);
        form.add(0, row, LNLabel.createCaption(UIText.DE("Module Checkout:")), FormAlignment.LABEL_WEST);
        form.add(1, row++, targetEditor);

        ModuleListEditorModel sourceEditorModel = new ModuleListEditorModel(context);
        // Only source modules at headRevision can be picked.
        sourceEditorModel.setAvailableModules(sourceModules);

        this.moduleSourceEditor = new ListEditor();
        moduleSourceEditor.setModel(sourceEditorModel);
        moduleSourceEditor.setPrintAvailable(false);
        moduleSourceEditor.setMoveAvailable(false);
        form.add(0, row, LNLabel.createCaption(UIText.DE("Module Quelle:")), FormAlignment.LABEL_WEST);
        form.add(1, row++, moduleSourceEditor);

        DisplayModuleListEditorModel dependentEditorModel = new DisplayModuleListEditorModel(context);
        // Linked list shown before any source module is chosen.
        dependentEditorModel.setList(dependencySet.getAllReferences());
        ListEditor dependentEditor = new ListEditor();
        dependentEditor.setModel(dependentEditorModel);
        dependentEditor.setPrintAvailable(false);
        dependentEditor.setMoveAvailable(false);
        dependentEditor.setAddAndRemoveAvailable(false);
        form.add(0, row, LNLabel.createCaption(UIText.DE("Verknüpfte Module:")), FormAlignment.LABEL_WEST);
        form.add(1, row++, dependentEditor);

        this.commentField = new DataField(context, UserDefinedDataType.valueOf(TextBlock.TYPE));
        // Default comment of the form "UPDATE from <source name> to revision <head>", using the
        // locale's data format for the name and the revision ID's string form.
        this.commentField.setData(
                TextBlock.valueOf("UPDATE from " +
                        sourceView.getNameData().format(BaseLocaleManager.getDataFormatContext()).stringValue() +
                        " to revision " + headRevision));
        form.add(0, row, LNLabel.createCaption(UIText.DE("Kommentar:")), FormAlignment.LABEL_WEST);
        // The comment is the last row, so row is not advanced, and this row takes any spare
        // vertical space.
        form.add(1, row, commentField, FormAlignment.BOTH_FILL);
        form.addRowToFillIfSpaceAvailable(row);

        sourceEditorModel.addModelListener(new ListEditorModelListener() {
            @Override
            public void modelChanged() {
                // Resets to the target modules first, so removed source modules drop out before
                // the remaining selections are added again.
                dependencySet.setInitialModules(targetModules);

                sourceEditorModel.getList().forEach(dependencySet::addModule);
                dependentEditorModel.setList(dependencySet.getAllReferences());
            }

            @Override
            public void columnValueChanged(int i) { }
        });
    }

    private void showRevisionHistory() {
        try {
            // The target's last checked-out revision is passed to the query for the source's
            // revisions.
            RevisionID lastCheckedOutRevisionID = RepositoryAccessor.getLastCheckedOutRevisionID(context, targetView);
            List<RevisionContainer> revisions = RepositoryAccessor.getRevisionsOfRepository(context, sourceView, lastCheckedOutRevisionID);
            showRevisionReport(context, RevisionContainer.getSimpleTableReport(context, revisions));
        } catch (ServerAccessException e) {
            // Failures are shown as an error message over the form; the update dialog stays open.
            LNOptionPane.showErrorMessage(form.getXWindow(), UIText.DE("Fehler beim Laden der Revisionen"), LNException.getMessageDataFrom(e));
        }
    }

    /**
     * Shows the report in a dialog with only an OK button, with the viewer filling all available
     * space.
     */
    private static void showRevisionReport(@NotNull UIContext context, @NotNull SimpleTableReport revisionReport) {
        SimpleTableReportViewer revisionViewer = new SimpleTableReportViewer();
        revisionViewer.setSimpleTable(revisionReport);
        // Width is kept between 300 and 500 pixels, and height is capped at 400.
        revisionViewer.setMinimumSize(new Dimension(300, 0));
        revisionViewer.setMaximumSize(new Dimension(500, 400));

        LNPanel content = new LNPanel();
        FormLayout contentForm = FormLayout.createEmbeddedDefault(content);
        contentForm.add(0, 0, revisionViewer, FormAlignment.BOTH_FILL);
        contentForm.addColumnToFillIfSpaceAvailable(0);
        contentForm.addRowToFillIfSpaceAvailable(0);

        ((OKCancelDialogBuilder) ((OKCancelDialogBuilder) ((OKCancelDialogBuilder) DialogBuilder.forOKCancel(context)
                .owner(context))
                .title(UIText.DE("Historie Revisionen")))
                .content(content))
                .cancelButtonHidden()
                .create()
                .show();
    }


    /**
     * Snapshot of the dialog's outcome, filled once in the constructor from the creator's state.
     */
    public static class Result {
        boolean canceled;
        RevisionID headRevision;
        Set<ModuleContainer> modules;
        VarChar comment;

        private Result(@NotNull UpdateDialogCreator dialogCreator, boolean canceled) {
            this.canceled = canceled;
            this.headRevision = dialogCreator.headRevision;
            // Closure of the dependency set as it stands when the dialog closes.
            this.modules = dialogCreator.dependencySet.getClosure();
            // Converts the comment field's data into a VarChar.
            this.comment = (VarChar) VarChar.TYPE.convert(dialogCreator.commentField.getData());
        }

        public boolean isCanceled() {
            return canceled;
        }

        @NotNull
        public RevisionID getHeadRevision() {
            return headRevision;
        }

        @NotNull
        public Set<ModuleContainer> getModules() {
            return modules;
        }

        @NotNull
        public VarChar getComment() {
            return comment;
        }
    }
}
