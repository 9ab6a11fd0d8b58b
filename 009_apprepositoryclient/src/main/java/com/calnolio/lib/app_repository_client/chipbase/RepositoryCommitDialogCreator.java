/*
 * Builds and runs a modal commit dialog with the user's name, a link for pulling in earlier commit
 * comments, and a required comment field, and returns the entered comment as a StringResult. A
 * static showDialog call creates the creator, whose constructor lays out the panel. runDialog then
 * fills the labels, shows an OK/Cancel dialog whose commit step refuses blank comments, and reads
 * the field once show returns. The link opens a nested CommitCommentPicker listing up to 20
 * revisions from RepositoryAccessor in a table built from the four column classes, and the
 * comments of the selected rows are appended to the comment field. Both dialogs report through
 * StringResult, which carries the canceled flag and a string that is never null.
 */
package com.calnolio.lib.app_repository_client.chipbase;

import com.calnolio.common.ide.RevisionContainer;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lib.app_repository_client.RepositoryAccessor;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.LNPanel;
import com.calnolio.lisa.widgets.borders.DefaultFormPanelBorder;
import com.calnolio.lisa.widgets.field.datafield.DataField;
import com.calnolio.lisa.widgets.field.datafield.DataFieldCellFormatFactory;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.lisa.widgets.listeditor.AbstractColumnBasedListEditorModel;
import com.calnolio.lisa.widgets.listeditor.Column;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.scroll.LNScrollPane;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNTableCellType;
import com.calnolio.lisa.widgets.table.LNTableSelection;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.num.Int32;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_data.text.TextBlock;
import ln.base_data.text.VarChar;
import ln.base_data.time.point.DateTime;
import ln.base_data.time.point.UTC;
import ln.ui_data.geom.Size;
import ln.ui_x.dialog.OKCancelDialogBuilder;
import ln.ui_x.dialog.XOKCancelDialog;
import ln.ui_x.dialog.result.DialogResult;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Each instance holds the widgets of one dialog; it is built only through the static showDialog
 * methods and read again after the dialog closes.
 */
public final class RepositoryCommitDialogCreator {

    /**
     * Root panel handed to the dialog as its content; buildLayout nests the user, action and
     * comment rows inside it.
     */
    private final LNPanel panel = new LNPanel();
    /**
     * Repository view passed on to CommitCommentPicker, so the listed revisions come from the same
     * view the commit dialog was opened for.
     */
    private final IdentifiableView view;

    private final LNLabel userLabel = LNLabel.createEmptyText();
    private final LNLabel dateLabel = LNLabel.createEmptyText();
    /**
     * The constructor attaches the action that opens the comment picker and appends the chosen
     * comments.
     */
    private final LNHyperlink actionLink = new LNHyperlink(UIText.DE("Neu hinzugefügte Kommentare anzeigen"));

    /**
     * Multi-line TextBlock editor holding the commit comment; runDialog validates and reads it,
     * and appendComments extends it.
     */
    private final DataField commentField;

    /**
     * Prefills the comment field with previousCommits so the user starts from that text; the
     * commit check still rejects it if it is blank after trimming.
     */
    public static StringResult showDialog(UIContext owner, IdentifiableView view, String userName, DateTime actionTime, @NotNull String previousCommits) {
        RepositoryCommitDialogCreator repositoryCommitDialogCreator = new RepositoryCommitDialogCreator(owner, view);
        repositoryCommitDialogCreator.commentField.setData(TextBlock.valueOf(previousCommits));
        return runDialog(owner, userName, actionTime, repositoryCommitDialogCreator);
    }

    @NotNull
    public static StringResult showDialog(UIContext owner, IdentifiableView view, String userName, DateTime actionTime) {
        return runDialog(owner, userName, actionTime, new RepositoryCommitDialogCreator(owner, view));
    }

