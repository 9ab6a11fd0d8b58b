// Stand-in for the host platform: only what this project calls.
package com.calnolio.identifiable.database.model.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Base64;

import com.calnolio.lisa.doc.html.MediaDocument;

import ln.imdb.txn.Transaction;
import ln.xml.LNElement;

/** A media document kept in the model; in XML a child element holding the serialized document. */
public final class PersistentMediaDocument {

    private MediaDocument document = new MediaDocument();

    public void updateBy(MediaDocument newDocument, long ownerOID) {
        MediaDocument old = document;
        Transaction transaction = Transaction.currentOrNull();
        if (transaction != null) {
            transaction.recordUndo(this, "document", () -> document = old);
        }
        document = newDocument == null ? new MediaDocument() : newDocument;
    }

    public static MediaDocument toMediaDocument(PersistentMediaDocument persistent) {
        return persistent == null ? new MediaDocument() : persistent.document;
    }

    public static void fillXMLElement(LNElement target, PersistentMediaDocument persistent, String name) {
        LNElement element = new LNElement(name);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(toMediaDocument(persistent));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        element.setAttribute("document", Base64.getEncoder().encodeToString(bytes.toByteArray()));
        target.addChild(element);
    }

    /** An empty document where the child element is missing. */
    public static PersistentMediaDocument fromXMLElement(LNElement source, String name, Object context, long ownerOID) {
        PersistentMediaDocument result = new PersistentMediaDocument();
        LNElement element = source.getChild(name);
        if (element != null) {
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(element.getValue("document"))))) {
                result.document = (MediaDocument) in.readObject();
            } catch (IOException | ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return result;
    }
}
