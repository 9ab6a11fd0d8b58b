/*
 * Shows the import script and its version as two read-only labels taken from the section model.
 * initDPSection fills them once. Between activate and deactivate, a listener refills them whenever
 * either model key changes.
 */
package com.calnolio.lib.grouprep1_client;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSection;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionTab;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import java.beans.PropertyChangeListener;

import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;

/**
 * Tab of a data source's section: the import script the data source runs ("scriptNodes") and the
 * version of that script ("scriptVersionString"). Both follow the model; they are chosen in the
 * general panel.
 */
class InstanceDocumentDataSourceScriptTab extends DPSectionTab {

    private final LNLabel scriptLabel = LNLabel.createEmptyText();
    private final LNLabel versionLabel = LNLabel.createEmptyText();
    private DPSectionModel sectionModel;
    /**
     * A single listener instance, so deactivate removes the same object that activate added.
     */
    private final PropertyChangeListener updater = event -> update();

    InstanceDocumentDataSourceScriptTab() {
        super(UIName.DE("Skript"));
    }

    @Override
    protected void initDPSection(DPSection section) {
        // Keeps the section model for later reads, and fills the labels once even before the tab
        // is active.
        sectionModel = section.getDPSectionModel();
        update();
    }

    @Override
    protected void initUI() {
        add(0, 0, LNLabel.createCaption(UIText.DE("Skript:")), FormAlignment.WEST);
        add(1, 0, scriptLabel, FormAlignment.HORIZONTAL_FILL);
        add(0, 1, LNLabel.createCaption(UIText.DE("Version:")), FormAlignment.WEST);
        add(1, 1, versionLabel, FormAlignment.HORIZONTAL_FILL);
        addColToFillIfSpaceAvailable(1);
    }

    @Override
    protected void activate() {
        sectionModel.getPropertyChangeFacade().addPropertyChangeListener("scriptNodes", updater);
        sectionModel.getPropertyChangeFacade().addPropertyChangeListener("scriptVersionString", updater);
        // Refreshes the labels, since the model may have changed while the tab was inactive.
        update();
    }

    @Override
    protected void deactivate() {
        sectionModel.getPropertyChangeFacade().removePropertyChangeListener("scriptNodes", updater);
        sectionModel.getPropertyChangeFacade().removePropertyChangeListener("scriptVersionString", updater);
    }

    private void update() {
        IdentifiableView script = (IdentifiableView) sectionModel.get("scriptNodes");
        // Both values are cast straight from the model, so the keys must hold an IdentifiableView
        // and a String, or null.
        String version = (String) sectionModel.get("scriptVersionString");
        // Without a script there is no version either.
        scriptLabel.setText(script == null ? "-" : String.valueOf(Text.safeValueOf(script.toString())));
        // A null version also shows "-".
        versionLabel.setText(script == null || version == null ? "-" : version);
    }
}
