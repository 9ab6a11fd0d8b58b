/*
 * Shows a modal OK/Cancel dialog with one radio-button option panel per given mode, all in one
 * button group so at most one is selected at a time. The first option starts selected and gets the
 * initial focus. On commit, the selected panel writes its choice into the shared wizard config,
 * and only then does the dialog's continuation run. showDialog reports whether the user canceled.
 */
package com.calnolio.lib.grouprep1_client.assignmentTable.autoassignment;

import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.button.LNRadioButton;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;

import ln.base_data.i18n.UIText;
import ln.ui_x.XComponent;
import ln.ui_x.dialog.DialogBuilder;
import ln.ui_x.dialog.XOKCancelDialog;

/**
 * A dialog that offers the user a list of possible automatic assignment modes to choose from.
 */
final class AssignmentModeDialog {
    /**
     * Option panels in the same order as the modes passed in; commit walks them to find the
     * selected one.
     */
    private final List<AutoAssignmentOptionPanel> selectors = new ArrayList<>();
    private final AutomaticAssignmentWizardConfig config;
    /**
     * Set to the first option panel while the constructor builds the options, so it is already
     * filled in when showDialog passes it to the builder.
     */
    private XComponent focusComponent;
    private final FormPanel panel = new FormPanel();

    /**
     * @return true if canceled
     */
    static boolean showDialog(AutomaticAssignmentWizardConfig config, List<AutoAssignmentMode> modes) {
        AssignmentModeDialog dialog = new AssignmentModeDialog(config, modes);

        XOKCancelDialog cancelDialog = DialogBuilder.forOKCancel(config.getContext())
                .owner(config.getContext())
                .content(dialog.panel)
                .title(UIText.DE("Automatisch zuordnen"))
                .focusedComponentOnShow(dialog.focusComponent)
                .onCommit(dialog::commit)
                .create();
        cancelDialog.show();
        return cancelDialog.isCanceled();
    }

    /**
     * The options are built here, before showDialog reads panel and focusComponent.
     */
    private AssignmentModeDialog(AutomaticAssignmentWizardConfig config, List<AutoAssignmentMode> enabledModes) {
        this.config = config;
        buildOptions(enabledModes);
    }

    /**
     * The config is updated before the continuation runs, so the chosen mode is stored before
     * control returns to the dialog.
     */
    private void commit(Runnable continuation) {
        applyChosenMode();
        continuation.run();
    }

    private void buildOptions(List<AutoAssignmentMode> enabledModes) {
        panel.add(0, 0, 2, 1, LNLabel.createOuterHeadline(UIText.DE("Bitte wählen Sie eine Zuordnungsart:")));
        ButtonGroup group = new ButtonGroup();
        int count = 0;
        for (AutoAssignmentMode mode : enabledModes) {
            AutoAssignmentOptionPanel selector = mode.createHandler(config.getDimensionManager());
            selector.initUI();
            LNRadioButton button = selector.getRadioButton();
            selectors.add(selector);
            group.add(button);
            // Row 0 holds the headline, so option n goes to row n.
            panel.add(0, ++count, selector);
            // The gap goes before the row that follows this option. For example, the first mode
            // sits in row 1 and its gap comes before row 2, so each mode's gap separates it from
            // the next option.
            panel.setVerticalGapBefore(count + 1, mode.getGap());
            if (count == 1) {
                focusComponent = selector;
            }
        }
        // Preselects the first option. enabledModes must not be empty, because nextElement on an
        // empty group's enumeration throws NoSuchElementException.
        group.getElements().nextElement().setSelected(true);
    }

    /**
     * Only the selected panel writes to the config; unselected panels leave it untouched.
     */
    private void applyChosenMode() {
        for (AutoAssignmentOptionPanel selector : selectors) {
            if (selector.isSelected()) {
                selector.updateConfig(config);
            }
        }
    }


}
