/*
 * Runs an interactive automatic-assignment pass for one dimension of an assignment table on a
 * cloned copy, and the only step that writes to the passed container is applyTargets. doMagic
 * drives a fixed order: take the dimension from the clone, drop entries that already have a
 * target, let the user pick a mode, run that mode's logic, drop entries it left without a target,
 * show the preview, then copy the surviving targets back by source. The shared config carries the
 * working dimension container and the chosen mode between the dialogs and the logic.
 */
package com.calnolio.lib.grouprep1_client.assignmentTable.autoassignment;

import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.summa.shared.container.assignmentTable.AssignmentEntry;
import com.calnolio.summa.shared.container.assignmentTable.AssignmentTableContainer;
import com.calnolio.summa.shared.container.assignmentTable.DimensionContainer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import ln.base_data.i18n.UIText;
import ln.base_util.IteratorUtil;
import ln.base_util.Util;
import ln.ui_x.dialog.result.GenericResult;

import org.jetbrains.annotations.NotNull;

public final class AutomaticAssignmentWizard {

    /**
     * Predicates for removeEntriesMatching: filter returns true for an entry that is to be removed
     * from the working container.
     */
    private enum EntryFilter {
        DELETE_ENTRIES_WITH_TARGETS() {
            @Override
            public boolean filter(AssignmentEntry entry) {
                return entry.getTarget() != null;
            }
        },
        DELETE_ENTRIES_WITH_NO_TARGETS() {
            @Override
            public boolean filter(AssignmentEntry entry) {
                return entry.getTarget() == null;
            }
        };

        abstract boolean filter(AssignmentEntry entry);
    }

    private final AutomaticAssignmentWizardConfig config;

    AutomaticAssignmentWizard(AutomaticAssignmentWizardConfig config) {
        this.config = config;
    }

    /**
     * Returns true only when targets were written back to protocolContainer. It returns false
     * after the mode dialog ends the run, when the logic assigned nothing, or after the preview is
     * cancelled. Example: working entries A (no target), B (target) and C (no target). B is
     * dropped first, and the logic assigns A but not C. C is then dropped, and if A stays selected
     * in the preview, its target reaches A in protocolContainer.
     */
    public boolean doMagic(AssignmentTableContainer protocolContainer) {
        config.setDimensionContainer(createWorkingContainer(protocolContainer));
        // Entries that already have a target are never offered to the logic or the preview. Since
        // applyTargets never sees them, their targets in protocolContainer stay as they are.
        removeEntriesMatching(EntryFilter.DELETE_ENTRIES_WITH_TARGETS);
        // Cancel pressed?
        if (!hasApplicableLogic()) {
            // ... do nothing
            return false;
        }
        runAssignment();
        // Empty here means the logic matched none of the remaining entries, or there were none to
        // begin with.
        if (!hasEntries()) {
            showNoEntriesMessage();
            // ... do nothing
            return false;
        }
        if (!confirmSelection()) {
            // ... do nothing
            return false;
        }
        applyTargets(protocolContainer);
        return true;
    }

    private boolean hasApplicableLogic() {
        // The dialog's boolean is negated, so a true return from showDialog ends doMagic without
        // assigning anything. Only modes that apply to the configured dimension type are offered.
        return !AssignmentModeDialog.showDialog(config, getApplicableLogics());
    }

    private void runAssignment() {
        // Reads the mode from config.getEntryFilter(), which must be set before this call because
        // the builder never sets it. The mode builds a fresh logic from the config.
        config.getEntryFilter().createLogic(config).doAssignment(config.getDimensionContainer());
        // Dropping the entries still without a target leaves exactly the proposals the preview
        // shows.
        removeEntriesMatching(EntryFilter.DELETE_ENTRIES_WITH_NO_TARGETS);
    }

