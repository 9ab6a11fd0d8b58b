// Stand-in for the host platform: only what this project calls.
package com.calnolio.summa.client.sections.script.dialogs;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTabbedPane;

import com.calnolio.common.dom.script.elements.HelpTopicDescriptionElementWrapper;
import com.calnolio.lisa.application.viewconfig.DialogBoundsConfig;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.ui.UIContext;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.ui_x.dialog.DialogBuilder;

/** The information dialog of a script or taxonomy: the values of the panel model's keys named, further tabs. */
public class InformationDialogCreator {

    private final JTabbedPane tabs = new JTabbedPane();
    private final String name;

    public InformationDialogCreator(DialogBoundsConfig.Type dialogType, UIContext context, PanelModel host, String scriptName, String taxonomyName,
            String taxonomyVersion, String iconName, HelpTopicDescriptionElementWrapper helpDoc) {
        // the names are keys of the host's panel model, whose values the dialog shows
        Object title = host.get("name");
        this.name = title == null ? "Information" : title.toString();
        StringBuilder text = new StringBuilder("<html>");
        for (String key : new String[]{scriptName, taxonomyName, taxonomyVersion, iconName}) {
            Object value = host.get(key);
            text.append(key).append(": ").append(value == null ? "-" : value.toString()).append("<br>");
        }
        tabs.addTab("Information", new JLabel(text.append("</html>").toString()));
    }

    public void addAdditionalTab(Component component, Data title) {
        if (component != null) {
            tabs.addTab(String.valueOf(title), component);
        }
    }

    public static void showDialog(UIContext context, InformationDialogCreator creator, boolean modal) {
        // wide statistics tables scroll inside the tab rather than widen the dialog past the screen
        java.awt.Dimension size = creator.tabs.getPreferredSize();
        creator.tabs.setPreferredSize(new java.awt.Dimension(Math.min(size.width, 1000), Math.min(size.height, 700)));
        DialogBuilder.forOKCancel(context).title(UIText.DE(creator.name)).content(creator.tabs).cancelButtonHidden().create().show();
    }
}
