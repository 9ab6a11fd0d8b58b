/*
 * Dialog for creating a branch: the user names it and picks a source repository, one of its
 * revisions and the modules to take over, while a read-only list shows the modules pulled in
 * through dependencies. Selection changes cascade: a new repository reloads its revisions, which
 * reloads the modules and the dependency set, and editing the module list recomputes the linked
 * modules from that set. openDialog builds the dialog and returns the result map that updateResult
 * fills with the repository, the revision ID and the dependency closure. When there are no
 * repositories, only a notice is shown and OK is not usable.
 */
package com.calnolio.lib.app_repository_client.branch;

import com.calnolio.common.ide.ModuleContainer;
import com.calnolio.common.ide.ModuleDependencyNode;
import com.calnolio.common.ide.ModuleDependencySet;
import com.calnolio.common.ide.RevisionContainer;
import com.calnolio.common.ide.RevisionID;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lib.app_repository_client.RepositoryAccessor;
import com.calnolio.lib.app_repository_client.branch.modulelist.DisplayModuleListEditorModel;
import com.calnolio.lib.app_repository_client.branch.modulelist.ModuleListEditorModel;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.combobox.DefaultLNComboBoxModel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.listeditor.ListEditorModelListener;
import com.calnolio.sarah.client.dialogs.AbstractNewElementOKCancelDialogCreator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.ui_x.dialog.result.ResultMap;

import org.jetbrains.annotations.NotNull;

final class CreateBranchDialogCreator extends AbstractNewElementOKCancelDialogCreator {
    private final ListSelectionField     repositorySelector  = new ListSelectionField();
    private final ListEditor             moduleEditor        = new ListEditor();

    private final ModuleListEditorModel moduleListModel;
    /**
     * Read-only model for the modules reached through dependencies of the chosen ones.
     */
    private final DisplayModuleListEditorModel dependentModuleModel;
    private final ListSelectionField     revisionSelector    = new ListSelectionField();
    /**
     * Holds the revisions of the selected repository; reloadRevisions replaces its whole item
     * list.
     */
    private final DefaultLNComboBoxModel revisionModel       = new DefaultLNComboBoxModel();
    /**
     * Rebuilt by each reloadModules call for the current repository and revision. The module-list
     * listener and getSelectedModules dereference it, so it must be built before either of them
     * runs.
     */
    private ModuleDependencySet dependencySet;


    private CreateBranchDialogCreator(UIContext context, @NotNull Data initialName) {
        super(context, initialName, Symbol.NIL, null, () -> HelpID.create("NewCheckoutDialog"));

        // Read once during construction; the repository list does not refresh while the dialog is
        // open.
        List<IdentifiableView> allRepositories = RepositoryAccessor.readRepositories(context);
        moduleListModel = new ModuleListEditorModel(context);
        dependentModuleModel = new DisplayModuleListEditorModel(context);
        if (!allRepositories.isEmpty()) {
            DefaultLNComboBoxModel comboBoxModel= new DefaultLNComboBoxModel(allRepositories);
            // Changing the repository reloads its revisions and, through them, its modules.
            comboBoxModel.getPropertyChangeFacade().addPropertyChangeListener("selectionChanged", e -> reloadRevisions());
            repositorySelector.setModel(comboBoxModel);
            repositorySelector.activate();
            addLabelWithComponentRow(UIText.DE("Repository:"), repositorySelector, FormAlignment.HORIZONTAL_FILL, true);

            // Changing the revision reloads the modules and the dependency set for that revision.
            revisionModel.getPropertyChangeFacade().addPropertyChangeListener("selectionChanged", evt -> reloadModules());

            revisionSelector.setModel(revisionModel);
            revisionSelector.activate();
            addLabelWithComponentRow(UIText.DE("Revision:"), revisionSelector, FormAlignment.HORIZONTAL_FILL, true);

            moduleEditor.setModel(moduleListModel);
            moduleEditor.setPrintAvailable(false);
            moduleEditor.setMoveAvailable(false);
            moduleListModel.addModelListener(new ListEditorModelListener() {
                @Override
                public void modelChanged() {
                    // Resets the dependency set to the edited module list, then shows every module
                    // the set references in the linked-modules editor.
                    dependencySet.setInitialModules(moduleListModel.getList());
                    dependentModuleModel.setList(dependencySet.getAllReferences());
                }

                @Override
                public void columnValueChanged(int i) { }
            });
            // Repacks the dialog when the module editor's content changes, so the rows fit.
            moduleEditor.addListViewModelEditorListener(this::pack);
            addLabelWithComponentRow(UIText.DE("Module:"), moduleEditor, FormAlignment.HORIZONTAL_FILL, true);

            ListEditor dependentEditor = new ListEditor();
            dependentEditor.setModel(dependentModuleModel);
            dependentEditor.setPrintAvailable(false);
            dependentEditor.setMoveAvailable(false);
            // The linked list is computed, so adding, removing, moving and printing are all turned
            // off.
            dependentEditor.setAddAndRemoveAvailable(false);
            addLabelWithComponentRow(UIText.DE("Verknüpfte Module:"), dependentEditor, FormAlignment.HORIZONTAL_FILL, true);

            // Fills revisions and modules for a repository that is already selected, because the
            // selection listener reacts only to later changes.
            if (getSelectedRepository() != null) {
                reloadRevisions();
            }
        } else {
            setComponentForSouthPanel(
                    LNLabel.createText(UIText.DE("Kein Repository vorhanden! Bitte erstellen Sie zuerst ein Repository.")),
                    FormAlignment.BOTH_FILL);

            // With no repository there is nothing to branch from, so confirming is blocked.
            this.okButtonUsable = false;
        }
    }

