// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.applicationframe.editcontrol;

import ln.ui_x.XComponent;

/** Something the user edits; the host asks it before it closes what owns it. */
public interface Editable {

    boolean isOwnedBy(XComponent component);

    boolean isEditing();

    void stopEditing() throws KeepsEditingException;

    void abortChanges() throws KeepsEditingException;
}
