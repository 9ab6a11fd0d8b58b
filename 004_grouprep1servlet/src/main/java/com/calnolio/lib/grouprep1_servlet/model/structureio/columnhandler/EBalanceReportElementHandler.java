/*
 * Specializes the instance-document element handler for the E-Bilanz category. It fixes the
 * license module, the display name of the workspace, the category key "EBilanz" and the accepted
 * workspace type, and it reads the workspace OID from the tree of the current element. Currency
 * lookup ignores both the collection and the requested name, and always builds a currency from the
 * E-Bilanz currency container.
 */
package com.calnolio.lib.grouprep1_servlet.model.structureio.columnhandler;

import com.calnolio.identifiable.database.model.Identifiable;
import com.calnolio.lib.grouprep1_imdb.InstanceDocumentCollection;
import com.calnolio.lib.grouprep1_imdb.InstanceDocumentCurrency;
import com.calnolio.lib.grouprep1_shared.container.InstanceDocumentCollectionCurrencyContainer;
import com.calnolio.lib.grouprep1_shared.container.TaxonomyWorkspaceType;
import com.calnolio.lisa.license.LicenseModule;
import com.calnolio.sarah.database.model.tree.Node;

import java.util.Set;

import ln.base_data.i18n.UIName;
import ln.base_data.text.Name;

import org.jetbrains.annotations.NotNull;

public class EBalanceReportElementHandler extends InstanceDocumentElementHandler {
    public static final String CATEGORY_E_BALANCE = "EBilanz";

    private static final TaxonomyWorkspaceType[] workspaceTypes = {
            TaxonomyWorkspaceType.E_BALANCE
    };

    public EBalanceReportElementHandler(Set<String> columnHandlers) {
        super(columnHandlers);
    }

    @Override
    public LicenseModule getLicenseModule(Identifiable tree) {
        return LicenseModule.E_BALANCE;
    }

    @NotNull
    @Override
    public UIName getWorkspaceName() {
        return UIName.DE("E-Bilanzmappen");
    }

    @Override
    public long getWorkspaceOID() {
        // Assumes the current element is a Node; any other element type fails here with a
        // ClassCastException.
        return ((Node) getElement()).getTree().getWorkspaceOID();
    }

    @Override
    public String getCategory() {
        return CATEGORY_E_BALANCE;
    }

    @Override
    TaxonomyWorkspaceType[] getWorkspaceTypes() {
        return workspaceTypes;
    }

    /**
     * Accepts a null category, an empty one, the wildcard "*" or "EBilanz" in any letter case, so
     * requests that name no category also reach this handler.
     */
    protected boolean categoryMatches(String category) {
        return category == null || category.isEmpty() || category.equals("*") || category.equalsIgnoreCase(CATEGORY_E_BALANCE);
    }

    @Override
    InstanceDocumentCurrency findCurrency(InstanceDocumentCollection instanceDocument, @NotNull Name currencyName) {
        return new InstanceDocumentCurrency(InstanceDocumentCollectionCurrencyContainer.E_BALANCE_CURRENCY_CONTAINER);
    }
}
