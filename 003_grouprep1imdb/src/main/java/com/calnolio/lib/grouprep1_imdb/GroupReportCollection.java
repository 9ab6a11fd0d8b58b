/*
 * Defines a concrete instance-document collection that identifies itself by the
 * group-report-collection node ID, labels its facet with a fixed German text and names one client
 * section class for its display. Every constructor hands its argument straight to the superclass.
 * Both copy hooks build the copy through the copy constructor, but only doNewInstance also
 * prepares the copy with the given copy context.
 */
package com.calnolio.lib.grouprep1_imdb;

import com.calnolio.lib.grouprep1_shared.NodeIDs;
import com.calnolio.lib.grouprep1_shared.container.TaxonomyWorkspaceType;
import com.calnolio.sarah.database.model.util.CopyContext;
import com.calnolio.sarah.database.model.util.HierarchyElement;
import com.calnolio.sarah.shared.misc.DPSectionJavaClassNameInfo;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.modeling.node.NodeID;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

/**
 * 
 * Repräsentiert die Datenerfassungsmappe
 *
 */
public class GroupReportCollection extends InstanceDocumentCollection implements DefaultObjectGraphMember
{
  /** Topic. */
  @NotNull
  public static Data FACET_TYPE = UIText.DE("Datenerfassungsmappe");

  private static int collectionCounter = 0;

  /**
   * Erzeugt eine Datenerfassungsmappe für die Konzernberichtserstattung.
   * 
   * @param workspaceType
   *          Der Arbeitsbereichstyp.
   */
  public GroupReportCollection( final TaxonomyWorkspaceType workspaceType )
  {
    super( workspaceType );
  }

  /**
   * Erzeugt eine Datenerfassungsmappe für die Konzernberichtserstattung aus dem übergebenen {@link LNElement}.
   * 
   * @param element
   *          Das {@link LNElement}.
   */
  public GroupReportCollection( final LNElement element )
  {
    super( element );
  }

  /**
   * Kopierkonstruktor.
   * 
   * @param groupReportCollection
   *          Die zu kopierende Datenerfassungsmappe.
   */
  public GroupReportCollection( final GroupReportCollection groupReportCollection )
  {
    super( groupReportCollection );
  }

  /**
   * Liefert die NodeID.
   * 
   * @see com.calnolio.lib.grouprep1_shared.NodeIDs#GROUP_REPORT_COLLECTION
   */
  @Override
  public NodeID getNodeID()
  {
    return NodeIDs.GROUP_REPORT_COLLECTION;
  }

  /**
   * Returns the shared static FACET_TYPE. The field is public and not final, so reassigning it
   * changes the result for every instance.
   */
  @NotNull
  public Data getFacetType()
  {
    return FACET_TYPE;
  }

  @Override
  protected HierarchyElement doNewInstance( final CopyContext context )
  {
    // The copy constructor copies from this collection. The copy context is applied afterwards,
    // and to the copy rather than to the original.
    final GroupReportCollection copy = new GroupReportCollection( this );
    // createInstanceDocumentCollectionCopy below leaves out this step and returns the bare copy.
    copy.createPostDatabaseAccessRunnerForCopy( context );
    return copy;
  }

  @Override
  protected InstanceDocumentCollection createInstanceDocumentCollectionCopy()
  {
    return new GroupReportCollection( this );
  }

  @Override
  protected DPSectionJavaClassNameInfo getDPSectionJavaClassNames()
  {
    // The client section is named by a string, so a rename of that class is not caught by the
    // compiler here.
    return DPSectionJavaClassNameInfo.create( "com.calnolio.lib.grouprep1_client.InstanceDocumentCollectionDPSection" );
  }

  /**
   * Rebuilds the collection from a persistence log entry. It only delegates to the superclass.
   */
  public GroupReportCollection( LogConstructorElement parameters )
  {
    super( parameters );
  }

  /**
   * Rebuilds the collection from a snapshot entry. It only delegates to the superclass.
   */
  public GroupReportCollection( InstanceConstructorElement parameters )
  {
    super( parameters );
  }

}
