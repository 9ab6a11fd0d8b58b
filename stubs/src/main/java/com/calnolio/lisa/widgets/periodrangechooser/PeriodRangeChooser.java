// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.periodrangechooser;

import java.awt.FlowLayout;

import javax.swing.JComboBox;
import javax.swing.JLabel;

import com.calnolio.lisa.time.Month;
import com.calnolio.lisa.time.MonthRange;
import com.calnolio.lisa.time.PeriodModel;
import com.calnolio.lisa.time.Periodicity;
import com.calnolio.lisa.widgets.LNPanel;

/** Chooses a range of months: from and (where more than one period may be chosen) to. */
public class PeriodRangeChooser extends LNPanel {

    private final JComboBox<Month> from = new JComboBox<>();
    private final JComboBox<Month> to = new JComboBox<>();
    private final PeriodRangeChooserConfig config;
    private final Model model = new Model();

    public PeriodRangeChooser(PeriodModel periodModel, PeriodRangeChooserConfig config) {
        setLayout(new FlowLayout(FlowLayout.LEADING, 4, 0));
        this.config = config;
        add(from);
        add(new JLabel("-"));
        add(to);
        to.setVisible(config.getMaxPeriodCount() != 1);
        model.fill(periodModel.getMonthRange(), null);
    }

    public Model getPeriodRangeChooserModel() {
        return model;
    }

    public void activate() {
    }

    /** The months offered and chosen. */
    public final class Model {

        private Periodicity periodicity = Month.periodicity;

        private void fill(MonthRange range, Month selected) {
            from.removeAllItems();
            to.removeAllItems();
            range.getMonths().forEach(m -> {
                from.addItem(m);
                to.addItem(m);
            });
            if (selected != null) {
                from.setSelectedItem(selected);
                to.setSelectedItem(selected);
            }
        }

        public void setPeriodRangeChooserState(PeriodRangeChooserModelState state) {
            periodicity = state.getPeriodicity();
            fill(state.getAvailableRange(), state.getSelectedMonth());
        }

        /** From the chosen first month to the chosen last (the first again where only one period may be chosen). */
        public MonthRange getSelectedMonthRange() {
            Month first = (Month) from.getSelectedItem();
            Month last = to.isVisible() ? (Month) to.getSelectedItem() : first;
            return last.compareTo(first) < 0 ? new MonthRange(last, first) : new MonthRange(first, last);
        }

        public Periodicity getPeriodicity() {
            return periodicity;
        }

        /** Stand-in internal: chooses the months as a user would. */
        public void select(Month first, Month last) {
            from.setSelectedItem(first);
            to.setSelectedItem(last);
        }
    }
}
