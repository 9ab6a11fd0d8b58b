/*
 * Shows an OK/Cancel dialog that lists the names of documents which already exist and asks how to
 * proceed, then reports the chosen option. showDialog creates an instance, whose constructor
 * builds the form: a read-only HTML view of the names plus three grouped radio buttons. When the
 * dialog is shown, OK and Cancel are first made unusable. A radio selection then makes OK usable
 * again and bolds the chosen label. After dialog.show() returns, the canceled flag and the
 * selected DuplicateCreationResult are packed into a ResultMap.
 */
package com.calnolio.lib.grouprep1_client;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lisa.doc.MediaDocumentSource;
import com.calnolio.lisa.doc.SimpleMediaDocumentSource;
import com.calnolio.lisa.doc.editor.EmbeddedHTMLEditor;
import com.calnolio.lisa.doc.editor.ReadOnlyHTMLEditorConfig;
import com.calnolio.lisa.doc.html.ListBlock;
import com.calnolio.lisa.doc.html.ListBulletBlock;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.doc.html.ParagraphBlock;
import com.calnolio.lisa.doc.html.TableBlock;
import com.calnolio.lisa.doc.html.TableDataBlock;
import com.calnolio.lisa.doc.html.TableRowBlock;
import com.calnolio.lisa.doc.html.TextContent;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.button.LNRadioButton;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.awt.Component;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.ButtonGroup;

import ln.base_data.i18n.UIText;
import ln.ui_x.dialog.DialogBuilder;
import ln.ui_x.dialog.OKCancelDialogBuilder;
import ln.ui_x.dialog.XOKCancelDialog;
import ln.ui_x.dialog.result.ResultMap;

public final class RedundantDocumentsDialogCreator {

    /**
     * At most this many names are listed; the remaining names are only counted.
     */
    private static final int MAX_LISTED_ELEMENTS = 7;

    /**
     * Only getName() of these views is shown, in list order.
     */
    private final List<? extends IdentifiableView> documents;

    private final FormPanel formPanel = new FormPanel(true);
    private LNRadioButton noElementsButton;
    private LNRadioButton allButShownButton;
    private LNRadioButton allElementsButton;

