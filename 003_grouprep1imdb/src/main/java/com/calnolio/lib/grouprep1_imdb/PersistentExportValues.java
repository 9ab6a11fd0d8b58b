/*
 * Keeps the PDF export settings of one taxonomy element as a persistent object and converts them
 * to and from a transient ExportValues and an XML element. Every read and write of its five fields
 * goes through readField and writeField, which pass the field index to the current transaction's
 * change manager. The _ln_ methods give the persistence framework direct access to the same fields
 * by index, so their case numbers must match the static index fields. The static getExportValues
 * walks a taxonomy tree and merges stored settings with each element's current dimensions. The
 * building constructors call Transaction.current(), and the page format goes into XML as Base64
 * text of Java serialization.
 */
package com.calnolio.lib.grouprep1_imdb;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.ConceptRootElement;
import com.calnolio.common.dom.taxonomy.elements.CubeElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElement;
import com.calnolio.lib.grouprep1_shared.container.DetailOutlineExportOption;
import com.calnolio.lib.grouprep1_shared.container.DimensionPresentationOption;
import com.calnolio.lib.grouprep1_shared.container.ExportValues;
import com.calnolio.lisa.util.print.PDFPrintProperties;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Base64;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.other.UUID;
import ln.imdb.Persistent;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.persistent.maps.PersistentLinkedHashMap;
import ln.imdb.persistent.maps.PersistentMap;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

/**
 * The persistent twin of {@link ExportValues}: the export settings of one taxonomy element for
 * the PDF export of a folder's report units. The dimension map keeps its insertion order.
 */
@Persistent
public class PersistentExportValues extends DefaultPersistentObject implements DefaultObjectGraphMember
{
	/**
	 * Backing fields are assigned only in _ln_setFieldValue; the rest of the class reads them
	 * through readField, so the value the transaction holds is the one seen.
	 */
	private boolean exportElement;
	private PersistentMap<UUID, DimensionPresentationOption> dimensionPresentations;
	private int columnCount;
	private DetailOutlineExportOption detailOutlineExportOption;
	private PDFPrintProperties elementPageFormat;

	/**
	 * These indices must match the case numbers in the _ln_ switches; spareIndex equals the field
	 * count.
	 */
	private static int exportElementIndex = 0;
	private static int dimensionsIndex = 1;
	private static int columnCountIndex = 2;
	private static int detailOutlineIndex = 3;
	private static int pageFormatIndex = 4;
	private static int spareIndex = 5;

	public PersistentExportValues(ExportValues exportValues)
	{
		super();
		Transaction txn = Transaction.current();
		writeField(Boolean.valueOf(exportValues.isExportElement()), exportElementIndex, txn);
		// The empty map must be in its slot before the next line, because getDimensions reads the
		// map back through the transaction and putAll fills that stored instance.
		writeField(new PersistentLinkedHashMap<UUID, DimensionPresentationOption>(), dimensionsIndex, txn);
		getDimensions().putAll(exportValues.getDimensions());
		writeField(Integer.valueOf(exportValues.getColumnCount()), columnCountIndex, txn);
		writeField(exportValues.getDetailOutlineExportOption(), detailOutlineIndex, txn);
		writeField(exportValues.getElementPageFormat(), pageFormatIndex, txn);
	}

	/**
	 * Reads what fillXMLElement writes; a missing page format is the default one.
	 */
	public PersistentExportValues(LNElement element)
	{
		super();
		Transaction txn = Transaction.current();
		// A missing attribute gives false, a missing columnCount below gives 0, and a missing
		// detailOutlineExportOption gives NONE.
		writeField(Boolean.valueOf(XMLUtil.getBoolean(element, "isExportElement", false)), exportElementIndex, txn);
		writeField(new PersistentLinkedHashMap<UUID, DimensionPresentationOption>(), dimensionsIndex, txn);
		for (LNElement dimension : element.getChildren("Dimension"))
		{
			// Each Dimension child adds one entry in document order. An option text that names no
			// DimensionPresentationOption constant makes valueOf throw IllegalArgumentException,
			// and a repeated uuid replaces the earlier option.
			getDimensions().put(XMLUtil.getUUIDOrNIL(dimension, "uuid"), DimensionPresentationOption.valueOf(XMLUtil.getString(dimension, "option")));
		}
		writeField(Integer.valueOf(XMLUtil.getInteger(element, "columnCount", 0)), columnCountIndex, txn);
		writeField(DetailOutlineExportOption.valueOf(XMLUtil.getString(element, "detailOutlineExportOption", DetailOutlineExportOption.NONE.name())),
				detailOutlineIndex, txn);
		// Only an absent pageFormat attribute falls back to DEFAULT; a present one is always
		// deserialized, and a read failure surfaces as IllegalStateException.
		writeField(XMLUtil.containsAttribute(element, "pageFormat") ? readPageFormat(XMLUtil.getString(element, "pageFormat")) : PDFPrintProperties.DEFAULT,
				pageFormatIndex, txn);
	}