    @NotNull
    private static StringResult runDialog(UIContext owner, String userName, DateTime actionTime, RepositoryCommitDialogCreator repositoryCommitDialogCreator) {
        repositoryCommitDialogCreator.userLabel.setText(Text.safeValueOf(userName));
        repositoryCommitDialogCreator.dateLabel.setText(actionTime);
        XOKCancelDialog okCancelDialog = OKCancelDialogBuilder.forOKCancel(owner)
                .owner(owner)
                .content(repositoryCommitDialogCreator.panel)
                .title(UIText.DE("Commit"))
                .onCommit(run -> {
                    if (repositoryCommitDialogCreator.commentField.getData().isNIL() ||
                        ((TextBlock)repositoryCommitDialogCreator.commentField.getData()).stringValue().trim().isEmpty())
                    {
                        LNOptionPane.showErrorMessage(repositoryCommitDialogCreator.panel, UIText.DE("Kommentar hinterlegen"), UIText.DE("Bitte tragen Sie einen Kommentar ein!"));
                    } else {
                        run.run();
                    }
                }).minimumSizeFunction(dialog -> Size.valueOf(375, 250))
                .create();

        okCancelDialog.show();
        // Stays null when the dialog was canceled; StringResult turns null into "", so callers
        // must test isCanceled rather than the string.
        String comment = null;
        if(!okCancelDialog.isCanceled()) {
            String val = ((TextBlock)repositoryCommitDialogCreator.commentField.getData()).stringValue();
            // Because the commit check rejected blank text, a committed comment is non-empty here;
            // it is returned untrimmed, exactly as typed.
            comment = val.isEmpty() ? null : val;
        }
        return new StringResult(okCancelDialog.isCanceled(), comment);
    }

    /**
     * The comment field is created before buildLayout because the layout adds it; the link
     * listener captures owner so the picker opens from the same context.
     */
    private RepositoryCommitDialogCreator(UIContext owner, IdentifiableView view) {
        this.view = view;

        commentField = new DataField(owner, UserDefinedDataType.valueOf(TextBlock.TYPE));

        actionLink.addActionListener(e -> appendComments(owner));


        buildLayout();
    }

    /**
     * The info panel is a grid with captions in column 0 and widgets in column 1: row 0 the user,
     * row 1 the action link, row 2 the comment field wrapped in an inner panel and scroll pane.
     */
    private void buildLayout() {


        FormPanel infoPanel = new FormPanel(false);
        FormLayout infoLayout = FormLayout.createDefault(infoPanel);

        infoLayout.add(0, 0, LNLabel.createCaption(UIText.DE("Benutzer:")), FormAlignment.LABEL_WEST);
        infoLayout.add(1, 0, userLabel);
        infoLayout.add(0, 1, LNLabel.createCaption(UIText.DE("Aktion:")), FormAlignment.LABEL_WEST);
        infoLayout.add(1, 1, actionLink);

        InnerFormPanel innerFormPanel = new InnerFormPanel();
        FormLayout innerLayout = FormLayout.createEmbeddedDefault(innerFormPanel);
        innerLayout.add(0, 0, commentField, FormAlignment.BOTH_FILL);
        // The fill calls let the comment field, and below its scroll pane, take the extra width
        // and height when the dialog grows.
        innerLayout.addColumnToFillIfSpaceAvailable(commentField);
        innerLayout.addRowToFillIfSpaceAvailable(commentField);

        LNScrollPane contentsScrollPane = LNScrollPane.createForInnerFormPanel(innerFormPanel);

        infoLayout.add(0, 2, LNLabel.createCaption(UIText.DE("Kommentar:")), FormAlignment.LABEL_WEST);
        infoLayout.add(1, 2, contentsScrollPane, FormAlignment.BOTH_FILL);
        infoLayout.addColumnToFillIfSpaceAvailable(contentsScrollPane);
        infoLayout.addRowToFillIfSpaceAvailable(contentsScrollPane);

        // The outer layout puts the whole info panel into the root panel and lets it fill all
        // available space.
        FormLayout outerLayout = FormLayout.createEmbeddedDefault(panel);

        outerLayout.add(0, 0, infoPanel, FormAlignment.BOTH_FILL);
        outerLayout.addColumnToFillIfSpaceAvailable(infoPanel);
        outerLayout.addRowToFillIfSpaceAvailable(infoPanel);

        enableComponents();
    }