    /**
     * Shared by all three radio buttons. On any selection it bolds the source button, resets the
     * others, makes OK usable and repacks the dialog, because the bold text changes the needed
     * width.
     */
    private final PropertyChangeListener selectionListener = new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent event) {
            updateFont(noElementsButton, (LNRadioButton) event.getSource());
            updateFont(allElementsButton, (LNRadioButton) event.getSource());
            updateFont(allButShownButton, (LNRadioButton) event.getSource());
            // The dialog is found through the panel's ancestors, so this works only once formPanel
            // sits in the dialog. The cast holds because showDialog builds the dialog with
            // forOKCancel.
            final XOKCancelDialog dialog = (XOKCancelDialog) LNSwingUtilities.getXDialogAncestor(formPanel);
            dialog.getOkButton().setUsable(true);
            dialog.pack();
        }

        private void updateFont(LNRadioButton thisButton, LNRadioButton selectedButton) {
            thisButton.setFont((selectedButton != thisButton ? LookAndFeel.FONT_STANDARD
                : LookAndFeel.FONT_STANDARD_BOLD));
        }
    };

    /**
     * "creationResult" is set even when the dialog is canceled. The caller must check the canceled
     * flag of the ResultMap first.
     */
    public static ResultMap<String> showDialog(UIContext uiContext, List<? extends IdentifiableView> documents) {
        final RedundantDocumentsDialogCreator dialogCreator = new RedundantDocumentsDialogCreator(uiContext, documents);
        final XOKCancelDialog dialog = DialogBuilder.forOKCancel(uiContext)
            .title(UIText.DE("Element anlegen")).owner(uiContext).content(dialogCreator.formPanel)
            .okayButtonText(UIText.DE("Weiter")).onShow(dialogCreator::runWithButtonsDisabled).create();
        dialog.show();

        final ResultMap<String> resultMap = new ResultMap<>(dialog.isCanceled());
        resultMap.set("creationResult", dialogCreator.getCreationResult());
        return resultMap;
    }

    private RedundantDocumentsDialogCreator(UIContext uiContext, List<? extends IdentifiableView> documents) {
        this.documents = documents;
        buildForm(uiContext);
    }

    /**
     * Checked in order; the final branch also covers the case where no button is selected.
     */
    private DuplicateCreationResult getCreationResult() {
        if (noElementsButton.isSelected()) {
            return DuplicateCreationResult.NO_ELEMENTS;
        } else if (allButShownButton.isSelected()) {
            return DuplicateCreationResult.ALL_ELEMENTS_BUT_SHOWN;
        } else {
            return DuplicateCreationResult.ALL_ELEMENTS;
        }
    }

    /**
     * Three rows: the HTML view, a question label, and a vertical column of radio buttons. The
     * ButtonGroup keeps at most one of them selected, and the HTML column takes spare width up to
     * the 700x1000 maximum size.
     */
    private void buildForm(UIContext uiContext) {
        final SimpleMediaDocumentSource documentSource = new SimpleMediaDocumentSource();
        documentSource.setMediaDocument(buildDocument());
        final EmbeddedHTMLEditor htmlEditor = new EmbeddedHTMLEditor(uiContext, documentSource, new ReadOnlyHTMLEditorConfig());

        final ButtonGroup buttonGroup = new ButtonGroup();
        this.noElementsButton = new LNRadioButton(UIText.DE("Kein Element anlegen."));
        addRadioButton(noElementsButton, buttonGroup);
        this.allButShownButton = new LNRadioButton(UIText.DE("Alle Elemente anlegen, bis auf die oben genannten."));
        addRadioButton(allButShownButton, buttonGroup);
        this.allElementsButton = new LNRadioButton(UIText.DE("Alle Elemente anlegen."));
        addRadioButton(allElementsButton, buttonGroup);

        formPanel.add(0, 0, htmlEditor, FormAlignment.WEST);
        formPanel.add(0, 1, new LNLabel(UIText.DE("Wie möchten Sie fortfahren?")));
        formPanel.add(0, 2, InnerFormPanel.createWithVerticalRadioButtonsLayout(new Component[]{noElementsButton,
            allButShownButton, allElementsButton}));
        formPanel.addColToFillIfSpaceAvailable(htmlEditor);

        formPanel.setMaximumSize(new Dimension(700, 1000));
    }

    /**
     * Both buttons start unusable, so OK is reachable only after the user picks an option; the
     * supplied show action runs afterwards.
     */
    private void runWithButtonsDisabled(Runnable onShow) {
        final XOKCancelDialog dialog = (XOKCancelDialog) LNSwingUtilities.getXDialogAncestor(formPanel);
        dialog.getOkButton().setUsable(false);
        dialog.getCancelButton().setUsable(false);
        onShow.run();
    }

    private void addRadioButton(LNRadioButton radioButton, ButtonGroup buttonGroup) {
        // Only changes of the "property/selection" property reach selectionListener.
        radioButton.getPropertyChangeFacade().addPropertyChangeListener("property/selection", selectionListener);
        buttonGroup.add(radioButton);
    }

    /**
     * Builds a headline paragraph, then a one-cell table holding a bullet list of names and, if
     * the list is cut, a paragraph with the count of hidden names. Example: 10 documents give 7
     * bullets and a count of 3; 7 documents give 7 bullets and no count paragraph; an empty list
     * gives an empty bullet list.
     */
    private MediaDocument buildDocument() {
        final MediaDocument mediaDocument = new MediaDocument();
        {
            final TextContent textContent = new TextContent(UIText.DE("Die folgenden Elemente vom "
                + "Typ \'Berichtseinheit - Buchungskreis\' existieren bereits:"));
            final ParagraphBlock paragraphBlock = new ParagraphBlock("p_headline_paragraph", textContent);
            mediaDocument.addBlock(paragraphBlock);
        }
        {
            final TableBlock tableBlock = new TableBlock((byte) 0);
            tableBlock.setHorizontalAlignment((byte) 2);
            mediaDocument.addBlock(tableBlock);
            final TableRowBlock rowBlock = new TableRowBlock();
            tableBlock.addTableRow(rowBlock);
            final TableDataBlock dataBlock = new TableDataBlock();

            final ListBlock bulletList = new ListBlock(false);
            for (int i = 0; i < MAX_LISTED_ELEMENTS && i < documents.size(); i++) {
                bulletList.addBullet(new ListBulletBlock(documents.get(i).getName()));
            }
            dataBlock.addBlock(bulletList);

            final boolean listIsCut = documents.size() > MAX_LISTED_ELEMENTS;
            if (listIsCut) {
                final int cutList = documents.size() - MAX_LISTED_ELEMENTS;
                // The singular text is chosen only when exactly one name is hidden, as with 8
                // documents.
                final UIText uiTextList = UIText.iif(cutList == 1)
                    .thenDE("%1 weiteres")
                    .otherwise("%1 weitere")
                    .param("%1", cutList)
                    .build();

                final ParagraphBlock cutInfoParagraph = new ParagraphBlock("p_cell_paragraph",
                    new TextContent(uiTextList, MediaDocumentSource.ID_C_NORMAL));
                dataBlock.addBlock(cutInfoParagraph);
            }

            rowBlock.addTableDataBlock(dataBlock);
        }
        return mediaDocument;
    }

    /**
     * The option chosen by the user, returned under "creationResult".
     */
    public enum DuplicateCreationResult {
        NO_ELEMENTS,
        ALL_ELEMENTS_BUT_SHOWN,
        ALL_ELEMENTS
    }

}
