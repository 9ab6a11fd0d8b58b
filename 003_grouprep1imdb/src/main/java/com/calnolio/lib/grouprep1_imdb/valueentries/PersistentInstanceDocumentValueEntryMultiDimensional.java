/*
 * Stores a cube concept's value entry persistently, as a list of PersistentEntryMultiDimensional
 * (one per dimension-key combination) plus the local currency's decimal digits. It converts to and
 * from the editor's MultiDimensionalValueEntry and an LNElement. The two building constructors
 * fill the list in place and write the digits through the current transaction's change manager.
 * createContainer and doFillXMLElement read the digits back the same way. The _ln_ methods expose
 * both fields by index to the persistence layer, while the last two constructors only hand their
 * element to the superclass.
 */
package com.calnolio.lib.grouprep1_imdb.valueentries;

import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.InstanceDocumentValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.MultiDimensionalValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.detailoutline.InstanceDocumentEditorMultiDimEntry;
import com.calnolio.lib.grouprep1_imdb.InstanceDocumentCurrencyList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ln.base_data.Data;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.persistent.collections.PersistentArrayList;
import ln.imdb.persistent.collections.PersistentList;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

/**
 * Persistent value entry of a concept in a cube: one {@link PersistentEntryMultiDimensional} per
 * combination of dimension elements, plus the decimal digits of the local currency. Field 0 is
 * the list and field 1 the digits.
 */
