/*
 * Holds the repository sub-model root, whose one persisted field is a unique index of Repository
 * objects keyed by their "chipBaseID" property, and current() reaches it through SummaRoot. The
 * no-argument constructor builds a fresh, empty index, while the two element constructors only
 * call the superclass and never assign the field themselves. The _ln_ accessors address fields by
 * position, where 0 is the only valid index, and every case they handle must stay in step with
 * _ln_getFieldCount.
 */
package com.calnolio.lib.app_repository_imdb;

import com.calnolio.lib.app_repository_imdb.ide.Repository;
import com.calnolio.sarah.database.model.spi.SubModelRoot;
import com.calnolio.summa.database.model.SummaRoot;

import ln.base_data.other.UUID;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.persistent.indices.MapBasedUniqueSingleKeyIndex;
import ln.imdb.persistent.indices.UniqueSingleKeyIndex;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;

public class RepositorySubModel extends DefaultPersistentObject implements SubModelRoot, DefaultObjectGraphMember {
	
	private UniqueSingleKeyIndex<UUID, Repository> repositoryIndex;

	
	@Override
	public int _ln_getFieldCount() {
		// Must equal the number of cases in the _ln_ accessors below; raising it without adding a
		// case makes them throw IllegalStateException.
		return 1;
	}
	public static RepositorySubModel current() {
		// The cast holds only while the root registered under this class is a RepositorySubModel,
		// which is what the provider service creates.
		return (RepositorySubModel) SummaRoot.current().getSubModelRoot(RepositorySubModel.class);
	}
	
	public RepositorySubModel() {
		this.repositoryIndex = new MapBasedUniqueSingleKeyIndex<>(Repository.class, "chipBaseID");
	}
	
	public RepositorySubModel(LogConstructorElement element) {
		super(element);
	}
	
	public RepositorySubModel(InstanceConstructorElement element) {
		super(element);
	}
	
	public UniqueSingleKeyIndex<UUID,Repository> getIDERepositoryIndex() {
		return repositoryIndex;
	}
	
	@Override
	public Object _ln_getFieldValue(int index) {
		switch(index) {
			case 0:
				return repositoryIndex;
			default:
				// Any index other than 0 is a mismatch with the field count and fails loudly
				// instead of returning null.
				throw new IllegalStateException("wrong index: " + index);
		}
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public void _ln_setFieldValue(int index, Object value) {
		switch(index) {
			case 0:
				repositoryIndex = (UniqueSingleKeyIndex<UUID, Repository>) value;
				return;
			default:
				throw new IllegalStateException("wrong index: " + index);
		}
	}
	
	@Override
	public String _ln_getFieldName(int index) {
		switch(index) {
			case 0:
				return "repositoryIndex";
			default:
				throw new IllegalStateException("wrong index: " + index);
		}
	}
	
	@Override
	public boolean _ln_isSwappedField(int index) {
		switch(index) {
			case 0:
				return false;
			default:
				throw new IllegalStateException("wrong index: " + index);
		}
	}

}
