// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.treetable;

import java.awt.event.ActionEvent;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.sarah.client.useraction.ClientUserAction;

import ln.base_data.i18n.UIText;

/** Opens or closes levels of an expandable tree; with user actions for each. */
public abstract class LNTreeTableExpansionController {

    public abstract void applyTo(Expandable expandable);

    public static class CollapseAll extends LNTreeTableExpansionController {
        @Override
        public void applyTo(Expandable expandable) {
            expandable.collapseAll();
        }
    }

    public static class ExpandNextLevelUserAction extends ClientUserAction {
        private final Expandable expandable;

        public ExpandNextLevelUserAction(UIContext context, Expandable expandable) {
            super(context, UIText.DE("N\u00e4chste Ebene aufklappen"));
            this.expandable = expandable;
        }

        @Override
        protected void doExecute(ActionEvent e) {
            expandable.expandNextLevel();
        }
    }

    public static class ExpandAllUserAction extends ClientUserAction {
        private final Expandable expandable;

        public ExpandAllUserAction(UIContext context, Expandable expandable) {
            super(context, UIText.DE("Alle Ebenen aufklappen"));
            this.expandable = expandable;
        }

        @Override
        protected void doExecute(ActionEvent e) {
            expandable.expandAll();
        }
    }

    public static class CollapseToCurrentLevelUserAction extends ClientUserAction {
        private final Expandable expandable;

        public CollapseToCurrentLevelUserAction(UIContext context, Expandable expandable) {
            super(context, UIText.DE("Letzte Ebene zuklappen"));
            this.expandable = expandable;
        }

        @Override
        protected void doExecute(ActionEvent e) {
            expandable.collapseToCurrentLevel();
        }
    }

    public static class CollapseAllUserAction extends ClientUserAction {
        private final Expandable expandable;

        public CollapseAllUserAction(UIContext context, Expandable expandable) {
            super(context, UIText.DE("Alle Ebenen zuklappen"));
            this.expandable = expandable;
        }

        @Override
        protected void doExecute(ActionEvent e) {
            expandable.collapseAll();
        }
    }

    /** Opens the given number of levels below the root. */
    public static class ShowLevels extends LNTreeTableExpansionController {

        private final int levels;

        public ShowLevels(int levels) {
            this.levels = levels;
        }

        @Override
        public void applyTo(Expandable expandable) {
            expandable.collapseAll();
            for (int i = 0; i < levels; i++) {
                expandable.expandNextLevel();
            }
        }
    }
}
