/*
 * Ties a persistent tree node to one Repository and one BuildConfiguration. Save, revert,
 * revision, module and checkout calls on the node are passed on to the repository, while
 * executable downloads and build settings in the panel are passed on to the build configuration.
 * Per-user settings are kept in a map keyed by User; the node registers as a listener on those
 * users and drops a user's entry when that user is killed. The node's own persistent fields come
 * after the ten inherited ones. Outside the _ln_ accessors, the build configuration is read and
 * written only through the current transaction's change manager. Adding the node to the index also
 * adds it to the executable source index, and removing it there kills the repository.
 */
package com.calnolio.lib.app_repository_imdb.ide;

import com.calnolio.common.ide.ModuleContainer;
import com.calnolio.common.ide.ModuleDependencyNode;
import com.calnolio.common.ide.RevisionContainer;
import com.calnolio.common.ide.RevisionID;
import com.calnolio.common.ide.io.IDECheckout;
import com.calnolio.common.ide.io.IDECommitResult;
import com.calnolio.common.ide.io.IDESerializedTree;
import com.calnolio.common.ide.java.CompilerException;
import com.calnolio.common.ide.nodes.structure.IDERootNode;
import com.calnolio.identifiable.database.model.listener.DefaultPropertyChangeEvent;
import com.calnolio.identifiable.database.model.listener.IdentifiableDependencyManager;
import com.calnolio.identifiable.database.model.listener.ListenerRegistrationHelper;
import com.calnolio.identifiable.database.model.listener.PersistentListener;
import com.calnolio.identifiable.database.model.listener.PersistentListenerSubject;
import com.calnolio.identifiable.database.model.util.SimplePersistentObject;
import com.calnolio.identifiable.server.modelaccess.IdentifiableNotFoundException;
import com.calnolio.lib.app_repository_imdb.chipbase.updatehandler.SaveChangeHandler;
import com.calnolio.lib.app_repository_imdb.ide.build.BuildConfiguration;
import com.calnolio.lib.app_repository_imdb.ide.build.ExecutableDownload;
import com.calnolio.lib.app_repository_imdb.ide.build.RepositoryExecutableBuilder;
import com.calnolio.lib.app_repository_shared.NodeIDs;
import com.calnolio.lib.app_repository_shared.ProgramContainer;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;
import com.calnolio.sarah.database.apps.ExecutableSource;
import com.calnolio.sarah.database.model.nodetype.NodeMetaInfo;
import com.calnolio.sarah.database.model.tree.Node;
import com.calnolio.sarah.database.model.tree.config.AddableChildrenConfig;
import com.calnolio.sarah.database.model.util.CopyContext;
import com.calnolio.sarah.database.model.util.HierarchyElement;
import com.calnolio.sarah.database.modelaccess.PersistenceManager;
import com.calnolio.sarah.shared.datamodel.app.BlueprintSource;
import com.calnolio.sarah.shared.misc.DPSectionJavaClassNameInfo;
import com.calnolio.summa.database.model.SummaIndexManager;
import com.calnolio.user.database.model.User;
import com.calnolio.user.database.model.UserModel;

import java.io.IOException;
import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;
import ln.base_data.text.NameData;
import ln.base_data.text.Text;
import ln.base_data.text.VarChar;
import ln.base_log.Logger;
import ln.base_util.IteratorUtil;
import ln.base_util.Util;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.persistent.maps.PersistentHashMap;
import ln.imdb.persistent.maps.PersistentMap;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.modeling.node.NodeID;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

/**
 * Node to which a repository is attached.
 * <br>
 * Repository nodes order themselves by their object id in the index of executable sources (see {@link #getListIndex()}).
 */
@SuppressWarnings({"NullableProblems", "SimplifiableIfStatement"})
public class RepositoryNode extends Node implements ExecutableSource, ExecutableDownload, RepositoryHolder, PersistentListenerSubject, PersistentListener, DefaultObjectGraphMember
{
	/**
	 * Name of the head revision number property.
	 */
	private static String headRevisionNumberProperty = "headRevisionNumber";

