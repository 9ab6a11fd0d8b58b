/*
 * Extends the default media document source with two bold character styles for IC reconciliation
 * values: blue for own values and grey for the other entity's values. Each style is built on the
 * matching exporter text style and registered under defaultPDF.
 */
package com.calnolio.lib.grouprep1_client.export.pdf;

import com.calnolio.lisa.doc.CharacterStyle;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.sarah.client.tree.DefaultSarahMediaDocumentSource;

import ln.base_data.text.Text;

/**
 * Style source that registers IC reconciliation-specific character styles
 * (own values and other entity values) with their foreground colors.
 */
class ReconciliationStyleSource extends DefaultSarahMediaDocumentSource {

    ReconciliationStyleSource(MediaDocument document) {
        super(document);

        // Each style is named by a braced placeholder text and derived from the exporter's
        // matching character style.
        CharacterStyle ownValues = new CharacterStyle(
            Text.valueOf("{ic_reconciliation_own_values}"),
            DetailOutlineBaseExporter.TextStyle.IC_RECON_OWN_VALUE.getCharacterStyle(),
            null
        );
        CharacterStyle otherValues = new CharacterStyle(
            Text.valueOf("{ic_reconciliation_other_values}"),
            DetailOutlineBaseExporter.TextStyle.IC_RECON_OTHER_VALUE.getCharacterStyle(),
            null
        );

        ownValues.setForeground(LookAndFeel.COLOR_FOREGROUND_BLUE);
        otherValues.setForeground(LookAndFeel.COLOR_FOREGROUND_GREY);
        ownValues.setBold(true);
        otherValues.setBold(true);

        // Both styles are fully configured before they are registered.
        this.addCharacterStyle("defaultPDF", ownValues);
        this.addCharacterStyle("defaultPDF", otherValues);
    }
}
