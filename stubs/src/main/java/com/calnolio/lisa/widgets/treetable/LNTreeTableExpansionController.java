// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.treetable;

import java.awt.event.ActionEvent;
import java.util.function.Consumer;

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

    /** A user action that takes one step on an expandable tree. */
    abstract static class StepUserAction extends ClientUserAction {
        private final Expandable expandable;
        private final Consumer<Expandable> step;

        StepUserAction(UIContext context, UIText text, Expandable expandable, Consumer<Expandable> step) {
            super(context, text);
            this.expandable = expandable;
            this.step = step;
        }

        @Override
        protected void doExecute(ActionEvent e) {
            step.accept(expandable);
        }
    }

    public static class ExpandNextLevelUserAction extends StepUserAction {
        public ExpandNextLevelUserAction(UIContext context, Expandable expandable) {
            super(context, UIText.DE("N\u00e4chste Ebene aufklappen"), expandable, Expandable::expandNextLevel);
        }
    }

    public static class ExpandAllUserAction extends StepUserAction {
        public ExpandAllUserAction(UIContext context, Expandable expandable) {
            super(context, UIText.DE("Alle Ebenen aufklappen"), expandable, Expandable::expandAll);
        }
    }

    public static class CollapseToCurrentLevelUserAction extends StepUserAction {
        public CollapseToCurrentLevelUserAction(UIContext context, Expandable expandable) {
            super(context, UIText.DE("Letzte Ebene zuklappen"), expandable, Expandable::collapseToCurrentLevel);
        }
    }

    public static class CollapseAllUserAction extends StepUserAction {
        public CollapseAllUserAction(UIContext context, Expandable expandable) {
            super(context, UIText.DE("Alle Ebenen zuklappen"), expandable, Expandable::collapseAll);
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
