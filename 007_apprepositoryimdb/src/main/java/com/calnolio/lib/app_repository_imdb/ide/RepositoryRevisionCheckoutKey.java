package com.calnolio.lib.app_repository_imdb.ide;

import com.calnolio.common.ide.RevisionID;
import com.calnolio.lib.app_repository_imdb.chipbase.PartitionedChipBase;

import java.util.ArrayList;
import java.util.List;

import ln.base_data.other.UUID;
import ln.imdb.caching.CacheKey;
import ln.imdb.caching.CachePartDimension;
import ln.imdb.caching.CachePartIdentifier;

/**
 * Key for a particular checkout, identified by partition and revision ID.
 */
public class RepositoryRevisionCheckoutKey implements PartitionedChipBase.PartitionedCheckoutKey
{
	/**
	 * Partition ID (e.g. User ID)
	 */
	private final UUID partitionID;

	/**
	 * Revision ID (to check out)
	 */
	private final RevisionID revisionID;


	/**
	 * Cache dimensions for the checkout key.
	 */

	private static List<CachePartDimension> dimensions = new ArrayList(1);
	/**
	 * One stateless dimension is shared by all keys of this class.
	 */
	static
	{
		dimensions.add(new CachePartDimension<RepositoryRevisionCheckoutKey>()
		{
			//no state needed
		});
	}

	/**
	 * Creates a new key from a partition ID and a revision ID.
	 */
	public RepositoryRevisionCheckoutKey(UUID partitionID, RevisionID revisionID)
	{
		this.partitionID = partitionID;
		this.revisionID = revisionID;
	}

	@Override
	public void fillCachePartIdentifierPath(List<CachePartIdentifier> builder)
	{
		// The key itself is the only part of its cache path.
		builder.add(this);
	}

	@Override
	public List<CachePartDimension> getCachePartDimensions()
	{
		return dimensions;
	}

	@Override
	public CacheKey cloneKey()
	{
		// The copy refers to the same partition and revision ID objects.
		return new RepositoryRevisionCheckoutKey(this.partitionID, this.revisionID);
	}

	/**
	 * Returns the specified revisionID of this key.
	 */
	@Override
	public RevisionID getRevisionID()
	{
		return revisionID;
	}

	/**
	 * Returns the partitionID of this key.
	 */
	@Override
	public UUID getPartitionID() {return this.partitionID;}

	@Override
	public boolean equals(Object o)
	{
		if (this == o)
		{
			return true;
		}
		if (o == null || getClass() != o.getClass())
		{
			return false;
		}
		RepositoryRevisionCheckoutKey that = (RepositoryRevisionCheckoutKey) o;

		// Both IDs must be non-null, since equals and hashCode call methods on them.
		if (!this.partitionID.equals(that.partitionID))
		{
			return false;
		}
		return this.revisionID.equals(that.revisionID);
	}

	@Override
	public int hashCode()
	{
		int result = this.partitionID.hashCode();
		// Combines both IDs, consistent with equals.
		result = 31 * result + this.revisionID.hashCode();
		return result;
	}
}
