/*
 * Identifies the field a comment belongs to as a persistent value made of a concept UUID, an
 * optional account code and name, an optional list of dimension UUIDs, a detail outline index, and
 * optionally the key it was derived from. A key is built either from a FieldKey resolved against a
 * TaxonomyDependencyCache or from XML written by fillXMLElement. The XML layout puts the origin in
 * a sibling "origin" element that holds its own commentKey. equals and hashCode treat an empty and
 * a null dimension list alike, so keys from either source can match. The _ln_ methods expose the
 * six fields to the persistence layer by index 0 to 5.
 */
package com.calnolio.lib.grouprep1_imdb.valueentries;

import com.calnolio.common.dom.taxonomy.instancedocumenteditor.FieldKey;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.TaxonomyDependencyCache;

import java.util.List;
import java.util.Objects;

import ln.base_data.Data;
import ln.base_data.other.UUID;
import ln.base_encode.Encodings;
import ln.imdb.Persistent;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.persistent.collections.PersistentArrayList;
import ln.imdb.persistent.collections.PersistentList;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.Nullable;

@Persistent
public class PersistentCommentKey extends DefaultPersistentObject implements DefaultObjectGraphMember {

	private UUID fieldUUID;
	private String accountCode;
	private String accountName;
	private PersistentList<UUID> dimKey;
	private int detailOutlineIndex;
	@Nullable
	private PersistentCommentKey origin;


	/**
	 * The origin key is built with a null origin of its own, so a key created here carries at most
	 * one level of origin. Account code and name are both null when the key has no account child
	 * filter, and a present dimension key is wrapped in a new PersistentArrayList.
	 */
	public PersistentCommentKey(FieldKey key, TaxonomyDependencyCache dependencyCache, @Nullable FieldKey origin) {
		this.fieldUUID = key.getConceptElement(dependencyCache).getUUID();
		this.accountCode = key.getAccountChildFilter() != null ? key.getAccountChildFilter().getAccountCode() : null;
		this.accountName = key.getAccountChildFilter() != null ? key.getAccountChildFilter().getAccountName() : null;
		this.dimKey = key.getDimensionKey() != null ? new PersistentArrayList<UUID>(key.getDimensionKey()) : null;
		this.detailOutlineIndex = key.getDetailOutlineIndex();
		this.origin = origin != null ? new PersistentCommentKey(origin, dependencyCache, null) : null;
	}

	/**
	 * Expects the element that fillXMLElement filled, that is the parent holding a commentKey
	 * child and possibly an origin child, not the commentKey element itself.
	 */
	public PersistentCommentKey(LNElement xmlElement) {
		LNElement keyElem = xmlElement.getChild("commentKey");

		this.fieldUUID = (UUID) Encodings.decodeFromXML(XMLUtil.getString(keyElem, "field"));
		this.accountCode = keyElem.getAttribute("code");
		this.accountName = keyElem.getAttribute("name");
		LNElement dimKeyElem = keyElem.getChild("dimKey");
		PersistentArrayList<UUID> decodedDimKey = new PersistentArrayList<>();
		for(LNElement child : (List<LNElement>) (List) dimKeyElem.getChildren("dimElement")) {
			decodedDimKey.add((UUID) Encodings.decodeFromXML(XMLUtil.getString(child, "UUID")));
		}
		// A dimKey element with no dimElement children becomes null, which matches the empty
		// dimKey element fillXMLElement writes for a null list.
		this.dimKey = !decodedDimKey.isEmpty() ? decodedDimKey : null;
		this.detailOutlineIndex = XMLUtil.getInteger(keyElem, "index");
		// fillXMLElement writes the origin next to the commentKey element, not inside it
		LNElement originElem = xmlElement.getChild("origin");
		this.origin = originElem != null ? new PersistentCommentKey(originElem) : null;
	}


	public UUID getFieldUUID() {
		return fieldUUID;
	}


	public PersistentList<UUID> getDimKey() {
		return dimKey;
	}

	public int getDetailOutlineIndex() {
		return detailOutlineIndex;
	}

	public String getAccountCode() {
		return accountCode;
	}

	public String getAccountName() {
		return accountName;
	}

	@Nullable
	public PersistentCommentKey getOrigin() {
		return origin;
	}

