/*
 * Models a folder in a taxonomy workspace that holds instance-document assignment tables,
 * separators and nested folders of the same kind. When the folder's parent is the document
 * collection itself, it shows the fixed name "Zuordnungstabellen", uses a bold row format, keeps
 * its general properties read-only and cannot be cut. Adding children and deleting are refused
 * while the enclosing collection is Closed; each check looks the collection up again through
 * InstanceDocumentUtil.getParentCollection. Template copies recurse: the new folder is attached
 * first, then each sortable child copies itself into it.
 */
package com.calnolio.lib.grouprep1_imdb;

import com.calnolio.identifiable.database.model.IdentifiableUtil;
import com.calnolio.identifiable.server.modelaccess.IllegalUserActionException;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lib.grouprep1_shared.NodeIDs;
import com.calnolio.lib.grouprep1_shared.container.TaxonomyWorkspaceType;
import com.calnolio.lib.grouprep1_shared.treedatanodes.TaxonomyElementTreeDataNode;
import com.calnolio.lisa.doc.html.MediaBlock;
import com.calnolio.lisa.util.Resources;
import com.calnolio.sarah.database.model.tree.LinkNode;
import com.calnolio.sarah.database.model.tree.Node;
import com.calnolio.sarah.database.model.tree.config.AddableChildrenConfig;
import com.calnolio.sarah.database.model.util.CopyContext;
import com.calnolio.sarah.database.model.util.HierarchyElement;
import com.calnolio.summa.shared.SummaKeys;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Symbol;
import ln.base_data.text.NameData;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.modeling.node.NodeID;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

public class InstanceDocumentAssignmentTableFolder extends AbstractTaxonomyFolder implements DefaultObjectGraphMember
{
  private static int folderCounter = 0;

  /**
   * Erzeugt eine Zuordnungstabellenmappe für den Arbeitsbereichstyp {@code workspaceType}.
   * 
   * @param workspaceType
   *          Der Arbeitsbereichstyp.
   */
  public InstanceDocumentAssignmentTableFolder( final TaxonomyWorkspaceType workspaceType )
  {
    // Only this constructor sets symbol and row format here; the XML and copy constructors leave
    // them to the superclass.
    super( workspaceType );
    setSymbol( Symbol.FOLDER_16 );
    setRowFormatID( Resources.FORMAT_FOLDER_4_STANDARD );
  }

  /**
   * Erzeugt eine Zuordnungstabellenmappe aus dem übergebenen {@link LNElement}.
   * 
   * @param element
   *          Das übergebene {@link LNElement}.
   */
  public InstanceDocumentAssignmentTableFolder( final LNElement element )
  {
    super( element );
  }

  /**
   * Kopier-Konstruktor.
   * 
   * @param template
   *          Die zu kopierende Mappe.
   */
  public InstanceDocumentAssignmentTableFolder( final AbstractTaxonomyFolder template )
  {
    super( template );
  }

  /**
   * Ermittelt ob {@code newParent} als übergeordnetes Element geeignet ist.
   * 
   * @param newParent
   *          Das zu prüfende Element.
   * @return {@code true}, falls {@code newParent} als übergeordnetes Element geeignet ist, andernfalls {@code false}.
   */
  public static boolean isNewParentSuitable( AbstractTaxonomyElement newParent )
  {
    // True exactly for instances of this class; null gives false.
    return ( newParent instanceof InstanceDocumentAssignmentTableFolder ) ? true : false;
  }

  @Override
  public NodeID getNodeID()
  {
    return NodeIDs.INSTANCE_DOCUMENT_ASSIGNMENT_TABLE_FOLDER;
  }

  @Override
  public AbstractTaxonomyElement doCreateTemplateCopy( final AbstractTaxonomyFolder targetParent,
      final CopyContext context )
  {
    final InstanceDocumentAssignmentTableFolder copy = new InstanceDocumentAssignmentTableFolder( this );
    // The copy is attached to targetParent before the children are copied into it.
    targetParent.addChild( copy );
    // The raw cast treats the sortable children as hierarchy elements; each is then cast to
    // AbstractTaxonomyElement, so any other element type throws ClassCastException.
    for ( final HierarchyElement child : (List<HierarchyElement>) (List) getSortableChildren() )
    {
      ( (AbstractTaxonomyElement) child ).createTemplateCopy( copy, context );
    }
    return copy;
  }

  @Override
  public String getNameAsString()
  {
    // Goes through getNameData, so a folder directly under the collection also displays the fixed
    // name.
    return DisplayDataFormatContextManager.toDisplayString( getNameData() );
  }

  @NotNull
  @Override
  public NameData getNameData()
  {
    if ( isParentDocumentCollection() )
    {
      return UIName.DE( "Zuordnungstabellen" );
    }

    return super.getNameData();
  }

  @NotNull
  @Override
  public Map<String, Object> getPanelData()
  {
    Map<String, Object> panelData = super.getPanelData();
    // General properties are editable except for a folder directly under the collection.
    panelData.put( "isFolderGeneralPropertiesEditable", !isParentDocumentCollection() );
    return panelData;
  }

