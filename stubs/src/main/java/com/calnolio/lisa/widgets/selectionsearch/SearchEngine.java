// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.selectionsearch;

import java.util.List;

/** Finds entries for a search text. */
public interface SearchEngine<T> {

    List<T> search(String searchString);
}
