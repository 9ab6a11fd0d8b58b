/*
 * Persists a value-per-account entry as an ordered list of PersistentEntryValuePerAccount items
 * and a sendData flag. Construction fills the list from the editor's ValuePerAccountValueEntry or
 * from AccountEntry child elements in XML. createContainer and doFillXMLElement walk the same list
 * to rebuild the editor entry or to write those children back, and they add sendData as well. The
 * flag is read and written through the transaction's change manager, and the _ln_ methods let the
 * persistence layer address the list at index 0 and the flag at index 1.
 */
package com.calnolio.lib.grouprep1_imdb.valueentries;

import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.InstanceDocumentValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.ValuePerAccountValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.detailoutline.InstanceDocumentEditorValuePerAccountEntry;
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

public class PersistentInstanceDocumentValueEntryValuePerAccount extends AbstractPersistentInstanceDocumentValueEntry
      implements DefaultObjectGraphMember {

   /**
    * Kept in insertion order; getValuePerAccountList returns this same object, so changes made
    * through it change this entry.
    */
   private PersistentList<PersistentEntryValuePerAccount> valuePerAccountList;

   /**
    * A primitive boolean, so the field has no null state; when the XML has no sendData attribute,
    * it is read as true.
    */
   private boolean sendData;

   public PersistentInstanceDocumentValueEntryValuePerAccount(ValuePerAccountValueEntry valueEntry) {

      Transaction txn = Transaction.current();
      // Created before the loop below appends to it.
      valuePerAccountList = new PersistentArrayList<PersistentEntryValuePerAccount>();
      writeField(Boolean.valueOf(valueEntry.isSendData()), SEND_DATA_INDEX, txn);
      for (final InstanceDocumentEditorValuePerAccountEntry entry : (List<InstanceDocumentEditorValuePerAccountEntry>) (List) valueEntry.getValueEntryList()) {
         valuePerAccountList.add(new PersistentEntryValuePerAccount(entry));
      }
   }

   public PersistentInstanceDocumentValueEntryValuePerAccount(LNElement element) {

      // The list must exist before readFromXml appends the parsed children to it.
      valuePerAccountList = new PersistentArrayList<PersistentEntryValuePerAccount>();
      readFromXml(element);
   }

   @Override
   public int getValueCount() {

      // Counts list items, with one for each account entry stored.
      return valuePerAccountList.size();
   }

   @Override
   public InstanceDocumentValueEntry createContainer(InstanceDocumentCurrencyList list) {

      Transaction txn = Transaction.current();
      List<InstanceDocumentEditorValuePerAccountEntry> entryList = new ArrayList<InstanceDocumentEditorValuePerAccountEntry>();
      for (PersistentEntryValuePerAccount container : valuePerAccountList) {
         entryList.add(container.toEditorEntry());
      }
      return new ValuePerAccountValueEntry((Boolean) readField(SEND_DATA_INDEX, txn), entryList);
   }

   public PersistentList<PersistentEntryValuePerAccount> getValuePerAccountList() {

      return valuePerAccountList;
   }

   @Override
   void doFillXMLElement(LNElement element) {

      Transaction txn = Transaction.current();
      for (PersistentEntryValuePerAccount container : valuePerAccountList) {
         // This child name must match the one readFromXml collects, or entries are dropped on
         // reload.
         element.addChild(container.toXMLElement("AccountEntry"));
      }
      // sendData is always written here, so XML produced by this method never falls back on the
      // default when it is read back.
      element.setAttribute("sendData", XMLUtil.toString(((Boolean) readField(SEND_DATA_INDEX, txn)).booleanValue()));
   }

   private void readFromXml(LNElement element) {

      Transaction txn = Transaction.current();
      for (LNElement childElement : (List<LNElement>) (List) element.getChildren("AccountEntry")) {
         valuePerAccountList.add(new PersistentEntryValuePerAccount(childElement));
      }

      // getBoolean is passed true as the default, so XML without a sendData attribute yields true.
      writeField(Boolean.valueOf(XMLUtil.getBoolean(element, "sendData", true)), SEND_DATA_INDEX, txn);
   }

   public Object _ln_getFieldValue(int fieldIndex) {

      switch (fieldIndex) {
         case 0:
            return this.valuePerAccountList;
         case 1:
            return this.sendData;
         default:
            throw new IllegalStateException("wrong index: " + fieldIndex);
      }
   }

   public void _ln_setFieldValue(int fieldIndex, Object value) {

      switch (fieldIndex) {
         case 0:
            this.valuePerAccountList = (PersistentList<PersistentEntryValuePerAccount>) value;
            return;
         case 1:
            // Unboxes the incoming Boolean, so a null value would throw NullPointerException.
            this.sendData = (Boolean) value;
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
            return "valuePerAccountList";
         case 1:
            return "sendData";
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
   private static int SEND_DATA_INDEX = 1;
   /**
    * One past the last used slot, equal to _ln_getFieldCount.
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

      // Swap slots start after the superclass's fields, because the index is offset by
      // super._ln_getFieldCount().
      return txn.readSwapData(this, fieldIndex + super._ln_getFieldCount());
   }

   private void writeSwapField(Object value, int fieldIndex, Transaction txn) {

      txn.writeSwapData(this, fieldIndex + super._ln_getFieldCount(), (Data) value);
   }

   /**
    * Restore constructor for the persistence layer; it forwards to the superclass and creates no
    * list.
    */
   public PersistentInstanceDocumentValueEntryValuePerAccount(LogConstructorElement element) {

      super(element);
   }

   public PersistentInstanceDocumentValueEntryValuePerAccount(InstanceConstructorElement element) {

      super(element);
   }
}
