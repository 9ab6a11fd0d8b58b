/*
 * Holds one chat message as a persistent object and converts it between three forms: the editor's
 * ReconciliationChatMessageEntryContainer, this stored object, and attributes on an LNElement.
 * Each form can be built from the other two, so createContainer reverses the container constructor
 * and fillXMLElement reverses the LNElement constructor.
 */
package com.calnolio.lib.grouprep1_imdb;

import com.calnolio.common.dom.taxonomy.instancedocumenteditor.ReconciliationChatMessageEntryContainer;
import com.calnolio.identifiable.database.model.util.PersistentMediaDocument;

import ln.base_data.text.Name;
import ln.base_data.time.point.UTC;
import ln.imdb.Persistent;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

/**
 * container for a single message sent through chat
 */
@Persistent
public class ReconciliationChatMessageEntry extends DefaultPersistentObject implements DefaultObjectGraphMember {
    /**
     * reporting unit which sent this message
     */
    private long senderReportingUnitOID;
    /**
     * timestamp when the message was sent
     */
    private UTC utc;
    /**
     * user name of the sender
     */
    private Name username;
    /**
     * message text
     */
    private PersistentMediaDocument message;
    /**
     * flag whether the message will be formatted in master layout
     */
    private boolean masterFormatting;

    /**
     * The message body is copied into a new PersistentMediaDocument tied to itemOID, not kept as
     * the container's object. The other fields are taken over as they are.
     */
    ReconciliationChatMessageEntry(long itemOID, com.calnolio.common.dom.taxonomy.instancedocumenteditor.ReconciliationChatMessageEntryContainer container) {
        this.senderReportingUnitOID = container.getSenderReportingUnitOID();
        this.utc = container.getUtc();
        this.username = container.getUsername();
        this.message = new PersistentMediaDocument();
        this.message.updateBy(container.getMessage(), itemOID);
        this.masterFormatting = container.isMasterFormatting();
    }

    /**
     * Reads the same attribute names that fillXMLElement writes. Renaming an attribute on only one
     * side makes stored XML unreadable here.
     */
    ReconciliationChatMessageEntry(long itemOID, LNElement lnElement) {
        this.senderReportingUnitOID = XMLUtil.getLong(lnElement , "senderReportingUnitOID");
        this.utc = XMLUtil.decodeThrowIAE(UTC.TYPE, lnElement, "utc");
        this.username = XMLUtil.decodeThrowIAE(Name.TYPE, lnElement, "username");
        // The message is looked up under the "message" name and bound to itemOID, matching how the
        // container constructor binds it.
        this.message = PersistentMediaDocument.fromXMLElement(lnElement , "message", null, itemOID);
        this.masterFormatting = XMLUtil.getBoolean(lnElement , "masterFormatting", false);
    }

    /**
     * Turns the stored media document back into a plain media document, so the editor never gets
     * the persistent instance.
     */
    public com.calnolio.common.dom.taxonomy.instancedocumenteditor.ReconciliationChatMessageEntryContainer createContainer() {
        return new com.calnolio.common.dom.taxonomy.instancedocumenteditor.ReconciliationChatMessageEntryContainer(senderReportingUnitOID, utc, username, PersistentMediaDocument.toMediaDocument(message), masterFormatting);
    }

    /**
     * Writes each field as an attribute or element under the names the LNElement constructor
     * expects. The message goes through PersistentMediaDocument's own writer, not setAttribute.
     */
    public void fillXMLElement(LNElement lnElement) {
        lnElement.setAttribute("senderReportingUnitOID", XMLUtil.toString(this.senderReportingUnitOID));
        lnElement.setAttribute("utc" , this.utc.encode());
        lnElement.setAttribute("username", this.username.encode());
        PersistentMediaDocument.fillXMLElement(lnElement, message, "message");
        lnElement.setAttribute("masterFormatting", XMLUtil.toString(masterFormatting));
    }

    /**
     * Package-private, so callers in this package can group or filter entries by the sending
     * reporting unit.
     */
    long getSenderReportingUnitOID() {
        return senderReportingUnitOID;
    }
}
