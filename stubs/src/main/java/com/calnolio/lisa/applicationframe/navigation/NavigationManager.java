// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.applicationframe.navigation;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.useraction.AbstractUserAction;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;

/** The back and forward history of navigation points, one per history key. */
public final class NavigationManager {

    private static final NavigationManager INSTANCE = new NavigationManager();

    private final Map<String, History> histories = new HashMap<>();

    public static NavigationManager getInstance() {
        return INSTANCE;
    }

    private synchronized History history(String key) {
        return histories.computeIfAbsent(key, k -> new History());
    }

    /** A point reached: it follows the current one; the points ahead are dropped. Repeats are not recorded. */
    public synchronized void navigationPerformed(InternalNavigationPoint point) {
        if (point == null || history(point.getHistoryKey()).navigating) {
            return;
        }
        History history = history(point.getHistoryKey());
        if (history.index >= 0 && history.points.get(history.index).equals(point)) {
            return;
        }
        history.points.subList(history.index + 1, history.points.size()).clear();
        history.points.add(point);
        history.index = history.points.size() - 1;
    }

    public synchronized void clearHistory(String key) {
        histories.remove(key);
    }

    public AbstractUserAction createBackNavigateUserAction(UIContext context, String key, boolean menu) {
        return new StepAction(context, key, -1, UIText.DE("Zur\u00fcck"), Symbol.ARROW_LEFT_RIGHT_BLUE_16);
    }

    public AbstractUserAction createNextNavigateUserAction(UIContext context, String key, boolean menu) {
        return new StepAction(context, key, 1, UIText.DE("Vor"), Symbol.ARROW_LEFT_RIGHT_BLUE_16);
    }

    /** Stand-in internal: goes the given steps back (negative) or forward in the history; false where there is no such point. */
    public boolean step(UIContext context, String key, int steps) {
        History history = history(key);
        int target = history.index + steps;
        if (target < 0 || target >= history.points.size()) {
            return false;
        }
        history.index = target;
        history.navigating = true;
        try {
            history.points.get(target).navigate(context, new NavigationObserver() {
                @Override
                public void navigationSucceeded() {
                }

                @Override
                public void navigationExceptionOccurred(NavigationException exception) {
                }
            });
        } finally {
            history.navigating = false;
        }
        return true;
    }

    private static final class History {
        private final List<InternalNavigationPoint> points = new ArrayList<>();
        private int index = -1;
        private boolean navigating;
    }

    private final class StepAction extends AbstractUserAction {
        private final String key;
        private final int steps;

        private StepAction(UIContext context, String key, int steps, UIText name, Symbol symbol) {
            super(context, name, symbol);
            this.key = key;
            this.steps = steps;
        }

        @Override
        protected void doExecute(ActionEvent e) {
            step(getUIContext(), key, steps);
        }
    }
}
