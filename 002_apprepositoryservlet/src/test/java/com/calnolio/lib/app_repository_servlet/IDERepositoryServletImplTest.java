/*
 * Drives IDERepositoryServlet through the ServletRegistry the way a client would, against a fresh
 * in-memory IMDB per test whose root node serves as the folder for new repositories and branches.
 * Trees come from RepositoryNode.getCheckout inside db.read, are edited as raw property maps by
 * withModule and withSource, and go back through executeWritingSave against the current head. In
 * these tests creation yields revision 1 and each save or revert adds one, which is what the
 * asserted revision numbers count. lastChild relies on a new repository or branch being appended
 * as the folder's last child.
 */
package com.calnolio.lib.app_repository_servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.base.collection.list.IList;
import com.calnolio.common.ide.ModuleContainer;
import com.calnolio.common.ide.RevisionID;
import com.calnolio.common.ide.io.IDECommitResult;
import com.calnolio.common.ide.io.IDESerializedTree;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.server.modelaccess.IllegalUserActionException;
import com.calnolio.lib.app_repository_imdb.ide.RepositoryNode;
import com.calnolio.lib.app_repository_shared.IDERepositoryServlet;
import com.calnolio.sarah.database.model.tree.Node;
import com.calnolio.sarah.server.communication.framework.internal.ServletRegistry;
import com.calnolio.sarah.server.model.xml.ModelXML;
import com.calnolio.summa.database.model.SummaRoot;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.DataUtils;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.other.Bool;
import ln.base_data.other.UUID;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_data.text.VarChar;
import ln.imdb.IMDB;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The repository jobs through IDERepositoryServlet as the client reaches it, each on a small
 * repository with one module holding one class.
 */
class IDERepositoryServletImplTest {

	/**
	 * Replaced on every createModel call, including the second one inside the model XML test.
	 */
	private IMDB db;
	private long folderID;
	private IDERepositoryServlet servlet;

	@BeforeEach
	void createModel() throws Exception {
		db = IMDB.create();
		// The root node's object ID becomes the folder in which createRepository and
		// executeWritingPull place new nodes.
		folderID = db.write(() -> SummaRoot.create().getRootNode().getObjectID());
		servlet = ServletRegistry.lookup(IDERepositoryServlet.class);
	}

	@Test
	void createsAnEmptyRepositoryAtItsFirstRevision() throws Exception {
		long repository = createRepository("Repo");

		assertEquals("Repo", db.read(() -> IdentifiableManager.current().<Node>getIdentifiable(repository).getNameData().toString()));
		// A new repository already stands at revision 1 before any save.
		assertEquals(1, servlet.readHeadRevision(repository).getRevisionID().getRevisionNumber().intValue());
		assertTrue(servlet.readModules(repository, head(repository)).isEmpty());
	}

	@Test
	void savedChangeIsReadBackAtHead() throws Exception {
		long repository = createRepository("Repo");
		IDECommitResult result = servlet.executeWritingSave(repository, withModule(checkout(repository), "Base", "Main", "class Main {}"),
				VarChar.valueOf("add base"), head(repository));

		assertTrue(result.wasSuccessful());
		// The commit revision the save reports is the new head.
		assertEquals(head(repository), result.getCommitRevision());
		assertEquals("add base", servlet.readHeadRevision(repository).getCommitComment().stringValue());
		assertEquals("Base", servlet.readModules(repository, head(repository)).get(0).getName().toString());
		assertEquals("class Main {}", source(checkout(repository), "Main"));
	}

	@Test
	void savingAgainstARevisionThatIsNoLongerHeadIsRefused() throws Exception {
		long repository = createRepository("Repo");
		RevisionID first = head(repository);
		// Built from revision 1 but sent only after another save has moved head to 2, so it
		// carries a stale base revision.
		IDESerializedTree stale = withModule(checkout(repository), "Base", "Main", "class Main {}");
		save(repository, withModule(checkout(repository), "Other", "Other", "class Other {}"));

		IDECommitResult result = servlet.executeWritingSave(repository, stale, VarChar.valueOf("late"), first);

		// The refusal leaves head at revision 2 with only the Other module, so nothing of the
		// stale tree got in.
		assertEquals(IDECommitResult.ErrorCode.WRONG_REVISION, result.getErrorCode());
		assertEquals(2, head(repository).getRevisionNumber().intValue());
		assertEquals("Other", servlet.readModules(repository, head(repository)).get(0).getName().toString());
	}

