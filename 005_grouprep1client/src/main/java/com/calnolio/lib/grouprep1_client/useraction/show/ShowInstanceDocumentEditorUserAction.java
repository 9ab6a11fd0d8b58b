package com.calnolio.lib.grouprep1_client.useraction.show;

import com.calnolio.common.dom.base.node.DOMLanguage;
import com.calnolio.common.dom.taxonomy.elements.Taxonomy;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.widgets.tabbedpane.PopupManager;
import com.calnolio.sarah.client.useraction.ClientUserAction;

import java.awt.event.ActionEvent;

import javax.swing.AbstractButton;
import javax.swing.JComponent;

import ln.base_data.i18n.UIText;

/**
 * Missing class, here only with the part the assignment table's target panel uses (branch p3): its language
 * button. Part 2 (branch p2) writes the whole class, the instance-document editor's action, with this nested action
 * in the same form; where both meet, part 2's class is the one to keep.
 */
public class ShowInstanceDocumentEditorUserAction {

    private ShowInstanceDocumentEditorUserAction() {
    }

    /**
     * Shows the languages of the taxonomy below the button; the chosen one becomes the taxonomy's selected language
     * and the view shows it (updateTargetPanel).
     */
    public static class ShowLanguageOptionsDropDownMenuUserAction extends ClientUserAction {

        private final Taxonomy taxonomy;

        /** The target and the holder of sub-dialogs are the editor's; the assignment table gives none. */
        public ShowLanguageOptionsDropDownMenuUserAction(UIContext context, Taxonomy taxonomy, Object dashboardTarget, Object subDialogHolder) {
            super(context, UIText.DE("Sprache"));
            this.taxonomy = taxonomy;
        }

        @Override
        protected void doExecute(ActionEvent e) {
            UserActionList languages = new UserActionList();
            for (DOMLanguage language : taxonomy.getAvailableLanguages()) {
                ClientUserAction choice = new ClientUserAction(getUIContext(), UIText.GLOBAL(language.toString())) {
                    @Override
                    protected void doExecute(ActionEvent event) {
                        taxonomy.setSelectedLanguage(language, getUIContext().getAppFrameViewConfig());
                        updateTargetPanel();
                    }
                };
                languages.add(choice);
            }
            JComponent source = e != null && e.getSource() instanceof JComponent ? (JComponent) e.getSource() : null;
            PopupManager.showPopup(languages, source, 0, source == null ? 0 : source.getHeight(), false);
        }

        /** Shows the view again, now in the selected language. */
        protected void updateTargetPanel() {
        }

        public AbstractButton getToolbarButton() {
            return createToolbarButton();
        }
    }
}
