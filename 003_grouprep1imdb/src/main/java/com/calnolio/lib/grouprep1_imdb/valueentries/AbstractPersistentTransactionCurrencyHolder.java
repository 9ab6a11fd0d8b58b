/*
 * Base for persistent value entries that keep a list of per-transaction values. Subclasses supply
 * that list through getTransactions, and replaceOldCurrencyWithNewCurrency walks it to apply a
 * currency ID mapping to each element. The constructors only forward to the parent class.
 */
package com.calnolio.lib.grouprep1_imdb.valueentries;

import java.util.Map;

import ln.base_data.other.UUID;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.persistent.collections.PersistentList;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;

abstract public class AbstractPersistentTransactionCurrencyHolder<T extends PersistentEntryValuePerTransaction>
      extends AbstractPersistentInstanceDocumentValueEntry
      implements DefaultObjectGraphMember {

   private static int holderCounter = 0;
   
   
   public AbstractPersistentTransactionCurrencyHolder() {
      super();
   }

   /**
    * Passes the whole mapping to each element's replaceCurrency in list order. An empty list does
    * nothing.
    */
   public void replaceOldCurrencyWithNewCurrency(Map<UUID, UUID> idMapping) {
      for (PersistentEntryValuePerTransaction tranValue : getTransactions())
         tranValue.replaceCurrency(idMapping);      
   }

   abstract PersistentList<T> getTransactions();
   
   public AbstractPersistentTransactionCurrencyHolder(
         InstanceConstructorElement element) {
      super(element);
   }

   public AbstractPersistentTransactionCurrencyHolder(
         LogConstructorElement element) {
      super(element);
   }

}

//
// END - AbstractPersistentTransactionCurrencyHolder.java
//
