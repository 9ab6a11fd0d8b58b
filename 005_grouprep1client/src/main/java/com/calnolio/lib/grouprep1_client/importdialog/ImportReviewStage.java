/*
 * Drives the review step of the import dialog. The constructor lets the session add the rows'
 * sources to its assignment table, builds the assignment table section over that container with
 * its own context, and listens to the section model. Each event may swap in the model's container,
 * then marks the session dirty and recomputes the summary and whether next is enabled.
 * createNextStage stays on this stage while any source lacks a target, and cancel first asks about
 * saving. onLeave removes both listeners and deactivates the section, so the stage must be left
 * through it.
 */
package com.calnolio.lib.grouprep1_client.importdialog;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lib.grouprep1_client.assignmentTable.AssignmentTableDPSection;
import com.calnolio.lib.grouprep1_client.assignmentTable.AssignmentTableDPSectionModel;
import com.calnolio.lisa.applicationframe.UIContainer;
import com.calnolio.lisa.applicationframe.context.DetailPanelContext;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSection;
import com.calnolio.lisa.applicationframe.section.detailpanel.LoadDataException;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.LNPanel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.summa.shared.container.assignmentTable.AssignmentTableContainer;
import com.calnolio.summa.shared.container.assignmentTable.DimensionContainer;

import java.awt.Component;
import java.beans.PropertyChangeListener;

import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;

/**
 * Second step of the import: the sources of the imported rows are put into the assignment table,
 * which is shown as its section shows it, so that every source still without a target can be
 * assigned. The next step (the data quality check) opens only once every source of the rows has a
 * target; changes to the table are the session's and are saved when the import runs or the user
 * agrees on leaving.
 */
class ImportReviewStage extends ImportDialogStage {

    private final AssignmentImportSession session;
    /**
     * Shows either that all values are assigned or the dimensions with their unassigned counts;
     * updateState rewrites it.
     */
    private final LNLabel summaryLabel = new LNLabel(Text.NIL);
    private final DPSection section;
    private final AssignmentTableDPSectionModel sectionModel;

    /**
     * An edit of the table in place marks the session changed; another container in the model
     * (the section restores a copy when its changes are dropped) replaces the session's table.
     */
    private final PropertyChangeListener tableListener = evt -> {
        AssignmentTableContainer container = (AssignmentTableContainer) evt.getNewValue();
        // A null new value, or the container the session already has, leaves the session's table
        // as it is; only the dirty flag and the state are updated.
        if (container != null && container != getSession().getAssignmentTableContainer()) {
            getSession().replaceAssignmentTable(container);
        }
        getSession().setDirty(true);
        updateState();
        // the dialog's buttons follow the changed configuration ("Weiter" once all is assigned)
        refreshDialog();
    };

    ImportReviewStage(ImportDialogStage previousStage, AssignmentImportSession session) {
        super(previousStage.getDialogCreator(), previousStage);
        this.session = session;
        // The rows' sources are added to the table, those not yet known without a target.
        session.processValues();
        // Must come after processValues, so the section loads the container that already holds the
        // new sources.
        this.section = createSection(session.getAssignmentTableContainer());
        this.sectionModel = (AssignmentTableDPSectionModel) section.getDPSectionModel();
        section.setUsableComponents(true);
        // Both properties share one listener, and onLeave removes it from both.
        sectionModel.getPropertyChangeFacade().addPropertyChangeListener("assignmentTableContainer", tableListener);
        sectionModel.getPropertyChangeFacade().addPropertyChangeListener("assignmentTableChanged", tableListener);
        setMainPanel(buildLayout());
        // Set before updateState runs; updateState skips the button when no configuration exists
        // yet.
        setButtonConfiguration(new ButtonConfiguration.Builder().build());
        updateState();
    }

    private AssignmentImportSession getSession() {
        return session;
    }

