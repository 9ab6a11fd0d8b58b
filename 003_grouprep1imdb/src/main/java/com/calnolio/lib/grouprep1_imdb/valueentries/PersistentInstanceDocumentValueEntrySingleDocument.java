/*
 * Keeps a single-document value entry as a persistent list of PersistentEntrySingleDocument
 * objects, one per editor entry. It converts that list to and from the editor's
 * SingleDocumentValueEntry and XML singleDocumentEntry children. Through getTransactions the same
 * list object is given to AbstractPersistentTransactionCurrencyHolder, so the superclass works on
 * exactly the entries these methods fill. createContainer needs the instance's currency list,
 * because each entry converts itself with it and a currency container is built from its local
 * currency, conversion rates and group currency. The _ln_ methods expose the list as field 0 named
 * singleDocumentEntries.
 */
package com.calnolio.lib.grouprep1_imdb.valueentries;

import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.InstanceDocumentValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.SingleDocumentValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.detailoutline.InstanceDocumentEditorSingleDocumentEntry;
import com.calnolio.lib.grouprep1_imdb.InstanceDocumentCurrencyList;
import com.calnolio.lib.grouprep1_shared.container.InstanceDocumentCollectionCurrencyContainer;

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

public class PersistentInstanceDocumentValueEntrySingleDocument
    extends
    AbstractPersistentTransactionCurrencyHolder<PersistentEntrySingleDocument>
    implements DefaultObjectGraphMember
{

  /** @ln.namemapping "singleDocumentEntries" */
  private PersistentList<PersistentEntrySingleDocument> entries;
  /**
   * Slot 0 is the only index the _ln_ switches accept; fieldCount and _ln_getFieldCount both say
   * 1.
   */
  private static int entriesFieldIndex = 0;
  private static int fieldCount = 1;

  @Override
  public int getValueCount()
  {
    // One per stored document entry; an entry built from an empty editor list reports 0.
    return entries.size();
  }

  public PersistentInstanceDocumentValueEntrySingleDocument(
      SingleDocumentValueEntry entry)
  {
    super();

    entries = new PersistentArrayList<PersistentEntrySingleDocument>();
    // The double cast retypes the returned list without checking its elements, so a wrong element
    // type surfaces as ClassCastException inside the loop, not here.
    List<InstanceDocumentEditorSingleDocumentEntry> transientEntries = (List<InstanceDocumentEditorSingleDocumentEntry>) (List) entry
        .getEntryValuePerTransactionCurrencyContainerList();
    for (InstanceDocumentEditorSingleDocumentEntry transientEntry : transientEntries)
    {
      // Each editor entry becomes a new persistent entry in the same order; an empty editor list
      // leaves an empty, non-null list.
      entries.add(new PersistentEntrySingleDocument(transientEntry));
    }

  }

  @Override
  public InstanceDocumentValueEntry createContainer(
      InstanceDocumentCurrencyList instanceCurrencyList)
  {

    // Each persistent entry converts itself with the same currency list, so the editor entries
    // keep the stored order.
    List singleDocEntries = new ArrayList();
    for (PersistentEntrySingleDocument entry : entries)
    {
      singleDocEntries.add(entry.toEntry(instanceCurrencyList));
    }

    // The container comes from the instance's local currency, given the conversion rates map and
    // the group currency, and it is passed to the editor entry beside the converted rows.
    InstanceDocumentCollectionCurrencyContainer instanceDocumentEditorCurrencyContainer = instanceCurrencyList
        .getLocalCurrency().createContainer(
            instanceCurrencyList.getCurrencyConversionRatesMap(),
            instanceCurrencyList.getGroupCurrency());
    return new SingleDocumentValueEntry(
        instanceDocumentEditorCurrencyContainer, singleDocEntries);
  }

  @Override
  public void doFillXMLElement(LNElement instanceDocumentEntry)
  {
    for (PersistentEntrySingleDocument entry : entries)
    {
      // Each entry serializes itself under the child name singleDocumentEntry, which must match
      // what loadFromXML selects, or reloaded entries would be dropped.
      instanceDocumentEntry.addChild(entry.toXMLElement("singleDocumentEntry"));
    }

  }

  /**
   * Returns the field itself, not a copy, so changes the superclass makes through it change this
   * entry's stored list.
   */
  @Override
  PersistentList<PersistentEntrySingleDocument> getTransactions()
  {
    return entries;
  }

  public PersistentInstanceDocumentValueEntrySingleDocument(LNElement xmlEntry)
  {
    super();
    // The list must exist before loadFromXML appends to it.
    entries = new PersistentArrayList<PersistentEntrySingleDocument>();
    loadFromXML(xmlEntry);
  }

  private void loadFromXML(LNElement xmlEntry)
  {
    // Only singleDocumentEntry children are read, in document order; other children are ignored.
    for (LNElement xmlSingleDoc : (List<LNElement>) (List) xmlEntry
        .getChildren("singleDocumentEntry"))
    {
      entries.add(new PersistentEntrySingleDocument(xmlSingleDoc));
    }
  }

  // Reflective field access used by the persistence layer
  public Object _ln_getFieldValue(int index)
  {
    try
    {
      switch (index)
      {
        case 0:
          return entries;
        default:
          break;
      }
    }
    catch (IllegalStateException e)
    {
      throw passThrough(e);
    }
    // Reached for every index except 0; the catch above rethrows the same exception object
    // unchanged.
    throw new IllegalStateException("wrong index: " + index);
  }

  public void _ln_setFieldValue(int index, Object value)
  {
    try
    {
      switch (index)
      {
        case 0:
          // Unchecked cast: a value that is not a PersistentList fails here with
          // ClassCastException, which the catch does not intercept.
          entries = (PersistentList) value;
          return;
        default:
          break;
      }
    }
    catch (IllegalStateException e)
    {
      throw passThrough(e);
    }
    throw new IllegalStateException("wrong index: " + index);
  }

  @Override
  public int _ln_getFieldCount()
  {
    return 1;
  }

  public String _ln_getFieldName(int index)
  {
    try
    {
      switch (index)
      {
        case 0:
          // Must stay equal to the @ln.namemapping name on the field.
          return "singleDocumentEntries";
        default:
          break;
      }
    }
    catch (IllegalStateException e)
    {
      throw passThrough(e);
    }
    throw new IllegalStateException("wrong index: " + index);
  }

  public boolean _ln_isSwappedField(int index)
  {
    try
    {
      switch (index)
      {
        case 0:
          // False marks the list as a normal field rather than swap data.
          return false;
        default:
          break;
      }
    }
    catch (IllegalStateException e)
    {
      throw passThrough(e);
    }
    throw new IllegalStateException("wrong index: " + index);
  }

  private Object readField(int index, Transaction txn)
  {
    // Own fields start at offset 0 in the change manager, so the index is passed on unchanged.
    return _ln_getChangeManager(txn).getFieldValue(this, index + 0, txn);
  }

  private void writeField(Object value, int index, Transaction txn)
  {
    _ln_getChangeManager(txn).setFieldValue(this, index + 0, value, txn);
  }

  // Swapped fields are stored after the superclass fields
  private Object readSwappedField(int index, Transaction txn)
  {
    // For example, with a superclass reporting 2 fields, swapped index 0 maps to slot 2.
    return txn.readSwapData(this, index + super._ln_getFieldCount());
  }

  private void writeSwappedField(Object value, int index, Transaction txn)
  {
    txn.writeSwapData(this, index + super._ln_getFieldCount(), (Data) value);
  }

  public PersistentInstanceDocumentValueEntrySingleDocument(LogConstructorElement element)
  {
    // The list is not assigned in this constructor body, so getValueCount and getTransactions
    // depend on something else assigning it, for example _ln_setFieldValue.
    super(element);
  }

  public PersistentInstanceDocumentValueEntrySingleDocument(InstanceConstructorElement element)
  {
    super(element);
  }

  // Returns the given exception unchanged
  private static IllegalStateException passThrough(IllegalStateException e)
  {
    return e;
  }

}
