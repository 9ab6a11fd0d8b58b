/*
 * Represents a report unit that adds a currency name and a decimal-digit count to the inherited
 * instance-document state. Both values live in two persistent slots placed after the superclass's
 * slots. readField and writeField shift the local index 0 or 1 by 34 and go through the current
 * transaction's change manager, while the _ln_ methods map the same absolute indices 34 and 35
 * onto the Java fields. The constructors take the values from a currency container, from XML
 * attributes or from another document, and fillXMLElement2 writes the same attributes back out.
 * importCurrency may overwrite them only while the model is not yet initialized.
 */
package com.calnolio.lib.grouprep1_imdb;

import com.calnolio.lib.grouprep1_shared.NodeIDs;
import com.calnolio.lib.grouprep1_shared.container.InstanceDocumentCollectionCurrencyContainer;
import com.calnolio.lib.grouprep1_shared.container.TaxonomyWorkspaceType;
import com.calnolio.lisa.util.Resources;
import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.sarah.database.model.tree.config.AddableChildrenConfig;
import com.calnolio.sarah.database.model.util.CopyContext;
import com.calnolio.sarah.shared.misc.DPSectionJavaClassNameInfo;

import java.util.Map;

import ln.base_data.Data;
import ln.base_data.other.Symbol;
import ln.base_data.text.Name;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.modeling.node.NodeID;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Die InstanceDocument repräsentiert eine Berichtseinheit.
 * 
 */
public final class InstanceDocument extends AbstractInstanceDocument implements DefaultObjectGraphMember
{
  /** Die Währungsbezeichnung. */
  private Name currencyName;

  /** Die Nachkommastellen. */
  private int decimalDigits;

  /** Der Index für die Eigenschaft currencyName. */
  private static int currencyNameIndex = 0;

  /** Der Index für die Eigenschaft decimalDigits. */
  private static int decimalDigitsIndex = 1;

  /** Reserved Index. */
  private static int reservedIndex = 2;

  /**
   * Erzeugt ein InstanceDocument.
   * 
   * @param currencyContainer
   *          Währungs-Container.
   * @param workspaceType
   *          Typ des Mappenarbeitsbereichs.
   */
  public InstanceDocument( final InstanceDocumentCollectionCurrencyContainer currencyContainer,
      final TaxonomyWorkspaceType workspaceType )
  {
    super( workspaceType );

    // Every field access needs the current transaction; it is fetched once and reused for both
    // writes.
    final Transaction txn = Transaction.current();
    setSymbol( Symbol.INSTANCE_DOCUMENT_16 );
    setRowFormatID( Resources.FORMAT_CONTENT_BLUE );

    writeField( currencyContainer.getCurrencyName(), currencyNameIndex, txn );
    // The int is boxed because slot values travel as Object; _ln_setFieldValue unboxes it again as
    // an Integer.
    writeField( Integer.valueOf( currencyContainer.getDecimalDigits() ), decimalDigitsIndex, txn );
  }

  /**
   * Erzeugt ein InstanceDocument aus dem übergebenen {@link LNElement}.
   * 
   * @param xmlElement
   *          das {@link LNElement}.
   */
  public InstanceDocument( final LNElement xmlElement )
  {
    super( xmlElement );

    final Transaction txn = Transaction.current();
    // Reads the same attribute names that fillXMLElement2 writes, so an exported document reads
    // back with its currency.
    writeField( Name.safeValueOf( XMLUtil.getString( xmlElement, "currencyName" ) ), currencyNameIndex, txn );
    writeField( Integer.valueOf( XMLUtil.getInteger( xmlElement, "currencyDecimalDigits" ) ), decimalDigitsIndex, txn );
  }

  /**
   * Kopierkonstruktor.
   * 
   * @param original
   *          Das zu kopierende InstanceDocument.
   * @param context
   *          Der {@link CopyContext}.
   */
  public InstanceDocument( final InstanceDocument original, final CopyContext context )
  {
    super( original, context );

    final Transaction txn = Transaction.current();
    // Reads the original's slots in the same transaction. The Name reference is written as it is,
    // while the digit count is unboxed and boxed again.
    writeField( (Name) original.readField( currencyNameIndex, txn ), currencyNameIndex, txn );
    writeField( Integer.valueOf( ( (Integer) original.readField( decimalDigitsIndex, txn ) ).intValue() ),
        decimalDigitsIndex, txn );
  }

  @Override
  public NodeID getNodeID()
  {
    return NodeIDs.INSTANCE_DOCUMENT;
  }

