// Stand-in for the host platform: only what this project calls.
package com.calnolio.identifiable.database.model.listener;

public final class DefaultPropertyChangeEvent implements PropertyChangeEvent {

    private final Object owner;
    private final String propertyName;

    private DefaultPropertyChangeEvent(Object owner, String propertyName) {
        this.owner = owner;
        this.propertyName = propertyName;
    }

    /** The owner's property was edited. */
    public static DefaultPropertyChangeEvent createEditEvent(Object owner, String propertyName) {
        return new DefaultPropertyChangeEvent(owner, propertyName);
    }

    @Override
    public Object getOwner() {
        return owner;
    }

    @Override
    public String getPropertyName() {
        return propertyName;
    }
}
