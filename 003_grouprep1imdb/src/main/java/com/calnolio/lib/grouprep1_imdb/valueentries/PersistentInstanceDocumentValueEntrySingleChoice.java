/*
 * Keeps a single-choice value entry as one persistent String holding the selected element's UUID.
 * It converts that value to and from the editor's SingleChoiceValueEntry and an XML attribute
 * named id. The conversion methods read and write it through readField and writeField with
 * Transaction.current(), so they need a current transaction and see the change manager's view of
 * field 0 rather than the raw Java field. The _ln_ methods expose the same field to the
 * persistence layer under the name id.
 */
package com.calnolio.lib.grouprep1_imdb.valueentries;

import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.InstanceDocumentValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.SingleChoiceValueEntry;
import com.calnolio.lib.grouprep1_imdb.InstanceDocumentCurrencyList;

import ln.base_data.Data;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

public class PersistentInstanceDocumentValueEntrySingleChoice extends AbstractPersistentInstanceDocumentValueEntry
    implements DefaultObjectGraphMember
{
  /** @ln.namemapping "id" */
  private String selectedElementUUID;
  /**
   * Slot 0 in the change manager and the only index the _ln_ switches accept.
   */
  private static int selectionFieldIndex = 0;
  private static int fieldCount = 1;

  @Override
  public InstanceDocumentValueEntry createContainer(InstanceDocumentCurrencyList instanceCurrencyList)
  {
    // Reads the selection through the change manager for the current transaction; no currency data
    // is involved, so instanceCurrencyList is not consulted.
    Transaction txn = Transaction.current();

    return new SingleChoiceValueEntry((String) readField(selectionFieldIndex, txn));
  }

  @Override
  public void doFillXMLElement(LNElement instanceDocumentEntry)
  {
    Transaction txn = Transaction.current();
    // Sets id on the entry element itself rather than adding a child element, and loadFromXML
    // reads that same attribute back.
    instanceDocumentEntry.setAttribute("id",
        XMLUtil.toString((String) readField(selectionFieldIndex, txn)));
  }

  public PersistentInstanceDocumentValueEntrySingleChoice(SingleChoiceValueEntry entry)
  {
    super();

    Transaction txn = Transaction.current();
    // A null selection is skipped, so this constructor leaves field 0 unwritten in the change
    // manager.
    if (entry.getSelectedElementUUIDString() != null)
    {
      writeField(entry.getSelectedElementUUIDString(), selectionFieldIndex, txn);
    }
  }

  public PersistentInstanceDocumentValueEntrySingleChoice(LNElement xmlEntry)
  {
    super();
    loadFromXML(xmlEntry);
  }

  private void loadFromXML(LNElement xmlEntry)
  {
    Transaction txn = Transaction.current();
    // Written with no null check, unlike the entry constructor, so whatever getString returns for
    // the id attribute is stored.
    writeField(XMLUtil.getString(xmlEntry, "id"), selectionFieldIndex, txn);
  }

  // Reflective field access used by the persistence layer
  public Object _ln_getFieldValue(int index)
  {
    try
    {
      switch (index)
      {
        case 0:
          return selectedElementUUID;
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
          // Unchecked cast: a non-String value fails here with ClassCastException, which the catch
          // does not intercept.
          selectedElementUUID = (String) value;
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
          // Must equal the @ln.namemapping name on the field; the same string is also the XML
          // attribute name used by doFillXMLElement and loadFromXML.
          return "id";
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
          // False marks field 0 as a normal field, read and written through readField and
          // writeField rather than swap data.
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

  public PersistentInstanceDocumentValueEntrySingleChoice(LogConstructorElement element)
  {
    // The selection is not written in this constructor body.
    super(element);
  }

  public PersistentInstanceDocumentValueEntrySingleChoice(InstanceConstructorElement element)
  {
    super(element);
  }

  // Returns the given exception unchanged
  private static IllegalStateException passThrough(IllegalStateException e)
  {
    return e;
  }

}