  @SuppressWarnings( "javadoc" )
  @NotNull
  @Override
  public Map<String, Object> getPanelData()
  {
    Map<String, Object> panelData = super.getPanelData();
    // Adds the inherited currency list under "keyCurrencyList" to the map from the superclass.
    panelData.put( "keyCurrencyList", getCurrencyList() );
    return panelData;
  }

  /**
   * Gibt die Java-Klassen-Namen von DPSections zurück, die in der Taskview eines InstanceDocuments angezeigt werden
   * sollen.
   * 
   * @return Java-Klassen-Namen der DPSections für die Taskview eines InstanceDocuments.
   */
  public String[] getDPSectionJavaClassNamesForTaskView()
  {
    // Names the same client section class as getDPSectionJavaClassNames.
    return new String[] { "com.calnolio.lib.grouprep1_client.InstanceDocumentDPSection" };
  }

  /**
   * {@inheritDoc}
   * <p>
   * Liefert für E-Bilanzen den E-Bilanz-Währungscontainer.
   * </p>
   */
  @Override
  public InstanceDocumentCollectionCurrencyContainer getSelectedCurrencyContainer()
  {
    // E-balance workspaces always get the fixed E-balance container, whatever the inherited
    // selection holds; all other workspace types fall back to the superclass.
    if ( getWorkspaceType().isEBalance() )
    {
      return InstanceDocumentCollectionCurrencyContainer.E_BALANCE_CURRENCY_CONTAINER;
    }
    else
    {
      return super.getSelectedCurrencyContainer();
    }
  }

  @Override
  protected InstanceDocument doNewInstance( final CopyContext context )
  {
    // The copy constructor already carries over the currency name and digits; name, currency
    // identifier and users are set explicitly below.
    final InstanceDocument copy = new InstanceDocument( this, context );
    copy.setName( getNameData() );
    copy.setCurrencyIdentifier( getCurrencyIdentifier() );
    // Maps this object's ID to the copy so that other objects copied in the same context can find
    // it.
    context.addOldToNewContext( getObjectID(), copy );

    // The partner dimension element UUID is carried over only when the context has the "CopyAll"
    // flag; otherwise the copy keeps whatever the constructor gave it.
    if ( context.containsCopyFlag( "CopyAll" ) )
    {
      copy.setPartnerDimensionElementUUID( getPartnerDimensionElementUUID() );
    }
    copy.updateUsers( getCreationUser(), getModificationUser(), getResponsibleUser() );
    return copy;
  }

  protected DPSectionJavaClassNameInfo getDPSectionJavaClassNames()
  {
    return DPSectionJavaClassNameInfo.create( "com.calnolio.lib.grouprep1_client.InstanceDocumentDPSection" );
  }

  /**
   * A report unit accepts no child types.
   */
  protected AddableChildrenConfig getAddableChildrenConfig()
  {
    return AddableChildrenConfig.empty();
  }

  @Override
  protected void fillXMLElement2( final LNElement xmlElement )
  {
    final Transaction txn = Transaction.current();
    // Inherited attributes are written first; the two currency attributes use names that differ
    // from the slot names ("currencyDecimalDigits" against "decimalDigits").
    super.fillXMLElement2( xmlElement );
    final Name name = (Name) readField( currencyNameIndex, txn );
    xmlElement.setAttribute( "currencyName", XMLUtil.toString( name.stringValue() ) );
    Integer decimalDigits = (Integer) readField( decimalDigitsIndex, txn );
    xmlElement.setAttribute( "currencyDecimalDigits", XMLUtil.toString( decimalDigits.intValue() ) );
  }

  @Override
  protected AbstractTaxonomyElement doCreateTemplateCopy( final AbstractTaxonomyFolder targetParent, final CopyContext context )
  {
    // doNewInstance already copies the currency, name and users and records the copy in the
    // context. This method adds the tree and attaches the copy to targetParent.
    final InstanceDocument copy = doNewInstance( context );
    copy.setTree( getTree() );
    targetParent.doAddChild( copy );
    context.addOldToNewContext( getObjectID(), copy );

    return copy;
  }

  @Override
  protected Name getCurrencyName()
  {
    final Transaction txn = Transaction.current();
    return (Name) readField( currencyNameIndex, txn );
  }

  @Override
  protected int getCurrencyDecimalDigits()
  {
    final Transaction txn = Transaction.current();
    // Unboxes the stored Integer, so the slot must hold a non-null Integer.
    return ( (Integer) readField( decimalDigitsIndex, txn ) ).intValue();
  }