	// Client-side panel section class names, returned through getDPSectionJavaClassNames.
	private static String[] dpSectionClassNames = {"com.calnolio.lib.app_repository_client.chipbase.RepositoryDPSection"};
	/**
	 * Stored values in the class properties that the different users can configure in the source panel.
	 * Map of users to maps of setting name to value.
	 */
	private PersistentMap<User, PersistentMap<SimplePersistentObject, SimplePersistentObject>> userSettings;

	/**
	 * Underlying repository of this node.
	 */
	@NotNull
	private Repository repository;

	/**
	 * Build configuration of the repository.
	 */
	@NotNull
	private BuildConfiguration buildConfiguration;

	/**
	 * Creates a new public node with an empty repository.
	 */
	public RepositoryNode()
	{
		// Repository::new is used here as a function from the holder to a new, empty repository.
		this(Repository::new);
	}

	/**
	 * Creates a new public node from a serialized execution tree.
	 */
	public RepositoryNode(IDESerializedTree idets, VarChar comment)
	{
		// The lambda delays building the repository until the generic constructor can pass in this
		// node as holder; the serialized tree and the comment are captured for that call.
		this(r -> new Repository(idets, r, SaveChangeHandler::new, comment, true));
	}

	/**
	 * Generic constructor.
	 */
	<T extends Repository> RepositoryNode(@NotNull Function<RepositoryHolder, T> repositorySupplier)
	{
		super();
		Transaction transaction = Transaction.current();
		this.userSettings = new PersistentHashMap<>();
		// The supplier receives this node while the repository field is still unset, so code the
		// supplier runs must not reach back for the node's repository. The user settings map is
		// created first so it already exists at that point.
		this.repository = repositorySupplier.apply(this);
		// The build configuration is stored through the change manager at relative index 2
		// (absolute field 12) rather than by direct assignment, so getFieldAt under the same
		// transaction can see it.
		setFieldAt(new BuildConfiguration(this), buildConfigurationIndex, transaction);
	}

	/**
	 * Load node instance from external format.
	 *
	 * @param element xml element to load instance information from.
	 */
	public RepositoryNode(LNElement element)
	{
		this(element, Repository::new);
	}

	/**
	 * Generic constructor.
	 */
	<T extends Repository> RepositoryNode(LNElement element, BiFunction<LNElement, RepositoryHolder, T> repositorySupplier)
	{
		super(element);
		Transaction transaction = Transaction.current();
		this.userSettings = new PersistentHashMap<>();
		LNElement repoElement = element.getChild("Repository");

		// With no Repository child element, the whole node element is passed to the repository
		// supplier instead.
		if (repoElement == null)
		{
			//accept old repositories without a repository element as valid
			this.repository = repositorySupplier.apply(element, this);
		}
		else
		{
			this.repository = repositorySupplier.apply(repoElement, this);
		}
		//check for existing one and otherwise create a new build configuration
		LNElement buildConfigurationElement = element.getChild("BuildConfiguration");
		// Data without a BuildConfiguration element gets a fresh default configuration, so the
		// field is set in both cases.
		if (buildConfigurationElement == null)
		{
			setFieldAt(new BuildConfiguration(this), buildConfigurationIndex, transaction);
		}
		else
		{
			setFieldAt(new BuildConfiguration(this, buildConfigurationElement), buildConfigurationIndex, transaction);
		}

		//load the user settings
		PersistenceManager.XMLSupport xmlSupport = PersistenceManager.current().getXMLSupport();
		final LNElement userSettingsElement = element.getChild("UserSettings");
		if (userSettingsElement != null)
		{
			// Only the first child of UserSettings is read; it is the map element written by
			// fillXMLElement2.
			loadUserSettings((LNElement) userSettingsElement.getChildren().iterator().next(), xmlSupport);
		}
	}

	@Override
	public NodeID getNodeID()
	{
		return NodeIDs.REPOSITORY;
	}

