package com.calnolio.lib.app_repository_imdb.chipbase;

import com.calnolio.common.ide.RevisionContainer;
import com.calnolio.common.ide.RevisionID;
import com.calnolio.common.ide.io.IDECommitResult;
import com.calnolio.identifiable.server.modelaccess.IllegalUserActionException;
import com.calnolio.lib.app_repository_imdb.revision.CheckoutHandler;
import com.calnolio.lib.app_repository_imdb.revision.RevisionCheckoutKey;
import com.calnolio.sarah.server.memory.TransientCacheManager;

import java.util.Collection;
import java.util.List;
import java.util.function.Function;

import ln.base_data.other.UUID;
import ln.base_data.text.Text;
import ln.base_data.text.VarChar;
import ln.imdb.Persistent;
import ln.imdb.Revision;
import ln.imdb.caching.TransientCache;
import ln.imdb.caching.VariableEntrySizeComputable;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.persistent.maps.PersistentHashMap;
import ln.imdb.persistent.maps.PersistentMap;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

/**
 * Persistent root object of a chip base. It holds the branches of the chip base,
 * keyed by their branch ID; the branch whose ID equals the chip base ID is the master branch.<br>
 * The revision container to checkout a chip revision in a transaction is obtained via
 * {@link #getRevisionContainer(RevisionID)}.
 *
 * @param <T> type handled by the checkout handlers
 * @param <K> CheckoutKey type
 * @param <H> change handler type
 * @param <B> Branch type
 */