public class PersistentInstanceDocumentValueEntryMultiDimensional extends AbstractPersistentInstanceDocumentValueEntry
      implements DefaultObjectGraphMember {

   /**
    * Each entry carries a UUID key from toUuidArray and a value entry that may be null; the list
    * order is kept through createContainer and XML.
    */
   private PersistentList<PersistentEntryMultiDimensional> multiDimEntries;

   /**
    * Other than the _ln_ accessors, the shown code reads and writes the digits only through
    * readField and writeField with DIGITS_INDEX.
    */
   private int localCurrencyDecimalDigits;

   /**
    * Copies the editor entries in the order of getValueEntryList, so a later createContainer
    * returns them in that same order.
    */
   public PersistentInstanceDocumentValueEntryMultiDimensional(MultiDimensionalValueEntry valueEntry) {

      Transaction txn = Transaction.current();
      // The list is assigned directly and filled in place; only the digits go through the change
      // manager.
      multiDimEntries = new PersistentArrayList<PersistentEntryMultiDimensional>();
      writeField(Integer.valueOf(valueEntry.getLocalCurrencyDecimalDigits()), DIGITS_INDEX, txn);
      for (InstanceDocumentEditorMultiDimEntry entry : valueEntry.getValueEntryList()) {
         multiDimEntries.add(new PersistentEntryMultiDimensional(entry));
      }
   }

   /**
    * Reads the form written by doFillXMLElement, taking each "multiDimEntry" child in document
    * order; 0 is passed as the fallback for the digits attribute.
    */
   public PersistentInstanceDocumentValueEntryMultiDimensional(LNElement element) {

      Transaction txn = Transaction.current();
      multiDimEntries = new PersistentArrayList<PersistentEntryMultiDimensional>();
      for (LNElement childElement : element.getChildren("multiDimEntry")) {
         multiDimEntries.add(new PersistentEntryMultiDimensional(childElement));
      }
      writeField(Integer.valueOf(XMLUtil.getInteger(element, "localCurrencyDecimalDigits", 0)), DIGITS_INDEX, txn);
   }

   /**
    * The values of all combinations count.
    */
   @Override
   public int getValueCount() {

      // Sums the nested counts: combinations counting 1 and 1 plus one without a value entry give
      // 2, and an empty list gives 0.
      int count = 0;
      for (PersistentEntryMultiDimensional entry : multiDimEntries) {
         // A combination without a value entry is skipped, so it adds nothing instead of being
         // dereferenced.
         if (entry.getPersistantValueEntry() != null) {
            count += entry.getPersistantValueEntry().getValueCount();
         }
      }
      return count;
   }

   /**
    * A combination whose value entry is missing keeps no value; a stored NIL element is a null in
    * the dimension key.
    */
   @Override
   public InstanceDocumentValueEntry createContainer(InstanceDocumentCurrencyList list) {

      Transaction txn = Transaction.current();
      // Builds a new editor entry per combination in list order; the key array is wrapped in a new
      // ArrayList, so changes to the returned key list don't write through to that array.
      List<InstanceDocumentEditorMultiDimEntry> entryList = new ArrayList<InstanceDocumentEditorMultiDimEntry>();
      for (PersistentEntryMultiDimensional entry : multiDimEntries) {
         AbstractPersistentInstanceDocumentValueEntry value = entry.getPersistantValueEntry();
         entryList.add(new InstanceDocumentEditorMultiDimEntry(new ArrayList<>(Arrays.asList(entry.toUuidArray())),
               value != null ? value.createContainer(list) : null));
      }
      // Reading through the change manager gives the digits as seen by the current transaction.
      return new MultiDimensionalValueEntry(entryList, ((Integer) readField(DIGITS_INDEX, txn)).intValue());
   }

   /**
    * Returns the stored persistent list itself, so changes made by the caller alter this entry.
    */
   public PersistentList<PersistentEntryMultiDimensional> getMultiDimEntries() {

      return multiDimEntries;
   }

   @Override
   void doFillXMLElement(LNElement element) {

      // Writes one child per entry in list order, then the digits attribute, so the LNElement
      // constructor rebuilds the same order and digits.
      Transaction txn = Transaction.current();
      for (PersistentEntryMultiDimensional entry : multiDimEntries) {
         // The child name "multiDimEntry" must match the name read in the LNElement constructor.
         element.addChild(entry.toXMLElement("multiDimEntry"));
      }
      element.setAttribute("localCurrencyDecimalDigits", XMLUtil.toString(((Integer) readField(DIGITS_INDEX, txn)).intValue()));
   }

   /**
    * Returns the raw fields, bypassing the change manager: 0 is the list, 1 the boxed digits, and
    * any other index throws IllegalStateException.
    */
   public Object _ln_getFieldValue(int fieldIndex) {

      switch (fieldIndex) {
         case 0:
            return this.multiDimEntries;
         case 1:
            return this.localCurrencyDecimalDigits;
         default:
            throw new IllegalStateException("wrong index: " + fieldIndex);
      }
   }

   public void _ln_setFieldValue(int fieldIndex, Object value) {

      switch (fieldIndex) {
         case 0:
            this.multiDimEntries = (PersistentList<PersistentEntryMultiDimensional>) value;
            return;
         case 1:
            this.localCurrencyDecimalDigits = (Integer) value;
            return;
         default:
            throw new IllegalStateException("wrong index: " + fieldIndex);
      }
   }

   @Override
   public int _ln_getFieldCount() {

      // This count must stay equal to the number of cases in the _ln_ switches and to SPARE_INDEX.
      return 2;
   }

   /**
    * The names returned for 0 and 1 are the Java field names, in the same index order as the other
    * _ln_ switches.
    */
   public String _ln_getFieldName(int fieldIndex) {

      switch (fieldIndex) {
         case 0:
            return "multiDimEntries";
         case 1:
            return "localCurrencyDecimalDigits";
         default:
            throw new IllegalStateException("wrong index: " + fieldIndex);
      }
   }

   /**
    * Reports both fields as not swapped; other indices throw like the other switches.
    */
   public boolean _ln_isSwappedField(int fieldIndex) {

      switch (fieldIndex) {
         case 0:
         case 1:
            return false;
         default:
            throw new IllegalStateException("wrong index: " + fieldIndex);
      }
   }

   /**
    * Index constants for readField and writeField; DIGITS_INDEX 1 lines up with case 1 in the _ln_
    * switches.
    */
   private static int LIST_INDEX = 0;
   private static int DIGITS_INDEX = 1;
   private static int SPARE_INDEX = 2;

   // persistent field access goes through the change manager of the transaction
   private Object readField(int fieldIndex, Transaction txn) {

      // The offset is 0, so DIGITS_INDEX 1 reaches field 1 of the change manager directly.
      return _ln_getChangeManager(txn).getFieldValue(this, fieldIndex + 0, txn);
   }

   private void writeField(Object value, int fieldIndex, Transaction txn) {

      _ln_getChangeManager(txn).setFieldValue(this, fieldIndex + 0, value, txn);
   }

   private Object readSwapField(int fieldIndex, Transaction txn) {

      // Swap indices are shifted past the superclass's field count; for example, index 0 with a
      // superclass count of 3 becomes 3.
      return txn.readSwapData(this, fieldIndex + super._ln_getFieldCount());
   }

   private void writeSwapField(Object value, int fieldIndex, Transaction txn) {

      // The value must be a Data, or the cast throws ClassCastException.
      txn.writeSwapData(this, fieldIndex + super._ln_getFieldCount(), (Data) value);
   }

   /**
    * Takes the element only in the superclass; this class sets no field here.
    */
   public PersistentInstanceDocumentValueEntryMultiDimensional(LogConstructorElement element) {

      super(element);
   }

   public PersistentInstanceDocumentValueEntryMultiDimensional(InstanceConstructorElement element) {

      super(element);
   }
}