	@Test
	void aSaveThatAddsThreeModulesLeavesEveryEarlierRevisionWithItsModules() throws Exception {
		// Which old module list a revision reads depended on hash order, so the save is made in several repositories.
		for (int round = 0; round < 20; round++) {
			long repository = createRepository("Repo" + round);
			RevisionID empty = head(repository);
			save(repository, withModule(checkout(repository), "Base", "Main", "class Main {}"));
			RevisionID base = head(repository);
			save(repository, withModule(withModule(withModule(checkout(repository), "A", "A", "class A {}"), "B", "B", "class B {}"), "C", "C", "class C {}"));

			assertEquals(List.of(), moduleNames(repository, empty));
			// At the empty revision the checkout holds a single property map, the root node's.
			assertEquals(1, checkout(repository, empty).getSerializedProperties().size());
			assertEquals(List.of("Base"), moduleNames(repository, base));
			assertEquals("class Main {}", source(checkout(repository, base), "Main"));
			// withModule appends to the root's children, so the head lists the modules in the
			// order they were added.
			assertEquals(List.of("Base", "A", "B", "C"), moduleNames(repository));
		}
	}

	@Test
	void saveWithAChipInTwoModulesIsRefusedAndLeavesTheRepositoryAsItWas() throws Exception {
		long repository = createRepository("Repo");
		save(repository, withModule(checkout(repository), "Base", "Main", "class Main {}"));
		IDESerializedTree tree = withModule(checkout(repository), "Copy", "Other", "class Other {}");
		// Finds the property map of the new Copy module by its name.
		Map<String, Data> copy = tree.getSerializedProperties().values().stream()
				.filter(p -> "Copy".equals(String.valueOf(p.get("name")))).findFirst().orElseThrow();
		// The Copy module's children now name only Main's class node, which Base already holds, so
		// one class sits in two modules.
		copy.put("childrenList", ReadableDataList.valueOf(IList.ofAll(List.of((UUID) classNode(tree, "Main").get("elementID")))));
		RevisionID head = head(repository);

		// The refusal comes as an exception, not as an unsuccessful commit result.
		assertThrows(IllegalUserActionException.class, () -> servlet.executeWritingSave(repository, tree, VarChar.valueOf("twice"), head));

		// Head, module list and a later ordinary save all show the repository unchanged and still
		// writable.
		assertEquals(head, head(repository));
		assertEquals(List.of("Base"), moduleNames(repository));
		save(repository, withSource(checkout(repository), "Main", "class Main { int v; }"));
		assertEquals("class Main { int v; }", source(checkout(repository), "Main"));
	}

	@Test
	void revertRestoresAnOlderRevisionAsNewHead() throws Exception {
		long repository = createRepository("Repo");
		save(repository, withModule(checkout(repository), "Base", "Main", "class Main { int v = 1; }"));
		RevisionID saved = head(repository);
		save(repository, withSource(checkout(repository), "Main", "class Main { int v = 2; }"));

		IDECommitResult result = servlet.executeWritingRevert(repository, head(repository), VarChar.valueOf("back"), saved);

		assertTrue(result.wasSuccessful());
		// Creation is revision 1 and the two saves are 2 and 3; the revert adds revision 4 holding
		// revision 2's source instead of moving head back.
		assertEquals(4, head(repository).getRevisionNumber().intValue());
		assertEquals("class Main { int v = 1; }", source(checkout(repository), "Main"));
	}

	@Test
	void aPropertyDroppedByASaveIsStillReadAtTheEarlierRevision() throws Exception {
		long repository = createRepository("Repo");
		IDESerializedTree tree = withModule(checkout(repository), "Base", "Main", "class Main {}");
		// The second save differs from this one only in dropping this property.
		classNode(tree, "Main").put("description", Text.valueOf("entry point"));
		save(repository, tree);
		RevisionID described = head(repository);
		IDESerializedTree dropped = checkout(repository);
		classNode(dropped, "Main").remove("description");
		save(repository, dropped);

		assertFalse(classNode(checkout(repository), "Main").containsKey("description"));
		// The earlier revision still returns the value that the later save removed.
		assertEquals(Text.valueOf("entry point"), classNode(checkout(repository, described), "Main").get("description"));
	}