@Persistent
public abstract class AbstractChipBase<T, K extends RevisionCheckoutKey, H extends ChipBaseChangeHandler, B extends AbstractChipBaseBranch<T, K, H>>
	extends DefaultPersistentObject implements DefaultObjectGraphMember {
	
	/**
	 * Also the key of the master branch in internalBranches; the head revision methods look up the
	 * branch under this ID.
	 */
	private UUID chipBaseID;
	private PersistentMap<UUID, B> internalBranches;
	
	/**
	 * Not among the persisted fields, so after loading it is null until getOrCreateRevisionCache
	 * rebuilds it.
	 */
	private transient TransientCache<K, CheckoutHandler<T>> revisionCache;

	/**
	 * The root branch's ID becomes the chip base ID, which makes that branch the master branch.
	 */
	protected AbstractChipBase(B rootBranch) {
		internalBranches = new PersistentHashMap<>();
		chipBaseID = rootBranch.getBranchID();
		internalBranches.put(chipBaseID, rootBranch);
	}
	
	/**
	 * Recovers chip base from XML
	 */
	protected AbstractChipBase(@NotNull LNElement xml, Function<LNElement, B> branchSupplier) {
		// The chip base ID is read independently of the branches; head revision lookups need one
		// loaded branch whose ID equals it.
		internalBranches = new PersistentHashMap<>();
		
		//read the chip base id from the element
		chipBaseID = Chip.loadElementID(xml);
		
		final List<LNElement> rawBranches = xml.getChildren("Branch");
		// An element without Branch children holds a single branch itself; the loop below then
		// runs zero times.
		if(rawBranches.isEmpty()) {
			//no branch children: render the branch from the element itself
			final B masterBranch = branchSupplier.apply(xml);
			internalBranches.put(masterBranch.getBranchID(), masterBranch);
		}
		
		// A branch with an ID already in the map replaces the earlier one.
		for(LNElement rawBranch : rawBranches) {
			final B masterBranch = branchSupplier.apply(rawBranch);
			internalBranches.put(masterBranch.getBranchID(), masterBranch);
		}
		
	}

	public AbstractChipBase(LogConstructorElement element) {
		super(element);
	}

	public AbstractChipBase(InstanceConstructorElement element) {
		super(element);
	}

	/**
	 * Commits changes of this chip base.
	 * 
	 * @param author The author of the commit.
	 * @param commitMessage The commit message.
	 * @param newRevisionID The id of the revision to commit.
	 * @param changeHandler The change handler.
	 * 
	 * @return The commit result.
	 */
	public abstract IDECommitResult commit(VarChar author, T commitMessage, @NotNull RevisionID newRevisionID, H changeHandler);
	
	
	@NotNull
	public UUID getID(){
		return chipBaseID;
	}
	
	@NotNull
	public RevisionContainer getHeadRevision() {
		final B branch = internalBranches.get(getID());
		return branch.getRevisionContainer(branch.getHeadRevisionID().getRevisionNumber());
	}
	
	public RevisionID getHeadRevisionID() {
		final B branch = internalBranches.get(getID());
		// The branch ID in the result is the chip base ID, i.e. the master branch.
		return new RevisionID(getID(), branch.getHeadRevisionID().getRevisionNumber());
	}
	
	public RevisionID getBranchHeadRevisionID(UUID branchID) {
		final B branch = getBranch(branchID);
		return new RevisionID(branchID, branch.getHeadRevisionID().getRevisionNumber());
	}
	
	@NotNull
	public RevisionContainer getRevisionContainer(RevisionID revisionID) {
		return getRevision(revisionID).createContainer();
	}
	
	/**
	 * Only revisions of the master branch.
	 */
	public final List<RevisionContainer> getRevisionContainers() {
		final B masterBranch = getBranch(getID());
		return masterBranch.getRevisionContainers();
	}
	
	public final List<RevisionContainer> getRevisionContainers(RevisionID tailID) {
		final B branch = getBranch(tailID.getBranchID());
		return branch.getRevisionContainers(tailID.getRevisionNumber());
	}
	
	
	/**
	 * Returns the branch with the given id.
	 * 
	 * @throws IllegalUserActionException if no branch with the given id exists
	 */
	public B getBranch(UUID branchID) {
		
		final B branch = internalBranches.get(branchID);
		if(branch == null) {
			throw new IllegalUserActionException(Text.safeValueOf("unknown branch ID "+branchID));
		}
		return branch;
	}
	
	/**
	 * Copies the current state of the chip base to a new XML element
	 * with the given name, with one child element per branch.
	 */
	public LNElement createXMLElement(String elementName) {
		final LNElement chipXML = new LNElement(elementName);
		chipXML.setAttribute("elementID", chipBaseID.encode());
		// Every branch is written as a Branch child, so reloading this output goes through the
		// Branch loop of the XML constructor.
		for(B branch : internalBranches.values()) {
			chipXML.addChild(branch.createXMLElement("Branch"));
		}

		return chipXML;
	}
	
	
	/**
	 * Synchronized so concurrent first calls create a single cache; the cache is bound to the IMDB
	 * of the transaction current at the first call.
	 */
	protected final synchronized TransientCache<K, CheckoutHandler<T>> getOrCreateRevisionCache() {
		if(revisionCache == null) {
			revisionCache = TransientCacheManager.createCache("RevisionCache", new VariableEntrySizeComputable<K, CheckoutHandler<T>>() {
	
				@Override
				public CheckoutHandler<T> compute(K key, Revision metaInfo) {
					// A cache miss builds a checkout from the key alone; metaInfo is not used.
					return createRevisionCheckout(key);
				}
	
				@Override
				public long getEntrySizeInByte(CheckoutHandler<T> key) {
					// The handler reports its own size in bytes for the cache's size accounting.
					return key.getEntrySize();
				}
				
			}, Transaction.current().getIMDB());
		}
		
		return revisionCache;
	}
	
	/**
	 * Unknown branch IDs in the key throw IllegalUserActionException through getBranch.
	 */
	protected CheckoutHandler<T> createRevisionCheckout(K cacheKey){
		final UUID branchID = cacheKey.getRevisionID().getBranchID();
		final B branch = getBranch(branchID);
		return branch.createCheckoutHandler(cacheKey);
	}
	
	protected com.calnolio.lib.app_repository_imdb.revision.Revision getRevision(RevisionID rev) {
		final B branch = getBranch(rev.getBranchID());
		return branch.getRevision(rev.getRevisionNumber());
	}


	/**
	 * Index 0 is chipBaseID and 1 internalBranches in all accessors; revisionCache has no index
	 * and is never persisted.
	 */
	@Override
	public Object _ln_getFieldValue(int index) {
		switch(index) {
			case 0:
				return chipBaseID;
			case 1:
				return internalBranches;
			default:
				throw new IllegalStateException("wrong index: " + index);
		}
	}
	@Override
	@SuppressWarnings("unchecked")
	public void _ln_setFieldValue(int index, Object value) {
		switch(index) {
			case 0:
				chipBaseID = (UUID) value;
				return;
			case 1:
				internalBranches = (PersistentMap<UUID, B>) value;
				return;
			default:
				throw new IllegalStateException("wrong index: " + index);
		}
	}
	@Override
	public int _ln_getFieldCount() {
		return 2;
	}
	@Override
	public String _ln_getFieldName(int index) {
		switch(index) {
			case 0:
				return "chipBaseID";
			case 1:
				return "internalBranches";
			default:
				throw new IllegalStateException("wrong index: " + index);
		}
	}
	@Override
	public boolean _ln_isSwappedField(int index) {
		switch(index) {
			case 0:
				return false;
			case 1:
				return false;
			default:
				throw new IllegalStateException("wrong index: " + index);
		}
	}
	
}