	@Override
	public void register(ListenerRegistrationHelper registrator)
	{
		// Each user who currently has settings becomes a subject of this listener; this is how
		// subjectKilled learns of deleted users.
		registrator.registerAll(this.userSettings.keySet());
	}

	@Override
	public void subjectKilled(PersistentListenerSubject subject)
	{
		// Only User subjects are handled; the settings for that user are removed so the map never
		// keeps a dead user as key.
		if (subject instanceof User)
		{
			this.userSettings.remove(subject);
		}
	}

	@NotNull
	@Override
	public Symbol getSymbol()
	{
		return NodeMetaInfo.getNodeMetaInfo(NodeIDs.REPOSITORY).getSymbol();
	}

	@Override
	public ProgramContainer downloadExecutable(String programName, RevisionID revisionID, UUID partitionID)
	{
		Transaction transaction = Transaction.current();
		// The build configuration is fetched through the change manager for the current
		// transaction and asked to build the named program at the given revision and partition.
		return ((BuildConfiguration) getFieldAt(buildConfigurationIndex, transaction)).downloadExecutable(programName, revisionID, partitionID);
	}

	@NotNull
	@Override
	public Map<String, Object> getPanelData()
	{
		Transaction transaction = Transaction.current();
		Map<String, Object> resultData = super.getPanelData();

		resultData.put("key_type", UIText.DE("Repository"));
		resultData.put("oid", this.getObjectID());
		// masterID is the branch ID of the head revision, and headRevision is its revision number
		// within that branch.
		resultData.put("masterID", this.repository.getHeadRevisionID().getBranchID());
		resultData.put("headRevision", this.repository.getHeadRevisionID().getRevisionNumber());
		resultData.put("revisionList", getRevisionContainers());
		((BuildConfiguration) getFieldAt(buildConfigurationIndex, transaction)).fillPanelData(resultData);

		return resultData;
	}

	@Override
	public void setPanelData(Map<String, Object> data)
	{
		Transaction transaction = Transaction.current();
		super.setPanelData(data);
		((BuildConfiguration) getFieldAt(buildConfigurationIndex, transaction)).setPanelData(data);
	}

	@Override
	public IDECommitResult save(IDESerializedTree saveDataFrame, VarChar comment, @NotNull RevisionID currentRevisionID)
	{
		// The repository takes the comment before the tree; the arguments are reordered here on
		// purpose to match it.
		return this.repository.save(comment, saveDataFrame, currentRevisionID);
	}

	@Override
	public IDECommitResult revert(RevisionID newRevisionID, VarChar comment, RevisionID currentRevisionID)
	{
		return this.repository.revert(newRevisionID, comment, currentRevisionID);
	}

	@Override
	public ProgramContainer downloadExecutable()
	{
		Transaction transaction = Transaction.current();
		return ((BuildConfiguration) getFieldAt(buildConfigurationIndex, transaction)).downloadExecutable();
	}

	@Override
	public RevisionContainer getRevisionContainer(RevisionID revisionID)
	{
		return this.repository.getRevisionContainer(revisionID);
	}

	@Override
	public RevisionContainer getHeadRevision()
	{
		return this.repository.getHeadRevision();
	}

	/**
	 * Get the ID of the recent committed revision.
	 *
	 * @return head revision ID
	 */
	public RevisionID getHeadRevisionID()
	{
		return this.repository.getHeadRevisionID();
	}

	/**
	 * Gets all revisions' informations.
	 *
	 * @return list of revision informations
	 */
	public List<RevisionContainer> getRevisionContainers()
	{
		return this.repository.getRevisionContainers();
	}

	/**
	 * Gets lightweight revision information ranging from revisionsID backward to the root node.
	 *
	 * @param revisionID to evaluate
	 * @return list of revision information
	 */
	public List<RevisionContainer> getRevisionContainers(RevisionID revisionID)
	{
		return this.repository.getRevisionContainers(revisionID);
	}

	public List<ModuleContainer> getModules(RevisionID revisionID)
	{
		return this.repository.getModules(revisionID);
	}

