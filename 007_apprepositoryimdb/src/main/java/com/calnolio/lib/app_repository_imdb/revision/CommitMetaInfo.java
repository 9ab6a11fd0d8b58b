/*
 * Carries a commit's comment, time stamp and user name as three ordinary fields, and converts them
 * to and from a RevisionContainer and an XML element. Values come in through one of three
 * package-private constructors, taking separate values, a container or XML, or through the
 * persistence constructors at the end. createXMLElement and the XML constructor use the same three
 * keys. createRevisionContainer pairs the values with a revision ID supplied by the caller. The
 * _ln_ methods expose the fields to the persistence framework by index 0 to 2, and none of them is
 * swapped.
 */
package com.calnolio.lib.app_repository_imdb.revision;

import com.calnolio.common.ide.RevisionContainer;
import com.calnolio.common.ide.RevisionID;

import ln.base_data.Data;
import ln.base_data.text.Name;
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

/**
 * Holds the commit meta data of a {@link com.calnolio.common.ide.RevisionContainer} in persistent form.
 */
@Persistent
public class CommitMetaInfo extends DefaultPersistentObject implements DefaultObjectGraphMember {

	private VarChar commitComment;

	private UTC commitTimeStamp;

	private Name commitUserName;

	/**
	 * These indices match the switch cases in the _ln_ methods, so changing one means changing
	 * those cases too.
	 */
	private static int commitCommentIndex = 0;
	private static int commitTimeStampIndex = 1;
	private static int commitUserNameIndex = 2;
	private static int declaredFieldCount = 3;

	CommitMetaInfo(VarChar commitComment, UTC commitTimeStamp, Name commitUserName) {
		this.commitComment = commitComment;
		this.commitTimeStamp = commitTimeStamp;
		this.commitUserName = commitUserName;
	}

	/**
	 * Copies the container's three values but not its revision ID, which createRevisionContainer
	 * later takes as a parameter.
	 */
	CommitMetaInfo(final RevisionContainer revisionContainer) {
		commitComment = revisionContainer.getCommitComment();
		commitTimeStamp = revisionContainer.getCommitTimeStamp();
		commitUserName = revisionContainer.getCommitUserName();
	}

	/**
	 * Each value is decoded and then cast; an entry that decodes to another type fails with
	 * ClassCastException.
	 */
	CommitMetaInfo(final LNElement lnElement) {
		commitComment = (VarChar) Encodings.decodeFromXML(lnElement.getValue("commitComment"));
		commitTimeStamp = (UTC) Encodings.decodeFromXML(lnElement.getValue("commitTimeStamp"));
		commitUserName = (Name) Encodings.decodeFromXML(lnElement.getValue("commitUserName"));
	}

	public VarChar getCommitComment() {
		return commitComment;
	}

	public UTC getCommitTimeStamp() {
		return commitTimeStamp;
	}

	public Name getCommitUserName() {
		return commitUserName;
	}

	/**
	 * The revision ID is not stored in this object, so the caller decides which revision the
	 * rebuilt container carries.
	 */
	public RevisionContainer createRevisionContainer(RevisionID revisionID) {
		return new RevisionContainer(revisionID, commitComment, commitTimeStamp, commitUserName);
	}

	/**
	 * Encodes each field as an attribute under its own field name, the same keys the XML
	 * constructor reads back.
	 */
	public LNElement createXMLElement(final String elementName) {
		LNElement lnElement = new LNElement(elementName);
		lnElement.setAttribute("commitComment", Encodings.encodeToXML(commitComment));
		lnElement.setAttribute("commitTimeStamp", Encodings.encodeToXML(commitTimeStamp));
		lnElement.setAttribute("commitUserName", Encodings.encodeToXML(commitUserName));
		return lnElement;
	}

	/**
	 * Index 0 is the comment, 1 the time stamp and 2 the user name; any other index throws
	 * IllegalStateException.
	 */
	public Object _ln_getFieldValue(int index) {
		switch (index) {
			case 0:
				return commitComment;
			case 1:
				return commitTimeStamp;
			case 2:
				return commitUserName;
			default:
				break;
		}
		throw new IllegalStateException("wrong index: " + index);
	}

	/**
	 * Casts without a check, so a value of the wrong type throws ClassCastException, and an index
	 * outside 0 to 2 throws IllegalStateException.
	 */
	public void _ln_setFieldValue(int index, Object value) {
		switch (index) {
			case 0:
				commitComment = (VarChar) value;
				return;
			case 1:
				commitTimeStamp = (UTC) value;
				return;
			case 2:
				commitUserName = (Name) value;
				return;
			default:
				break;
		}
		throw new IllegalStateException("wrong index: " + index);
	}

	@Override
	public int _ln_getFieldCount() {
		// Matches the three indices handled by the switch methods.
		return 3;
	}

	public String _ln_getFieldName(int index) {
		switch (index) {
			case 0:
				return "commitComment";
			case 1:
				return "commitTimeStamp";
			case 2:
				return "commitUserName";
			default:
				break;
		}
		throw new IllegalStateException("wrong index: " + index);
	}

	/**
	 * All false: the three values live on the object itself, so readSwapField and writeSwapField
	 * play no part in them.
	 */
	public boolean _ln_isSwappedField(int index) {
		switch (index) {
			case 0:
				return false;
			case 1:
				return false;
			case 2:
				return false;
			default:
				break;
		}
		throw new IllegalStateException("wrong index: " + index);
	}

	/**
	 * Offset 0, so the change manager receives the own index unchanged, whereas the swap helpers
	 * below add the superclass field count.
	 */
	private Object getManagedFieldValue(int index, Transaction transaction) {
		return _ln_getChangeManager(transaction).getFieldValue(this, index + 0, transaction);
	}

	private void setManagedFieldValue(Object value, int index, Transaction transaction) {
		_ln_getChangeManager(transaction).setFieldValue(this, index + 0, value, transaction);
	}

	private Object readSwapField(int index, Transaction transaction) {
		return transaction.readSwapData(this, index + super._ln_getFieldCount());
	}

	private void writeSwapField(Object value, int index, Transaction transaction) {
		transaction.writeSwapData(this, index + super._ln_getFieldCount(), (Data) value);
	}

	/**
	 * The persistence constructors delegate to the superclass and assign no field here.
	 */
	public CommitMetaInfo(LogConstructorElement element) {
		super(element);
	}

	public CommitMetaInfo(InstanceConstructorElement element) {
		super(element);
	}

}