    /**
     * Makes the labels, the link and the comment field visible, and the link and field usable.
     */
    private void enableComponents() {
        userLabel.setVisible(true);
        dateLabel.setVisible(true);
        actionLink.setVisible(true);
        actionLink.setUsable(true);
        commentField.setVisible(true);
        commentField.setUsable(true);
    }

    /**
     * Opens the picker and appends its joined comments directly after the current text, without
     * adding a separator. An empty result, from Cancel or from an empty selection, leaves the
     * field unchanged.
     */
    private void appendComments(UIContext owner) {
        String choosenComments = CommitCommentPicker.pickComments(owner, view).getResult();
        if(!choosenComments.isEmpty()) {
            commentField.setData(TextBlock.valueOf(((TextBlock)commentField.getData()).stringValue() + choosenComments));
        }

    }

    /**
     * Dialog result carrying the canceled flag from DialogResult and a comment string.
     */
    public final static class StringResult extends DialogResult {
        final String result;

        private StringResult(boolean canceled, @Nullable String result) {
            super(canceled);
            // Null becomes "", so getResult never returns null; an empty string means canceled or
            // nothing chosen.
            this.result = result == null ? "" : result;
        }

        @NotNull
        public String getResult() {
            return result;
        }
    }

    /**
     * Nested OK/Cancel dialog with a table of revisions above a detail pane that shows the full
     * comment of the focused row.
     */
    private final static class CommitCommentPicker {

        private final LNPanel panel = new LNPanel();
        private final UIContext owner;
        /**
         * At most 20 revisions in reversed order; table rows and selection indices are positions
         * in this list.
         */
        private final List<RevisionContainer> revisions;
        /**
         * Assigned in buildUI and read after the dialog closes to get the selection.
         */
        private ListEditor editor;

        /**
         * Shows the picker and turns the selected rows into one string, or "" when canceled.
         */
        static StringResult pickComments(UIContext owner, IdentifiableView view) {
            CommitCommentPicker pickerDialog = new CommitCommentPicker(owner, view);
            XOKCancelDialog okCancelDialog = OKCancelDialogBuilder.forOKCancel(owner)
                    .owner(owner.getXWindow())
                    .content(pickerDialog.panel)
                    .title(UIText.DE("Neu hinzugefügte Kommentare"))
                    .create();
            okCancelDialog.show();

            if(!okCancelDialog.isCanceled()) {
                LNTableSelection selection = pickerDialog.editor.getSelection();
                // The TreeSet drops duplicates and sorts ascending, so overlapping ranges count
                // once and comments come out in table order whatever order the ranges were
                // selected in. For example, a range starting at row 3 with height 2 plus one at
                // row 1 with height 1 gives {1, 3, 4}.
                Set<Integer> selectedRows = new TreeSet<>();
                for(int j = 0; j < selection.getRangeCount(); j++) {
                    int start = selection.getRangeAt(j).getFirstPosition().getRow();
                    for (int i = start; i < start + selection.getRangeAt(j).getHeight(); i++)
                        selectedRows.add(i);
                }
                StringBuilder stringBuilder = new StringBuilder();
                // Joins with a newline between entries and none before the first, so rows 1 and 3
                // give "comment1\ncomment3".
                for(Integer row : selectedRows) {
                    if(stringBuilder.length() > 0)
                        stringBuilder.append("\n");
                    stringBuilder.append(pickerDialog.revisions.get(row).getCommitComment());
                }
                String foo = stringBuilder.toString();
                // An empty selection yields "", passed on as null and turned back into "" by
                // StringResult.
                return new RepositoryCommitDialogCreator.StringResult(okCancelDialog.isCanceled(), foo.isEmpty() ? null : foo);
            }
            return new RepositoryCommitDialogCreator.StringResult(okCancelDialog.isCanceled(), null);
        }

        private CommitCommentPicker(UIContext owner, IdentifiableView view) {
            // Copies into an ArrayList before reversing, so the list returned by the accessor is
            // not reordered.
            List<RevisionContainer> allRevisions = new ArrayList<>(RepositoryAccessor.getRevisionsOfRepository(owner, view));
            Collections.reverse(allRevisions);
            this.owner = owner;
            // subList is a view of the reversed copy with at most 20 entries: the last 20 the
            // accessor returned, the last one first. With 50 revisions there are 20 rows, and with
            // 5 there are 5.
            this.revisions = allRevisions.subList(0, Math.min(20, allRevisions.size()));
            buildUI();
        }