	public Collection<ModuleDependencyNode> getModuleDependencies(RevisionID revisionID)
	{
		return this.repository.getModuleDependencies(revisionID);
	}

	public IDECheckout getCheckout(RevisionID revisionID)
	{
		return this.repository.getCheckout(revisionID);
	}

	@Override
	public BlueprintSource getBlueprintSource()
	{
		return BlueprintSource.NEW_REPOSITORY;
	}

	@Override
	public IDERootNode createExecutable(RevisionID revisionID, UUID partitionID, ProcessLogger processLogger) throws IOException, UserAbortedException, CompilerException
	{
		// The builder works from this node's repository at the requested revision and partition;
		// building is logged as a child process of the given logger.
		RepositoryExecutableBuilder builder = new RepositoryExecutableBuilder(this.repository, revisionID, partitionID);
		return builder.createExecutable(processLogger.logProcess(UIText.DE("Projekt bauen")));
	}

	@Override
	public boolean setName(@NotNull NameData newName, boolean force)
	{
		boolean success = super.setName(newName, force);
		if (success)
		{
			// Only after a successful rename, dependents receive an edit event under the head
			// revision number property name.
			IdentifiableDependencyManager.current().firePropertyChange(this, DefaultPropertyChangeEvent.createEditEvent(this, headRevisionNumberProperty));
		}
		return success;
	}

	/**
	 *
	 * @return The user settings for the current user
	 */
	@NotNull
	private PersistentMap<SimplePersistentObject, SimplePersistentObject> currentUserSettings()
	{
		// A user with no stored entry gets a new empty map that is not put into userSettings, so
		// changes made to it are not kept.
		return this.userSettings.getOrDefault(UserModel.currentUser(), new PersistentHashMap<>());
	}

	/**
	 * Returns for the current user the user settings saved in the properties of this node.
	 */
	@NotNull
	public Map<Serializable, Serializable> getUserSettings()
	{
		Map<SimplePersistentObject, SimplePersistentObject> persistedSettings = currentUserSettings();
		// The persistent map is turned into plain serializable values before it is handed out.
		return PersistenceManager.current().makeSerializable(persistedSettings);
	}

	/**
	 * Sets for the current user the user settings saved in the properties of this node.
	 */
	public void setUserSettings(Map<?, ?> rawUserSettings)
	{
		// The current user's whole settings map is replaced, not merged. fireListenerModified then
		// signals that the set of subjects has changed, so the new user can be registered.
		this.userSettings.put(UserModel.currentUser(), PersistenceManager.current().makePersistent(rawUserSettings));
		fireListenerModified();
	}

	@Override
	public void masterBranchChanged()
	{
		// Head changes on the master branch schedule a model edit event and fire the same head
		// revision property event that setName uses.
		scheduleModelEditEvent();
		IdentifiableDependencyManager.current().firePropertyChange(this, DefaultPropertyChangeEvent.createEditEvent(this, headRevisionNumberProperty));
	}

	@Override
	public boolean isCopyable()
	{
		// repository nodes can never be copied
		return false;
	}

	@Override
	protected void fillXMLElement2(LNElement target)
	{
		Transaction transaction = Transaction.current();
		// Element names Repository, UserSettings and BuildConfiguration must match the names the
		// LNElement constructor looks up.
		target.addChild(this.repository.createXMLElement("Repository"));

		//save the values of the users configurable settings for all users
		PersistenceManager.XMLSupport xmlSupport = PersistenceManager.current().getXMLSupport();
		LNElement userSettingsElement = new LNElement("UserSettings");
		target.addChild(userSettingsElement);
		// All users' settings are written as one map element inside UserSettings; loadUserSettings
		// expects exactly this nesting.
		userSettingsElement.addChild(xmlSupport.getXMLElement(this.userSettings));

		target.addChild(((BuildConfiguration) getFieldAt(buildConfigurationIndex, transaction)).createXMLElement("BuildConfiguration"));
	}

	// === IMPLEMENTATION of abstract methods ===

	@NotNull
	protected Repository getRepository()
	{
		return this.repository;
	}

