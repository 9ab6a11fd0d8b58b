// Stand-in for the host platform: only what this project calls.
package com.calnolio.summa.database.model.fi.fi_conso2.accountingarea_module.businesslogic;

import java.util.Iterator;

import com.calnolio.identifiable.database.model.util.usage.ElementUser;

/** A plug-in's users of accounting areas and of scripts. */
public interface ElementUserProviderService {

    Iterator<? extends ElementUser> getAccountingAreaElementUserIterator();

    Iterator<? extends ElementUser> getScriptElementUserIterator();
}
