/*
 * Persists one assignment record in a transactional store: a dimension name as `Data`, a dimension
 * type, a category, a source and an optional target name. Each value is read and written by slot
 * index through the change manager of `Transaction.current()`. The `_ln_` methods map the same
 * indices to the backing fields for the persistence framework. Instances come from the public
 * constructor, `createCopy`, XML, or log/snapshot constructor elements; `getXMLElement` and
 * `loadFromXML` are the export/import pair. On import, a legacy dimension-name attribute is
 * accepted, and the target name is upper-cased when the restore file comes from an older software
 * version.
 */
package com.calnolio.lib.grouprep1_imdb;

import com.calnolio.lisa.locale.legacy.GermanStringToDataLegacy;
import com.calnolio.lisa.util.SoftwareVersion;
import com.calnolio.sarah.database.model.xml.XMLRestoreContext;

import java.util.Objects;

import ln.base_data.Data;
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

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Persistent
public class PersistentAssignment extends DefaultPersistentObject
		implements DefaultObjectGraphMember
{
	@NotNull
	private Data dimensionName;
	private String dimensionType;
	private String categoryName;
	private String sourceName;
	@Nullable
	private String targetName;

	/**
	 * Slot indices; they must agree with the case numbers in the `_ln_` switch methods.
	 */
	private static int dimensionNameIndex = 0;
	private static int dimensionTypeIndex = 1;
	private static int categoryNameIndex = 2;
	private static int sourceNameIndex = 3;
	private static int targetNameIndex = 4;
	private static int spareIndex = 5;

	public PersistentAssignment(final @NotNull Data dimensionName, final String dimensionType,
			final String categoryName,
			final String sourceName, final @Nullable String targetName)
	{
		super();
		final Transaction txn = Transaction.current();
		writeField(categoryName, categoryNameIndex, txn);
		writeField(dimensionName, dimensionNameIndex, txn);
		writeField(dimensionType, dimensionTypeIndex, txn);
		writeField(sourceName, sourceNameIndex, txn);
		writeField(targetName, targetNameIndex, txn);
	}

	/**
	 * Fills every slot from the element through `loadFromXML` in the current transaction.
	 */
	public PersistentAssignment(final LNElement xml)
	{
		loadFromXML(xml);
	}

	public String getCategoryName()
	{
		final Transaction txn = Transaction.current();
		return ((String) (readField(categoryNameIndex, txn)));
	}

	public @NotNull
	Data getDimensionName()
	{
		final Transaction txn = Transaction.current();
		return ((Data) (readField(dimensionNameIndex, txn)));
	}

	public String getDimensionType()
	{
		final Transaction txn = Transaction.current();
		return ((String) (readField(dimensionTypeIndex, txn)));
	}

	public String getSourceName()
	{
		final Transaction txn = Transaction.current();
		return ((String) (readField(sourceNameIndex, txn)));
	}

	public @Nullable
	String getTargetName()
	{
		final Transaction txn = Transaction.current();
		return ((String) (readField(targetNameIndex, txn)));
	}

	public void setDimensionName(final Data dimensionName)
	{
		final Transaction txn = Transaction.current();
		writeField(dimensionName, dimensionNameIndex, txn);
	}

	public void setTargetName(final String targetName)
	{
		final Transaction txn = Transaction.current();
		writeField(targetName, targetNameIndex, txn);
	}

	/**
	 * Builds a new persistent object with the same five current values through the public
	 * constructor, so its writes go to the current transaction.
	 */
	public PersistentAssignment createCopy()
	{
		final Transaction txn = Transaction.current();
		return new PersistentAssignment(((Data) (readField(dimensionNameIndex, txn))),
				((String) (readField(dimensionTypeIndex, txn))),
				((String) (readField(categoryNameIndex, txn))), ((String) (readField(sourceNameIndex, txn))),
				((String) (readField(targetNameIndex, txn))));

	}

	/**
	 * Writes the dimension name only as encoded "dimensionNameData", never as the legacy
	 * "dimensionName", so re-import of this element takes the decoding branch.
	 */
	public LNElement getXMLElement(final String tag)
	{
		final Transaction txn = Transaction.current();
		final LNElement result = new LNElement(tag);
		result.setAttribute("dimensionNameData",
				Encodings.encodeToXML(((Data) (readField(dimensionNameIndex, txn)))));
		result.setAttribute("dimensionType", XMLUtil.toString(((String) (readField(dimensionTypeIndex, txn)))));
		result.setAttribute("categoryName", XMLUtil.toString(((String) (readField(categoryNameIndex, txn)))));
		result.setAttribute("sourceName", XMLUtil.toString(((String) (readField(sourceNameIndex, txn)))));
		result.setAttribute("targetName", XMLUtil.toString(((String) (readField(targetNameIndex, txn)))));
		return result;
	}

	/**
	 * `Objects.hash` over the five values in a fixed order; a null target is allowed, and records
	 * with equal values get equal results. This does not override `hashCode`, so it must be called
	 * explicitly.
	 */
	public int hash()
	{
		final Transaction txn = Transaction.current();
		return Objects.hash(((Data) (readField(dimensionNameIndex, txn))),
				((String) (readField(dimensionTypeIndex, txn))),
				((String) (readField(categoryNameIndex, txn))), ((String) (readField(sourceNameIndex, txn))),
				((String) (readField(targetNameIndex, txn))));

	}

	private void loadFromXML(final LNElement xml)
	{
		final Transaction txn = Transaction.current();
		// When the legacy "dimensionName" attribute exists, it is used even if "dimensionNameData"
		// is also present.
		if (XMLUtil.containsAttribute(xml, "dimensionName"))
		{
			writeField(GermanStringToDataLegacy.getUITextByImport(xml, "dimensionName"), dimensionNameIndex, txn);
		}
		else
		{
			writeField(Encodings.decodeFromXML(XMLUtil.getString(xml, "dimensionNameData")),
					dimensionNameIndex, txn);
		}
		writeField(XMLUtil.getString(xml, "dimensionType"), dimensionTypeIndex, txn);
		writeField(XMLUtil.getString(xml, "categoryName"), categoryNameIndex, txn);
		writeField(XMLUtil.getString(xml, "sourceName"), sourceNameIndex, txn);
		writeField(XMLUtil.getString(xml, "targetName"), targetNameIndex, txn);
		// The upper-casing below runs only during an XML restore that has a context; otherwise the
		// target stays as read.
		if (XMLRestoreContext.exists())
		{
			// Example: major version 1810 is upper-cased whatever its build day; a version of 1811
			// or above is upper-cased only when its build day is not NIL and falls before the
			// cutoff.
			SoftwareVersion softwareVersion = XMLRestoreContext.current().getRestoreFile().getMetaInfo()
					.getSoftwareVersion();
			// files written by older software versions need the target name in upper case
			if (softwareVersion.getMajorVersion() < 1811 || (!softwareVersion
					.getBuildDay().isNIL() && softwareVersion.getBuildDay().isBefore(Date.valueOf(2019, 3, 15))))
			{
				// Reads back the target just written and stores its upper-case form.
				writeField(((String) (readField(targetNameIndex, txn))).toUpperCase(), targetNameIndex, txn);
			}
		}
	}

	/**
	 * Gives the framework raw field values by slot index; an index outside 0 to 4 throws
	 * `IllegalStateException`.
	 */
	@Override
	public Object _ln_getFieldValue(int _ln_IndexInClass_)
	{
		switch (_ln_IndexInClass_)
		{
			case 0:
				return dimensionName;
			case 1:
				return dimensionType;
			case 2:
				return categoryName;
			case 3:
				return sourceName;
			case 4:
				return targetName;

			default:
				throw new IllegalStateException("wrong index: " + _ln_IndexInClass_);
		}

	}

	/**
	 * Casts the framework's value into the matching field; a value of the wrong type throws
	 * `ClassCastException`.
	 */
	@Override
	public void _ln_setFieldValue(int _ln_IndexInClass_, Object _ln_0_)
	{
		switch (_ln_IndexInClass_)
		{
			case 0:
				dimensionName = (Data) _ln_0_;
				return;
			case 1:
				dimensionType = (String) _ln_0_;
				return;
			case 2:
				categoryName = (String) _ln_0_;
				return;
			case 3:
				sourceName = (String) _ln_0_;
				return;
			case 4:
				targetName = (String) _ln_0_;
				return;

			default:
				throw new IllegalStateException("wrong index: " + _ln_IndexInClass_);
		}

	}

	@Override
	public int _ln_getFieldCount()
	{
		// Five persisted slots, indices 0 to 4.
		return 5;
	}

	@Override
	public String _ln_getFieldName(int _ln_IndexInClass_)
	{
		switch (_ln_IndexInClass_)
		{
			case 0:
				return "dimensionName";
			case 1:
				return "dimensionType";
			case 2:
				return "categoryName";
			case 3:
				return "sourceName";
			case 4:
				return "targetName";
			default:
				throw new IllegalStateException("wrong index: " + _ln_IndexInClass_);
		}

	}

	/**
	 * No slot is kept in swap data, so each index 0 to 4 reports false.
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
	 *            the persistence constructor element which contains the necessary information about the expected object
	 *            state
	 */
	public PersistentAssignment(final LogConstructorElement constructorElement)
	{
		super(constructorElement);
	}

	/**
	 * Snapshot constructor; the superclass restores state from the element.
	 */
	public PersistentAssignment(final InstanceConstructorElement constructorElement)
	{
		super(constructorElement);
	}

	private static IllegalStateException rethrowState(final IllegalStateException t)
	{
		return t;
	}
}