    static ResultMap<String> openDialog(UIContext context, @NotNull Data initialName) {
        final CreateBranchDialogCreator dialogCreator = new CreateBranchDialogCreator(context, initialName);
        return showDialog(context, dialogCreator);
    }

    @Override
    protected void updateResult(ResultMap<String> result) {
        super.updateResult(result);
        // These keys are read back by CreateBranchUserAction after the dialog closes.
        result.set("selectedRepository", getSelectedRepository());
        result.set("selectedRevisionID", getSelectedRevisionID());
        result.set("selectedModules",    getSelectedModules());
    }

    IdentifiableView getSelectedRepository() {
        return (IdentifiableView) repositorySelector.getSelectedItem();
    }

    @NotNull
    RevisionID getSelectedRevisionID() {
        Object revisionToClone = revisionSelector.getSelectedItem();
        // Returns RevisionID.EMPTY when nothing is selected or the selected item is not a
        // RevisionContainer, so the result is never null.
        return (revisionToClone instanceof RevisionContainer) ? ((RevisionContainer) revisionToClone).getRevisionID() : RevisionID.EMPTY;
    }

    Set<ModuleContainer> getSelectedModules() {
        // Returns the dependency set's closure, not the raw list from the module editor.
        return dependencySet.getClosure();
    }

    private void reloadRevisions() {
        List<RevisionContainer> revisions = new ArrayList<>(RepositoryAccessor.getRevisionsOfRepository(getUIContext(), getSelectedRepository()));
        // Reverses the order delivered by RepositoryAccessor before the list is shown.
        Collections.reverse(revisions);
        revisionModel.setItemList(revisions);
        // Modules are reloaded straight away for whichever revision is selected after the list is
        // replaced.
        reloadModules();
    }

    private void reloadModules() {
        List<ModuleContainer> moduleList = RepositoryAccessor.getModulesByRepository(getUIContext(), getSelectedRepository(), getSelectedRevisionID());
        Collection<ModuleDependencyNode> moduleDependencies = RepositoryAccessor.getModuleDependencies(getUIContext(), getSelectedRepository(), getSelectedRevisionID());
        // A fresh dependency set drops the earlier initial modules; they are set again only when
        // the module list model fires modelChanged.
        dependencySet = new ModuleDependencySet(moduleDependencies);
        moduleListModel.setAvailableModules(moduleList);
        // The model is set again after the available modules change, and the dialog is then packed
        // to the new content.
        moduleEditor.setModel(moduleListModel);
        pack();
    }
}