        private void buildUI() {
            List<Column<RevisionContainer>> columns = new ArrayList<>();
            columns.add(new RepositoryCommitDialogCreator.RevisionIdColumn());
            columns.add(new RepositoryCommitDialogCreator.CommentColumn());
            columns.add(new RepositoryCommitDialogCreator.UserNameColumn());
            columns.add(new RepositoryCommitDialogCreator.TimestampColumn());

            // getList serves the revisions list directly, so row indices match it; setList throws,
            // so the model cannot replace the list.
            AbstractColumnBasedListEditorModel<RevisionContainer> model = new AbstractColumnBasedListEditorModel<RevisionContainer>(1, owner, columns, (row, oldRevision) -> null, oldAppl -> null) {
                public List<RevisionContainer> getList() {
                    return revisions;
                }

                protected void setList(List<RevisionContainer> list) {
                    throw new UnsupportedOperationException("snh - not implemented yet: setList");
                }
            };

            editor = new ListEditor(model, false);
            // The editor is marked not usable; the columns also use non-editable cell formats and
            // throw from updateRowObject.
            editor.setUsable(false);

            // double click listener
            for (Component comp : editor.getComponents()) {
                comp.addMouseListener(new MouseAdapter() {
                    @Override
                    public void mouseClicked(MouseEvent me) {
                        if (me.getClickCount() == 2 && !me.isConsumed()) {
                            LNSwingUtilities.getXDialogAncestor(panel).commit();
                        }
                    }
                });
            }

            // Read-only view of the full comment of the focused row, with a minimum height of 60
            // so it keeps some space below the table.
            DataField detailView = new DataField(owner, UserDefinedDataType.valueOf(TextBlock.TYPE));
            detailView.setUsable(false);

            DefaultFormPanelBorder border = DefaultFormPanelBorder.create(Text.NIL, detailView);
            border.setBorderColor(LookAndFeel.COLOR_BORDER_BLUE);
            detailView.setBorder(border);
            detailView.setMinimumSize(new Dimension(0, 60));

            InnerFormPanel innerFormPanel = new InnerFormPanel();
            FormLayout innerLayout = FormLayout.createEmbeddedDefault(innerFormPanel);
            innerLayout.add(0, 0, detailView, FormAlignment.BOTH_FILL);
            innerLayout.addColumnToFillIfSpaceAvailable(detailView);
            innerLayout.addRowToFillIfSpaceAvailable(detailView);

            LNScrollPane contentsScrollPane = LNScrollPane.createForInnerFormPanel(innerFormPanel);

            editor.addListEditorFocusedRowEditorListener(focusedRowEditor -> {
                // A negative index means no row is focused; the previous text then stays in the
                // detail view.
                int row = focusedRowEditor;
                if (row >= 0)
                    detailView.setData(TextBlock.valueOf(revisions.get(row).getCommitComment()));
            });

            FormPanel outerPanel = new FormPanel(false);
            VerticalFormFlowLayout outerLayout = VerticalFormFlowLayout.createDefault(outerPanel);

            // The table gets a plain row and the detail scroll pane a fillable one, so extra
            // height goes to the detail view.
            outerLayout.addRow(editor);
            outerLayout.addFillableRow(contentsScrollPane);

            FormLayout layout = FormLayout.createEmbeddedDefault(panel);

            layout.add(0, 0, outerPanel, FormAlignment.BOTH_FILL);
            layout.addColumnToFillIfSpaceAvailable(outerPanel);
            layout.addRowToFillIfSpaceAvailable(outerPanel);
        }
    }


    /**
     * Shows the revision ID as a non-editable Int32 cell.
     */
    private static class RevisionIdColumn implements Column<RevisionContainer> {
        @Override
        public Object getValue(RevisionContainer rowObject, int row) {
            return rowObject.getRevisionID();
        }

        @Override
        public boolean updateRowObject(RevisionContainer row, Object newValue, int colIndex) {
            throw new UnsupportedOperationException("snh - not implemented yet: updateRowObject");
        }

