/*
 * Turns in-memory value entries into persistent ones, either from a live entry or from a stored
 * XML element. A static map, filled once when the class loads, links each entry class to a lambda
 * that downcasts the entry and calls the matching persistent constructor. createPersistentObject
 * looks that lambda up by the entry's runtime class. createFromXMLElement does not use the map; it
 * builds the object by reflection from a class name stored in the element. The class holds no
 * instance state and cannot be instantiated.
 */
package com.calnolio.lib.grouprep1_imdb.valueentries;

import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.AccountWithShareholderIDValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.BooleanValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.DateTimeValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.DateValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.DecimalValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.InstanceDocumentValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.LocalCurrencyValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.MultiDimensionalValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.MultiLineTextValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.MultipleChoiceValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.PercentageValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.SingleChoiceValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.SingleDocumentValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.SingleItemPercentageValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.SingleItemValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.SingleLineTextValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.TimeValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.ValuePerAccountPerTransactionValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.ValuePerAccountValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.ValuePerTransactionValueEntry;
import com.calnolio.identifiable.server.model.XMLClassNameConverter;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import ln.base_reflection.ReflectionUtil;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

/**
 * Factory for the persistent value entry classes
 * 
 */
public class PersistentInstanceDocumentValueEntryFactory {

	/**
	 * Keys are exact classes, so each new entry type needs its own put below. Each lambda receives
	 * the entry typed as the base interface and does the downcast itself.
	 */
	private static final Map<Class<? extends InstanceDocumentValueEntry>,Function<InstanceDocumentValueEntry,AbstractPersistentInstanceDocumentValueEntry>> factories = new HashMap<>();

	static{
		// Each cast succeeds only because the lookup key is the argument's exact runtime class. On
		// every line, the key and the cast type must therefore name the same class.
		factories.put(BooleanValueEntry.class, (toFactor) -> new PersistentInstanceDocumentValueEntryBoolean((BooleanValueEntry) toFactor));
		// The date-time constructor writes the entry's date and time of day as transactional
		// fields through Transaction.current(). So this call must happen where a current
		// transaction exists.
		factories.put(DateTimeValueEntry.class, (toFactor) -> new PersistentInstanceDocumentValueEntryDateTime((DateTimeValueEntry) toFactor));
		factories.put(DateValueEntry.class, (toFactor) -> new PersistentInstanceDocumentValueEntryDate((DateValueEntry) toFactor));
		factories.put(TimeValueEntry.class, (toFactor) -> new PersistentInstanceDocumentValueEntryTime((TimeValueEntry) toFactor));
		// Decimal and local currency share the same abstract decimal base class. They differ only
		// in which entry type createContainer rebuilds from the stored value.
		factories.put(DecimalValueEntry.class, (toFactor) -> new PersistentInstanceDocumentValueEntryDecimal((DecimalValueEntry) toFactor));
		factories.put(SingleChoiceValueEntry.class, (toFactor) -> new PersistentInstanceDocumentValueEntrySingleChoice((SingleChoiceValueEntry) toFactor));
		factories.put(MultipleChoiceValueEntry.class, (toFactor) -> new PersistentInstanceDocumentValueEntryMultipleChoice((MultipleChoiceValueEntry) toFactor));
		factories.put(LocalCurrencyValueEntry.class, (toFactor) -> new PersistentInstanceDocumentValueEntryLocalCurrency((LocalCurrencyValueEntry) toFactor));
		factories.put(MultiDimensionalValueEntry.class, (toFactor) -> new PersistentInstanceDocumentValueEntryMultiDimensional((MultiDimensionalValueEntry) toFactor));
		// The multi-line text constructor stores only the entry's value string, in a single field.
		factories.put(MultiLineTextValueEntry.class, (toFactor) -> new PersistentInstanceDocumentValueEntryMultiLineText((MultiLineTextValueEntry) toFactor));
		factories.put(SingleLineTextValueEntry.class, (toFactor) -> new PersistentInstanceDocumentValueEntrySingleLineText((SingleLineTextValueEntry) toFactor));
		factories.put(PercentageValueEntry.class, (toFactor) -> new PersistentInstanceDocumentValueEntryPercentage((PercentageValueEntry) toFactor));
		factories.put(SingleDocumentValueEntry.class, (toFactor) -> new PersistentInstanceDocumentValueEntrySingleDocument((SingleDocumentValueEntry) toFactor));
		factories.put(SingleItemValueEntry.class, (toFactor) -> new PersistentInstanceDocumentValueEntrySingleItem((SingleItemValueEntry) toFactor));
		factories.put(SingleItemPercentageValueEntry.class, (toFactor) -> new PersistentInstanceDocumentValueEntrySingleItemPercentage((SingleItemPercentageValueEntry) toFactor));
		factories.put(ValuePerTransactionValueEntry.class, (toFactor) -> new PersistentInstanceDocumentValueEntryValuePerTransaction((ValuePerTransactionValueEntry) toFactor));
		factories.put(ValuePerAccountValueEntry.class, (toFactor) -> new PersistentInstanceDocumentValueEntryValuePerAccount((ValuePerAccountValueEntry) toFactor));
		factories.put(AccountWithShareholderIDValueEntry.class, (toFactor) -> new PersistentInstanceDocumentValueEntryAccountWithShareholderID((AccountWithShareholderIDValueEntry) toFactor));
		factories.put(ValuePerAccountPerTransactionValueEntry.class, (toFactor) -> new PersistentInstanceDocumentValueEntryValuePerAccountPerTransaction((ValuePerAccountPerTransactionValueEntry) toFactor));
	}
	
	
	/**
	 * Throwing instead of leaving the body empty also stops creation by reflection, keeping this
	 * class purely static.
	 */
	private PersistentInstanceDocumentValueEntryFactory(){
		throw new UnsupportedOperationException("no instance necessary");
	}
	
	/**
	 * Will create an persistent Object form the non persistent one
	 * @param toFactor the non persistent value entry
	 * @throws IllegalArgumentException if the type of the class is not known
	 * @return the persistent value entry
	 */
	public static AbstractPersistentInstanceDocumentValueEntry createPersistentObject(InstanceDocumentValueEntry toFactor){
		// getClass() returns the exact runtime class, so an instance of an unregistered subclass
		// of, for example, DecimalValueEntry finds no factory and ends in the exception below. A
		// null toFactor fails here with a NullPointerException.
		Function<InstanceDocumentValueEntry,AbstractPersistentInstanceDocumentValueEntry> factory  = factories.get(toFactor.getClass());
		if(factory != null){
			return factory.apply(toFactor);
		}
		throw new IllegalArgumentException("snh - unknown ValueEntry type: " + toFactor.getClass().getName());
	}
	
	
	/**
	 * Creates a Object out of the xml data. The class name is read from the attribute "className".
	 * @param element the xml
	 * @return the new Object
	 */
	public static AbstractPersistentInstanceDocumentValueEntry createFromXMLElement(LNElement element){
		// Reads the "className" attribute and passes it through convertIfConvertable, then
		// instantiates that class by name with the element as argument. The cast throws
		// ClassCastException if the named class is not a persistent value entry. The LNElement
		// constructors shown load their fields from this same element.
		return (AbstractPersistentInstanceDocumentValueEntry) ReflectionUtil.newInstanceForClassName(
					XMLClassNameConverter.convertIfConvertable(XMLUtil.getString(element, "className")),
					element);
	}
}