  /**
   * Speichert die zum Import übergebenen Währungsdaten.
   * 
   * @param currencyNameData
   *          Name der Währung.
   * @param decimalDigitsData
   *          Nachkommastellen.
   */
  void importCurrency( @NotNull final Name currencyNameData, final int decimalDigitsData )
  {
    final Transaction txn = Transaction.current();

    try
    {
      // Once the model is initialized, the call throws instead of writing. Currency data can only
      // be replaced during a database import.
      if ( ModelRoot.isModelInitialized() )
      {
        throw new IllegalStateException( "snh: only allowed on database-import!" );
      }
    }
    catch ( final IllegalStateException ex )
    {
      // Rethrows the same exception unchanged, so the caller sees the IllegalStateException from
      // above.
      throw passThroughState( ex );
    }

    writeField( currencyNameData, currencyNameIndex, txn );
    writeField( Integer.valueOf( decimalDigitsData ), decimalDigitsIndex, txn );
  }

  /**
   * Rebuilds from a log entry. This constructor does not write the currency slots itself.
   */
  public InstanceDocument( LogConstructorElement parameters )
  {
    super( parameters );
  }

  public InstanceDocument( InstanceConstructorElement parameters )
  {
    super( parameters );
  }

  /**
   * Takes absolute indices. For example, index 35 gives 35 - 34 = 1, which returns decimalDigits
   * boxed as an Integer. Indices below 34 go to the superclass, and any other index at or above 34
   * throws with the index in the message.
   */
  @Override
  public Object _ln_getFieldValue( int index ) {
    try {
      if ( index < 34 ) {
        return super._ln_getFieldValue( index );
      }
      switch ( index - 34 ) {
        case 0: return currencyName;
        case 1: return decimalDigits;
      }
      throw new IllegalStateException( "wrong index: " + index );
    }
    catch ( final IllegalStateException ex ) {
      throw passThroughState( ex );
    }
  }

  /**
   * Mirrors _ln_getFieldValue. A value for index 35 must be an Integer: null fails when it is
   * unboxed and another type fails the cast. Index 34 requires a Name or null.
   */
  @Override
  public void _ln_setFieldValue( int index, Object value ) {
    try {
      if ( index < 34 ) {
        super._ln_setFieldValue( index, value );
        return;
      }
      switch ( index - 34 ) {
        case 0: currencyName = (Name)value; return;
        case 1: decimalDigits = ((Integer)value).intValue(); return;
      }
      throw new IllegalStateException( "wrong index: " + index );
    }
    catch ( final IllegalStateException ex ) {
      throw passThroughState( ex );
    }
  }

  @Override
  public int _ln_getFieldCount() {
    // 34 inherited slots plus this class's two; this count must stay in step with the switch
    // cases.
    return 36;
  }

  /**
   * Returns the slot names "currencyName" and "decimalDigits" for indices 34 and 35.
   */
  @Override
  public String _ln_getFieldName( int index ) {
    try {
      if ( index < 34 ) {
        return super._ln_getFieldName( index );
      }
      switch ( index - 34 ) {
        case 0: return "currencyName";
        case 1: return "decimalDigits";
      }
      throw new IllegalStateException( "wrong index: " + index );
    }
    catch ( final IllegalStateException ex ) {
      throw passThroughState( ex );
    }
  }

  /**
   * Both of this class's own slots report false.
   */
  @Override
  public boolean _ln_isSwappedField( int index ) {
    try {
      if ( index < 34 ) {
        return super._ln_isSwappedField( index );
      }
      switch ( index - 34 ) {
        case 0: return false;
        case 1: return false;
      }
      throw new IllegalStateException( "wrong index: " + index );
    }
    catch ( final IllegalStateException ex ) {
      throw passThroughState( ex );
    }
  }

  /**
   * Converts a local index into an absolute slot, for example decimalDigitsIndex 1 becomes 35. The
   * value is read through the change manager, not from the Java field.
   */
  private Object readField( int index, Transaction txn ) {
    return _ln_getChangeManager( txn ).getFieldValue( this, index + 34, txn );
  }

  /**
   * Writes through the change manager of the transaction, which then sets the Java field through
   * _ln_setFieldValue.
   */
  private void writeField( Object value, int index, Transaction txn ) {
    _ln_getChangeManager( txn ).setFieldValue( this, index + 34, value, txn );
  }

  /**
   * Offsets by the superclass's field count as reported at runtime, not by the constant 34.
   */
  private Object readSwapField( int index, Transaction txn ) {
    return txn.readSwapData( this, index + super._ln_getFieldCount() );
  }

  private void writeSwapField( Object value, int index, Transaction txn ) {
    // The value is cast to Data, so a value of any other type throws ClassCastException.
    txn.writeSwapData( this, index + super._ln_getFieldCount(), (Data)value );
  }

  /**
   * Returns the exception unchanged, so callers can write "throw passThroughState(ex)".
   */
  private static IllegalStateException passThroughState( IllegalStateException ex ) {
    return ex;
  }

}
