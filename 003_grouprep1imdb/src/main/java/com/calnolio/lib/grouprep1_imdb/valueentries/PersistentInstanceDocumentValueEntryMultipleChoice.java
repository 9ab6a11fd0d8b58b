/*
 * Holds a multiple-choice value entry as a persistent list of selected element UUIDs. It converts
 * that list to and from three forms: the editor's MultipleChoiceValueEntry, an XML element with
 * one ChoiceElementUUID child per selection, and the indexed field protocol of the persistence
 * layer. Either conversion constructor fills the list, and createContainer and doFillXMLElement
 * read it back. The _ln_ methods expose the list as field 0 under the persistent name
 * selectionElementUUIDList, reading and assigning the Java field directly.
 */
package com.calnolio.lib.grouprep1_imdb.valueentries;

import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.InstanceDocumentValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.MultipleChoiceValueEntry;
import com.calnolio.lib.grouprep1_imdb.InstanceDocumentCurrencyList;

import java.util.List;

import ln.base_data.Data;
import ln.base_data.other.UUID;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.persistent.collections.PersistentArrayList;
import ln.imdb.persistent.collections.PersistentList;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

public class PersistentInstanceDocumentValueEntryMultipleChoice extends AbstractPersistentInstanceDocumentValueEntry implements DefaultObjectGraphMember
{
  /** @ln.namemapping "selectionElementUUIDList" */
  private PersistentList<UUID> selectedElementUUIDs;
  /**
   * Slot 0 is the only index the _ln_ switches answer, and fieldCount and _ln_getFieldCount both
   * say 1, so adding a field means extending every switch together.
   */
  private static int selectedElementUUIDsFieldIndex = 0;
  private static int fieldCount = 1;

  /**
   * Counts one per stored UUID, so an entry with three selections reports 3 and an empty one
   * reports 0.
   */
  @Override
  public int getValueCount()
  {
    return selectedElementUUIDs.size();
  }

  public PersistentInstanceDocumentValueEntryMultipleChoice(MultipleChoiceValueEntry entry)
  {
    super();
    // The editor's UUID list is passed to a new PersistentArrayList, so the stored field is a
    // persistent list object, not the editor's own list object.
    selectedElementUUIDs = new PersistentArrayList<UUID>(entry.getSelectedListElementUUIDList());

  }

  @Override
  public InstanceDocumentValueEntry createContainer(InstanceDocumentCurrencyList instanceCurrencyList)
  {
    // Hands the stored persistent list itself to the editor entry; no new list is built here, and
    // the currency list is not consulted.
    return new MultipleChoiceValueEntry(selectedElementUUIDs);
  }

  @Override
  void doFillXMLElement(LNElement instanceDocumentEntry)
  {
    // Writes one ChoiceElementUUID child per UUID in list order; two UUIDs give two children, an
    // empty list gives none. These element and attribute names must match what loadChoiceUUIDs
    // reads, or a save and reload would lose the selection.
    for (UUID uuid : selectedElementUUIDs)
    {
      LNElement xmlSelectedUUID = new LNElement("ChoiceElementUUID");
      xmlSelectedUUID.setAttribute("uuid", XMLUtil.toString(uuid));
      instanceDocumentEntry.addChild(xmlSelectedUUID);
    }

  }

  public PersistentInstanceDocumentValueEntryMultipleChoice(LNElement xmlEntry)
  {
    super();
    // The list must exist before loadChoiceUUIDs appends to it.
    selectedElementUUIDs = new PersistentArrayList<UUID>();
    loadChoiceUUIDs(xmlEntry);
  }

  private void loadChoiceUUIDs(LNElement xmlEntry)
  {
    // The double cast retypes the children list without checking its elements, so a wrong element
    // type would only fail inside the loop. Children are read in document order, keeping the order
    // doFillXMLElement wrote.
    for (LNElement xmlChoiceElementUUID : (List<LNElement>) (List) xmlEntry.getChildren("ChoiceElementUUID"))
    {
      selectedElementUUIDs.add(XMLUtil.getUUIDOrNIL(xmlChoiceElementUUID, "uuid"));
    }

  }

  // Reflective field access used by the persistence layer
  public Object _ln_getFieldValue(int index)
  {
    // Only index 0 returns; any other index leaves the switch and reaches the
    // IllegalStateException below, and the catch rethrows the same exception object.
    try
    {
      switch (index)
      {
        case 0:
          return selectedElementUUIDs;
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

  public void _ln_setFieldValue(int index, Object value)
  {
    try
    {
      switch (index)
      {
        case 0:
          // Unchecked cast: a value that is not a PersistentList fails here with
          // ClassCastException, which the catch does not intercept.
          selectedElementUUIDs = (PersistentList) value;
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
          return "selectionElementUUIDList";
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
          // False marks field 0 as a normal field, so it is not stored through the swap-data path
          // of readSwappedField and writeSwappedField.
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

  public PersistentInstanceDocumentValueEntryMultipleChoice(LogConstructorElement element)
  {
    // The list is not assigned in this constructor body, so getValueCount would throw until
    // something assigns it, for example through _ln_setFieldValue.
    super(element);
  }

  public PersistentInstanceDocumentValueEntryMultipleChoice(InstanceConstructorElement element)
  {
    super(element);
  }

  // Returns the given exception unchanged
  private static IllegalStateException passThrough(IllegalStateException e)
  {
    return e;
  }

}