  @Override
  public int getRowFormatID()
  {
    if ( isParentDocumentCollection() )
    {
      return Resources.FORMAT_FOLDER_4_STANDARD_BOLD;
    }

    return super.getRowFormatID();
  }

  @Override
  public boolean isCuttable()
  {
    if ( !super.isCuttable() )
    {
      return false;
    }
    // A folder directly under the collection, or under anything other than an assignment-table
    // folder, cannot be cut even when the superclass allows it.
    if ( !( getParent() instanceof InstanceDocumentAssignmentTableFolder ) )
    {
      return false;
    }
    return true;
  }

  @Override
  protected HierarchyElement doNewInstance( final CopyContext context )
  {
    // Ignores the context and does not walk the children, unlike doCreateTemplateCopy.
    return new InstanceDocumentAssignmentTableFolder( this );
  }

  protected AddableChildrenConfig getAddableChildrenConfig()
  {
    // Children may be assignment tables, separator markers or nested assignment-table folders.
    return AddableChildrenConfig
        .of( NodeIDs.INSTANCE_DOCUMENT_ASSIGNMENT_TABLE, com.calnolio.sarah.shared.workspace.NodeIDs.SEPARATOR_MARKER,
            NodeIDs.INSTANCE_DOCUMENT_ASSIGNMENT_TABLE_FOLDER );
  }

  @Override
  protected void checkAddChildIsAllowed( AbstractTaxonomyElement child )
  {
    // The child argument is not examined; only the state of the enclosing collection decides.
    InstanceDocumentCollection parentCollection = InstanceDocumentUtil.getParentCollection( this );

    if ( parentCollection.getDocumentCollectionState() == SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.InstanceDocumentCollectionState.Closed )
    {
      // The message names the collection kind: "Datenerfassungsmappe" for group reporting,
      // "E-Bilanzmappe" for every other workspace type.
      final UIName typeName = getWorkspaceType().isGroupReporting() ? UIName.DE( "Datenerfassungsmappe" )
          : UIName.DE( "E-Bilanzmappe" );
      throw new IllegalUserActionException( UIText.textDE( "Die Aktion kann nicht durchgef\u00fchrt werden, da die %1 geschlossen ist!" )
          .param( "%1", typeName ).build() );
    }
  }

  /**
   * Empty body: moving children is never refused here, not even in a Closed collection.
   */
  @Override
  protected void checkMoveChildIsAllowed( AbstractTaxonomyElement child )
  {
  }

  @Override
  protected boolean isKillAllowed()
  {
    // Deleting is refused for the fixed root folder, unless its collection is deleted with it, and
    // while the parent collection is Closed.
    if ( isParentDocumentCollection() && !isTreeKillingInProgress() )
    {
      // Returns here without looking up the collection.
      return false;
    }
    InstanceDocumentCollection parentCollection = InstanceDocumentUtil.getParentCollection( this );
    // A folder that passes the first check is deletable unless the collection is Closed. This also
    // holds for the folder directly under the collection during tree removal.
    return parentCollection.getDocumentCollectionState() != SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.InstanceDocumentCollectionState.Closed;
  }

  /**
   * Ermittelt ob sich das übergebene {@link Node} als Kind-Knoten eines {@code InstanceDocumentAssignmentTableFolder}
   * eignet.
   * 
   * @param node
   *          Der zu prüfende {@code Node}.
   * @return {@code true}, falls sich {@code node} eignet, andernfalls {@code false}.
   */
  @Override
  protected boolean isChildAddable( final Node node )
  {
    // Link nodes are rejected before the inherited check runs; any other node is accepted exactly
    // when the inherited check accepts it.
    if ( (Object) node instanceof LinkNode )
    {
      return false;
    }
    if ( !super.isChildAddable( node ) )
    {
      return false;
    }
    return true;
  }

  @Override
  protected TreeDataNode doCreateTreeDataNode()
  {
    // The tree node uses getNameData, so the fixed name also appears in the tree, and it is tagged
    // as ASSIGNMENT_TABLE_FOLDER.
    return new TaxonomyElementTreeDataNode( getObjectID(), getNameData(), this.getClass().getName(),
        getWorkspaceType(), IdentifiableUtil.getURIPath( this ),
        TaxonomyElementTreeDataNode.Type.ASSIGNMENT_TABLE_FOLDER );
  }

  @Override
  List<MediaBlock> getMediaBlocks()
  {
    // An assignment-table folder contributes no media blocks.
    return Collections.emptyList();
  }

  /**
   * Rebuilds from a log entry. It only delegates to the superclass.
   */
  public InstanceDocumentAssignmentTableFolder( LogConstructorElement parameters )
  {
    super( parameters );
  }

  /**
   * Rebuilds from a snapshot entry. It only delegates to the superclass.
   */
  public InstanceDocumentAssignmentTableFolder( InstanceConstructorElement parameters )
  {
    super( parameters );
  }

  /**
   * Returns the exception unchanged, so it can be used as "throw passThroughUserAction(ex)".
   */
  private static IllegalUserActionException passThroughUserAction( IllegalUserActionException ex ) {
    return ex;
  }

}
