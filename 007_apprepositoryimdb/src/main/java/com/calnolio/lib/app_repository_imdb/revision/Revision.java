/*
 * Persistent base for a repository revision that holds the branch UUID, revision number and commit
 * meta info as fields 0, 1 and 2, all kept on the object rather than swapped. Subclasses supply
 * the change list. A revision is built either from a RevisionContainer or from an XML element.
 * createXMLElement writes the revision number and a CommitComment child but not the branch ID, so
 * code reading the XML must pass the branch ID back in. The _ln_ methods expose the three fields
 * by index, and subclasses continue numbering from _ln_getFieldCount().
 */
package com.calnolio.lib.app_repository_imdb.revision;

import com.calnolio.common.ide.RevisionContainer;
import com.calnolio.common.ide.RevisionID;
import com.calnolio.lib.app_repository_imdb.revision.change.Change;

import ln.base_data.Data;
import ln.base_data.num.Int32;
import ln.base_data.other.UUID;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_data.text.VarChar;
import ln.base_data.time.point.UTC;
import ln.base_encode.Encodings;
import ln.imdb.Persistent;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

@Persistent
public abstract class Revision extends DefaultPersistentObject implements DefaultObjectGraphMember {

    private UUID branchID;
    private Int32 revisionNumber;
    private CommitMetaInfo commitMetaInfo;

    /**
     * Takes the branch ID and revision number from the container's RevisionID and builds the
     * commit meta info from the container itself.
     */
    protected Revision(RevisionContainer revisionContainer) {
        this.branchID = revisionContainer.getRevisionID().getBranchID();
        this.revisionNumber = revisionContainer.getRevisionID().getRevisionNumber();
        this.commitMetaInfo = new CommitMetaInfo(revisionContainer);
    }

    protected Revision(UUID revisionBranchID, LNElement xmlElement) {
        this.branchID = revisionBranchID;
        // The revisionNumber value must be present in the element, while the branch ID comes from
        // the argument because the XML does not carry it.
        this.revisionNumber = (Int32) Encodings.decodeFromXML(xmlElement.getValue("revisionNumber"));

        /* Backwards compatibility for reading old xml files */
        LNElement element = xmlElement.getChild("CommitComment");
        // Without a CommitComment child, the element uses the older flat layout. Comment and
        // timestamp are decoded from separate attributes, and a missing commitUserName becomes
        // Name.NIL.
        if (element == null) {
            // The decoded value is cast to Text and then converted to VarChar, so the attribute
            // must decode to a Text.
            VarChar oldCommitComment = VarChar.valueOf((Text) Encodings.decodeFromXML(xmlElement.getValue("commitComment")));
            UTC oldCommitTimeStamp = (UTC) Encodings.decodeFromXML(xmlElement.getValue("commitTimeStamp"));
            Name oldCommitUserName = null;
            if (XMLUtil.containsAttribute(xmlElement, "commitUserName")) {
                oldCommitUserName = (Name) Encodings.decodeFromXML(xmlElement.getValue("commitUserName"));
            } else {
                oldCommitUserName = Name.NIL;
            }
            this.commitMetaInfo = new CommitMetaInfo(oldCommitComment, oldCommitTimeStamp, oldCommitUserName);
        } else {
            this.commitMetaInfo = new CommitMetaInfo(element);
        }
    }

    public RevisionID getRevisionID() {
        // Builds a new RevisionID on each call from the two stored fields.
        return new RevisionID(branchID, revisionNumber);
    }

    public VarChar getCommitComment() {
        return this.commitMetaInfo.getCommitComment();
    }

    public UTC getCommitTimeStamp() {
        return this.commitMetaInfo.getCommitTimeStamp();
    }

    public Name getCommitUserName() {
        return this.commitMetaInfo.getCommitUserName();
    }

    public abstract Iterable<Change> getChanges();

    public RevisionContainer createContainer() {
        // Pairs this revision's ID with its commit meta info, mirroring the RevisionContainer
        // constructor.
        return this.commitMetaInfo.createRevisionContainer(this.getRevisionID());
    }

    public LNElement createXMLElement(String name) {
        LNElement result = new LNElement(name);
        result.setAttribute("revisionNumber", Encodings.encodeToXML(revisionNumber));
        // Always writes the CommitComment child, so a revision read from the old flat layout is
        // written back in the newer layout.
        result.addChild(this.commitMetaInfo.createXMLElement("CommitComment"));
        return result;
    }

    public Object _ln_getFieldValue(int i) {
        switch (i) {
            case 0:
                return this.branchID;
            case 1:
                return revisionNumber;
            case 2:
                return commitMetaInfo;
            default:
                throw new IllegalStateException("wrong index: " + i);
        }
    }

    public void _ln_setFieldValue(int i, Object value) {
        switch (i) {
            case 0:
                this.branchID = (UUID) value;
                return;
            case 1:
                revisionNumber = (Int32) value;
                return;
            case 2:
                commitMetaInfo = (CommitMetaInfo) value;
                return;
            default:
                throw new IllegalStateException("wrong index: " + i);
        }
    }

    @Override
    public int _ln_getFieldCount() {
        return 3;
    }

    public String _ln_getFieldName(int i) {
        switch (i) {
            case 0:
                // The reported name is revisionBranchID although the field is branchID, while
                // PartitionedRevision names its own index 3 field branchID.
                return "revisionBranchID";
            case 1:
                return "revisionNumber";
            case 2:
                return "commitMetaInfo";
            default:
                throw new IllegalStateException("wrong index: " + i);
        }
    }

    public boolean _ln_isSwappedField(int i) {
        switch (i) {
            case 0:
                return false;
            case 1:
                return false;
            case 2:
                return false;
            default:
                throw new IllegalStateException("wrong index: " + i);
        }
    }

    private Object readManagedField(int i, Transaction transaction) {
        return _ln_getChangeManager(transaction).getFieldValue(this, i + 0, transaction);
    }

    private void writeManagedField(Object value, int i, Transaction transaction) {
        _ln_getChangeManager(transaction).setFieldValue(this, i + 0, value, transaction);
    }

    private Object readSwappedField(int i, Transaction transaction) {
        return transaction.readSwapData(this, i + super._ln_getFieldCount());
    }

    private void writeSwappedField(Object value, int i, Transaction transaction) {
        transaction.writeSwapData(this, i + super._ln_getFieldCount(), (Data) value);
    }

    /**
     * Only forwards the element to the persistent superclass, and no field is assigned here.
     */
    public Revision(LogConstructorElement element) {
        super(element);
    }

    public Revision(InstanceConstructorElement element) {
        super(element);
    }

}