	// === IMPLEMENTATION of Panel/Deploy-Data ===

	@Override
	protected DPSectionJavaClassNameInfo getDPSectionJavaClassNames()
	{
		return DPSectionJavaClassNameInfo.create(RepositoryNode.dpSectionClassNames);
	}

	// === IMPLEMENTATION of delegative methods ===
	@Override
	protected AddableChildrenConfig getAddableChildrenConfig()
	{
		// Repository nodes accept no child nodes.
		return AddableChildrenConfig.empty();
	}

	@Override
	protected void configureNode(@NotNull CopyContext copyContext, @NotNull Node targetNode)
	{
		Transaction transaction = Transaction.current();
		RepositoryNode repositoryNodeInstance = (RepositoryNode) targetNode;

		// Only the current user's settings are copied, because getUserSettings reads for the
		// current user alone.
		repositoryNodeInstance.setUserSettings(this.getUserSettings());
		repositoryNodeInstance.setName(this.getNameData());
		// The target gets its own copy of the build configuration, stored through the change
		// manager like in the constructors.
		repositoryNodeInstance.setFieldAt(((BuildConfiguration) getFieldAt(buildConfigurationIndex, transaction)).createCopy(), buildConfigurationIndex, transaction);
	}

	@Override
	protected HierarchyElement newInstance(CopyContext userData)
	{
		// A copy starts out with a new, empty repository; the repository contents are not carried
		// over.
		return new RepositoryNode();
	}

	@Override
	protected void removeFromIndex()
	{
		super.removeFromIndex();

		// fails if this node is not in the index
		getListIndex();
		// The node is removed from the executable source index before its repository is killed.
		SummaIndexManager.current().getExecutableSourceClassIndex().remove(this);
		repository.kill();
	}

	/**
	 * Index of the repository node in the list of repositories.
	 * @return index of this repository
	 */
	protected int getListIndex()
	{
		// All executable sources are collected and sorted by their natural order on every call, so
		// the cost grows with the number of sources.
		@SuppressWarnings("unchecked") List<ExecutableSource> allExecutableSources = IteratorUtil.buildList(SummaIndexManager.current().getExecutableSourceClassIndex().getAllElements());
		Collections.sort(allExecutableSources);
		for (int i = 0; i < allExecutableSources.size(); i++)
		{
			// The search matches on object ID. For example, if the sorted list holds three sources
			// and this node is the second, the result is 1.
			if (Util.equals(allExecutableSources.get(i).getObjectID(), getObjectID()))
			{
				return i;
			}
		}
		// Reached only when no entry in the index has this node's object ID.
		throw new IllegalStateException("snh: repository not in index " + this);
	}

	@Override
	protected void addToIndex()
	{
		super.addToIndex();
		// This mirrors removeFromIndex, so the node is listed among the executable sources while
		// it is in the index.
		SummaIndexManager.current().getExecutableSourceClassIndex().getOrAdd(this);
	}

	/**
	 * Loads the user settings from the serialized xml element.
	 *
	 */
	private void loadUserSettings(LNElement userSettingsElement, PersistenceManager.XMLSupport xmlSupport)
	{
		if (userSettingsElement == null)
		{
			throw new IllegalStateException("IDE user settings not found!");
		}

		List<LNElement> entries = userSettingsElement.getChildren("Entry");
		for (LNElement entry : entries)
		{
			List<LNElement> keyAndValue = entry.getChildren();
			// Each Entry holds the user key as its first child and the settings map as its second;
			// the assert only runs when assertions are enabled.
			assert keyAndValue.size() > 1;
			try
			{
				// A user who can't be resolved throws IdentifiableNotFoundRuntimeException; that
				// entry is logged and skipped, and the remaining entries are still loaded.
				User user = (User) xmlSupport.configureByXMLElement(keyAndValue.get(0));
				PersistentMap<SimplePersistentObject, SimplePersistentObject> settings = (PersistentMap<SimplePersistentObject, SimplePersistentObject>) xmlSupport.configureByXMLElement(keyAndValue.get(1));
				this.userSettings.put(user, settings);
			}
			catch (IdentifiableNotFoundException.IdentifiableNotFoundRuntimeException e)
			{
				Logger.info(UIText.textDE("Der Benutzer mit der OID '%1' wurde nicht gefunden. Benutzereinstellungen werden nicht importiert.").param("%1", Text.safeValueOf(keyAndValue.get(0).getValue())).build());
			}
		}
	}

