// Stand-in for the host platform: only what this project calls.
package com.calnolio.summa.database.model.fi.fi_conso2.accountingarea_module.api;

import com.calnolio.identifiable.database.model.Identifiable;

/** An element of the accounting area tree: an accounting area or a folder of them. */
public interface AccountingAreaElement extends Identifiable {
}
