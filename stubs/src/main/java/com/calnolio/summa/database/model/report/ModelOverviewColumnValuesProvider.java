// Stand-in for the host platform: only what this project calls.
package com.calnolio.summa.database.model.report;

import java.util.List;

import ln.base_data.i18n.UIName;
import ln.base_util.Tuple;

/** Columns a plug-in adds to the model overview: name and value. */
public interface ModelOverviewColumnValuesProvider {

    List<Tuple<UIName, Integer>> getColumns();
}
