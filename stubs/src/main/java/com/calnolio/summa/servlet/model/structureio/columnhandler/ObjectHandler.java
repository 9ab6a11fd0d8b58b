// Stand-in for the host platform: only what this project calls.
package com.calnolio.summa.servlet.model.structureio.columnhandler;

import java.util.Iterator;

import com.calnolio.identifiable.database.model.Identifiable;
import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.server.modelaccess.IdentifiableNotFoundException;
import com.calnolio.sarah.database.model.tree.Node;
import com.calnolio.summa.servlet.web.action.LNActionException;

import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.text.NameData;
import ln.base_data.text.Text;

/**
 * Finds the objects that imported rows name, of the kind the handler serves: by OID where no
 * attribute is given, else by the attribute "Name", with the checks that reading or writing the
 * object needs.
 */
public abstract class ObjectHandler<T> {

    public enum PermissionCheckType {
        READ, WRITE
    }

    private boolean permissionChecksActive = true;

    protected abstract Iterator<? extends Identifiable> getAllIdentifiables();

    /** The object as the handler's kind; an object of another kind is refused. */
    protected abstract T checkAccessibility(Identifiable element, boolean forWriting) throws LNActionException;

    /** Checks what the access needs beyond the object's kind; see ElementHandler. */
    protected void checkAccess(Identifiable element, T accessible, PermissionCheckType type) throws LNActionException {
    }

    protected boolean supportsAttributables() {
        return false;
    }

    /** The name an object is searched by; null where it has none. */
    protected NameData getNameOf(Identifiable element) {
        return element instanceof Node ? ((Node) element).getNameData() : null;
    }

    /** The user's rights are not checked from now on (the import ignores warnings). */
    public void deactivatePermissionChecks() {
        permissionChecksActive = false;
    }

    protected boolean isPermissionCheckActive() {
        return permissionChecksActive;
    }

    public Identifiable searchIdentifiableThrowException(String attribute, String value, PermissionCheckType type, AttributableCache cache)
            throws LNActionException {
        if (value == null || value.isEmpty()) {
            throw LNActionException.createInternalError(UIText.DE("Es wurde keine ID angegeben!"));
        }
        Identifiable found = attribute == null || attribute.isEmpty() ? findByOID(value) : cache.find(attribute, value, () -> findByAttribute(attribute, value));
        checkAccess(found, checkAccessibility(found, type == PermissionCheckType.WRITE), type);
        return found;
    }

    private Identifiable findByOID(String value) {
        try {
            return IdentifiableManager.current().getIdentifiable(Long.parseLong(value.trim()));
        } catch (NumberFormatException | IdentifiableNotFoundException e) {
            throw LNActionException.createInternalError(UIText.textDE("Das Objekt mit der ID '%1' wurde nicht gefunden!").param("%1", Text.safeValueOf(value)).build());
        }
    }

    private Identifiable findByAttribute(String attribute, String value) {
        if (!"Name".equalsIgnoreCase(attribute)) {
            throw LNActionException.createInternalError(UIText.textDE("Das Attribut '%1' wird hier nicht unterst\u00fctzt!").param("%1", Text.safeValueOf(attribute)).build());
        }
        Identifiable found = null;
        for (Iterator<? extends Identifiable> it = getAllIdentifiables(); it.hasNext(); ) {
            Identifiable candidate = it.next();
            NameData name = getNameOf(candidate);
            if (name != null && DisplayDataFormatContextManager.toDisplayString(name).equals(value)) {
                if (found != null) {
                    throw LNActionException.createInternalError(UIText.textDE("Der Name '%1' ist nicht eindeutig!").param("%1", Text.safeValueOf(value)).build());
                }
                found = candidate;
            }
        }
        if (found == null) {
            throw LNActionException.createInternalError(UIText.textDE("Das Objekt mit dem Namen '%1' wurde nicht gefunden!").param("%1", Text.safeValueOf(value)).build());
        }
        return found;
    }
}