	// ------ NOT-JavaGenerated Implementation ----

	private static int userSettingsIndex = 0;
	// These indices are relative to this class; getFieldAt and setFieldAt add 10. For example,
	// buildConfigurationIndex 2 maps to absolute field 12.
	private static int repositoryIndex = 1;
	private static int buildConfigurationIndex = 2;
	private static int fieldCount = 3;

	@Override
	public Object _ln_getFieldValue(int index)
	{
		// Indices 0 to 9 belong to the superclass; 10 to 12 map to this class's three fields.
		if (index < 10)
		{
			return super._ln_getFieldValue(index);
		}
		switch (index - 10)
		{
			case 0:
				return userSettings;

			case 1:
				return repository;

			case 2:
				return buildConfiguration;

			default:
				throw new IllegalStateException("wrong index: " + index);
		}
	}

	@Override
	public void _ln_setFieldValue(int index, Object v)
	{
		if (index < 10)
		{
			super._ln_setFieldValue(index, v);
			return;
		}
		switch (index - 10)
		{
			case 0:
				userSettings = (PersistentMap<User, PersistentMap<SimplePersistentObject, SimplePersistentObject>>) v;
				return;

			case 1:
				repository = (Repository) v;
				return;

			case 2:
				buildConfiguration = (BuildConfiguration) v;
				return;

			default:
				throw new IllegalStateException("wrong index: " + index);
		}
	}

	@Override
	public int _ln_getFieldCount()
	{
		// 13 counts the 10 inherited fields plus this class's 3.
		return 13;
	}

	@Override
	public String _ln_getFieldName(int index)
	{
		if (index < 10)
		{
			return super._ln_getFieldName(index);
		}
		switch (index - 10)
		{
			case 0:
				return "userSettings";

			case 1:
				return "repository";

			case 2:
				// The stored field name is "build", not "buildConfiguration".
				return "build";

			default:
				throw new IllegalStateException("wrong index: " + index);
		}
	}

	@Override
	public boolean _ln_isSwappedField(int index)
	{
		// None of this class's fields are swapped fields.
		if (index < 10)
		{
			return super._ln_isSwappedField(index);
		}
		switch (index - 10)
		{
			case 0:
				return false;

			case 1:
				return false;

			case 2:
				return false;
			default:
				throw new IllegalStateException("wrong index: " + index);
		}
	}

	@SuppressWarnings("unchecked")
	private Object getFieldAt(int index, Transaction transaction)
	{
		// The relative index is moved past the ten inherited fields before the change manager
		// looks it up.
		return _ln_getChangeManager(transaction).getFieldValue(this, index + 10, transaction);
	}

	private void setFieldAt(Object value, int index, Transaction transaction)
	{
		_ln_getChangeManager(transaction).setFieldValue(this, index + 10, value, transaction);
	}

	private Object getSwapData(int index, Transaction transaction)
	{
		// Unlike getFieldAt, the swap offset is taken from the superclass's reported field count
		// rather than the constant 10.
		return transaction.readSwapData(this, index + super._ln_getFieldCount());
	}

	private void setSwapData(Object value, int index, Transaction transaction)
	{
		transaction.writeSwapData(this, index + super._ln_getFieldCount(), (Data) value);
	}

	// ------ Constructors for replacent and initialization ------

	public RepositoryNode(LogConstructorElement dummy)
	{
		// These constructors leave the fields unset; the persistence layer fills them afterward
		// through _ln_setFieldValue.
		super(dummy);
	}

	public RepositoryNode(InstanceConstructorElement dummy)
	{
		super(dummy);
	}

}
