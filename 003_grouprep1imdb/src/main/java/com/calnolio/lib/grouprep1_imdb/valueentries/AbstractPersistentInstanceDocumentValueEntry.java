package com.calnolio.lib.grouprep1_imdb.valueentries;

import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.InstanceDocumentValueEntry;
import com.calnolio.lib.grouprep1_imdb.InstanceDocumentCurrencyList;

import ln.imdb.Persistent;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

/**
 * Persistent base for instance document value entries. Subclasses supply the conversion to an
 * editor container and the XML content of the entry.
 */
@Persistent
public abstract class AbstractPersistentInstanceDocumentValueEntry extends DefaultPersistentObject implements DefaultObjectGraphMember {


   private static int instanceCounter = 0;
   
   
   /**
    * Creates the value entry container for the persistent representation.
    * 
    * @param instanceDocumentCurrencyList
    *            The instance document currency list used to resolve the
    *            currencies of this entry.
    */
   public abstract InstanceDocumentValueEntry createContainer(InstanceDocumentCurrencyList instanceDocumentCurrencyList);

   /**
    * Fills the given XML element with the values of this entry.
    * 
    * @param target Target.
    */
   
   abstract void doFillXMLElement(LNElement target);

   /**
    * @return Returns the amount of values, this persistent value entries
    *         contains.
    */
   public int getValueCount()
   {
      // Default of one value per entry. Subclasses that hold several values override this.
      return 1;
   }
   
   /**
    * Fills the given XML element with the values of this entry and stores
    * the class name of this entry as attribute.
    */
   public final void fillXMLElement(LNElement target)
   {
      // Subclass content goes first and the className attribute last, so className overwrites any
      // attribute of that name the subclass set.
      doFillXMLElement(target);
      target.setAttribute("className", XMLUtil.toString(this.getClass().getName()));
   }


   /**
    * Used when restoring the entry from a log record; the element is only passed on to the
    * persistent base.
    */
   public AbstractPersistentInstanceDocumentValueEntry(LogConstructorElement element)
   {
      super(element);
   }


   public AbstractPersistentInstanceDocumentValueEntry(InstanceConstructorElement element)
   {
      super(element);
   }


   public AbstractPersistentInstanceDocumentValueEntry()
   {
      super();
  
   }

   
   
   }

//
// END - AbstractPersistentInstanceDocumentValueEntry.java
//
