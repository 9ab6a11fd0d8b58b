/*
 * Stores a list of single-item percentage entries and an optional decimals count as a persistent
 * object, and converts them to and from the editor's SingleItemPercentageValueEntry and an XML
 * element. Construction copies each editor or XML entry into a
 * PersistentEntrySingleItemPercentage. createContainer and doFillXMLElement walk the same list in
 * order to rebuild the editor entry or to emit child elements. The constructors and conversions
 * read and write decimals through the current transaction's change manager, and the _ln_ methods
 * let the persistence layer address the list at index 0 and decimals at index 1.
 */
package com.calnolio.lib.grouprep1_imdb.valueentries;

import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.InstanceDocumentValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.SingleItemPercentageValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.detailoutline.InstanceDocumentEditorSingleItemPercentageEntry;
import com.calnolio.lib.grouprep1_imdb.InstanceDocumentCurrencyList;

import java.util.ArrayList;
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

public class PersistentInstanceDocumentValueEntrySingleItemPercentage extends AbstractPersistentInstanceDocumentValueEntry
      implements DefaultObjectGraphMember {

   /**
    * Entries keep their order through editor and XML round trips, because every conversion
    * iterates the source and appends in sequence.
    */
   private PersistentList<PersistentEntrySingleItemPercentage> singleItemPercentageList;


   /**
    * May be null, which means no decimals attribute in XML; it lives at slot DECIMALS_INDEX, which
    * must stay equal to case 1 in the _ln_ switches.
    */
   private Integer decimals;

   public PersistentInstanceDocumentValueEntrySingleItemPercentage(SingleItemPercentageValueEntry valueEntry) {

      Transaction txn = Transaction.current();
      singleItemPercentageList = new PersistentArrayList<PersistentEntrySingleItemPercentage>();
      // The raw List cast views the editor's list as typed entries, so an element of another type
      // would fail with ClassCastException inside the loop.
      for (final InstanceDocumentEditorSingleItemPercentageEntry entry : (List<InstanceDocumentEditorSingleItemPercentageEntry>) (List) valueEntry.getValueEntryList()) {
         singleItemPercentageList.add(new PersistentEntrySingleItemPercentage(entry));
      }
      writeField(valueEntry.getDecimals(), DECIMALS_INDEX, txn);
   }

   public PersistentInstanceDocumentValueEntrySingleItemPercentage(LNElement element) {

      // The list must exist before readFromXml runs, because readFromXml appends to it and does
      // not create it.
      singleItemPercentageList = new PersistentArrayList<PersistentEntrySingleItemPercentage>();
      readFromXml(element);
   }

   @Override
   public int getValueCount() {

      return singleItemPercentageList.size();
   }

   public PersistentInstanceDocumentValueEntrySingleItemPercentage(int decimals, List<PersistentEntrySingleItemPercentage> list) {

      Transaction txn = Transaction.current();
      this.singleItemPercentageList = new PersistentArrayList<PersistentEntrySingleItemPercentage>();
      writeField(Integer.valueOf(decimals), DECIMALS_INDEX, txn);
      // The given entries are appended as they are and in their order; they are not converted.
      singleItemPercentageList.addAll(list);
   }

   @Override
   public InstanceDocumentValueEntry createContainer(InstanceDocumentCurrencyList list) {
      Transaction txn = Transaction.current();
      List<InstanceDocumentEditorSingleItemPercentageEntry> entryList = new ArrayList<InstanceDocumentEditorSingleItemPercentageEntry>();
      for (PersistentEntrySingleItemPercentage container : singleItemPercentageList) {
         entryList.add(container.toEditorEntry());
      }
	  // A null decimals value is passed to the editor entry unchanged.
	  return new SingleItemPercentageValueEntry(entryList, (Integer) readField(DECIMALS_INDEX, txn));
   }

   @Override
   void doFillXMLElement(LNElement element) {
      Transaction txn = Transaction.current();
      for (PersistentEntrySingleItemPercentage container : singleItemPercentageList) {
         element.addChild(container.toXMLElement("singleItemPercentageEntry"));
      }
      // A null decimals leaves the attribute out, so readFromXml reads it back as null instead of
      // a number.
      if ((Integer) readField(DECIMALS_INDEX, txn) != null) {
         element.setAttribute("decimals", XMLUtil.toString(((Integer) readField(DECIMALS_INDEX, txn)).intValue()));
      }
   }

   private void readFromXml(LNElement element) {

      Transaction txn = Transaction.current();
      for (LNElement childElement : (List<LNElement>) (List) element.getChildren("singleItemPercentageEntry")) {
         singleItemPercentageList.add(new PersistentEntrySingleItemPercentage(childElement));
      }

      // A missing decimals attribute becomes null, which matches how doFillXMLElement omits it.
      writeField(XMLUtil.containsAttribute(element, "decimals") ? Integer.valueOf(XMLUtil.getInteger(element, "decimals")) : null, DECIMALS_INDEX, txn);
   }

   /**
    * Index 0 maps to the list and 1 to decimals, and any other index throws, so this numbering
    * must agree with _ln_getFieldCount and the index constants.
    */
   public Object _ln_getFieldValue(int fieldIndex) {

      switch (fieldIndex) {
         case 0:
            return this.singleItemPercentageList;
         case 1:
            return this.decimals;
         default:
            throw new IllegalStateException("wrong index: " + fieldIndex);
      }
   }

   public void _ln_setFieldValue(int fieldIndex, Object value) {

      switch (fieldIndex) {
         case 0:
            this.singleItemPercentageList = (PersistentList<PersistentEntrySingleItemPercentage>) value;
            return;
         case 1:
            this.decimals = (Integer) value;
            return;
         default:
            throw new IllegalStateException("wrong index: " + fieldIndex);
      }
   }

   @Override
   public int _ln_getFieldCount() {

      return 2;
   }

   public String _ln_getFieldName(int fieldIndex) {

      switch (fieldIndex) {
         case 0:
            return "singleItemPercentageList";
         case 1:
            return "decimals";
         default:
            throw new IllegalStateException("wrong index: " + fieldIndex);
      }
   }

   public boolean _ln_isSwappedField(int fieldIndex) {

      switch (fieldIndex) {
         case 0:
            return false;
         case 1:
            return false;
         default:
            throw new IllegalStateException("wrong index: " + fieldIndex);
      }
   }

   private static int LIST_INDEX = 0;
   private static int DECIMALS_INDEX = 1;
   /**
    * Equal to the field count, one past the last used slot.
    */
   private static int SPARE_INDEX = 2;

   // persistent field access goes through the change manager of the transaction
   private Object readField(int fieldIndex, Transaction txn) {

      return _ln_getChangeManager(txn).getFieldValue(this, fieldIndex + 0, txn);
   }

   private void writeField(Object value, int fieldIndex, Transaction txn) {

      _ln_getChangeManager(txn).setFieldValue(this, fieldIndex + 0, value, txn);
   }

   private Object readSwapField(int fieldIndex, Transaction txn) {

      // Swap slots are numbered after the superclass's fields, because the index is offset by
      // super._ln_getFieldCount().
      return txn.readSwapData(this, fieldIndex + super._ln_getFieldCount());
   }

   private void writeSwapField(Object value, int fieldIndex, Transaction txn) {

      txn.writeSwapData(this, fieldIndex + super._ln_getFieldCount(), (Data) value);
   }

   /**
    * Used by the persistence layer to restore an object; it only forwards to the superclass and
    * does not create the list itself.
    */
   public PersistentInstanceDocumentValueEntrySingleItemPercentage(LogConstructorElement element) {

      super(element);
   }

   public PersistentInstanceDocumentValueEntrySingleItemPercentage(InstanceConstructorElement element) {

      super(element);
   }
}
