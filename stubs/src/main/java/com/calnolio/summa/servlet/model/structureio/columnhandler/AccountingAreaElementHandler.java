// Stand-in for the host platform: only what this project calls.
package com.calnolio.summa.servlet.model.structureio.columnhandler;

import java.util.Iterator;
import java.util.Set;

import com.calnolio.identifiable.database.model.Identifiable;
import com.calnolio.summa.database.model.fi.fi_conso2.accountingarea_module.api.AccountingArea;
import com.calnolio.summa.servlet.web.action.LNActionException;

import ln.base_data.i18n.UIText;
import ln.base_data.text.NameData;
import ln.imdb.IMDB;

/** The structure IO of the accounting areas of the financial model (a module not in this project): rows name them by OID or "Name". */
public class AccountingAreaElementHandler extends ElementHandler<AccountingArea> {

    public AccountingAreaElementHandler(Set<String> additionalColumnsForOutput) {
        super(additionalColumnsForOutput);
    }

    @Override
    public String getCategory() {
        return "AccountingArea";
    }

    @Override
    protected Iterator<? extends Identifiable> getAllIdentifiables() {
        return IMDB.current().getObjects().stream().filter(AccountingArea.class::isInstance).map(AccountingArea.class::cast).iterator();
    }

    @Override
    protected NameData getNameOf(Identifiable element) {
        return element instanceof AccountingArea ? ((AccountingArea) element).getNameData() : null;
    }

    @Override
    protected AccountingArea checkAccessibility(Identifiable element, boolean forWriting) throws LNActionException {
        if (!(element instanceof AccountingArea)) {
            throw LNActionException.createInternalError(UIText.textDE("Das Objekt mit der OID '%1' ist kein Buchungskreis!").param("%1", element.getObjectID()).build());
        }
        return (AccountingArea) element;
    }
}
