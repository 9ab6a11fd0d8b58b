/*
 * Keeps a single-item value entry as a persistent list of PersistentEntrySingleItem objects. It
 * converts that list to and from the editor's SingleItemValueEntry and XML singleItemEntry
 * children. Each persistent entry converts itself in both directions, through its constructors,
 * toEntry and toXMLElement, so this class only loops over the list in order. Turning it back into
 * the editor form needs no currency data. The _ln_ methods expose the list to the persistence
 * layer as field 0 named singleItemList, and getSingleItemList lets callers iterate it.
 */
package com.calnolio.lib.grouprep1_imdb.valueentries;

import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.InstanceDocumentValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.SingleItemValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.detailoutline.InstanceDocumentEditorSingleItemEntry;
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

public class PersistentInstanceDocumentValueEntrySingleItem extends AbstractPersistentInstanceDocumentValueEntry
    implements DefaultObjectGraphMember
{
  /** @ln.namemapping "singleItemList" */
  private PersistentList<PersistentEntrySingleItem> entries;
  /**
   * Slot 0 is the only index the _ln_ switches accept; fieldCount and _ln_getFieldCount both say
   * 1.
   */
  private static int entriesFieldIndex = 0;
  private static int fieldCount = 1;

  @Override
  public int getValueCount()
  {
    // One per stored item; an entry built from an empty editor list reports 0.
    return entries.size();
  }

  public PersistentInstanceDocumentValueEntrySingleItem(SingleItemValueEntry entry)
  {
    super();
    entries = new PersistentArrayList<PersistentEntrySingleItem>();
    // The double cast retypes the editor's list without checking its elements, so a wrong element
    // type fails inside the loop. Items are copied in order into new persistent entries.
    for (InstanceDocumentEditorSingleItemEntry singleItem : (List<InstanceDocumentEditorSingleItemEntry>) (List) entry.getValueEntryList())
    {
      entries.add(new PersistentEntrySingleItem(singleItem));
    }

  }

  @Override
  public InstanceDocumentValueEntry createContainer(InstanceDocumentCurrencyList instanceCurrencyList)
  {
    List singleItemList = new ArrayList();
    // The currency list is not used here; each item converts with toEntry() alone, keeping the
    // stored order.
    for (PersistentEntrySingleItem persistentSingleItem : entries)
    {
      singleItemList.add(persistentSingleItem.toEntry());
    }
    return new SingleItemValueEntry(singleItemList);
  }

  @Override
  public void doFillXMLElement(LNElement instanceDocumentEntry)
  {
    for (PersistentEntrySingleItem entry : entries)
    {
      // The child name singleItemEntry must match what loadFromXML selects, or reloaded items
      // would be dropped.
      instanceDocumentEntry.addChild(entry.toXMLElement("singleItemEntry"));
    }

  }

  public PersistentInstanceDocumentValueEntrySingleItem(LNElement xmlEntry)
  {
    super();
    // The list must exist before loadFromXML appends to it.
    entries = new PersistentArrayList<PersistentEntrySingleItem>();
    loadFromXML(xmlEntry);

  }

  private void loadFromXML(LNElement xmlEntry)
  {
    // Only singleItemEntry children are read, in document order; other children are ignored.
    for (LNElement xmlSingleItem : (List<LNElement>) (List) xmlEntry.getChildren("singleItemEntry"))
    {
      entries.add(new PersistentEntrySingleItem(xmlSingleItem));

    }

  }

  public Iterable<? extends PersistentEntrySingleItem> getSingleItemList()
  {
    // Returns the stored list itself typed as Iterable, so callers can iterate over it without
    // calling the List methods such as add.
    return entries;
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
          return "singleItemList";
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
    return txn.readSwapData(this, index + super._ln_getFieldCount());
  }

  private void writeSwappedField(Object value, int index, Transaction txn)
  {
    txn.writeSwapData(this, index + super._ln_getFieldCount(), (Data) value);
  }

  public PersistentInstanceDocumentValueEntrySingleItem(LogConstructorElement element)
  {
    // The list is not assigned in this constructor body, so getValueCount and getSingleItemList
    // depend on something else assigning it, for example _ln_setFieldValue.
    super(element);
  }

  public PersistentInstanceDocumentValueEntrySingleItem(InstanceConstructorElement element)
  {
    super(element);
  }

  // Returns the given exception unchanged
  private static IllegalStateException passThrough(IllegalStateException e)
  {
    return e;
  }

}