	public boolean isExportElement()
	{
		return (Boolean) readField(exportElementIndex, Transaction.current());
	}

	@SuppressWarnings("unchecked")
	private PersistentMap<UUID, DimensionPresentationOption> getDimensions()
	{
		return (PersistentMap<UUID, DimensionPresentationOption>) readField(dimensionsIndex, Transaction.current());
	}

	/**
	 * A transient copy of these settings.
	 */
	public ExportValues createExportValues()
	{
		Transaction txn = Transaction.current();
		// The dimensions are copied into a new LinkedHashMap, so the result keeps their order, and
		// later edits to it leave the persistent map unchanged.
		return new ExportValues(isExportElement(), new LinkedHashMap<>(getDimensions()), (Integer) readField(columnCountIndex, txn),
				(DetailOutlineExportOption) readField(detailOutlineIndex, txn), (PDFPrintProperties) readField(pageFormatIndex, txn));
	}

	public void fillXMLElement(LNElement element)
	{
		Transaction txn = Transaction.current();
		// These attribute names are the ones the LNElement constructor reads back.
		element.setAttribute("isExportElement", XMLUtil.toString(isExportElement()));
		element.setAttribute("columnCount", XMLUtil.toString(((Integer) readField(columnCountIndex, txn)).intValue()));
		element.setAttribute("detailOutlineExportOption", ((DetailOutlineExportOption) readField(detailOutlineIndex, txn)).name());
		// The pageFormat attribute is always written, so reading this element back takes the
		// deserializing branch and never the DEFAULT one.
		element.setAttribute("pageFormat", writePageFormat((PDFPrintProperties) readField(pageFormatIndex, txn)));
		// Dimension children follow the map's order, and the LNElement constructor re-inserts them
		// in the same order.
		for (Map.Entry<UUID, DimensionPresentationOption> entry : getDimensions().entrySet())
		{
			LNElement dimension = new LNElement("Dimension");
			dimension.setAttribute("uuid", XMLUtil.toString(entry.getKey()));
			dimension.setAttribute("option", entry.getValue().name());
			element.addChild(dimension);
		}
	}

