package com.calnolio.lib.grouprep1_imdb;

import com.calnolio.lib.grouprep1_shared.container.TaxonomyWorkspaceType;
import com.calnolio.summa.database.model.SummaRoot;
import com.calnolio.summa.database.model.report.ModelOverviewColumnValuesProvider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ln.base_data.i18n.UIName;
import ln.base_util.IteratorUtil;
import ln.base_util.Tuple;

/**
 * 
 * Spaltenwertprovider für {@code GroupReportCollection}-Objekte.
 *
 */
public class GroupReportModelOverviewColumnProvider implements ModelOverviewColumnValuesProvider
{
  /**
   * Returns two columns in fixed order: the number of group-reporting collections, then the
   * largest document count of any E-balance collection. Both values are recomputed by walking the
   * model on every call.
   */
  public List<Tuple<UIName, Integer>> getColumns()
  {
    List<Tuple<UIName, Integer>> columns = new ArrayList<Tuple<UIName, Integer>>();
    columns.add( new Tuple<UIName, Integer>( UIName.DE( "Datenerfassungsmappe" ), countGroupReportCollections() ) );
    columns.add( new Tuple<UIName, Integer>( UIName.DE( "max. Anzahl Berichtseinheiten einer E-Bilanzmappe" ),
        maxInstanceDocumentCount() ) );
    return columns;
  }

  /**
   * Zählt die vorhandenen {@link GroupReportCollection}s.
   * 
   * @return Die Anzahl der {@link GroupReportCollection}s
   */
  private static int countGroupReportCollections()
  {
    // Counts by running the iterator to its end, so the cost grows with the number of collections.
    return IteratorUtil.getIterationCount( SummaRoot.current().getSubModelRoot( TaxonomyManager.class )
        .getAllInstanceDocumentCollectionIterator( TaxonomyWorkspaceType.GROUP_REPORTING ) );
  }

  /**
   * Zählt die max. Anzahl an {@link InstanceDocument}en einer E-Bilanzmappe.
   * 
   * <p>
   * <i>Hinweis:</i> Wenn noch keine E-Bilanzmappe vorhanden ist erwarten wir 0.
   * </p>
   * 
   * @return Die max. Anzahl an {@link InstanceDocument}en einer E-Bilanzmappe.
   */
  private static int maxInstanceDocumentCount()
  {
    final Iterator<InstanceDocumentCollection> eBalances = SummaRoot.current().getSubModelRoot( TaxonomyManager.class )
        .getAllInstanceDocumentCollectionIterator( TaxonomyWorkspaceType.E_BALANCE );
    // Starting at 0 yields 0 when no E-balance collection exists. For collections with 3, 7 and 2
    // documents the result is 7.
    int maxCount = 0;
    while ( eBalances.hasNext() )
    {
      final int count = IteratorUtil.getIterationCount( eBalances.next().getInstanceDocumentIterator() );
      if ( count > maxCount )
      {
        maxCount = count;
      }
    }
    return maxCount;
  }
}
