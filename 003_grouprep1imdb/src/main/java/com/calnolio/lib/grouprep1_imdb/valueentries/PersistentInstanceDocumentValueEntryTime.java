/*
 * Persists a time-of-day value entry as a single long, which holds a TimeUtil seconds count for a
 * set time or -1 for a NIL time. The editor constructor and createContainer convert between
 * TimeValueEntry and that long, while doFillXMLElement and readFromXml carry it as the time
 * attribute of an XML element. Those paths read and write through the transaction's change
 * manager, and the _ln_ methods expose the raw field at index 0.
 */
package com.calnolio.lib.grouprep1_imdb.valueentries;

import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.InstanceDocumentValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.TimeValueEntry;
import com.calnolio.lib.grouprep1_imdb.InstanceDocumentCurrencyList;

import ln.base_data.Data;
import ln.base_data.time.TimeUtil;
import ln.base_data.time.point.TimeOfDay;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

public class PersistentInstanceDocumentValueEntryTime extends AbstractPersistentInstanceDocumentValueEntry
      implements DefaultObjectGraphMember {

   /**
    * A primitive long, so the field itself has no null state, and an unset time is kept as the
    * marker value that createContainer checks.
    */
   private long persistentTime;

   public PersistentInstanceDocumentValueEntryTime(TimeValueEntry valueEntry) {

      Transaction txn = Transaction.current();
      // For example, a NIL time stores -1L, and createContainer later turns that back into
      // TimeOfDay.NIL.
      writeField(Long.valueOf(valueEntry.getTime().isNIL() ? -1L : TimeUtil.getTotalSeconds(valueEntry.getTime())), TIME_INDEX, txn);
   }

   public PersistentInstanceDocumentValueEntryTime(LNElement element) {

      readFromXml(element);
   }

   @Override
   public InstanceDocumentValueEntry createContainer(InstanceDocumentCurrencyList list) {

      Transaction txn = Transaction.current();
      // -1 marks a NIL time, as the constructor stores it; any other long is a seconds count.
      long time = (Long) readField(TIME_INDEX, txn);
      return new TimeValueEntry(time == -1L ? TimeOfDay.NIL : TimeUtil.getTimeOfDayByTotalSeconds(time));
   }

   @Override
   public void doFillXMLElement(LNElement element) {

      Transaction txn = Transaction.current();
      // Writes -1 unchanged for a NIL time, so the marker survives a save and reload through XML.
      element.setAttribute("time", XMLUtil.toString(((Long) readField(TIME_INDEX, txn)).longValue()));
   }

   private void readFromXml(LNElement element) {

      Transaction txn = Transaction.current();
      // The attribute is read with getInteger and then widened to long, so on reload a value must
      // fit in int range.
      writeField(Long.valueOf(XMLUtil.getInteger(element, "time")), TIME_INDEX, txn);
   }

   public Object _ln_getFieldValue(int fieldIndex) {

      switch (fieldIndex) {
         case 0:
            // Autoboxes the primitive long to a Long for the generic accessor.
            return this.persistentTime;
         default:
            throw new IllegalStateException("wrong index: " + fieldIndex);
      }
   }

   public void _ln_setFieldValue(int fieldIndex, Object value) {

      switch (fieldIndex) {
         case 0:
            // Unboxes the incoming Long, so a null value would throw NullPointerException.
            this.persistentTime = (Long) value;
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
            return "persistentTime";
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

   private static int TIME_INDEX = 0;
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

      // The swap index is offset by the superclass field count, so swap slots never overlap the
      // superclass's own fields.
      return txn.readSwapData(this, fieldIndex + super._ln_getFieldCount());
   }

   private void writeSwapField(Object value, int fieldIndex, Transaction txn) {

      txn.writeSwapData(this, fieldIndex + super._ln_getFieldCount(), (Data) value);
   }

   /**
    * Restore constructor for the persistence layer; it only forwards to the superclass.
    */
   public PersistentInstanceDocumentValueEntryTime(LogConstructorElement element) {

      super(element);
   }

   public PersistentInstanceDocumentValueEntryTime(InstanceConstructorElement element) {

      super(element);
   }
}
