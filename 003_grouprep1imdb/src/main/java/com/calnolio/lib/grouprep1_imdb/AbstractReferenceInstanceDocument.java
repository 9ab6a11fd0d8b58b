/*
 * An instance document tied to exactly one referenced object, which subclasses provide. The
 * reference supplies the ID for the tree data node and for model-locale name translation, and it
 * is added to the killing veto set. A transaction currency, also from the subclass, gives the
 * currency name, decimal digits and the only reported used object. Renaming an attached, non-root
 * document schedules a task update, and e-balance workspaces use a fixed currency container.
 */
package com.calnolio.lib.grouprep1_imdb;

import com.calnolio.identifiable.database.model.Identifiable;
import com.calnolio.identifiable.database.model.util.usage.ElementUser;
import com.calnolio.identifiable.database.model.util.usage.UsageOwner;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lib.grouprep1_shared.container.InstanceDocumentCollectionCurrencyContainer;
import com.calnolio.lib.grouprep1_shared.container.TaxonomyWorkspaceType;
import com.calnolio.lib.grouprep1_shared.treedatanodes.InstanceDocumentTreeDataNode;
import com.calnolio.lisa.locale.ModelLocaleManager;
import com.calnolio.lisa.locale.UILocaleManager;
import com.calnolio.lisa.util.Resources;
import com.calnolio.sarah.database.model.tree.Node;
import com.calnolio.sarah.database.model.util.CopyContext;
import com.calnolio.sarah.shared.misc.DPSectionJavaClassNameInfo;
import com.calnolio.summa.database.model.fi.fi_currency2.api.TransactionCurrency;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Symbol;
import ln.base_data.text.Name;
import ln.base_data.text.NameData;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.veto.KillingVetoableSet;
import ln.imdb.veto.KillingVetoer;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

/**
 * An {@link AbstractInstanceDocument} that applies to one other {@link Identifiable} in the database.
 */
public abstract class AbstractReferenceInstanceDocument extends AbstractInstanceDocument implements KillingVetoer, ElementUser, DefaultObjectGraphMember {

    /**
     * Only new documents get the instance-document symbol and the blue row format; copies and
     * XML-loaded documents leave these to the superclass. Because setSymbol is overridden, element
     * users are already notified during construction.
     */
    protected AbstractReferenceInstanceDocument(TaxonomyWorkspaceType workspaceType) {
        super(workspaceType);
        setSymbol(Symbol.INSTANCE_DOCUMENT_16);
        setRowFormatID(Resources.FORMAT_CONTENT_BLUE);
    }

    protected AbstractReferenceInstanceDocument(AbstractReferenceInstanceDocument original, CopyContext context) {
        super(original, context);
    }

    protected AbstractReferenceInstanceDocument(LNElement node) {
        super(node);
    }

    @Override
    public InstanceDocumentTreeDataNode doCreateTreeDataNode() {
        InstanceDocumentTreeDataNode node = super.doCreateTreeDataNode();
        node.setReferencedObjectID(getReferencedObject().getObjectID());
        return node;
    }

    /**
     * The subclass's map is put into the panel data under "keyReferences" on every getPanelData
     * call.
     */
    protected abstract Map<String, IdentifiableView> createReferencesMap();

    /**
     * The referenced object is placed in the veto set, tying its killing to this document's
     * vetoes.
     */
    public final void fillKillingVetos(KillingVetoableSet vetoSet) {
        vetoSet.add(getReferencedObject());
    }

    public abstract Identifiable getReferencedObject();

    protected abstract TransactionCurrency getTransactionCurrency();

    /**
     * Builds the ancestor names from the top down by inserting each parent at index 0. For
     * example, Root > Group > Folder > this gives [Root, Group, Folder]. The list is empty when
     * there is no parent.
     */
    public List<NameData> getPathToParent() {
        Node parent = getParent();
        List<NameData> nodePathNames = new ArrayList<>();
        while (parent != null) {
            nodePathNames.add(0, parent.getNameData());
            parent = parent.getParent();
        }
        return nodePathNames;
    }

    /**
     * The transaction currency is the only used object this class reports.
     */
    public Set<UsageOwner> getUsedObjects() {
        final Set<UsageOwner> result = new HashSet<>();
        result.add(getTransactionCurrency());
        return result;
    }

    @Override
    public void setSymbol(@NotNull Symbol s) {
        // Notification follows the superclass update, so element users see the new symbol.
        super.setSymbol(s);
        notifyElementUserChanged();
    }

    @Override
    @NotNull
    public final Map<String, Object> getPanelData() {
        // Adds to the map returned by the superclass, so that map must be mutable.
        Map<String, Object> result = super.getPanelData();
        result.put("keyReferences", createReferencesMap());
        return result;
    }

    @Override
    public InstanceDocumentCollectionCurrencyContainer getSelectedCurrencyContainer() {
        // E-balance workspaces always use the fixed e-balance container; others keep the
        // superclass choice.
        if (getWorkspaceType().isEBalance()) {
            return InstanceDocumentCollectionCurrencyContainer.E_BALANCE_CURRENCY_CONTAINER;
        } else {
            return super.getSelectedCurrencyContainer();
        }
    }

    /**
     * Names the same client DP section class as getDPSectionJavaClassNames below.
     */
    public String[] getDPSectionJavaClassNamesForTaskView() {
        return new String[] { "com.calnolio.lib.grouprep1_client.ReferenceInstanceDocumentDPSection" };
    }

    @Override
    @NotNull
    public NameData getModelLocaleName() {
        // Translation is keyed on the referenced object's ID, not this document's, with the
        // current UI locale.
        return ModelLocaleManager.getInstance().translate(getReferencedObject().getObjectID(), getNameData(), UILocaleManager.getUILocale());
    }

    @Override
    public boolean setName(@NotNull NameData nameData, boolean changeLocked) {
        boolean didSet = super.setName(nameData, changeLocked);
        // Tasks are updated only when the name was actually set, the document is not root and it
        // has a parent.
        if (!isRoot() && didSet && getParent() != null) {
            updateTasksAsPostDatabaseRunner(false);
        }
        return didSet;
    }

    @Override
    protected final Name getCurrencyName() {
        // Currency name and decimal digits both come from the subclass's transaction currency, and
        // these getters are final.
        return Name.safeValueOf(DisplayDataFormatContextManager.toDisplayString(getTransactionCurrency().getNameData()));
    }

    @Override
    protected final int getCurrencyDecimalDigits() {
        return getTransactionCurrency().getDecimalDigits();
    }

    protected DPSectionJavaClassNameInfo getDPSectionJavaClassNames() {
        return DPSectionJavaClassNameInfo.create(new String[] { "com.calnolio.lib.grouprep1_client.ReferenceInstanceDocumentDPSection" });
    }

    public AbstractReferenceInstanceDocument(LogConstructorElement element) {
        super(element);
    }

    public AbstractReferenceInstanceDocument(InstanceConstructorElement element) {
        super(element);
    }
}
