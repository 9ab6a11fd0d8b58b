/*
 * Persists a milestone record in a transactional store: a UUID, a name, an optional date, a
 * rich-text description and two boolean flags (collected and adjust). Each slot except the
 * description is read and written by index through the change manager of `Transaction.current()`.
 * The `_ln_` methods map those same indices to the backing Java fields for the persistence
 * framework. Instances come from three flag-fixing factories, from a task milestone, from XML, or
 * from log/snapshot constructor elements. `getXMLElement` and `loadFromXML` are the export/import
 * pair and share attribute names. The description is held as a `PersistentMediaDocument` assigned
 * to the field directly.
 */
package com.calnolio.lib.grouprep1_imdb;

import com.calnolio.identifiable.database.model.util.PersistentMediaDocument;
import com.calnolio.lib.grouprep1_shared.container.InstanceDocumentCollectionTaskContainerWithMediaDocumentSupport;
import com.calnolio.lisa.doc.html.MediaDocument;

import ln.base_data.Data;
import ln.base_data.other.UUID;
import ln.base_data.time.point.Date;
import ln.base_encode.Encodings;
import ln.imdb.Persistent;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.Nullable;

@Persistent
public class MilestoneContainer extends DefaultPersistentObject
		implements DefaultObjectGraphMember
{
	/**
	 * The backing fields are set by the framework through `_ln_setFieldValue`; the accessors in
	 * this class read through `readField` rather than from these fields.
	 */
	private UUID uuid;
	private String name;
	@Nullable
	private Date date;
	private PersistentMediaDocument description;
	private boolean icCollected;
	private boolean icAdjust;

	/**
	 * Slot indices passed to the change manager; they must agree with the case numbers in
	 * `_ln_getFieldValue`, `_ln_setFieldValue` and `_ln_getFieldName`.
	 */
	private static int uuidIndex = 0;
	private static int nameIndex = 1;
	private static int dateIndex = 2;
	private static int descriptionIndex = 3;
	private static int icCollectedIndex = 4;
	private static int icAdjustIndex = 5;
	private static int spareIndex = 6;

	/**
	 * Plain milestone: both flags are stored as false.
	 */
	public static MilestoneContainer createMilestoneContainer(final UUID uuid, final String name,
			@Nullable final Date date,
			final MediaDocument description)
	{
		return new MilestoneContainer(uuid, name, date, description, false, false);
	}

	/**
	 * Stores icCollected true and icAdjust false.
	 */
	public static MilestoneContainer createICCollectedMilestoneContainer(final UUID uuid, final String name,
			@Nullable final Date date, final MediaDocument description)
	{
		return new MilestoneContainer(uuid, name, date, description, true, false);
	}

	/**
	 * Stores icCollected false and icAdjust true.
	 */
	public static MilestoneContainer createICApprovedMilestoneContainer(final UUID uuid, final String name,
			@Nullable final Date date, final MediaDocument description)
	{
		return new MilestoneContainer(uuid, name, date, description, false, true);
	}

	/**
	 * Copies all values from the task milestone; its `isICApproved` value becomes icAdjust here.
	 */
	public static MilestoneContainer fromTaskMilestoneContainer(
			InstanceDocumentCollectionTaskContainerWithMediaDocumentSupport.TaskMilestoneContainer taskMilestone)
	{
		return new MilestoneContainer(taskMilestone.getUuid(), taskMilestone.getName(), taskMilestone.getDate(),
				taskMilestone.getMediaDocument(), taskMilestone.isICCollected(), taskMilestone.isICApproved());
	}

	/**
	 * An empty description document is created before any write, so `getDescription` and
	 * `getXMLElement` have a document even when description is null; `updateBy` only fills it when
	 * one is given.
	 */
	private MilestoneContainer(final UUID uuid, final String name, @Nullable final Date date,
			final MediaDocument description,
			final boolean icCollected,
			final boolean icAdjust)
	{
		super();
		final Transaction txn = Transaction.current();
		this.description = new PersistentMediaDocument();
		writeField(uuid, uuidIndex, txn);
		writeField(name, nameIndex, txn);
		writeField(date, dateIndex, txn);
		if (description != null)
		{
			this.description.updateBy(description, 0);
		}
		writeField(icCollected, icCollectedIndex, txn);
		writeField(icAdjust, icAdjustIndex, txn);
	}

	/**
	 * The description created here is replaced at the end of `loadFromXML` by the parsed document.
	 */
	public MilestoneContainer(final LNElement xml, final UUID collectedUUID, final UUID approvedUUID)
	{
		description = new PersistentMediaDocument();
		loadFromXML(xml, collectedUUID, approvedUUID);
	}

	public UUID getUUID()
	{
		final Transaction txn = Transaction.current();
		return ((UUID) (readField(uuidIndex, txn)));
	}

	/**
	 * A null date slot is returned as `Date.NIL`, so callers never receive null.
	 */
	public Date getDate()
	{
		final Transaction txn = Transaction.current();
		return readField(dateIndex, txn) == null ? Date.NIL : ((Date) (readField(dateIndex, txn)));
	}

	public void setDate(Date date)
	{
		final Transaction txn = Transaction.current();
		writeField(date, dateIndex, txn);
	}

	public String getName()
	{
		final Transaction txn = Transaction.current();
		return ((String) (readField(nameIndex, txn)));
	}

	/**
	 * Builds a `MediaDocument` from the persistent description on each call.
	 */
	public MediaDocument getDescription()
	{
		return PersistentMediaDocument.toMediaDocument(description);
	}

	public boolean isICCollected()
	{
		final Transaction txn = Transaction.current();
		return ((Boolean) (readField(icCollectedIndex, txn)));
	}

	public boolean isICAdjust()
	{
		final Transaction txn = Transaction.current();
		return ((Boolean) (readField(icAdjustIndex, txn)));
	}

	/**
	 * Always writes both flag attributes, so a later `loadFromXML` of this element takes the
	 * explicit-flag branches; a null date is written as encoded `Date.NIL`.
	 */
	public LNElement getXMLElement(final String tag)
	{
		final Transaction txn = Transaction.current();
		final LNElement result = new LNElement(tag);
		result.setAttribute("UUID", XMLUtil.toString(((UUID) (readField(uuidIndex, txn)))));
		result.setAttribute("name", XMLUtil.toString(((String) (readField(nameIndex, txn)))));
		result.setAttribute("date",
				Encodings.encodeToXML(readField(dateIndex, txn) == null ? Date.NIL : ((Date) (readField(dateIndex, txn)))));
		result.setAttribute("isICCollectedMilestone",
				XMLUtil.toString(((Boolean) (readField(icCollectedIndex, txn))).booleanValue()));
		result.setAttribute("isICAdjustMilestone",
				XMLUtil.toString(((Boolean) (readField(icAdjustIndex, txn))).booleanValue()));
		// Stored under the name "description", the same name `loadFromXML` passes to
		// `fromXMLElement`.
		PersistentMediaDocument.fillXMLElement(result, description, "description");
		return result;
	}

	private void loadFromXML(final LNElement xml, final UUID collectedUUID, final UUID approvedUUID)
	{
		final Transaction txn = Transaction.current();
		// A missing UUID attribute yields NIL via `getUUIDOrNIL`.
		writeField(XMLUtil.getUUIDOrNIL(xml, "UUID"), uuidIndex, txn);
		writeField(XMLUtil.getString(xml, "name"), nameIndex, txn);
		writeField(((Date) (Encodings.decodeFromXML(xml.getAttribute("date")))), dateIndex, txn);
		// older exports lack the flags; derive them from the given milestone UUIDs
		if (!XMLUtil.containsAttribute(xml, "isICCollectedMilestone"))
		{
			// Example: an element without isICCollectedMilestone whose UUID equals collectedUUID
			// gets icCollected true; with a different UUID this branch writes nothing.
			if (((UUID) (readField(uuidIndex, txn))).equals(collectedUUID))
			{
				writeField(true, icCollectedIndex, txn);
			}
		}
		else
		{
			// `parseBoolean` gives true only for "true" in any letter case; any other value gives
			// false.
			writeField(Boolean.parseBoolean(xml.getAttribute("isICCollectedMilestone")), icCollectedIndex, txn);
		}
		if (!XMLUtil.containsAttribute(xml, "isICAdjustMilestone"))
		{
			if (((UUID) (readField(uuidIndex, txn))).equals(approvedUUID))
			{
				writeField(true, icAdjustIndex, txn);
			}
		}
		else
		{
			writeField(Boolean.parseBoolean(xml.getAttribute("isICAdjustMilestone")), icAdjustIndex, txn);
		}

		description = PersistentMediaDocument.fromXMLElement(xml, "description", null, 0);
	}

	/**
	 * Gives the framework raw field values by slot index; an index outside 0 to 5 throws
	 * `IllegalStateException`.
	 */
	@Override
	public Object _ln_getFieldValue(int _ln_IndexInClass_)
	{
		switch (_ln_IndexInClass_)
		{
		case 0:
			return uuid;
		case 1:
			return name;
		case 2:
			return date;
		case 3:
			return description;
		case 4:
			return icCollected;
		case 5:
			return icAdjust;

		default:
			throw new IllegalStateException("wrong index: " + _ln_IndexInClass_);
		}

	}

	/**
	 * Casts the framework's value into the field; the two flags are unboxed from `Boolean`, so a
	 * null there throws `NullPointerException`.
	 */
	@Override
	public void _ln_setFieldValue(int _ln_IndexInClass_, Object _ln_0_)
	{
		switch (_ln_IndexInClass_)
		{
		case 0:
			uuid = (UUID) _ln_0_;
			return;
		case 1:
			name = (String) _ln_0_;
			return;
		case 2:
			date = (Date) _ln_0_;
			return;
		case 3:
			description = (PersistentMediaDocument) _ln_0_;
			return;
		case 4:
			icCollected = (Boolean) _ln_0_;
			return;
		case 5:
			icAdjust = (Boolean) _ln_0_;
			return;

		default:
			throw new IllegalStateException("wrong index: " + _ln_IndexInClass_);
		}

	}

	@Override
	public int _ln_getFieldCount()
	{
		// Six persisted slots, indices 0 to 5.
		return 6;
	}

	@Override
	public String _ln_getFieldName(int _ln_IndexInClass_)
	{
		switch (_ln_IndexInClass_) {
			case 0:
				// Slot 0 is persisted under the name "milestoneUUID", unlike the Java field uuid
				// and the XML attribute "UUID".
				return "milestoneUUID";
			case 1:
				return "name";
			case 2:
				return "date";
			case 3:
				return "description";
			case 4:
				return "isICCollected";
			case 5:
				return "isICAdjust";
		}
		throw new IllegalStateException("wrong index: " + _ln_IndexInClass_);
	}

	/**
	 * No slot is kept in swap data, so each index 0 to 5 reports false.
	 */
	@Override
	public boolean _ln_isSwappedField(int _ln_IndexInClass_)
	{
		switch (_ln_IndexInClass_) {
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
		}
		throw new IllegalStateException("wrong index: " + _ln_IndexInClass_);
	}

	/**
	 * Slot index plus an offset of 0, resolved by the change manager for the given transaction.
	 */
	private Object readField(final int index, final Transaction txn)
	{
		return _ln_getChangeManager(txn).getFieldValue(this, index + 0, txn);
	}

	private void writeField(final Object value, final int index, final Transaction txn)
	{
		_ln_getChangeManager(txn).setFieldValue(this, index + 0, value, txn);
	}

	/**
	 * Swap slots are numbered after the superclass field count.
	 */
	private Object readSwapField(final int index, final Transaction txn)
	{
		return txn.readSwapData(this, index + super._ln_getFieldCount());
	}

	private void writeSwapField(final Object value, final int index, final Transaction txn)
	{
		txn.writeSwapData(this, index + super._ln_getFieldCount(), ((Data) (value)));
	}

	/**
	 * Log constructor. Creates a new instance for the log replay case.
	 *
	 * @param constructorElement
	 *            the persistence constructor element which contains the
	 *            necessary information about the expected object state
	 */
	public MilestoneContainer(final LogConstructorElement constructorElement)
	{
		super(constructorElement);
	}

	/**
	 * Snapshot constructor; the superclass restores state from the element.
	 */
	public MilestoneContainer(final InstanceConstructorElement constructorElement)
	{
		super(constructorElement);
	}

	private static IllegalStateException rethrowState(final IllegalStateException t)
	{
		return t;
	}
}
