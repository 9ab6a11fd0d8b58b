/*
 * Persists a single-line text value entry as one String field. The field is filled from the
 * editor's SingleLineTextValueEntry or from an XML element's value attribute, and it is turned
 * back into either form on demand. The constructors, createContainer, doFillXMLElement and
 * readFromXml all go through readField and writeField and so through the current transaction's
 * change manager. _ln_getFieldValue and _ln_setFieldValue give the persistence layer direct access
 * to the same field under index 0.
 */
package com.calnolio.lib.grouprep1_imdb.valueentries;

import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.InstanceDocumentValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.SingleLineTextValueEntry;
import com.calnolio.lib.grouprep1_imdb.InstanceDocumentCurrencyList;

import ln.base_data.Data;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

public class PersistentInstanceDocumentValueEntrySingleLineText extends AbstractPersistentInstanceDocumentValueEntry
      implements DefaultObjectGraphMember {

   /**
    * The only persistent field, at slot VALUE_INDEX 0, and it round-trips through XML as the value
    * attribute.
    */
   private String value;

   public PersistentInstanceDocumentValueEntrySingleLineText(SingleLineTextValueEntry valueEntry) {

      Transaction txn = Transaction.current();
      // Goes through writeField, so the store happens within the current transaction and not by
      // plain field assignment.
      writeField(valueEntry.getValueString(), VALUE_INDEX, txn);
   }

   public PersistentInstanceDocumentValueEntrySingleLineText(LNElement element) {

      readFromXml(element);
   }

   @Override
   public InstanceDocumentValueEntry createContainer(InstanceDocumentCurrencyList list) {

      Transaction txn = Transaction.current();
      return new SingleLineTextValueEntry((String) readField(VALUE_INDEX, txn));
   }

   @Override
   public void doFillXMLElement(LNElement element) {

      Transaction txn = Transaction.current();
      // This attribute name must match the one readFromXml reads, or a stored text is lost on
      // reload.
      element.setAttribute("value", XMLUtil.toString((String) readField(VALUE_INDEX, txn)));
   }

   private void readFromXml(LNElement element) {

      Transaction txn = Transaction.current();
      writeField(XMLUtil.getString(element, "value"), VALUE_INDEX, txn);
   }

   public Object _ln_getFieldValue(int fieldIndex) {

      switch (fieldIndex) {
         case 0:
            return this.value;
         default:
            throw new IllegalStateException("wrong index: " + fieldIndex);
      }
   }

   public void _ln_setFieldValue(int fieldIndex, Object value) {

      switch (fieldIndex) {
         case 0:
            // The incoming object is cast to String, so a value of another type throws
            // ClassCastException.
            this.value = (String) value;
            return;
         default:
            throw new IllegalStateException("wrong index: " + fieldIndex);
      }
   }

   @Override
   public int _ln_getFieldCount() {

      return 1;
   }

   public String _ln_getFieldName(int fieldIndex) {

      switch (fieldIndex) {
         case 0:
            return "value";
         default:
            throw new IllegalStateException("wrong index: " + fieldIndex);
      }
   }

   public boolean _ln_isSwappedField(int fieldIndex) {

      switch (fieldIndex) {
         case 0:
            return false;
         default:
            throw new IllegalStateException("wrong index: " + fieldIndex);
      }
   }

   private static int VALUE_INDEX = 0;
   /**
    * One past the last used slot, equal to _ln_getFieldCount.
    */
   private static int SPARE_INDEX = 1;

   // persistent field access goes through the change manager of the transaction
   private Object readField(int fieldIndex, Transaction txn) {

      return _ln_getChangeManager(txn).getFieldValue(this, fieldIndex + 0, txn);
   }

   private void writeField(Object value, int fieldIndex, Transaction txn) {

      _ln_getChangeManager(txn).setFieldValue(this, fieldIndex + 0, value, txn);
   }

   private Object readSwapField(int fieldIndex, Transaction txn) {

      // Swap data is addressed after the superclass's fields by adding super._ln_getFieldCount()
      // to the index.
      return txn.readSwapData(this, fieldIndex + super._ln_getFieldCount());
   }

   private void writeSwapField(Object value, int fieldIndex, Transaction txn) {

      txn.writeSwapData(this, fieldIndex + super._ln_getFieldCount(), (Data) value);
   }

   /**
    * Restore constructor for the persistence layer; it only forwards to the superclass and reads
    * no XML or editor data.
    */
   public PersistentInstanceDocumentValueEntrySingleLineText(LogConstructorElement element) {

      super(element);
   }

   public PersistentInstanceDocumentValueEntrySingleLineText(InstanceConstructorElement element) {

      super(element);
   }
}