	/**
	 * Appends a commentKey child to parentElem and, when there is an origin, a sibling origin
	 * element filled by calling this same method on the origin, so deeper origins nest
	 * recursively. A null dimKey and an empty one both produce an empty dimKey element, and the
	 * XML constructor reads either back as null.
	 */
	public void fillXMLElement(LNElement parentElem) {
		LNElement keyElem = new LNElement("commentKey");
		keyElem.setAttribute("field", Encodings.encodeToXML(fieldUUID));
		if(accountCode != null) keyElem.setAttribute("code", accountCode);
		if(accountName != null) keyElem.setAttribute("name", accountName);

		LNElement dimKeyElem = new LNElement("dimKey");
		if(dimKey != null) {
			for(UUID uuid : dimKey) {
				LNElement dimElem = new LNElement("dimElement");
				dimElem.setAttribute("UUID", Encodings.encodeToXML(uuid));

				dimKeyElem.addChild(dimElem);
			}
		}
		keyElem.setAttribute("index", XMLUtil.toString(detailOutlineIndex));
		keyElem.addChild(dimKeyElem);

		parentElem.addChild(keyElem);

		if(origin != null) {
			LNElement originElem = new LNElement("origin");
			origin.fillXMLElement(originElem);

			parentElem.addChild(originElem);
		}
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		PersistentCommentKey that = (PersistentCommentKey) o;
		// dimKey compares as a list, with an empty list equal to null, so the same UUIDs in a
		// different order are unequal. origin is compared recursively.
		return detailOutlineIndex == that.detailOutlineIndex &&
				Objects.equals(fieldUUID, that.fieldUUID) &&
				Objects.equals(accountCode, that.accountCode) &&
				Objects.equals(accountName, that.accountName) &&
				Objects.equals(comparableDimKey(dimKey), comparableDimKey(that.dimKey)) &&
				Objects.equals(origin, that.origin);
	}

	@Override
	public int hashCode() {
		// Uses the same normalised dimKey as equals, so keys that are equal with an empty versus a
		// null dimension list also hash alike.
		return Objects.hash(fieldUUID, accountCode, accountName, comparableDimKey(dimKey), detailOutlineIndex, origin);
	}

	private static PersistentList<UUID> comparableDimKey(PersistentList<UUID> dimKey) {
		return dimKey != null && !dimKey.isEmpty() ? dimKey : null;
	}

	/**
	 * Field positions for the persistence layer; they match the case numbers in the _ln_ switches
	 * below, which use the literals directly.
	 */
	private static int FIELD_UUID_INDEX = 0;
	private static int ACCOUNT_CODE_INDEX = 1;
	private static int ACCOUNT_NAME_INDEX = 2;
	private static int DIM_KEY_INDEX = 3;
	private static int DETAIL_OUTLINE_INDEX_INDEX = 4;
	private static int ORIGIN_INDEX = 5;
	private static int FIELD_COUNT = 6;

	//IMDB Code

	public Object _ln_getFieldValue(int index) {
		switch (index) {
			case 0:
				return this.fieldUUID;
			case 1:
				return this.accountCode;
			case 2:
				return this.accountName;
			case 3:
				return this.dimKey;
			case 4:
				return this.detailOutlineIndex;
			case 5:
				return this.origin;
			default:
				throw new IllegalStateException("wrong index: " + index);
		}
	}

	public void _ln_setFieldValue(int index, Object value) {
		switch (index) {
			case 0:
				this.fieldUUID = (UUID) value;
				return;
			case 1:
				this.accountCode = (String) value;
				return;
			case 2:
				this.accountName = (String) value;
				return;
			case 3:
				this.dimKey = (PersistentList<UUID>) value;
				return;
			case 4:
				// The value is unboxed into the int field, so it must be a non-null Integer.
				this.detailOutlineIndex = (Integer) value;
				return;
			case 5:
				this.origin = (PersistentCommentKey) value;
				return;
			default:
				throw new IllegalStateException("wrong index: " + index);
		}
	}

	@Override
	public int _ln_getFieldCount() {
		return 6;
	}

	public String _ln_getFieldName(int index) {
		switch (index) {
			case 0:
				return "fieldUUID";
			case 1:
				return "accountCode";
			case 2:
				return "accountName";
			case 3:
				return "dimKey";
			case 4:
				return "detailOutlineIndex";
			case 5:
				return "origin";
			default:
				throw new IllegalStateException("wrong index: " + index);
		}
	}

	public boolean _ln_isSwappedField(int index) {
		switch (index) {
			case 0:
				return false;
			case 1:
				return false;
			case 2:
				return false;
			case 3:
				return false;
			case 4:
				return false;
			case 5:
				return false;
			default:
				throw new IllegalStateException("wrong index: " + index);
		}
	}

	/**
	 * readField and writeField go through the given transaction's change manager at the field
	 * index offset by zero, while the swap variants offset the index by the superclass field
	 * count.
	 */
	private Object readField(final int index, final Transaction transaction) {
		return this._ln_getChangeManager(transaction).getFieldValue(this, index + 0, transaction);
	}

	private void writeField(final Object value, final int index, final Transaction transaction) {
		this._ln_getChangeManager(transaction).setFieldValue(this, index + 0, value, transaction);
	}

	private Object readSwapField(final int index, final Transaction transaction) {
		return transaction.readSwapData(this, index + super._ln_getFieldCount());
	}

	private void writeSwapField(final Object value, final int index, final Transaction transaction) {
		transaction.writeSwapData(this, index + super._ln_getFieldCount(), (Data) value);
	}

	public PersistentCommentKey(final LogConstructorElement _LC) {
		super(_LC);
	}

	public PersistentCommentKey(final InstanceConstructorElement _IC) {
		super(_IC);
	}
}
