// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.instancedocumenteditor;

import java.io.Serializable;

import com.calnolio.lisa.doc.html.MediaDocument;

import ln.base_data.text.Name;
import ln.base_data.time.point.UTC;

/** A message of a reconciliation chat: the sending report unit, when, who, the text and its layout. */
public class ReconciliationChatMessageEntryContainer implements Serializable {

    private final long senderReportingUnitOID;
    private final UTC utc;
    private final Name username;
    private final MediaDocument message;
    private final boolean masterFormatting;

    public ReconciliationChatMessageEntryContainer(long senderReportingUnitOID, UTC utc, Name username, MediaDocument message, boolean masterFormatting) {
        this.senderReportingUnitOID = senderReportingUnitOID;
        this.utc = utc;
        this.username = username;
        this.message = message;
        this.masterFormatting = masterFormatting;
    }

    public long getSenderReportingUnitOID() {
        return senderReportingUnitOID;
    }

    public UTC getUtc() {
        return utc;
    }

    public Name getUsername() {
        return username;
    }

    public MediaDocument getMessage() {
        return message;
    }

    public boolean isMasterFormatting() {
        return masterFormatting;
    }
}
