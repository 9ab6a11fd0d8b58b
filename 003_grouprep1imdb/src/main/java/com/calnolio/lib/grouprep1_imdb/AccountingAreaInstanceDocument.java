/*
 * Wraps one accounting area as a referenced instance document. The area is kept in persistent
 * field slot 34, right after the 34 slots the superclass reports, and every read or write of it
 * goes through the current transaction's change manager via getAreaValue and setAreaValue. Each
 * constructor stores the area first and only then calls fireListenerModified. The document's name
 * always follows the area's name: the setName override substitutes it, and propertyChange
 * reapplies it when the registered area reports a change. XML export writes the area's object ID,
 * which the XML constructor resolves back into the slot.
 */
package com.calnolio.lib.grouprep1_imdb;

import com.calnolio.identifiable.database.model.Identifiable;
import com.calnolio.identifiable.database.model.listener.ListenerRegistrationHelper;
import com.calnolio.identifiable.database.model.listener.PersistentNotificationKey;
import com.calnolio.identifiable.database.model.listener.PersistentPropertyChangeListener;
import com.calnolio.identifiable.database.model.listener.PropertyChangeEvent;
import com.calnolio.identifiable.database.model.util.usage.UsageOwner;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lib.grouprep1_shared.NodeIDs;
import com.calnolio.lib.grouprep1_shared.container.TaxonomyWorkspaceType;
import com.calnolio.sarah.database.model.tree.config.AddableChildrenConfig;
import com.calnolio.sarah.database.model.util.CopyContext;
import com.calnolio.sarah.database.model.xml.XMLRestoreContext;
import com.calnolio.summa.database.model.fi.fi_conso2.accountingarea_module.api.AccountingArea;
import com.calnolio.summa.database.model.fi.fi_currency2.api.TransactionCurrency;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.other.Symbol;
import ln.base_data.text.NameData;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.modeling.node.NodeID;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Instance document for referencing an accounting area element.
 * 
 */
