/*
 * Specialises InstanceDocumentCollection with its own node ID, client section class name and facet
 * label, and forwards every constructor to the superclass. It has two copy routes: doNewInstance
 * copies and then hands the copy context to the new collection through
 * createPostDatabaseAccessRunnerForCopy, while createInstanceDocumentCollectionCopy returns the
 * bare copy.
 */
package com.calnolio.lib.grouprep1_imdb;

import com.calnolio.lib.grouprep1_shared.NodeIDs;
import com.calnolio.lib.grouprep1_shared.container.TaxonomyWorkspaceType;
import com.calnolio.sarah.database.model.util.CopyContext;
import com.calnolio.sarah.database.model.util.HierarchyElement;
import com.calnolio.sarah.shared.misc.DPSectionJavaClassNameInfo;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.modeling.node.NodeID;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

/**
 * Class to handle collections for E-Balance documents.
 * 
 */
public class EBalanceCollection
	extends InstanceDocumentCollection
	implements DefaultObjectGraphMember
{
	/**
	 * The label for this module.
	 */
	@NotNull
	public static Data FACET_TYPE = UIText.DE("E-Bilanzmappe");

	public EBalanceCollection(TaxonomyWorkspaceType containerType)
	{
		super (containerType);
	}
	
	private static int eBalanceIndex = 0;

	/**
	 * Constructor for objects from XML.
	 */
	public EBalanceCollection(LNElement element)
	{
		super (element);
	}

	/**
	 * Copy constructor.
	 */
	public EBalanceCollection(InstanceDocumentCollection other)
	{
		super (other);
	}

	@Override
	public NodeID getNodeID()
	{ 
		return NodeIDs.E_BALANCE_COLLECTION;
	}
	
	
	@Override
	protected DPSectionJavaClassNameInfo getDPSectionJavaClassNames()
	{
		// Names the client section by fully qualified class name, in place of the folder section
		// that AbstractTaxonomyFolder names.
		return DPSectionJavaClassNameInfo.create(new String[] {"com.calnolio.lib.grouprep1_client.EBalanceCollectionDPSection"});
	}
	
	/**
	 * Returns the translated name of this folder that is used for facets.
	 * 
	 * @return the facet type
	 */
	@NotNull
	public Data getFacetType()
	{
		// Returns the same shared label object on every call.
		return FACET_TYPE;
	}

	@Override
	protected HierarchyElement doNewInstance(CopyContext copyContext)
	{
		EBalanceCollection newInstance= new EBalanceCollection(this);
		// Unlike createInstanceDocumentCollectionCopy, this path passes copyContext on to the new
		// collection, which the copy constructor alone never receives.
		newInstance.createPostDatabaseAccessRunnerForCopy(copyContext);
		return newInstance;
	}

	@Override
	protected InstanceDocumentCollection createInstanceDocumentCollectionCopy()
	{
		return new EBalanceCollection(this);
	}

	public EBalanceCollection(LogConstructorElement c) { super(c); }
	public EBalanceCollection(InstanceConstructorElement c) { super(c); }

} // class EBalanceCollection
// EOF
