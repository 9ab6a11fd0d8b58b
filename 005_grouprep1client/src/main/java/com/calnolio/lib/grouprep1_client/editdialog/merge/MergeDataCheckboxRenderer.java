/*
 * Paints the content of a three-state merge decision cell: ACCEPT as a selected checkbox, DECLINE
 * as a cross, and NOT_SELECTED or any other value as nothing. One lazily created instance is
 * shared by all callers.
 */
package com.calnolio.lib.grouprep1_client.editdialog.merge;

import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.widgets.button.LNCheckBox;
import com.calnolio.lisa.widgets.util.LNMultiCheckBox;
import com.calnolio.ui_scaling.dto.UIScaleContext;

import java.awt.Graphics;

import ln.base_util.Util;

public final class MergeDataCheckboxRenderer implements LNMultiCheckBox.ContentRenderer {

    private static MergeDataCheckboxRenderer instance = null;
    /**
     * The order in which the decision states are offered as choices.
     */
    private static final Object[] choiceValues = {MergeRow.MergeDecision.NOT_SELECTED,
            MergeRow.MergeDecision.ACCEPT, MergeRow.MergeDecision.DECLINE};

    static Object[] getChoiceValues() {
        // Returns a copy so that callers cannot change the shared array.
        return choiceValues.clone();
    }

    static MergeDataCheckboxRenderer getInstance() {
        if (instance == null) {
            instance = new MergeDataCheckboxRenderer();
        }
        return instance;
    }

    private MergeDataCheckboxRenderer() {
    }

    @Override
    public void paintContent(Graphics g, Object value, boolean enabled, UIScaleContext scaleContext) {
        if (Util.equals(value, MergeRow.MergeDecision.ACCEPT)) {
            paintAcceptedBox(g, enabled);
        } else if (Util.equals(value, MergeRow.MergeDecision.DECLINE)) {
            paintDeclinedCross(g, enabled);
        }
    }

    private void paintAcceptedBox(Graphics g, boolean enabled) {
        final LNCheckBox checkBox = new LNCheckBox();
        checkBox.setSelected(true);
        checkBox.setEnabled(enabled);
        // The offset places the checkbox inside the cell. It is undone afterwards so that later
        // painting on g is not shifted.
        g.translate(-3, 6);
        checkBox.paintComponent(g);
        g.translate(3, -6);
    }

    private void paintDeclinedCross(Graphics g, boolean enabled) {
        // Each diagonal is drawn twice, one pixel apart, to give a thicker cross. The colour turns
        // grey when the cell is disabled.
        g.setColor(enabled ? LookAndFeel.COLOR_BACKGROUND_BERRY : LookAndFeel.COLOR_BORDER_DARK_GREY);
        g.drawLine(2, 2, 7, 8);
        g.drawLine(7, 2, 2, 8);
        g.drawLine(1, 2, 8, 8);
        g.drawLine(8, 2, 1, 8);
    }
}