	@Test
	void branchOfChosenModulesPushesItsChangeToTheParent() throws Exception {
		long repository = createRepository("Repo");
		save(repository, withModule(withModule(checkout(repository), "Base", "Main", "class Main {}"), "Tools", "Tool", "class Tool {}"));
		// The branch is pulled with only the Base module, so Tools stays in the parent alone.
		long branch = createBranch(repository, "Base");

		assertEquals(List.of("Base"), moduleNames(branch));
		save(branch, withSource(checkout(branch), "Main", "class Main { void run() {} }"));
		IDECommitResult result = servlet.executeWritingPush(branch, VarChar.valueOf("push"));

		assertTrue(result.wasSuccessful());
		assertEquals(head(repository), result.getCommitRevision());
		assertEquals("class Main { void run() {} }", source(checkout(repository), "Main"));
		// The push keeps the parent's Tools module, which the branch never had.
		assertEquals("class Tool {}", source(checkout(repository), "Tool"));
		// After the push the branch counts the parent's new head as its last checkout.
		assertEquals(head(repository), servlet.readLastCheckedOutRevisionID(branch));
	}

	@Test
	void updateOfABranchWithALocalEditNamesTheEditAndIsForcedOnRequest() throws Exception {
		long repository = createRepository("Repo");
		save(repository, withModule(checkout(repository), "Base", "Main", "class Main {}"));
		long branch = createBranch(repository, "Base");
		// Parent and branch both edit Main, so the update meets a local change.
		save(repository, withSource(checkout(repository), "Main", "class Main { int parent; }"));
		save(branch, withSource(checkout(branch), "Main", "class Main { int local; }"));
		List<ModuleContainer> modules = servlet.readModules(repository, head(repository));

		// Without force the update names Main as the conflicting chip and leaves the branch's
		// source in place.
		IDECommitResult refused = servlet.updateBranch(branch, head(repository), modules, VarChar.valueOf("Update"), false);

		assertFalse(refused.wasSuccessful());
		assertEquals(List.of("Main"), refused.getConflictingChips().stream().map(c -> c.getChipName().toString()).toList());
		assertEquals("class Main { int local; }", source(checkout(branch), "Main"));

		// With force the parent's source replaces the local edit and the branch is marked as
		// checked out at the parent's head.
		IDECommitResult forced = servlet.updateBranch(branch, head(repository), modules, VarChar.valueOf("Update"), true);

		assertTrue(forced.wasSuccessful());
		assertEquals("class Main { int parent; }", source(checkout(branch), "Main"));
		assertEquals(head(repository), servlet.readLastCheckedOutRevisionID(branch));
	}

	@Test
	void repositoryAndBranchComeBackFromTheModelXML() throws Exception {
		long repository = createRepository("Repo");
		save(repository, withModule(checkout(repository), "Base", "Main", "class Main {}"));
		long branch = createBranch(repository, "Base");
		save(branch, withSource(checkout(branch), "Main", "class Main { int b; }"));
		RevisionID repositoryHead = head(repository);
		File file = File.createTempFile("model", ".xml");
		file.deleteOnExit();
		assertEquals(2, ModelXML.exportModel(file));

		// Calling createModel again swaps in a fresh database and servlet, so everything asserted
		// afterwards comes from the imported XML alone.
		createModel();
		assertEquals(2, ModelXML.importModel(file));

		// The import restores the original object IDs, so the IDs taken before the export still
		// find the repository and the branch.
		assertEquals(List.of(repository, branch), db.read(() -> SummaRoot.current().getRootNode().getChildren().stream().map(Node::getObjectID).toList()));
		assertEquals(repositoryHead, head(repository));
		assertEquals("class Main {}", source(checkout(repository), "Main"));
		assertEquals("class Main { int b; }", source(checkout(branch), "Main"));
		Map<String, Object> panel = db.read(() -> IdentifiableManager.current().<Node>getIdentifiable(branch).getPanelData());
		// The branch's panel data keeps the parent repository's ID and the parent head revision
		// across the round trip.
		assertEquals(repository, panel.get("parentRepository"));
		assertEquals(repositoryHead, panel.get("parentHeadRevision"));
		assertTrue(servlet.executeWritingPush(branch, VarChar.valueOf("push")).wasSuccessful());
		assertEquals("class Main { int b; }", source(checkout(repository), "Main"));
	}

	/**
	 * The new repository is taken to be the folder's last child.
	 */
	private long createRepository(String name) throws Exception {
		servlet.createRepository(folderID, Name.valueOf(name));
		return lastChild();
	}