	private static String writePageFormat(PDFPrintProperties pageFormat)
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes))
		{
			out.writeObject(pageFormat);
		}
		catch (IOException e)
		{
			// With a byte-array target, an IOException here comes from serialization itself, for
			// example a NotSerializableException, and is rethrown unchecked.
			throw new IllegalStateException(e);
		}
		// This runs after the try block has closed the ObjectOutputStream, which flushes its
		// buffered data into bytes; reading the array inside the block could miss the tail.
		return Base64.getEncoder().encodeToString(bytes.toByteArray());
	}

	private static PDFPrintProperties readPageFormat(String text)
	{
		// Text that is not valid Base64 makes decode throw IllegalArgumentException, which is not
		// caught here.
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(text))))
		{
			// The filter is set before readObject and admits only class names matching the java,
			// javax.print, com.calnolio and ln patterns; the final !* rejects every other class,
			// and ObjectInputStream then throws InvalidClassException, which the catch below
			// rethrows.
			in.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.**;javax.print.**;com.calnolio.**;ln.**;!*"));
			// An allowed object of another type fails this cast with a ClassCastException, which
			// is not caught.
			return (PDFPrintProperties) in.readObject();
		}
		catch (IOException | ClassNotFoundException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The export settings of the taxonomy's exportable elements, in the order of the taxonomy's
	 * tree. An element takes its stored settings, with the dimensions of its cube in their
	 * current order (new ones as rows); without detail outlines its detail outline option is NONE.
	 *
	 * @param allElements whether elements without stored settings are listed too, with defaults
	 */
	public static Map<UUID, ExportValues> getExportValues(ConceptRootElement rootElement, PersistentMap<UUID, PersistentExportValues> storedValues,
			boolean exportDetailOutlines, boolean allElements)
	{
		Map<UUID, ExportValues> result = new LinkedHashMap<>();
		// A null root gives an empty map, not null.
		if (rootElement == null)
		{
			return result;
		}
		// The tree iterator's order becomes the result's order, because result is a LinkedHashMap.
		for (Iterator<AbstractDOMNode> it = rootElement.getTreeIterator(); it.hasNext(); )
		{
			AbstractDOMNode node = it.next();
			if (!ExportValues.hasExportValues(node))
			{
				continue;
			}
			PersistentExportValues stored = storedValues.get(node.getElementID());
			// Without allElements, an element that has no stored settings is left out of the
			// result.
			if (stored == null && !allElements)
			{
				continue;
			}
			// Stored settings are copied, so the changes below never reach storedValues; an
			// element without stored settings starts from new ExportValues(true).
			ExportValues values = stored != null ? stored.createExportValues() : new ExportValues(true);
			// Only cubes and concepts supply a dimension list; every other node passes an empty
			// list.
			List<DimensionElement> dimensions = node instanceof CubeElement ? ((CubeElement) node).getDimensionList()
					: node instanceof ConceptElement ? ((ConceptElement) node).getDimensionList() : Collections.emptyList();
			values.addDimensionElements(dimensions);
			if (!exportDetailOutlines)
			{
				// Example: an element stored with an outline option, called with
				// exportDetailOutlines false, appears here with NONE while its stored value keeps
				// the original option.
				values.setDetailOutlineExportOption(DetailOutlineExportOption.NONE);
			}
			result.put(node.getElementID(), values);
		}
		return result;
	}

	/**
	 * Cases 0 to 4 here, in _ln_setFieldValue and in _ln_getFieldName must agree with the static
	 * index fields and with the count 5 from _ln_getFieldCount.
	 */
	@Override
	public Object _ln_getFieldValue(int index)
	{
		switch (index)
		{
			case 0: return exportElement;
			case 1: return dimensionPresentations;
			case 2: return columnCount;
			case 3: return detailOutlineExportOption;
			case 4: return elementPageFormat;
			default: throw new IllegalStateException("wrong index: " + index);
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public void _ln_setFieldValue(int index, Object value)
	{
		switch (index)
		{
			case 0: exportElement = (Boolean) value; return;
			case 1: dimensionPresentations = (PersistentMap<UUID, DimensionPresentationOption>) value; return;
			case 2: columnCount = (Integer) value; return;
			case 3: detailOutlineExportOption = (DetailOutlineExportOption) value; return;
			case 4: elementPageFormat = (PDFPrintProperties) value; return;
			default: throw new IllegalStateException("wrong index: " + index);
		}
	}

	@Override
	public int _ln_getFieldCount()
	{
		return 5;
	}

	@Override
	public String _ln_getFieldName(int index)
	{
		switch (index)
		{
			case 0: return "exportElement";
			case 1: return "dimensionPresentations";
			case 2: return "columnCount";
			case 3: return "detailOutlineExportOption";
			case 4: return "elementPageFormat";
			default: throw new IllegalStateException("wrong index: " + index);
		}
	}

	@Override
	public boolean _ln_isSwappedField(int index)
	{
		// Indices 0 to 4 are valid and none of them is swapped; any other index throws.
		if (index < 0 || index > 4)
		{
			throw new IllegalStateException("wrong index: " + index);
		}
		return false;
	}

	/**
	 * This is the only path by which the class reads its fields, so the transaction passed in
	 * decides which value is seen.
	 */
	private Object readField(int index, Transaction txn)
	{
		return _ln_getChangeManager(txn).getFieldValue(this, index, txn);
	}

	private void writeField(Object value, int index, Transaction txn)
	{
		_ln_getChangeManager(txn).setFieldValue(this, index, value, txn);
	}

	private Object readSwapField(int index, Transaction txn)
	{
		return txn.readSwapData(this, index + super._ln_getFieldCount());
	}

	private void writeSwapField(Object value, int index, Transaction txn)
	{
		txn.writeSwapData(this, index + super._ln_getFieldCount(), (Data) value);
	}

	/**
	 * These two constructors only hand the framework's element to the superclass and write no
	 * field.
	 */
	public PersistentExportValues(LogConstructorElement element)
	{
		super(element);
	}

	public PersistentExportValues(InstanceConstructorElement element)
	{
		super(element);
	}
}
