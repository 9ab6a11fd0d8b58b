/*
 * Stores one comment on an instance-document entry as a persistent object: who wrote it and when,
 * its value and text, and an optional local and transaction currency with a debit/credit flag for
 * each. It is built either from an editor comment or from an XML element. fillXMLElement writes
 * the same attribute names back out, so the two form a round trip. User, time, value and text are
 * assigned straight to Java fields, while the currencies, transaction value and flags go through
 * writeField and readField and the current transaction's change manager. The _ln_ methods expose
 * the ten fields by index 0 to 9, and the index constants, switch cases and field count must stay
 * in step.
 */
package com.calnolio.lib.grouprep1_imdb.valueentries;

import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentCurrency;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.InstanceDocumentComment;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.InstanceDocumentComment.CommentDebitCredit;
import com.calnolio.lib.grouprep1_imdb.InstanceDocumentCurrencyList;

import ln.base_data.Data;
import ln.base_data.other.Bool;
import ln.base_data.other.UUID;
import ln.base_data.time.point.UTC;
import ln.base_encode.Encodings;
import ln.imdb.Persistent;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

@Persistent
public class PersistentComment extends DefaultPersistentObject
      implements DefaultObjectGraphMember {

   /**
    * Declared in slot order 0 to 9, matching the index constants below. The _ln_ methods read and
    * write these fields by that index.
    */
   private long userOID;
   private UTC timeStamp;
   private String value;
   private String comment;
   private UUID localCurrency;
   private Bool debitCredit;
   private String transactionValue;
   private UUID transactionCurrency;
   private Bool transactionDebit;
   private boolean isTransactionCurrencyComment;
   
   /**
    * Copies an editor comment. The currency IDs, transaction value and both flags are written
    * through the current transaction rather than assigned, so the getters must read them the same
    * way.
    */
   public PersistentComment(InstanceDocumentComment.Comment eval) {
      Transaction trans = Transaction.current();
      this.userOID         = eval.getUser();
      this.timeStamp       = eval.getTime();
      this.value           = eval.getValue();
      this.comment         = eval.getComment();
      // A missing local currency is stored as null, which getLocalCurrency later reports as no
      // currency.
      UUID tempUUID        = null;
      if(eval.getLocalCurrency() != null)
      {
         tempUUID = eval.getLocalCurrency().getCurrencyID();
      }      
      writeField(tempUUID, localCurrencyIndex, trans);
      // For example, CREDIT is stored as Bool.FALSE, and getDebitCredit maps that back to CREDIT.
      writeField(debitCreditToBool(eval.getDebitCredit()), debitCreditIndex, trans);
      
      writeField(eval.getTransactionValue(), transactionValueIndex, trans); 
      if(eval.getTransactionCurrency() != null)
      {
         tempUUID          = eval.getTransactionCurrency().getCurrencyID();
      }
      else
      {
         // Without this reset, a comment with a local currency but no transaction currency would
         // store the local currency's ID in the transaction slot as well.
         tempUUID = null;
      }
      writeField(tempUUID, transactionCurrencyIndex, trans);
      writeField(debitCreditToBool(eval.getTransactionDebitCredit()), transactionDebitIndex, trans);
      
      this.isTransactionCurrencyComment = eval.isTransactionCurrencyComment();
   }

   
   /**
    * Rebuilds a comment from an internalcomment element as written by fillXMLElement. The element
    * passed in must be that child, not the target it was added to.
    */
   public PersistentComment(LNElement eval) {
      Transaction trans = Transaction.current();
      // getInteger yields an int, which is widened to long here.
      this.userOID      = XMLUtil.getInteger(eval, "userOID");
      this.timeStamp    = (UTC)Encodings.decodeFromXML(XMLUtil.getString(eval, "time"));
      this.value        = eval.getAttribute("value");
      this.comment      = eval.getAttribute("comment");
      // Optional attributes are written only when present, so an absent localCurrency leaves its
      // slot unwritten instead of storing null.
      if(eval.getAttribute("localCurrency") != null)
      {
         writeField((UUID)Encodings.decodeFromXML(XMLUtil.getString(eval, "localCurrency")), localCurrencyIndex, trans);
      }
      if(eval.getAttribute("isdebit") != null)
      {
         writeField((Bool)Encodings.decodeFromXML(XMLUtil.getString(eval, "isdebit")), debitCreditIndex, trans);
      }
      
      writeField(eval.getAttribute("transactionValue"), transactionValueIndex, trans);
      if(eval.getAttribute("transactionCurrency") != null)
      { 
         writeField((UUID)Encodings.decodeFromXML(XMLUtil.getString(eval, "transactionCurrency")), transactionCurrencyIndex, trans);
      }
      
      if(eval.getAttribute("transactioncurrencyDebit") != null)
      { 
         writeField((Bool)Encodings.decodeFromXML(XMLUtil.getString(eval, "transactioncurrencyDebit")), transactionDebitIndex, trans);
      }
      
      // Defaults to false when isTCcomment is absent.
      this.isTransactionCurrencyComment = XMLUtil.getBoolean(eval,     
            "isTCcomment", false);   
      
   }


   /**
    * Maps the editor states to a tri-state Bool: DEBIT to TRUE, CREDIT to FALSE, and NONE or null
    * to NIL. getDebitCredit and getTransactionDebitCredit reverse this mapping.
    */
   private Bool debitCreditToBool(InstanceDocumentComment.CommentDebitCredit debitCreditValue)
   {
      if(debitCreditValue == null)
      {
         return Bool.NIL;
      }
      switch (debitCreditValue) {
      case NONE:
         return Bool.NIL;
      case CREDIT:
         return Bool.FALSE;
      case DEBIT:
         return Bool.TRUE;
      }
      return Bool.NIL;
   }

   public long getUserOID() {
      return this.userOID;
   }

   public UTC getTimeStamp() {
      return this.timeStamp;
   }

   public String getValue() {
      return this.value;
   }

   public String getComment() {
      return this.comment;
   }

   /**
    * Returns null when no local currency ID is stored or the ID is NIL. Otherwise it finds the ID
    * in the given list and builds a currency container from it, using the list's conversion rates
    * map and group currency.
    */
   public InstanceDocumentCurrency getLocalCurrency(
         InstanceDocumentCurrencyList instanceDocumentCurrencyList) {
      Transaction trans = Transaction.current();
      if(readField(localCurrencyIndex, trans) == null)
      { 
         return null;
      }
      else if(((UUID)readField(localCurrencyIndex, trans)).isNIL())
      {
         return null;
      }
      return ((InstanceDocumentCurrency)instanceDocumentCurrencyList.findCurrency(
                  (UUID)readField(localCurrencyIndex, trans)).createContainer(
                  instanceDocumentCurrencyList.getCurrencyConversionRatesMap(), instanceDocumentCurrencyList.getGroupCurrency()));
   }
   
   /**
    * Reverses debitCreditToBool: a missing or NIL flag gives NONE, TRUE gives DEBIT, and FALSE
    * gives CREDIT.
    */
   public CommentDebitCredit getDebitCredit()
   {
      Transaction trans = Transaction.current();
      if(readField(debitCreditIndex, trans) == null || ((Bool)readField(debitCreditIndex, trans)).isNIL())
      {
         return CommentDebitCredit.NONE;
      }
      else if(((Bool)readField(debitCreditIndex, trans)).isTrue())
      {
         return CommentDebitCredit.DEBIT;
      }
      return CommentDebitCredit.CREDIT; 
   }

   public String getTransactionValue() {
      Transaction trans = Transaction.current();
      return ((String)readField(transactionValueIndex, trans));
   }

   /**
    * Uses the same lookup and null rules as getLocalCurrency, applied to the transaction currency
    * slot.
    */
   public InstanceDocumentCurrency getTransactionCurrency(
         InstanceDocumentCurrencyList instanceDocumentCurrencyList) {
      
      Transaction trans = Transaction.current();
      if(readField(transactionCurrencyIndex, trans) == null)
      { 
         return null;
      }
      else if(((UUID)readField(transactionCurrencyIndex, trans)).isNIL())
      {
         return null;
      }
      return ((InstanceDocumentCurrency)instanceDocumentCurrencyList.findCurrency(
         (UUID)readField(transactionCurrencyIndex, trans)).createContainer(
         instanceDocumentCurrencyList.getCurrencyConversionRatesMap(), instanceDocumentCurrencyList.getGroupCurrency()));

   }

   /**
    * Gives the same result as getDebitCredit, but for the transaction flag: null or NIL gives
    * NONE, TRUE gives DEBIT, and FALSE gives CREDIT.
    */
   public CommentDebitCredit getTransactionDebitCredit() {

      Transaction trans = Transaction.current();
      if(readField(transactionDebitIndex, trans) == null)
      { 
         return InstanceDocumentComment.CommentDebitCredit.NONE;
      }
      else if(!((Bool)readField(transactionDebitIndex, trans)).isNIL())
      {
         if(((Bool)readField(transactionDebitIndex, trans)).isTrue())
         {
            return CommentDebitCredit.DEBIT;
         }
         return CommentDebitCredit.CREDIT; 

      }
      return InstanceDocumentComment.CommentDebitCredit.NONE;
   }
   
   public boolean isTransactionCurrencyComment()
   {
      return this.isTransactionCurrencyComment;
   }
   
   /**
    * Appends one internalcomment child to target, using the attribute names the LNElement
    * constructor reads back. A currency or flag attribute is left out when its slot holds null.
    */
   public void fillXMLElement(LNElement target) {
      Transaction trans = Transaction.current();
      LNElement structElm = new LNElement("internalcomment");
      structElm.setAttribute("userOID", XMLUtil.toString(this.userOID));
      // Encodes the timestamp with Encodings so that the constructor can decode it back into a
      // UTC.
      structElm.setAttribute("time", Encodings.encodeToXML(this.timeStamp));
      structElm.setAttribute("value", this.value);
      structElm.setAttribute("comment", this.comment);
      if(readField(localCurrencyIndex, trans) != null)
      {
         structElm.setAttribute("localCurrency", Encodings.encodeToXML(
                                                   (UUID)readField(localCurrencyIndex, trans)));
      }
      if(readField(debitCreditIndex, trans) != null)
      {
         structElm.setAttribute("isdebit", Encodings.encodeToXML((Bool)readField(debitCreditIndex, trans)));
      }
      structElm.setAttribute("transactionValue", (String)readField(transactionValueIndex, trans));
      if(readField(transactionCurrencyIndex, trans) != null)
      {
         structElm.setAttribute("transactionCurrency", Encodings.encodeToXML((UUID)readField(transactionCurrencyIndex, trans)));
      }
      if(readField(transactionCurrencyIndex, trans) != null)
      {
         structElm.setAttribute("transactioncurrencyDebit", Encodings.encodeToXML((Bool)readField(transactionDebitIndex, trans)));
      }
      structElm.setAttribute("isTCcomment", XMLUtil.toString(this.isTransactionCurrencyComment));
      target.addChild(structElm);
   }

   
/**
 * These slot numbers are shared by readField, writeField and the _ln_ switches. Slots 0 to 9
 * follow the Java fields in declaration order and match the field count of 10.
 */
private static int userOIDIndex                    = 0;
private static int timeStampIndex                  = 1;
private static int valueIndex                      = 2;
private static int commentIndex                    = 3;
private static int localCurrencyIndex              = 4;
private static int debitCreditIndex                = 5;
private static int transactionValueIndex           = 6;
private static int transactionCurrencyIndex        = 7;
private static int transactionDebitIndex           = 8;
private static int transactionCurrencyCommentIndex = 9;
private static int spareIndex                      = 10;

/**
 * Returns the exception unchanged, so each catch block below rethrows the same
 * IllegalStateException it caught.
 */
private static IllegalStateException passThrough(IllegalStateException exp) {
   return exp;
}

/**
 * Any index outside 0 to 9 throws an IllegalStateException that names the index.
 */
public Object _ln_getFieldValue(int index) {
   try {
      switch (index) {
         case 0:  return this.userOID;
         case 1:  return this.timeStamp;
         case 2:  return this.value;
         case 3:  return this.comment;
         case 4:  return this.localCurrency;
         case 5:  return this.debitCredit;
         case 6:  return this.transactionValue;
         case 7:  return this.transactionCurrency;
         case 8:  return this.transactionDebit;
         case 9:  return this.isTransactionCurrencyComment;
         default: throw new IllegalStateException("wrong index: " + index);
      }
   } catch (IllegalStateException exp) {
      throw passThrough(exp);
   }
}

/**
 * Values must arrive boxed in the exact types cast here. Slot 0 needs a Long and slot 9 a Boolean,
 * so an Integer or null in those slots fails on the cast or the unboxing.
 */
public void _ln_setFieldValue(int index, Object value) {
   try {
      switch (index) {
         case 0:  this.userOID                   = ((Long)         value).longValue();  return;
         case 1:  this.timeStamp                 = ((UTC)          value);              return;
         case 2:  this.value                     = ((String)       value);              return;
         case 3:  this.comment                   = ((String)       value);              return;
         case 4:  this.localCurrency             = ((UUID)         value);              return;
         case 5:  this.debitCredit               = ((Bool)         value);              return;
         case 6:  this.transactionValue          = ((String)       value);              return;
         case 7:  this.transactionCurrency       = ((UUID)         value);              return;
         case 8:  this.transactionDebit          = ((Bool)         value);              return;
         case 9:  this.isTransactionCurrencyComment=((Boolean)     value).booleanValue();
                                                                                        return;
         default: throw new IllegalStateException("wrong index: " + index);
      }
   } catch (IllegalStateException exp) {
      throw passThrough(exp);
   }
}

/**
 * Matches the ten slots 0 to 9 handled by the switches.
 */
@Override
public int _ln_getFieldCount() {
   return 10;
}

public String _ln_getFieldName(int index) {
   try {
      switch (index) {
         case 0:  return "userOID";
         case 1:  return "timeStamp";
         case 2:  return "value";
         case 3:  return "comment";
         case 4:  return "localCurrency";
         case 5:  return "debitCredit";
         case 6:  return "transactionValue";
         case 7:  return "transactionCurrency";
         case 8:  return "transactionDebit";
         case 9:  return "isTransactionCurrencyComment";
         default: throw new IllegalStateException("wrong index: " + index);
      }
   } catch (IllegalStateException exp) {
      throw passThrough(exp);
   }
}

/**
 * Reports every one of the ten slots as not swapped. An index outside 0 to 9 throws, as in the
 * other _ln_ methods.
 */
public boolean _ln_isSwappedField(int index) {
   try {
      switch (index) {
         case 0:  return false;
         case 1:  return false;
         case 2:  return false;
         case 3:  return false;
         case 4:  return false;
         case 5:  return false;
         case 6:  return false;
         case 7:  return false;
         case 8:  return false;
         case 9:  return false;
         default: throw new IllegalStateException("wrong index: " + index);
      }
   } catch (IllegalStateException exp) {
      throw passThrough(exp);
   }
}

/**
 * Reads a slot through the given transaction's change manager, with no offset added to the index.
 */
private Object readField(int index, Transaction trans) {
   return _ln_getChangeManager(trans).getFieldValue(this, index + 0, trans);
}

private void writeField(Object value, int index, Transaction trans) {
   _ln_getChangeManager(trans).setFieldValue(this, index + 0, value, trans);
}

/**
 * Swapped slots are numbered after the parent class's fields, so index 0 here maps to the first
 * slot past super._ln_getFieldCount().
 */
private Object readSwappedField(int index, Transaction trans) {
   return trans.readSwapData(this, index + super._ln_getFieldCount());
}

private void writeSwappedField(Object value, int index, Transaction trans) {
   trans.writeSwapData(this, index + super._ln_getFieldCount(), (Data)value);
}

/**
 * Passes the constructor element to DefaultPersistentObject and sets no fields in this class.
 */
public PersistentComment(ln.imdb.persistent.LogConstructorElement constructorElement) {
   super(constructorElement);
}

public PersistentComment(ln.imdb.snapshot.api.InstanceConstructorElement constructorElement) {
  super(constructorElement);
}

}

//
// END - PersistentComment.java
//
