/*
 * Shows an OK-only dialog describing one ERiC version. The static show entry builds an instance,
 * whose constructor looks up the description for the requested version string and lays it out as a
 * single label in a panel. The dialog builder then wraps that panel with a title naming the
 * version. When the version is absent or has no description, a German fallback message is shown in
 * its place.
 */
package com.calnolio.lib.grouprep1_client;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNPanel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.sarah.shared.container.eric.EricVersionContainer;

import java.awt.Color;
import java.util.List;

import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.base_util.StringUtil;
import ln.base_util.Util;
import ln.ui_data.ColorStore;
import ln.ui_x.XComponent;
import ln.ui_x.XWindow;
import ln.ui_x.dialog.DialogBuilder;
import ln.ui_x.dialog.OKCancelDialogBuilder;

import org.jetbrains.annotations.NotNull;

class EricVersionInfoDialog {
    /**
     * Content handed to the dialog builder; it is filled once, in the constructor.
     */
    private final LNPanel panel = new LNPanel();

    private EricVersionInfoDialog(List<EricVersionContainer> versions, String versionToCheck) {
        UIText description = findDescription(versions, versionToCheck);
        buildContent(description);
    }
    
    static void show(XComponent owner, UIContext uiContext, List<EricVersionContainer> versions, String versionToCheck) {
        EricVersionInfoDialog dialog = new EricVersionInfoDialog(versions, versionToCheck);
        
        // The owner window may be null here; it is passed to the builder unchanged.
        XWindow xWindow = owner.getXWindowOrNull();
        DialogBuilder.forOKCancel(uiContext)
                .owner(xWindow)
                .content(dialog.panel)
                .title(UIText.textDE("ERiC-Version '%1'").param("%1", Text.safeValueOf(versionToCheck)).build())
                .cancelButtonHidden()
                .create()
                .show();
    }

    @NotNull
    private UIText findDescription(List<EricVersionContainer> versions, String versionToCheck) {
        // The first entry whose version equals versionToCheck under Util.equals wins, so later
        // entries with the same version are ignored.
        for (EricVersionContainer version : versions) {
            if (Util.equals(version.getVersion(), versionToCheck)) {
                String d = version.getDescription();
                // An empty description yields a message saying that none is stored for the
                // version. Otherwise the stored text is shown as a global text, unchanged.
                return StringUtil.isEmpty(d) 
                        ? UIText.textDE("Für die Version '%1' ist keine Beschreibung hinterlegt.").param("%1", Text.safeValueOf(versionToCheck)).build() 
                        : UIText.GLOBAL(Text.safeValueOf(d).stringValue());
            }
        }
        
        // Reached only when no entry matches, including when the list is empty; the message then
        // says that no plugin was found for that version.
        return UIText.textDE("Für die ERiC-Version '%1' konnte kein Plugin gefunden werden.").param("%1", Text.safeValueOf(versionToCheck)).build();
    }

    private void buildContent(@NotNull UIText description) {
        // The alice blue color store entry is converted to an AWT Color through its RGB value.
        panel.setBackground(new Color(ColorStore.ALICE_BLUE.getRGB()));
        
        FormPanel formPanel = new FormPanel(false);
        // A single label at cell 0,0 fills the form in both directions.
        FormLayout.create(formPanel, FormGap.DEFAULT_GAP, true)
                .add(0, 0, new LNLabel(description), FormAlignment.BOTH_FILL);
        
        VerticalFormFlowLayout.createEmbeddedDefault(panel)
                .addFillableRow(formPanel);
    }
}
