/*
 * Specializes the instance document element handler for the group reporting workspace by fixing
 * its category, license module, workspace type and display name. The workspace OID is taken from
 * the tree of the element's node. Currency lookup accepts only a name that matches exactly one
 * currency in the collection and throws an action exception otherwise.
 */
package com.calnolio.lib.grouprep1_servlet.model.structureio.columnhandler;

import com.calnolio.identifiable.database.model.Identifiable;
import com.calnolio.lib.grouprep1_imdb.InstanceDocumentCollection;
import com.calnolio.lib.grouprep1_imdb.InstanceDocumentCurrency;
import com.calnolio.lib.grouprep1_shared.container.TaxonomyWorkspaceType;
import com.calnolio.lisa.license.LicenseModule;
import com.calnolio.sarah.database.model.tree.Node;
import com.calnolio.summa.servlet.web.action.LNActionException;

import java.util.List;
import java.util.Set;

import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Name;

import org.jetbrains.annotations.NotNull;

public class GroupReportElementHandler extends InstanceDocumentElementHandler {

    /**
     * The only workspace type this handler returns from getWorkspaceTypes.
     */
    private final static TaxonomyWorkspaceType[] workspaceTypes = new TaxonomyWorkspaceType[] {
            TaxonomyWorkspaceType.GROUP_REPORTING
    };

    public static final String CATEGORY_GROUP_REPORT = "GroupReport";

    public GroupReportElementHandler(Set<String> excludedColumnIDs) {
        super(excludedColumnIDs);
    }

    @Override
    public long getWorkspaceOID() {
        // Casts the element to Node, so it must be a tree node for this call to succeed.
        return ((Node) getElement()).getTree().getWorkspaceOID();
    }

    @Override
    public @NotNull UIName getWorkspaceName() {
        // The display name is a fixed German name and does not depend on the element.
        return UIName.DE("Datenerfassungsmappen");
    }

    @Override
    public String getCategory() {
        return CATEGORY_GROUP_REPORT;
    }

    @Override
    public LicenseModule getLicenseModule(Identifiable element) {
        return LicenseModule.GROUP_REPORTING;
    }

    @Override
    TaxonomyWorkspaceType[] getWorkspaceTypes() {
        return workspaceTypes;
    }

    protected boolean categoryMatches(String category) {
        // Matches when the category is missing, empty, the wildcard "*", or "GroupReport" in any
        // letter case; "groupreport" matches and "Other" does not.
        return category == null || category.isEmpty() || category.equals("*") || category.equalsIgnoreCase(CATEGORY_GROUP_REPORT);
    }

    @Override
    InstanceDocumentCurrency findCurrency(InstanceDocumentCollection collection, @NotNull Name currencyName) throws LNActionException {
        return getCurrencyByNameThrowException(collection, currencyName);
    }

    /**
     * Exactly one match is returned, no match throws a not-found error, and two or more matches
     * throw a duplicate error.
     */
    public static InstanceDocumentCurrency getCurrencyByNameThrowException(InstanceDocumentCollection collection, @NotNull Name pName) throws LNActionException {
        final List<InstanceDocumentCurrency> currencies = collection.getCurrencyByName(pName);
        if (currencies.size() == 1) {
            return currencies.get(0);
        } else if (currencies.isEmpty()) {
            throw LNActionException.createInternalError(UIText.textDE("Die W\u00e4hrung '%1' konnte nicht gefunden werden!").param("%1", Name.safeValueOf(pName)).build());
        } else {
            throw LNActionException.createInternalError(UIText.textDE("Die W\u00e4hrung '%1' wurde mehrfach in der Datenerfassungsmappe gefunden!").param("%1", Name.safeValueOf(pName)).build());
        }
    }
}