    private boolean confirmSelection() {
        GenericResult result = AssignmentPreviewDialog.showDialog(config);
        if (result.wasDialogCanceled()) {
            return false;
        }
        // entries not selected in the dialog lose their target
        @SuppressWarnings("unchecked")
        Set<AssignmentEntry> selectedTargets = (Set<AssignmentEntry>) result.getResult();
        // Selection is tested with Set.contains, so it relies on AssignmentEntry equality matching
        // the entries the preview returned.
        Iterator<AssignmentEntry> allAssignmentEntries = config.getDimensionContainer().getAllAssignmentEntries();
        while (allAssignmentEntries.hasNext()) {
            AssignmentEntry assignmentEntry = allAssignmentEntries.next();
            // Unselected entries stay in the container but lose their target, so applyTargets,
            // which walks only entries with a target, skips them.
            if (!selectedTargets.contains(assignmentEntry)) {
                assignmentEntry.setTarget(null);
            }
        }
        return true;
    }

    private boolean hasEntries() {
        return !config.getDimensionContainer().isEmpty();
    }

    private void showNoEntriesMessage() {
        // The mode supplies its own empty-result text for the dimension type.
        @NotNull UIText uiText = config.getEntryFilter().getEmptyMessage(config.getDimensionType());
        LNOptionPane.showInformationMessage(config.getParentWindow(), UIText.DE("Automatisch zuordnen"), uiText);
    }

    private DimensionContainer createWorkingContainer(AssignmentTableContainer assignmentTableContainer) {
        // Uses the same type name and dimension name as applyTargets, so both sides address the
        // same dimension.
        return assignmentTableContainer
            .createClone() // ensure all changes to this clone
            .getOrCreateDimensionContainer(config.getDimensionType().name(), config.getDimensionName());
    }

    private List<AutoAssignmentMode> getApplicableLogics() {
        List<AutoAssignmentMode> result = new ArrayList<>();
        for (AutoAssignmentMode assignmentMode : AutoAssignmentMode.values()) {
            if (assignmentMode.appliesTo(config.getDimensionType())) {
                result.add(assignmentMode);
            }
        }
        // The list cannot be modified, and its order follows AutoAssignmentMode.values().
        return Collections.unmodifiableList(result);
    }

    /**
     * Matches working entries to the original ones by source using Util.equals. Each matched
     * original gets the target of its working entry, and a working entry with no original of the
     * same source is ignored. Cost grows with working entries times original entries.
     */
    private void applyTargets(AssignmentTableContainer targetContainer) {
        // copy entries
        List<AssignmentEntry> targets = IteratorUtil.buildList(targetContainer
            .getOrCreateDimensionContainer(config.getDimensionType().name(), config.getDimensionName())
            .getAllAssignmentEntries());
        // apply targets
        DimensionContainer sourceContainer = config.getDimensionContainer();
        Iterator<AssignmentEntry> assignmentEntryIterator = sourceContainer.getAllAssignmentEntriesWithTarget();
        while (assignmentEntryIterator.hasNext()) {
            AssignmentEntry sourceEntry = assignmentEntryIterator.next();
            for (AssignmentEntry targetEntry : targets) {
                if (Util.equals(sourceEntry.getSource(), targetEntry.getSource())) {
                    targetEntry.setTarget(sourceEntry.getTarget());
                    // Stops at the first original entry with that source, so a later entry with a
                    // duplicate source keeps its old target.
                    break;
                }
            }
        }
    }

    /**
     * Collects matches first and removes them after the loop, so the container is not changed
     * while its iterator is open.
     */
    private void removeEntriesMatching(EntryFilter filter) {
        DimensionContainer dimensionContainer = config.getDimensionContainer();
        List<AssignmentEntry> removed = new ArrayList<>();
        // insecure iteration...
        Iterator<AssignmentEntry> assignmentEntryIterator = dimensionContainer.getAllAssignmentEntries();
        while (assignmentEntryIterator.hasNext()) {
            AssignmentEntry entry = assignmentEntryIterator.next();
            if (filter.filter(entry)) {
                removed.add(entry);
            }
        }
        // save removal
        for (AssignmentEntry assignmentEntry : removed) {
            // Removal is keyed by source, not by the entry object.
            dimensionContainer.removeAssignmentEntry(assignmentEntry.getSource());
        }
    }
}
