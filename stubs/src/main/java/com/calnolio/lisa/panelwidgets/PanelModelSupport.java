// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.panelwidgets;

/** Helps a class to be a panel model. */
public class PanelModelSupport extends MapPanelModel {

    private final Object owner;

    public PanelModelSupport(Object owner) {
        this.owner = owner;
    }

    private final com.calnolio.lisa.beans.VetoableChangeFacade vetoableChangeFacade = new com.calnolio.lisa.beans.VetoableChangeFacade(this);
    private final ln.base_binding.bool.R_ObservableBoolean changed = new ln.base_binding.bool.R_ObservableBoolean();

    /** A change the vetoable listeners refuse is not made; a change made marks the model changed. */
    @Override
    public void set(String key, Object value) {
        try {
            vetoableChangeFacade.fireVetoableChange(key, get(key), value);
        } catch (java.beans.PropertyVetoException e) {
            return;
        }
        super.set(key, value);
        changed.set(true);
    }

    public com.calnolio.lisa.beans.VetoableChangeFacade getVetoableChangeFacade() {
        return vetoableChangeFacade;
    }

    /** Whether a value was set since the flag was last cleared. */
    public ln.base_binding.bool.R_ObservableBoolean changed() {
        return changed;
    }
}
