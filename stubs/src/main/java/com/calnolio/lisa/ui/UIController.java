// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.ui;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.calnolio.lisa.applicationframe.UIContainer;
import com.calnolio.lisa.applicationframe.editcontrol.Editable;
import com.calnolio.lisa.applicationframe.editcontrol.KeepsEditingException;

import ln.base_data.other.Symbol;

/** The client application: its windows and what is being edited in them. */
public final class UIController {

    private static final UIController INSTANCE = new UIController();

    private final EditControl editControl = new EditControl();
    private final List<UIContainer> containers = new CopyOnWriteArrayList<>();

    public static UIController getInstance() {
        return INSTANCE;
    }

    public Symbol getApplicationFrameSymbol() {
        return Symbol.LOGO_CALNOLIO_16;
    }

    public EditControl getEditControl() {
        return editControl;
    }

    public int getUIContainerCount() {
        return containers.size();
    }

    /** Stand-in internal: the host window registers itself. */
    public void addUIContainer(UIContainer container) {
        containers.add(container);
    }

    public static final class EditControl {

        private final List<Editable> editables = new CopyOnWriteArrayList<>();

        public void addEditingComponent(Editable editable) {
            editables.add(editable);
        }

        public void removeEditingComponent(Editable editable) {
            editables.remove(editable);
        }

        /** Stand-in internal: before the application closes each one editing is asked to stop; false where one keeps editing. */
        public boolean stopAllEditing() {
            for (Editable editable : editables) {
                try {
                    if (editable.isEditing()) {
                        editable.stopEditing();
                    }
                } catch (KeepsEditingException e) {
                    return false;
                }
            }
            return true;
        }
    }
    /** The container added last; null before the first. */
    public UIContainer getCurrentUIContainer() {
        return containers.isEmpty() ? null : containers.get(containers.size() - 1);
    }

    /** Follows a link: an internal one navigates to its object, any other opens in the browser; null for an unreadable link. */
    public com.calnolio.lisa.useraction.AbstractUserAction createOpenHyperlinkUserAction(UIContext context, String hyperlink, boolean newWindow) {
        return new com.calnolio.lisa.useraction.AbstractUserAction(ln.base_data.i18n.UIText.DE("\u00d6ffnen")) {
            @Override
            protected void doExecute(java.awt.event.ActionEvent e) {
                if (hyperlink.startsWith("http")) {
                    try {
                        java.awt.Desktop.getDesktop().browse(java.net.URI.create(hyperlink));
                    } catch (java.io.IOException | UnsupportedOperationException ex) {
                        ln.base_log.Logger.fatal(ex);
                    }
                } else {
                    context.navigateTo(new com.calnolio.lisa.applicationframe.navigation.NavigationPoint(
                            com.calnolio.lisa.applicationframe.navigation.InternalURL.parse(hyperlink).getObjectID()));
                }
            }
        };
    }
}
