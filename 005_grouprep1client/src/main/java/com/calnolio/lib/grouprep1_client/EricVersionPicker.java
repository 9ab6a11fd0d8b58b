/*
 * Lets the user choose one ERiC version from a read-only, two-column list of versions and
 * descriptions. show builds the picker and wraps its panel in an OK/Cancel dialog whose commit
 * step goes through commitIfSelected. After show returns, it reads the cancel flag and the
 * selection. The selection is never stored separately. It is derived from the editor's focused
 * row, which indexes the same versions list the model displays, so both must keep the same order.
 */
package com.calnolio.lib.grouprep1_client;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.LNPanel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.listeditor.SimpleListEditorModel;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;
import com.calnolio.sarah.shared.container.eric.EricVersionContainer;

import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.ui_x.XComponent;
import ln.ui_x.dialog.DialogBuilder;
import ln.ui_x.dialog.OKCancelDialogBuilder;
import ln.ui_x.dialog.XDialog;
import ln.ui_x.dialog.result.DialogResult;

import org.jetbrains.annotations.NotNull;

class EricVersionPicker {
    private final LNPanel panel = new LNPanel();
    private final ListEditor editor = new ListEditor();
    /**
     * Shared with the list model; row indexes of the editor map directly into this list.
     */
    private final List<EricVersionContainer> versions;

    /**
     * Shows a dialog with a list of ERiC versions to select one. The dialog can only be committed
     * once a version has been selected; if "cancel" is pressed, the returned {@link DialogResult} is canceled.
     */
    static SelectionResult show(@NotNull XComponent owner, @NotNull UIContext uiContext, @NotNull List<EricVersionContainer> versions) {
        EricVersionPicker picker = new EricVersionPicker(versions);
        XDialog dialog = DialogBuilder.forOKCancel(uiContext)
                .owner(owner.getXWindow())
                .title(UIText.DE("ERiC-Version wählen"))
                .content(picker.panel)
                .onCommit(picker::commitIfSelected)
                .create();
        
        dialog.show();
        // The version is read whether or not the dialog was canceled, so it may be non-null even
        // on cancel, or null.
        return new SelectionResult(dialog.isCanceled(), picker.getSelectedVersion());
    }

    /**
     * Commit hook: commitAction runs only when a row is focused. Otherwise an error message is
     * shown and commitAction is not run.
     */
    private void commitIfSelected(Runnable commitAction) {
        if (getSelectedVersion() == null) {
            LNOptionPane.showErrorMessage(panel, UIText.DE("ERiC-Version wählen"), UIText.DE("Bitte wählen Sie eine ERiC-Version aus!"));
        } else {
            commitAction.run();
        }
    }

    private EricVersionPicker(@NotNull List<EricVersionContainer> versions) {
        this.versions = versions;
        buildContent();
    }

    private void buildContent() {
        EricVersionListModel model = new EricVersionListModel(versions);
        
        editor.setModel(model);
        // Adding, removing, moving and printing are switched off here, matching the model's
        // refusals to insert, remove or add rows.
        editor.setAddAndRemoveAvailable(false);
        editor.setMoveAvailable(false);
        editor.setPrintAvailable(false);
        // Starts with no selection, so the user must pick a row before OK is accepted.
        editor.setSelection(null);

        FormPanel formPanel = new FormPanel(false);
        FormLayout.create(formPanel, FormGap.DEFAULT_GAP, true)
                .add(0, 0, editor, FormAlignment.BOTH_FILL);
        
        VerticalFormFlowLayout.createEmbeddedDefault(panel)
                .addFillableRow(formPanel);
    }
    
    /**
     * The focused row index serves as the selection; a negative index or one past the end yields
     * null. With 3 versions, row 2 returns the third version and row 3 returns null.
     */
    private String getSelectedVersion() {
        int row = editor.getFocusedRowIndex();
        return row >= 0 && row < versions.size() 
                ? versions.get(row).getVersion() : null;
    }

    /**
     * Carries the dialog's canceled flag and the chosen version string, which may be null.
     */
    static final class SelectionResult extends DialogResult {
        private final String version;
        
        private SelectionResult(boolean canceled, String version) {
            super(canceled);
            this.version = version;
        }

        String getVersion() {
            return version;
        }
    }

    /**
     * Read-only model over the versions: every insert, remove and add-row query answers false, and
     * setValue discards edits.
     */
    private static final class EricVersionListModel extends SimpleListEditorModel<EricVersionContainer> {
        private EricVersionListModel(List<EricVersionContainer> list) {
            super(list, Text.NIL, LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT, LNTableCellType.NO_COPY_PASTE_SUPPORTED);
        }

        public boolean isMasterColumnValueInsertable(Object val) {
            return false;
        }

        public boolean isRowRemovable(int row) {
            return false;
        }

        public boolean isEmptyRowAddableAfter(int afterRow) {
            return false;
        }
        
        public void setValue(int col, int row, Object val) {
        }

        public int getColumnCount() {
            // Column 0 shows the version and column 1 its description; getColumnLabel and getValue
            // must agree on this order.
            return 2;
        }

        @NotNull
        public Data getColumnLabel(int col, int row) {
            switch (col) {
                case 0:
                    return UIText.DE("ERiC-Version");
                case 1:
                    return UIText.DE("Beschreibung");
                default:
                    // Column indexes outside 0..1 fail fast as a programming error.
                    throw new IllegalStateException("unknown column index " + col);
            }
        }
        
        public Object getValue(int row, int col) {
            EricVersionContainer version = getList().get(row);
            switch (col) {
                case 0:
                    return version.getVersion();
                case 1:
                    return version.getDescription();
                default:
                    throw new IllegalStateException("unknown column index " + col);
            }
        }
    }
}