public class AccountingAreaInstanceDocument
	extends AbstractReferenceInstanceDocument
	implements PersistentPropertyChangeListener, DefaultObjectGraphMember
{
	/**
	 * Backing field for slot 34; the class's own methods reach it through the change manager,
	 * while _ln_getFieldValue and _ln_setFieldValue read and write it directly.
	 */
	private AccountingArea accountingArea;

	/**
	 * Offset of the area within this class's own slots; getAreaValue and setAreaValue add 34, so 0
	 * addresses slot 34.
	 */
	private static int accountingAreaIndex = 0;
	private static int spareIndex = (accountingAreaIndex + 1) ;

	public AccountingAreaInstanceDocument(
		AccountingArea accountingArea,
		TaxonomyWorkspaceType containerType)
	{
		super (containerType);
		Transaction transaction = Transaction.current();
		// The area is stored before setName because the two-argument setName override reads the
		// name back from this slot rather than from its argument.
		this.setAreaValue(accountingArea, accountingAreaIndex, transaction);
		setName(accountingArea.getNameData());

		fireListenerModified();
	}

	public AccountingAreaInstanceDocument(LNElement element)
	{
		super (element);
		// Fills the slot from the accountingAreaOID attribute that fillXMLElement2 writes, before
		// listeners are notified.
		restoreAccountingArea(element);

		fireListenerModified();
	}

	/**
	 * Copy constructor.
	 */
	private AccountingAreaInstanceDocument(
		AccountingAreaInstanceDocument other,
		CopyContext copyContext)
	{
		super (other, copyContext);
		Transaction transaction = Transaction.current();
		// The copy points to the same AccountingArea object read from the other document's slot;
		// the area itself is not duplicated.
		setAreaValue((AccountingArea) other.getAreaValue(accountingAreaIndex, transaction), accountingAreaIndex, transaction);

		fireListenerModified();
	}

	@Override
	public NodeID getNodeID()
	{
		return NodeIDs.ACCOUNTING_AREA_INSTANCE_DOCUMENT;
	}

	@Override
	public Identifiable getReferencedObject()
	{
		Transaction transaction = Transaction.current();
		return (AccountingArea) getAreaValue(accountingAreaIndex, transaction);
	}

	@Override
	public Set<UsageOwner> getUsedObjects()
	{
		Transaction transaction = Transaction.current();
		Set<UsageOwner> usedObjects = super.getUsedObjects();
		// Adds the referenced area to the set the superclass returns and hands back that same set.
		usedObjects.add((AccountingArea) getAreaValue(accountingAreaIndex, transaction));

		return usedObjects;
	}

	public void propertyChange(PersistentNotificationKey sender, PropertyChangeEvent event)
	{
		Transaction transaction = Transaction.current();
		// Acts only when the sender is the referenced area and the event carries exactly this
		// property name; any other sender or property is ignored. Passing true makes the rename
		// fire a property change for this document.
		if (sender.equals((AccountingArea) getAreaValue(accountingAreaIndex, transaction))
			&& event.getPropertyName().equals("accountingAreaPropertyChangeEventName"))
		{
			setName(((AccountingArea) getAreaValue(accountingAreaIndex, transaction)).getNameData(), true);
		}
	}

	
	/**
	 * Returns the object's Symbol.
	 * 
	 * @return The object's Symbol.
	 */
	@Override
	@NotNull
	public Symbol getSymbol()
	{
		return Symbol.INSTANCE_DOCUMENT_REFERENCED_16;
	}

	/**
	 * Registers this accounting area instance document to the given {@code PersistentNotificationKey}s.
	 * 
	 * @param listenerRegHelper the notification registration helper
	 */
	@Override
	public void register(ListenerRegistrationHelper listenerRegHelper)
	{
		Transaction transaction = Transaction.current();
		// Superclass registrations come first; adding the area below is what lets propertyChange
		// receive the area's events.
		super.register(listenerRegHelper);

		// register for change events of the referenced accounting area
		listenerRegHelper.register((AccountingArea) getAreaValue(accountingAreaIndex, transaction));
	}

	public AccountingArea getAccountingArea()
	{
		Transaction transaction = Transaction.current();
		return (AccountingArea) getAreaValue(accountingAreaIndex, transaction);
	}

	@Override
    public boolean setName(@NotNull NameData name, boolean firePropertyChange)
    {
		Transaction transaction = Transaction.current();
		// Whatever name the caller passes is discarded and replaced by the area's current name, so
		// every call, including the one from propertyChange, ends with the area's name.
		name = ((AccountingArea) getAreaValue(accountingAreaIndex, transaction)).getNameData();
		return super.setName(name, firePropertyChange);
	}

    @Override
	protected AddableChildrenConfig getAddableChildrenConfig()
	{
		// An empty configuration: this document offers no child types to add beneath it.
		return AddableChildrenConfig.empty();
	}
	
	@Override
	protected AccountingAreaInstanceDocument doNewInstance(CopyContext copyContext)
	{
		// Builds the copy with the private copy constructor and records the mapping from this
		// object's ID to the copy; attaching the copy to a parent is left to the caller.
		AccountingAreaInstanceDocument newInstance = new AccountingAreaInstanceDocument(this, copyContext);
		copyContext.addOldToNewContext(getObjectID(), newInstance);
		return newInstance;
	}

	@Override
	protected AbstractTaxonomyElement doCreateTemplateCopy(AbstractTaxonomyFolder parent, CopyContext copyContext)
	{
		AccountingAreaInstanceDocument newInstance = new AccountingAreaInstanceDocument(this, copyContext);
		// doAddChild appends at the end of the parent's sortable children and skips
		// checkAddChildIsAllowed, which only addChild and addChildToIndex run.
		parent.doAddChild(newInstance);
		copyContext.addOldToNewContext(getObjectID(), newInstance);
		return newInstance;
	}

	@Override
	protected TransactionCurrency getTransactionCurrency()
	{
		Transaction transaction = Transaction.current();
		// The currency is looked up from the referenced area on each call, through its currency
		// support's default transaction currency.
		return ((AccountingArea) getAreaValue(accountingAreaIndex, transaction)).getCurrencySupport().getDefaultTransactionCurrency();
	}

	@Override
	protected Map<String, IdentifiableView> createReferencesMap()
	{
		Transaction transaction = Transaction.current();
		Map<String, IdentifiableView> referencesMap = new HashMap<String, IdentifiableView>();
		// The single entry is keyed by a class name string and holds a view of the area's
		// financial area, not of the area itself.
		referencesMap.put("com.calnolio.summa.database.model.fi.fi_conso2.accountingarea_module.businesslogic.PersistentAccountingArea", ((AccountingArea) getAreaValue(accountingAreaIndex, transaction)).getFinancialArea()
				.createIdentifiableView());
		return referencesMap;
	}

	@Override
	protected void fillXMLElement2(LNElement element)
	{
		Transaction transaction = Transaction.current();
		super.fillXMLElement2(element);

		// Only the area's object ID is written; restoreAccountingArea reads this same attribute
		// name back.
		element.setAttribute("accountingAreaOID", XMLUtil.toString(((AccountingArea) getAreaValue(accountingAreaIndex, transaction))
				.getObjectID()));
	}

	private void restoreAccountingArea(LNElement element)
	{
		Transaction transaction = Transaction.current();
		// Resolves the identifiable named by accountingAreaOID through XMLRestoreContext; the
		// attribute name must match the one fillXMLElement2 writes.
		setAreaValue((AccountingArea) XMLRestoreContext.getIdentifiableThrowRuntimeException(element, "accountingAreaOID", this), accountingAreaIndex, transaction);
	}

	@Override
	public Object _ln_getFieldValue(int index)
	{
		// Indices 0 to 33 belong to the superclass. Index 34 becomes case 0, the accountingArea
		// field; anything above, such as 35 giving case 1, throws IllegalStateException.
		if (index < 34) {
			return super._ln_getFieldValue(index);
		}

		switch (index-34) {
			case 0: return this.accountingArea;
			default: throw new IllegalStateException("wrong index: " + index);
		}
	}

	@Override
	public void _ln_setFieldValue(int index, Object value)
	{
		if (index < 34) {
			super._ln_setFieldValue(index, value);
			return;
		}

		switch (index-34) {
			// The value is cast to AccountingArea, so any other type fails with
			// ClassCastException.
			case 0: this.accountingArea = (AccountingArea)value; return;
			default: throw new IllegalStateException("wrong index: " + index);
		}
	}

	@Override
	public int _ln_getFieldCount()
	{
		// 34 inherited slots plus accountingArea gives 35; this count, the switch cases and the
		// +34 offset in getAreaValue and setAreaValue must stay in step.
		return 34+1;
	}

	@Override
	public String _ln_getFieldName(int index)
	{
		if (index < 34) {
			return super._ln_getFieldName(index);
		}

		switch (index-34) {
			case 0: return "accountingArea";
			default: throw new IllegalStateException("wrong index: " + index);
		}
	}

	@Override
	public boolean _ln_isSwappedField(int index)
	{
		if (index < 34) {
			return super._ln_isSwappedField(index);
		}

		switch (index-34) {
			case 0: return false;
			default: throw new IllegalStateException("wrong index: " + index);
		}
	}


	private Object getAreaValue(int index, Transaction transaction) {
		// Turns a class-relative index into an absolute slot: accountingAreaIndex 0 plus 34 reads
		// slot 34 through the transaction's change manager.
		return _ln_getChangeManager(transaction).getFieldValue(this, index+34, transaction);
	}

	private void setAreaValue(Object value, int index, Transaction transaction) {
		_ln_getChangeManager(transaction).setFieldValue(this, index+34, value, transaction);
	}

	private Object readSwapValue(int index, Transaction transaction) {
		return transaction.readSwapData(this, index+super._ln_getFieldCount());
	}

	private void writeSwapValue(Object value, int index, Transaction transaction) {
		transaction.writeSwapData(this, index+super._ln_getFieldCount(), (Data) value);
	}

	public AccountingAreaInstanceDocument(LogConstructorElement c) { super(c); }

	public AccountingAreaInstanceDocument(InstanceConstructorElement c) { super(c); }

} // class AccountingAreaInstanceDocument

// EOF