    /**
     * The assignment table's section over the session's container, as the section is shown inside
     * the import dialog.
     */
    private DPSection createSection(AssignmentTableContainer container) {
        // The context reports the context provider's assignment table as its explorer node; its
        // panel is filled in once creation returns.
        ReviewContext context = new ReviewContext(getDialogCreator().getContextProvider().getAssignmentTable());
        try {
            DPSection created = DPSection.create(AssignmentTableDPSection.class.getName(), context, model -> {
                AssignmentTableDPSectionModel assignmentModel = (AssignmentTableDPSectionModel) model;
                // Inside the init callback, the container and the import-dialog flag are set
                // before loadData, so loading works on the session's container.
                assignmentModel.setAssignmentTableContainer(container);
                assignmentModel.setIsShownInsideImportDialog(true);
                try {
                    assignmentModel.loadData();
                } catch (LoadDataException e) {
                    // The load failure is made unchecked because the callback cannot throw
                    // LoadDataException.
                    throw new IllegalStateException(e);
                }
            });
            // Until this point the context's detail panel is null, so anything that asks for it
            // during creation gets null.
            context.panel = created;
            return created;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("snh - the assignment table section cannot be created", e);
        }
    }

    private LNPanel buildLayout() {
        FormPanel panel = new FormPanel(UIText.DE("Schritt 2 - Zuordnungen pr\u00fcfen"), true);
        panel.add(0, 0, summaryLabel, FormAlignment.HORIZONTAL_FILL);
        panel.add(0, 1, section, FormAlignment.BOTH_FILL);
        panel.addColToFillIfSpaceAvailable(0);
        panel.addRowToFillIfSpaceAvailable(1);
        LNPanel mainPanel = new LNPanel();
        VerticalFormFlowLayout.createEmbeddedDefault(mainPanel).addFillableRow(panel);
        return mainPanel;
    }

    /**
     * Lists the dimensions with sources of the rows that have no target yet; "Weiter" is usable
     * only where there is none.
     */
    private void updateState() {
        StringBuilder missing = new StringBuilder();
        for (DimensionContainer container : session.getAssignmentTableContainer().getDimensionContainerList()) {
            // A dimension with a count of 0 is left out of the list. For example, counts 3 and 1
            // give "A (3), B (1)", using each dimension's display string.
            int count = session.countAssignments(container.getName());
            if (count > 0) {
                missing.append(missing.length() == 0 ? "" : ", ").append(session.displayString(container.getName())).append(" (").append(count).append(')');
            }
        }
        summaryLabel.setText(session.hasNoAssignments() ? UIText.DE("Alle Werte der Datenquelle sind zugeordnet.")
                : UIText.textDE("Nicht zugeordnet: %1").param("%1", Text.valueOf(missing.toString())).build());
        // The null check covers a call made before the constructor has set the button
        // configuration.
        if (getButtonConfiguration() != null) {
            getButtonConfiguration().setNextButtonEnabled(session.hasNoAssignments());
        }
    }

    @Override
    public ImportDialogStage createNextStage() {
        // The data quality check reads the target of every source, so all must be assigned.
        if (!session.hasNoAssignments()) {
            LNOptionPane.showErrorMessage(getDialogCreator().getDialog(), UIText.DE("Zuordnungen pr\u00fcfen"),
                    UIText.DE("Bitte ordnen Sie alle Werte der Datenquelle zu!"));
            // Returning this keeps the dialog on the review step after the message.
            return this;
        }
        return new DataQualityStage(this, session);
    }

    @Override
    public ImportDialogStage cancel() {
        // When confirmAssignmentSave returns true the stage stays open; otherwise the parent's
        // cancel runs.
        return confirmAssignmentSave() ? this : super.cancel();
    }

    @Override
    AssignmentImportSession getAssignmentSaver() {
        // The session is the object that saves this stage's assignment changes.
        return session;
    }

    @Override
    void onLeave() {
        super.onLeave();
        sectionModel.getPropertyChangeFacade().removePropertyChangeListener("assignmentTableContainer", tableListener);
        // Without this removal, the section model would keep calling the listener after the stage
        // is left.
        sectionModel.getPropertyChangeFacade().removePropertyChangeListener("assignmentTableChanged", tableListener);
        section.deactivate();
    }

    /**
     * The section shows the import's assignment table in the dialog's window.
     */
    private final class ReviewContext implements DetailPanelContext<IdentifiableView> {

        private final IdentifiableView assignmentTable;
        /**
         * Set by createSection once DPSection.create returns; null before that.
         */
        private Component panel;

        private ReviewContext(IdentifiableView assignmentTable) {
            this.assignmentTable = assignmentTable;
        }

        @Override
        public IdentifiableView getCurrentExplorerNode() {
            return assignmentTable;
        }

        @Override
        public Component getDetailPanel() {
            return panel;
        }

        @Override
        public UIContainer getUiContainer() {
            // The section uses the UI container of the dialog's own context.
            return getDialogCreator().getUIContext().getUiContainer();
        }
    }
}