	private long createBranch(long repository, String moduleName) throws Exception {
		ModuleContainer module = servlet.readModules(repository, head(repository)).stream()
				.filter(m -> m.getName().toString().equals(moduleName)).findFirst().orElseThrow();
		// Pulls the chosen module at the parent's head into a new node named Branch in the same
		// folder.
		servlet.executeWritingPull(repository, head(repository), Set.of(module), Name.valueOf("Branch"), folderID);
		return lastChild();
	}

	private long lastChild() throws Exception {
		return db.read(() -> {
			List<Node> children = IdentifiableManager.current().<Node>getIdentifiable(folderID).getChildren();
			// Fails with an index error when the folder has no children.
			return children.get(children.size() - 1).getObjectID();
		});
	}

	private RevisionID head(long repository) throws Exception {
		return servlet.readHeadRevision(repository).getRevisionID();
	}

	private List<String> moduleNames(long repository) throws Exception {
		return moduleNames(repository, head(repository));
	}

	private List<String> moduleNames(long repository, RevisionID revision) throws Exception {
		List<String> names = new ArrayList<>();
		servlet.readModules(repository, revision).forEach(m -> names.add(m.getName().toString()));
		return names;
	}

	/** The head's tree, as the client gets it to edit. */
	private IDESerializedTree checkout(long repository) throws Exception {
		return checkout(repository, head(repository));
	}

	private IDESerializedTree checkout(long repository, RevisionID revision) throws Exception {
		// The tree comes from the revision's checkout, read within a database read access.
		return db.read(() -> IdentifiableManager.current().<RepositoryNode>getIdentifiable(repository).getCheckout(revision).getSerializedTree());
	}

	private void save(long repository, IDESerializedTree tree) throws Exception {
		// Every helper save is made against the current head and must succeed.
		assertTrue(servlet.executeWritingSave(repository, tree, VarChar.valueOf("save"), head(repository)).wasSuccessful());
	}

	/**
	 * Adds a module node holding one Java class node to the given tree in place and returns the
	 * same tree, so calls can be nested; fresh UUIDs keep repeated calls from colliding.
	 */
	private static IDESerializedTree withModule(IDESerializedTree tree, String moduleName, String className, String source) {
		UUID moduleID = DataUtils.createUUID();
		UUID classID = DataUtils.createUUID();
		Map<String, Data> module = node(moduleID, IDENodeMetaInfo.NODE_ID_MODULE_NODE, moduleName, List.of(classID));
		module.put("moduleReadOnly", Bool.FALSE);
		Map<String, Data> javaClass = node(classID, IDENodeMetaInfo.NODE_ID_JAVA_CLASS_NODE, className, List.of());
		javaClass.put("sourceCode", Text.valueOf(source));
		tree.getSerializedProperties().put(moduleID, module);
		tree.getSerializedProperties().put(classID, javaClass);
		Map<String, Data> root = tree.getSerializedProperties().get(tree.getRootID());
		List<UUID> children = new ArrayList<>();
		((ReadableDataList<UUID>) root.get("childrenList")).forEach(children::add);
		children.add(moduleID);
		root.put("childrenList", ReadableDataList.valueOf(IList.ofAll(children)));
		return tree;
	}

	/**
	 * Builds the minimal property map of a node: its ID, the meta info that the node type writes
	 * under metaInfoID, its name and its child IDs.
	 */
	private static Map<String, Data> node(UUID id, ln.modeling.node.NodeID type, String name, List<UUID> children) {
		Map<String, Data> properties = new HashMap<>();
		properties.put("elementID", id);
		type.fillPropertiesMap(properties, "metaInfoID");
		properties.put("name", Name.valueOf(name));
		properties.put("childrenList", ReadableDataList.valueOf(IList.ofAll(children)));
		return properties;
	}

	private static IDESerializedTree withSource(IDESerializedTree tree, String className, String source) {
		// Changes the source in place on the tree's class node.
		classNode(tree, className).put("sourceCode", Text.valueOf(source));
		return tree;
	}

	private static String source(IDESerializedTree tree, String className) {
		return classNode(tree, className).get("sourceCode").toString();
	}

	private static Map<String, Data> classNode(IDESerializedTree tree, String className) {
		// Only class nodes carry sourceCode, so a module of the same name, as module A holding
		// class A, is never picked; a missing class throws NoSuchElementException.
		return tree.getSerializedProperties().values().stream()
				.filter(p -> className.equals(String.valueOf(p.get("name"))) && p.containsKey("sourceCode"))
				.findFirst().orElseThrow();
	}
}
