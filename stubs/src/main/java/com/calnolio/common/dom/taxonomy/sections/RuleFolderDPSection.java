// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.sections;

import java.awt.Component;

import javax.swing.JLabel;

import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.lisa.widgets.layout.FormAlignment;

/** The configuration of a rule folder. */
public final class RuleFolderDPSection {

    private RuleFolderDPSection() {
    }

    /** Where the folder's form goes. */
    public interface LayoutHolder {

        void addToLayout(int row, int column, Component component, FormAlignment alignment);
    }

    /** Builds the folder's form: its name and whether it is activated. */
    public static final class RuleFolderCreatorHelper {

        private RuleFolderCreatorHelper() {
        }

        public static void createGUI(DOMDPSectionModel model, LayoutHolder holder, boolean editable) {
            holder.addToLayout(0, 0, new JLabel("Ordner:"), FormAlignment.LABEL_WEST);
            holder.addToLayout(0, 1, new JLabel(String.valueOf(model.<Object>get("keyName"))), FormAlignment.WEST);
            holder.addToLayout(1, 0, new JLabel("Aktiviert:"), FormAlignment.LABEL_WEST);
            holder.addToLayout(1, 1, new JLabel(Boolean.FALSE.equals(model.get("keyActivated")) ? "nein" : "ja"), FormAlignment.WEST);
        }
    }
}