        @Override
        public LNCellFormat getCellFormat(RevisionContainer row) {
            return DataFieldCellFormatFactory.getNonEditableCellFormat(UserDefinedDataType.valueOf(Int32.TYPE));
        }

        public @NotNull Data getColumnLabel(int columnIndex) {
            return UIText.DE("ID");
        }

        @Override
        public LNTableCellType getCellType(RevisionContainer obj) {
            return DataFieldCellFormatFactory.getCellType(Int32.TYPE);
        }
    }

    /**
     * Shows only a shortened subject of each commit comment; the full text appears in the detail
     * view.
     */
    private static class CommentColumn implements Column<RevisionContainer> {
        @Override
        public Object getValue(RevisionContainer rowObject, int row) {
            return truncateSubject(rowObject.getCommitComment().stringValue());
        }

        @Override
        public boolean updateRowObject(RevisionContainer row, Object newValue, int colIndex) {
            throw new UnsupportedOperationException("snh - not implemented yet: updateRowObject");
        }

        @Override
        public LNCellFormat getCellFormat(RevisionContainer row) {
            return DataFieldCellFormatFactory.getNonEditableCellFormat(UserDefinedDataType.valueOf(VarChar.TYPE));
        }

        public @NotNull Data getColumnLabel(int columnIndex) {
            return UIText.DE("Kommentar");
        }

        @Override
        public LNTableCellType getCellType(RevisionContainer obj) {
            return DataFieldCellFormatFactory.getCellType(VarChar.TYPE);
        }

        /**
         * Keeps the text up to the first "\n", cuts it to 80 characters, and adds "..." when
         * anything was removed. For example, "Fix\nmore" gives "Fix...", a 100-character single
         * line gives its first 80 characters plus "...", and a 30-character single line is
         * returned unchanged.
         */
        private String truncateSubject(String _subject) {
            String subject = _subject;
            int firstLineEnd = _subject.indexOf("\n");
            if (firstLineEnd >= 0)
                subject = subject.substring(0, firstLineEnd);
            if (subject.length() > 80)
                subject = subject.substring(0, 80);
            if (!subject.equals(_subject))
                subject = subject + "...";
            return subject;
        }
    }

    /**
     * Shows the commit user name as a non-editable Name cell.
     */
    private static class UserNameColumn implements Column<RevisionContainer> {
        @Override
        public Object getValue(RevisionContainer rowObject, int row) {
            return rowObject.getCommitUserName();
        }

        @Override
        public boolean updateRowObject(RevisionContainer row, Object newValue, int colIndex) {
            throw new UnsupportedOperationException("snh - not implemented yet: updateRowObject");
        }

        @Override
        public LNCellFormat getCellFormat(RevisionContainer row) {
            return DataFieldCellFormatFactory.getNonEditableCellFormat(UserDefinedDataType.valueOf(Name.TYPE));
        }

        public @NotNull Data getColumnLabel(int columnIndex) {
            return UIText.DE("Benutzer (DE:EZ)");
        }

        @Override
        public LNTableCellType getCellType(RevisionContainer obj) {
            return DataFieldCellFormatFactory.getCellType(Name.TYPE);
        }
    }

    /**
     * Shows the commit time stamp as a non-editable UTC cell.
     */
    private static class TimestampColumn implements Column<RevisionContainer> {
        @Override
        public Object getValue(RevisionContainer rowObject, int row) {
            return rowObject.getCommitTimeStamp();
        }

        @Override
        public boolean updateRowObject(RevisionContainer row, Object newValue, int colIndex) {
            throw new UnsupportedOperationException("snh - not implemented yet: updateRowObject");
        }

        @Override
        public LNCellFormat getCellFormat(RevisionContainer row) {
            return DataFieldCellFormatFactory.getNonEditableCellFormat(UserDefinedDataType.valueOf(UTC.TYPE));
        }

        public @NotNull Data getColumnLabel(int columnIndex) {
            return UIText.DE("Zeitpunkt");
        }

        @Override
        public LNTableCellType getCellType(RevisionContainer obj) {
            return DataFieldCellFormatFactory.getCellType(UTC.TYPE);
        }
    }
}
