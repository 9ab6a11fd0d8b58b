/*
 * Builds a sample group report for debugging. A new tree is placed under a fixed folder and given
 * one group-report node, and a task project is created beside it. If that node is a
 * GroupReportCollection, its taxonomy is optionally filled with sample enums, dimensions, field
 * groups, concepts, tables, cubes, rules, reconciliation, milestones and a currency document, then
 * uploaded zipped, and the task panel data is rewritten. The instance fields carry results from
 * one populate step to the next, so the step order in populateTaxonomy matters, and resetFields
 * clears them at the start of each createGroupReport call.
 */
package com.calnolio.lib.grouprep1_servlet.misc;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DefaultDOMExecutionContext;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMLanguage;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.dashboard.elements.UIElement;
import com.calnolio.common.dom.dashboard.widgets.UIComponentLayoutConfiguration;
import com.calnolio.common.dom.taxonomy.VariableDelegate;
import com.calnolio.common.dom.taxonomy.elements.ChoiceElement;
import com.calnolio.common.dom.taxonomy.elements.CollectMilestoneFolderElement;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.ConceptRootElement;
import com.calnolio.common.dom.taxonomy.elements.CubeElement;
import com.calnolio.common.dom.taxonomy.elements.CurrencyDimensionElementNode;
import com.calnolio.common.dom.taxonomy.elements.CurrencyDimensionNode;
import com.calnolio.common.dom.taxonomy.elements.DimensionElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElementElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionRootElement;
import com.calnolio.common.dom.taxonomy.elements.EnumElement;
import com.calnolio.common.dom.taxonomy.elements.EnumRootElement;
import com.calnolio.common.dom.taxonomy.elements.FieldGroupElement;
import com.calnolio.common.dom.taxonomy.elements.FieldGroupFolderElement;
import com.calnolio.common.dom.taxonomy.elements.FieldGroupRootElement;
import com.calnolio.common.dom.taxonomy.elements.MilestoneElement;
import com.calnolio.common.dom.taxonomy.elements.MilestoneRootElement;
import com.calnolio.common.dom.taxonomy.elements.PairRelationshipReconciliationElement;
import com.calnolio.common.dom.taxonomy.elements.PartnerDimensionNode;
import com.calnolio.common.dom.taxonomy.elements.ReconciliationElement;
import com.calnolio.common.dom.taxonomy.elements.ReconciliationRootElement;
import com.calnolio.common.dom.taxonomy.elements.RuleElement;
import com.calnolio.common.dom.taxonomy.elements.RuleFolderElement;
import com.calnolio.common.dom.taxonomy.elements.RuleRootElement;
import com.calnolio.common.dom.taxonomy.elements.TableElement;
import com.calnolio.common.dom.taxonomy.elements.Taxonomy;
import com.calnolio.common.dom.taxonomy.elements.TaxonomyContainerElement;
import com.calnolio.common.dom.taxonomy.elements.enums.ColumnType;
import com.calnolio.common.dom.taxonomy.elements.enums.DataType;
import com.calnolio.common.dom.taxonomy.elements.enums.DebitCreditEnum;
import com.calnolio.common.dom.taxonomy.elements.enums.FieldType;
import com.calnolio.common.dom.taxonomy.elements.enums.PeriodTypeEnum;
import com.calnolio.common.dom.taxonomy.elements.table.TableColumnElement;
import com.calnolio.common.dom.taxonomy.elements.table.TableColumnFolderElement;
import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.server.modelaccess.IdentifiableNotFoundException;
import com.calnolio.lib.grouprep1_imdb.GroupReportCollection;
import com.calnolio.lib.grouprep1_imdb.InstanceDocument;
import com.calnolio.lib.grouprep1_imdb.InstanceDocumentCurrency;
import com.calnolio.lib.grouprep1_shared.container.InstanceDocumentCollectionCurrencyContainer;
import com.calnolio.lib.grouprep1_shared.container.InstanceDocumentCollectionTaskContainerWithMediaDocumentSupport;
import com.calnolio.lib.grouprep1_shared.container.ProcessType;
import com.calnolio.lib.grouprep1_shared.container.TaxonomyWorkspaceType;
import com.calnolio.lib.grouprep1_shared.container.ZippedTaxonomy;
import com.calnolio.lib.grouprep1_shared.servlet.imdb.CreateFilledDataFileDebugServlet;
import com.calnolio.lisa.util.FormattedNumber;
import com.calnolio.lisa.util.Resources;
import com.calnolio.sarah.database.model.AbstractFolder;
import com.calnolio.sarah.database.model.nodetype.NodeMetaInfo;
import com.calnolio.sarah.database.model.task.TaskProjectFolder;
import com.calnolio.sarah.database.model.task.TaskProjectModel;
import com.calnolio.sarah.database.model.tree.Node;
import com.calnolio.sarah.database.model.tree.TaskableFolderNode;
import com.calnolio.sarah.database.model.tree.Tree;
import com.calnolio.sarah.database.model.tree.config.AddableChildrenConfig;
import com.calnolio.sarah.servlet.communication.framework.AbstractIMDBServlet;
import com.calnolio.sarah.servlet.communication.imdb.servlet.task.TaskProjectPanelServletImpl;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.summa.database.model.SummaRoot;
import com.calnolio.summa.shared.SummaKeys;
import com.calnolio.user.database.model.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ln.base_data.other.Symbol;
import ln.base_data.text.Name;
import ln.base_data.time.point.Date;
import ln.modeling.node.NodeID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CreateFilledDataFileDebugServletImpl extends AbstractIMDBServlet implements CreateFilledDataFileDebugServlet {
	/**
	 * Context passed to most addChild and setIdentifier calls. resetFields replaces it for each
	 * report.
	 */
	private DOMExecutionContext domExecutionContext = new DefaultDOMExecutionContext();
	/**
	 * Languages every label is written in. It stays null until resetFields runs and is filled by
	 * configureLanguages, so configureLanguages must run before any applyLabels call.
	 */
	private List<DOMLanguage> languages;
	/**
	 * Enums in creation order. Index 0, the first enum created, is the selection source for choice
	 * concepts and single-choice columns, so createEnums must run before those are built.
	 */
	private List<EnumElement> enumElements = new ArrayList<>();
	/**
	 * Field groups in creation order. The field-group branch of createConfiguredCube reads indices
	 * 0 and 1.
	 */
	private List<FieldGroupElement> fieldGroupElements = new ArrayList<>();
	/**
	 * Set by createDimensions. The pivot cube gets its dimensions only when both are non-null.
	 */
	private DimensionElement regionDimension, quarterDimension;
	/**
	 * First concept created in the Fields container. Every rule binds its first variable delegate
	 * to it.
	 */
	private ConceptElement firstFieldConcept;
	/**
	 * First currency element created. addCurrencyDocument builds the report's currency from it and
	 * stays null if no currency dimension node was found.
	 */
	private CurrencyDimensionElementNode firstCurrencyElement;
	/**
	 * Taxonomy being built. createConfiguredCube reads its partner dimension. resetFields does not
	 * clear it, but createGroupReport overwrites it at the start of each call.
	 */
	private Taxonomy taxonomy;
	
	/**
	 * Creates the tree, report node and task project, then configures the collection. A null
	 * existingTaxonomy means the collection's own taxonomy is loaded. Sample content is added only
	 * when factory is true, but the taxonomy is uploaded in either case.
	 */
	public void createGroupReport(Taxonomy existingTaxonomy, boolean factory) throws ServerAccessException {
		// Must run first: the lists only ever grow, so without it a second call would reuse enums,
		// field groups and languages from the first call.
		resetFields();
		taxonomy = existingTaxonomy;

		// Suffix shared by all three names. For example, an existing taxonomy with factory true
		// gives "GroupReport (from file  | filled)", with two spaces, because buildTest joins
		// "(from file " with " | filled)".
		String test = buildTest(existingTaxonomy, factory);

		Name nameGroupReport = Name.valueOf("GroupReport " + test);
		Name nameDataFile = Name.valueOf("DataFile " + test);
		// Relies on the Name's string form being joined, so the project is named "TaskProject
		// GroupReport (…)".
		Name nameTaskProject = Name.valueOf("TaskProject " + nameGroupReport);
		
		Tree treeGroup = createTree(2406664L, nameGroupReport);

		// Same node type id that createTree allows. It limits the children the root accepts to
		// group reports.
		NodeID groupReport = NodeID.valueOf("groupreport", 2);
		treeGroup.setAddableChildrenConfig(AddableChildrenConfig.of(groupReport));

		Node rootNode = treeGroup.getRoot();
		// The node comes from the registered meta-info, so its runtime class is decided there; the
		// GroupReportCollection check below depends on that.
		Node reportNode = NodeMetaInfo.getNodeMetaInfo(groupReport).createNode();
		reportNode.setNameWithoutFiring(nameDataFile);
		rootNode.addChild(reportNode);

		TaskProjectPanelServletImpl taskservlet = new TaskProjectPanelServletImpl();

		// The servlet creates the project model as a child of the tree's parent folder; the code
		// then assumes the new model is that folder's last child.
		taskservlet.createTaskProjectModel(treeGroup.getParent().getObjectID(), Name.valueOf(nameTaskProject));
		List lists = treeGroup.getParent().getChildren();
		// If the folder had no children, this would be -1 and the get below would throw.
		int lastModelIndex = lists.size() -1;

		TaskProjectModel latest = (TaskProjectModel) lists.get(lastModelIndex);
		TaskProjectFolder root = (TaskProjectFolder) latest.getRoot();

		// Index 0 is the report node added above, because the root was new and empty.
		Node childNode = rootNode.getChild(0);
		if(childNode instanceof GroupReportCollection) {
			GroupReportCollection groupReportCollection = (GroupReportCollection) childNode;
			// Root folders are initialised before the taxonomy is loaded or uploaded.
			groupReportCollection.initRootFolders(TaxonomyWorkspaceType.GROUP_REPORTING);
			// The field is updated as well, so createConfiguredCube, which reads the field, sees
			// the same taxonomy as the populate steps.
			if(existingTaxonomy == null) {
				existingTaxonomy = groupReportCollection.getOrLoadTaxonomy();
				taxonomy = existingTaxonomy;
			}
			
			// The exception is rethrown unchanged through asAccessException.
			try {
				if (factory) {
					populateTaxonomy(existingTaxonomy, groupReportCollection);
				}
			} catch (ServerAccessException ex) {
				throw asAccessException(ex);
			}

			// Upload happens for both empty and filled runs, so an unfilled taxonomy is still
			// written back to the collection.
			ZippedTaxonomy zippedTax = new ZippedTaxonomy(existingTaxonomy);
			groupReportCollection.uploadTaxonomy(zippedTax, true);
			// Runs after the upload and points the task container at the project root fetched
			// above.
			updatePanelData(groupReportCollection, root);
		}
	}

	private void resetFields() {
		domExecutionContext = new DefaultDOMExecutionContext();
		languages = new ArrayList<>();
		enumElements = new ArrayList<>();
		fieldGroupElements = new ArrayList<>();
		this.regionDimension = null;
		this.quarterDimension = null;
		this.firstFieldConcept = null;
		this.firstCurrencyElement = null;
	}

	/**
	 * Reads the existing task container stored under "keyDataCollectionTaskContainer", sets every
	 * milestone to one fixed date and turns task management on. It then replaces that container
	 * with a new COLLECT container rooted at the task project, using fixed start and end dates and
	 * reusing the old description and milestone list. The cast assumes the key holds that
	 * container type; a missing entry would fail at getMilestoneContainer.
	 */
	private void updatePanelData(GroupReportCollection groupReportCollection, TaskProjectFolder root) {
		Map<String, Object> panelDataMap = groupReportCollection.getPanelData();
		InstanceDocumentCollectionTaskContainerWithMediaDocumentSupport container = (InstanceDocumentCollectionTaskContainerWithMediaDocumentSupport) panelDataMap.
				get("keyDataCollectionTaskContainer");
		List<InstanceDocumentCollectionTaskContainerWithMediaDocumentSupport.TaskMilestoneContainer> milestoneContainerList =
				container.getMilestoneContainer();

		for (InstanceDocumentCollectionTaskContainerWithMediaDocumentSupport.TaskMilestoneContainer milestoneContainer : milestoneContainerList) {
			milestoneContainer.setDate(Date.valueOf(2025, 1, 1));
		}

		panelDataMap.put("keyActivateTaskManagement", true);
		panelDataMap.put("keyDataCollectionTaskContainer",
				new InstanceDocumentCollectionTaskContainerWithMediaDocumentSupport(ProcessType.COLLECT,
						root.createTreeDataNode(), Date.valueOf(2019, 11, 13), Date.valueOf(2025, 1, 1),
						container.getDescriptionMediaDocument(), container.getMilestoneContainer())
		);
		// The modified map is written back, so the changes take effect only through this call.
		groupReportCollection.setPanelData(panelDataMap);
	}

	/**
	 * Four cases: existing and factory give "(from file  | filled)", existing only gives "(from
	 * file )", null and factory give "(filled)", and null alone gives "(empty)".
	 */
	private String buildTest(Taxonomy existingTaxonomy, boolean factory) {
		String testName;
		if (existingTaxonomy != null) {
			testName = "(from file " + (factory ? " | filled)" : ")");
		} else {
			testName = factory ? "(filled)" : "(empty)";
		}
		return testName;
	}

	/**
	 * Step order follows the shared fields: languages first, because every label loops over them.
	 * Enums, dimensions and field groups come next, because concepts, columns and cubes read them.
	 * Field concepts come before rules, which bind to firstFieldConcept. Cubes come before
	 * reconciliation, which looks them up by id. Dimensions come before the currency document,
	 * which needs firstCurrencyElement.
	 */
	private void populateTaxonomy(Taxonomy taxonomy,
								  GroupReportCollection groupReportCollection) {
		configureLanguages(taxonomy);
		createEnums(taxonomy);
		createDimensions(taxonomy);
		createFieldGroups(taxonomy);

		// Everything below hangs under this one container inside the concept root.
		TaxonomyContainerElement topContainer = createTopContainer(taxonomy, "Root");
		DOMEditController configDOM = topContainer.getEditController();
		configDOM.setValue(null, "keyPanelLayoutType", UIComponentLayoutConfiguration.LayoutType.Tabs);
		TaxonomyContainerElement subContainer = createSubContainer(topContainer, "containerElement_Fields");
		// One concept per DataType value, each with id "outside_cube_outside_Position_" plus the
		// enum constant name. The first one is kept for the rules.
		for (DataType dataType : DataType.values()) {
			ConceptElement conceptElement = createConcept(subContainer, FieldType.FIELD, dataType.getName().toString(),
					dataType, "outside_cube_outside_Position");
			if(firstFieldConcept == null) {
				firstFieldConcept = conceptElement;
			}
		}

		TaxonomyContainerElement tablesContainer = createSubContainer(topContainer, "containerElement_Tables");
		createTable(tablesContainer, "Table 1");
		createTableWithFolders(tablesContainer, "Table 2");

		TaxonomyContainerElement cubesContainer = createSubContainer(topContainer, "containerElement_Cubes");
		// Names set the ids through applyLabels, so "Cube Multidimensional" becomes
		// "id_CubeMultidimensional", which setupReconciliation looks up later.
		createCube(cubesContainer, "Cube Strukturansicht", null, false);
		createCube(cubesContainer, "Cube Pivot", UIElement.LookAndFeelType.Pivottabelle, false);
		createCube(cubesContainer, "Cube Multidimensional", null, true);

		// Must follow the Fields loop, because createRule binds each rule to firstFieldConcept.
		createRules(taxonomy);

		// Must follow the cubes, because it finds nodes by identifier.
		setupReconciliation(taxonomy);
		createMilestones(taxonomy);
		// Must follow createDimensions, which sets firstCurrencyElement.
		addCurrencyDocument("Test GmbH", groupReportCollection);
	}

	/**
	 * Activates reconciliation and adds a pair-combination element and a supplier/receiver
	 * relationship element under the reconciliation root. The pair element gets one existing cube
	 * concept; the relationship gets two new concepts added to the multidimensional cube. The
	 * casts assume both lookups find nodes of those types.
	 */
	private void setupReconciliation(Taxonomy taxonomy) {
		ReconciliationRootElement reconciliationRootElement = taxonomy.getReconciliationRoot();
		PairRelationshipReconciliationElement pairReconciliation = new PairRelationshipReconciliationElement();
		ReconciliationElement reconciliation = new ReconciliationElement();

		reconciliationRootElement.setIsActive(true, null);

		// The id begins with the prefix and data type name that createConfiguredCube gives its
		// cube concepts.
		ConceptElement pairCombination = (ConceptElement)taxonomy.findNode(null,"Inside_PivotCube_outside_Position_VALUE_IN_LOCAL_CURRENCY_2");
		CubeElement cube = (CubeElement) taxonomy.findNode(null, "id_CubeMultidimensional");
		// Ids become "ReceiverElement_VALUE_IN_LOCAL_CURRENCY" and
		// "SupplierElement_VALUE_IN_LOCAL_CURRENCY", because createConceptInGroup appends the data
		// type name.
		ConceptElement receiverNode = (ConceptElement) createConcept(cube, FieldType.FIELD, "ReceiverElement",
				DataType.VALUE_IN_LOCAL_CURRENCY,
				"ReceiverElement");
		ConceptElement supplierNode = (ConceptElement) createConcept(cube, FieldType.FIELD, "SupplierElement",
				DataType.VALUE_IN_LOCAL_CURRENCY,
				"SupplierElement");
		// Sets labels and ids "id_Leistungsbeziehung" and "id_Paarkombination".
		applyLabelsAndId(reconciliation, "Leistungsbeziehung", true);
		applyLabelsAndId(pairReconciliation, "Paarkombination", true);
		DOMEditController pairEditController = pairReconciliation.getEditController();
		DOMEditController editController = reconciliation.getEditController();
		List<ConceptElement> pairFields = new ArrayList<>();
		List<ConceptElement> receiverFields = new ArrayList<>();
		List<ConceptElement> supplierFields = new ArrayList<>();
		pairFields.add(pairCombination);
		receiverFields.add(receiverNode);
		supplierFields.add(supplierNode);
		// Both elements are attached to the root before their field lists are set.
		reconciliationRootElement.addChild(domExecutionContext, pairReconciliation);
		reconciliationRootElement.addChild(domExecutionContext, reconciliation);

		// Each field list holds exactly one concept.
		pairEditController.setValue(null, "pairFields", pairFields);
		editController.setValue(null, "receiverFields", receiverFields);
		editController.setValue(null, "suppliereFields", supplierFields);
	}

	/**
	 * Always passes false for field groups, so cubes built here get one plain concept per data
	 * type.
	 */
	private CubeElement createCube(TaxonomyContainerElement parent, String name, UIElement.LookAndFeelType laf, boolean isMultiDim) {
		return createConfiguredCube(parent, name, laf, false, isMultiDim);
	}
	/**
	 * Attaches a new cube, labels it, optionally sets up the pivot look and multidimensional
	 * partner dimension, and fills it with one concept per DataType.
	 */
	private CubeElement createConfiguredCube(TaxonomyContainerElement parent, String name, UIElement.LookAndFeelType laf, boolean useFieldGroups, boolean isMultiDim) {
		CubeElement cube = new CubeElement();
		parent.addChild(domExecutionContext, cube);
		applyLabels(cube, name);

		// Pivot setup applies only when both region and quarter exist. Otherwise the cube keeps
		// its default look with no dimensions added. Quarter is added first, then region; region
		// becomes the row dimension and quarter the column dimension.
		if (laf != null) {
			if (laf.equals(UIElement.LookAndFeelType.Pivottabelle)) {
				if (regionDimension != null && quarterDimension != null) {
					cube.getDimensionList().add(quarterDimension);
					cube.getDimensionList().add(regionDimension);
					cube.getLayoutConfiguration().setSelectedLookAndFeelType(laf);
					cube.getEditController().setValue(null, "keyRowDimension", regionDimension);
					cube.getEditController().setValue(null, "keyColumnDimension", quarterDimension);
				}
			}
		}

		// The counter starts at 5, so the first five data types go to field group 0 and the rest
		// go to field group 1. This needs at least two field groups, and createFieldGroups makes
		// six.
		if (useFieldGroups) {
			int counter = 5;

			for (DataType dataType : DataType.values()) {
				FieldGroupElement target = (counter > 0) ? fieldGroupElements.get(0) : fieldGroupElements.get(1);
				createConceptInGroup(cube, FieldType.FIELD, dataType.getName().toString(), dataType,
						"Inside_PivotCube_outside_Position", target);
				counter--;
			}
		} else {
			// Ids become "Inside_PivotCube_outside_Position_" plus the constant name, the same for
			// every cube built here.
			for (DataType dataType : DataType.values()) {
				createConcept(cube, FieldType.FIELD, dataType.getName().toString(), dataType, "Inside_PivotCube_outside_Position");
			}
		}

		// keyMultiDim is set to a one-item list holding the taxonomy's partner dimension, read
		// through the taxonomy field.
		if(isMultiDim) {
			DOMEditController editController = cube.getEditController();
			editController.setValue(null, "keyMultiDim", new ArrayList<DimensionElement>() {{
				add(((DimensionRootElement) taxonomy.getChildByClassType(DimensionRootElement.class)).getPartnerDimension());
			}});
			parent.addChild(domExecutionContext, cube);
		}
		return cube;
	}


	/**
	 * One column per DataType. The counter advances even for the two types createColumn skips, so
	 * names have gaps. For example, a skipped type at position 4 means no "Column_4_…" exists.
	 */
	private void createTable(TaxonomyContainerElement parent, String name) {
		TableElement tableElement = new TableElement();
		parent.addChild(domExecutionContext, tableElement);
		applyLabels(tableElement, name);
		int counter = 0;
		for (DataType dataType : DataType.values()) {
			createColumn(counter, dataType, tableElement);
			counter++;
		}
	}

	/**
	 * Builds a table with nested column folders: Alpha; Beta containing Beta_2 and Beta_3; Gamma
	 * containing gamma_2 and gamma_3; and Delta inside gamma_3 with delta_2 and delta_3. Each
	 * folder holds two DECIMAL_NUMBER columns.
	 */
	private void createTableWithFolders(TaxonomyContainerElement parent, String name) {
		int baseCounter = 0;
		int columnsPerFolder = (int) (Integer.valueOf(2));
		TableElement table = new TableElement();
		parent.addChild(domExecutionContext, table);
		applyLabels(table, name);
		// Counter trace: Alpha gets Column_0 and Column_1, and baseCounter becomes 0+2+1=3,
		// leaving 2 unused. Beta then gets 3 and 4, and baseCounter becomes 6.
		TableColumnFolderElement alpha = createColumnFolder(table, "Folder Alpha", baseCounter, DataType.DECIMAL_NUMBER, columnsPerFolder);
		baseCounter = baseCounter + (alpha.getChildren().size() + 1);
		// Beta's child count is read before Beta_2 and Beta_3 are added, so it counts only its two
		// columns.
		TableColumnFolderElement beta = createColumnFolder(table, "Folder Beta", baseCounter, DataType.DECIMAL_NUMBER, columnsPerFolder);
		baseCounter = baseCounter + (beta.getChildren().size() + 1);
		TableColumnFolderElement beta2 = createColumnFolder(beta, "Folder Beta_2", baseCounter, DataType.DECIMAL_NUMBER, columnsPerFolder);
		baseCounter = baseCounter + (beta2.getChildren().size() + 1);
		TableColumnFolderElement beta3 = createColumnFolder(beta, "Folder Beta_3", baseCounter, DataType.DECIMAL_NUMBER, columnsPerFolder);
		baseCounter = baseCounter + (beta3.getChildren().size() + 1);

		TableColumnFolderElement gamma = createColumnFolder(table, "Folder Gamma", baseCounter, DataType.DECIMAL_NUMBER, columnsPerFolder);
		baseCounter = baseCounter + (gamma.getChildren().size() + 1);
		TableColumnFolderElement gamma2 = createColumnFolder(gamma, "Folder gamma_2", baseCounter, DataType.DECIMAL_NUMBER, columnsPerFolder);
		baseCounter = baseCounter + (gamma2.getChildren().size() + 1);
		TableColumnFolderElement gamma3 = createColumnFolder(gamma, "Folder gamma_3", baseCounter, DataType.DECIMAL_NUMBER, columnsPerFolder);
		baseCounter = baseCounter + (gamma3.getChildren().size() + 1);
		TableColumnFolderElement delta = createColumnFolder(gamma3, "Folder Delta", baseCounter, DataType.DECIMAL_NUMBER, columnsPerFolder);
		baseCounter = baseCounter + (delta.getChildren().size() + 1);
		TableColumnFolderElement delta2 = createColumnFolder(delta, "Folder delta_2", baseCounter, DataType.DECIMAL_NUMBER, columnsPerFolder);
		baseCounter = baseCounter + (delta2.getChildren().size() + 1);
		TableColumnFolderElement delta3 = createColumnFolder(delta, "Folder delta_3", baseCounter, DataType.DECIMAL_NUMBER, columnsPerFolder);
		baseCounter = baseCounter + (delta3.getChildren().size() + 1);

	}

	/**
	 * Labels are applied before attaching here, unlike most other builders. With both a count and
	 * a data type given, it makes that many columns of that type; otherwise it makes one column
	 * per DataType. The counter is a local copy, so callers advance their own counter from the
	 * folder's child count.
	 */
	private TableColumnFolderElement createColumnFolder(AbstractDOMNode parent, String name, int counter, DataType dataType, Integer amountOfColumns) {
		TableColumnFolderElement folder = new TableColumnFolderElement();
		applyLabels(folder, name);
		parent.addChild(domExecutionContext, folder);
		if (amountOfColumns != null && dataType != null) {
			for (int i = 0; i < amountOfColumns; i++) {
				createColumn(counter, dataType, folder);
				counter++;
			}
		} else {
			for (DataType d : DataType.values()) {
				createColumn(counter, d, folder);
				counter++;
			}
		}
		return folder;
	}

	@Nullable
	private TableColumnElement createColumn(int baseCounter, DataType dataType, AbstractDOMNode parent) {
		if (dataType == DataType.MULTIPLE_CHOICE || dataType == DataType.MULTI_LINE_TEXT) {
			return null;
		}

		TableColumnElement column = new TableColumnElement(ColumnType.INPUT_COLUMN);
		String colName = "Column_" + (baseCounter++) + "_" + dataType.name();
		DOMEditController domEditController = column.getEditController();
		domEditController.setValue(null, "keyDataType", dataType);
		// Decimal and local-currency columns also get decimals, instant period type and debit
		// balance.
		if (dataType.isDecimalOrValueInLocalCurrency()) {
			domEditController.setValue(null, "keyDecimals", new FormattedNumber(3L, 0, false));
			domEditController.setValue(null, "keyPeriodType", PeriodTypeEnum.INSTANT_TYPE);
			domEditController.setValue(null, "keyDebitCredit", DebitCreditEnum.DEBIT);
		}

		if (dataType == DataType.SINGLE_CHOICE) {
			// Single-choice columns select from the first enum, so createEnums must already have
			// run.
			column.getColumnContainer().setSelectedEnum(null, "keySelectionFromEnum", enumElements.get(0));
		}

		parent.addChild(domExecutionContext, column);
		// The identifier and labels are set only after the column is attached to its parent.
		column.setIdentifier(domExecutionContext, colName);
		applyLabels(column, colName);
		return column;
	}

	/**
	 * The taxonomy's selected language comes first, then French and Spanish, so every label
	 * written afterwards has three entries.
	 */
	private void configureLanguages(Taxonomy tax) {
		DOMLanguage installLang = tax.getSelectedLanguage();
		languages.add(installLang);
		DOMLanguage french = new DOMLanguage("fr", Symbol.FLAG_FRANCE, "Französisch");
		languages.add(french);
		DOMLanguage spanish = new DOMLanguage("spa", Symbol.FLAG_SPAIN, "Spanisch");
		languages.add(spanish);
		tax.setAvailableLanguages(null, languages);
	}

	/**
	 * Names and flags are paired by index. The loop bound comes from the names array, so both
	 * arrays must keep the same length. Every element gets resolution 2, and the first element
	 * created is kept for the currency document.
	 */
	private void createCurrencyElements(@NotNull CurrencyDimensionNode currencyDimension) {
		int resolution = 2;
		String[] currencyNameList = new String[]{"Euro", "Dollar", "Rubel", "Yen"};
		Symbol[] flagList = new Symbol[]{Symbol.FLAG_EU, Symbol.FLAG_USA, Symbol.FLAG_RUSSIA, Symbol.FLAG_CHINA};
		for (int i = 0; i < currencyNameList.length; i++) {
			Name cName = Name.valueOf(currencyNameList[i]);
			CurrencyDimensionElementNode c = new CurrencyDimensionElementNode(cName, resolution);
			Symbol flag = flagList[i];
			c.setIconId(null, flag.getIconID());
			applyLabels(c, cName.stringValue());
			currencyDimension.addChild(domExecutionContext, c);
			if (this.firstCurrencyElement == null) {
				this.firstCurrencyElement = c;
			}
		}
	}

	/**
	 * Creates three enums with four choices each. The first, "Tiere", becomes enumElements index 0
	 * and is the one every choice field uses.
	 */
	private void createEnums(Taxonomy taxonomy) {
		EnumRootElement enumRootElement = (EnumRootElement) taxonomy.getChildByClassType(EnumRootElement.class);
		String[] animalChoices = new String[]{"Hund", "Katze", "Maus", "Elefant"};
		createEnum(enumRootElement, "Tiere", animalChoices);
		String[] houseChoices = new String[]{"Griffendor", "Hufflepuff", "Ravenclaw", "Slytherin"};
		createEnum(enumRootElement, "Häuser", houseChoices);
		String[] directionChoices = new String[]{"Norden", "Osten", "Süden", "Westen"};
		createEnum(enumRootElement, "Richtung", directionChoices);
	}

	/**
	 * Labels and attaches the enum, adds its choices, and records it in enumElements in creation
	 * order.
	 */
	private void createEnum(EnumRootElement rootFolder, String name, String[] choices) {
		EnumElement enumElement = new EnumElement();
		applyLabels(enumElement, name);
		rootFolder.addChild(domExecutionContext, enumElement);
		applyLabels(rootFolder, name);
		createChoices(enumElement, choices);
		this.enumElements.add(enumElement);
	}

	/**
	 * One ChoiceElement per string, added in array order.
	 */
	private void createChoices(EnumElement enumElement, String[] choices) {
		for (String choiceName : choices) {
			ChoiceElement choice = new ChoiceElement();
			applyLabels(choice, choiceName);
			enumElement.addChild(domExecutionContext, choice);
			applyLabels(choice, choiceName);
		}
	}

	/**
	 * Creates two rules at the root, then a chain of three folders, each nested inside the
	 * previous one and holding two rules. The result is Rule0 to Rule7 and RuleFolder_0 to
	 * RuleFolder_2, with Rule6 and Rule7 three folders deep.
	 */
	private void createRules(Taxonomy taxonomy) {
		RuleRootElement rootFolder = (RuleRootElement) taxonomy.getChildByClassType(RuleRootElement.class);
		int ruleNumber = 0, ruleFolderNumber = 0;
		for(int i = 0; i < 2; i++) {
			createRule(rootFolder, "Rule" + ruleNumber++);
		}
		AbstractDOMNode parent = rootFolder;
		for(int i = 0; i < 3; i++) {
			RuleFolderElement ruleFolderElement = createRuleFolder(parent, "RuleFolder_" + ruleFolderNumber++);
			for (int r = 0; r < 2; r++) {
				createRule(ruleFolderElement, "Rule" + ruleNumber++);
			}
			parent = ruleFolderElement;
		}
	}
	private RuleFolderElement createRuleFolder(AbstractDOMNode parent, String name) {
		RuleFolderElement ruleFolderElement = new RuleFolderElement();
		applyLabels(ruleFolderElement, name);
		parent.addChild(domExecutionContext, ruleFolderElement);
		return ruleFolderElement;
	}

	/**
	 * The identifier is set after attaching. The main text is "a > 0". The cast and get(0) assume
	 * the rule has at least one variable delegate, which is then bound to firstFieldConcept, so
	 * the Fields concepts must exist first.
	 */
	private RuleElement createRule(AbstractDOMNode parent, String name) {
		RuleElement rule = new RuleElement();
		parent.addChild(domExecutionContext, rule);
		rule.setIdentifier(domExecutionContext, name);
		DOMEditController editController = rule.getEditController();
		editController.setValue(null, "keyMainRuleText", "a > 0");
		applyLabels(rule, name);
		VariableDelegate variableDelegate = (VariableDelegate) rule.getVariableDelegates().get(0);
		variableDelegate.setDelegateNode(this.firstFieldConcept);
		return rule;
	}

	/**
	 * Adds partner and currency elements to the existing dimensions and creates
	 * the region and quarter dimensions.
	 */
	private void createDimensions(Taxonomy taxonomy) {
		// The loop only fills dimension nodes already present under the root. Partner nodes get
		// "Partner 0" and "Partner 1"; currency nodes get the four currency elements.
		DimensionRootElement dimensionRootElement = taxonomy.getChildByClassType(DimensionRootElement.class);
		List<AbstractDOMNode> children = dimensionRootElement.getChildren();

		for (AbstractDOMNode node : children) {
			if (node instanceof PartnerDimensionNode) {
				for (int u = 0; u < 2; u++) {
					DimensionElementElement element = new DimensionElementElement();
					applyLabels(element, "Partner " + u);
					node.addChild(domExecutionContext, element);
				}
			}

			if (node instanceof CurrencyDimensionNode) {
				CurrencyDimensionNode currencyDimensionNode = (CurrencyDimensionNode) node;
				createCurrencyElements(currencyDimensionNode);
			}
		}
		// Stored so the pivot cube can use region as rows and quarter as columns.
		this.regionDimension = createDimension(dimensionRootElement, "Region", new String[]{"North", "East", "South", "West"});
		this.quarterDimension = createDimension(dimensionRootElement, "Annual quarter", new String[]{"First", "Second", "Third", "Fourth"});
	}

	/**
	 * Activates milestones and adds one milestone to the collect folder. Its label is written
	 * straight into the attribute map for "de" only, not through applyLabels, so it has a
	 * single-language label and keeps the identifier "Meilenstein_1".
	 */
	private void createMilestones(Taxonomy taxonomy) {
		MilestoneRootElement milestoneRootElement = (MilestoneRootElement) taxonomy.getChildByClassType(MilestoneRootElement.class);
		milestoneRootElement.getEditController().setValue(null, "milestoneIsActive", true);
		CollectMilestoneFolderElement collectFolder = milestoneRootElement.getCollectFolder();
		MilestoneElement milestone = new MilestoneElement();
		milestone.getAttributeMap().put("label", new HashMap<>(Collections.singletonMap("de", "Meilenstein_1")));
		milestone.setIdentifier(this.domExecutionContext, "Meilenstein_1");
		collectFolder.addChild(this.domExecutionContext, milestone);
	}

	/**
	 * All four child elements are added before the dimension is attached to the root.
	 */
	private DimensionElement createDimension(DimensionRootElement domRoot, String name, String[] choices) {
		DimensionElement dimensionElement = new DimensionElement();
		applyLabels(dimensionElement, name);
		for (String element : choices) {
			DimensionElementElement dimensionElementElement = new DimensionElementElement();
			applyLabels(dimensionElementElement, element);
			dimensionElement.addChild(domExecutionContext, dimensionElementElement);
		}
		domRoot.addChild(domExecutionContext, dimensionElement);
		return dimensionElement;
	}

	/**
	 * The container sits under the taxonomy's ConceptRootElement and has the vertical scrollbar
	 * turned on.
	 */
	private TaxonomyContainerElement createTopContainer(Taxonomy taxonomy, String title) {
		ConceptRootElement rootNode = (ConceptRootElement) taxonomy.getChildByClassType(ConceptRootElement.class);
		TaxonomyContainerElement container = new TaxonomyContainerElement();
		rootNode.addChild(domExecutionContext, container);
		applyLabels(container, title);
		DOMEditController editController = container.getEditController();
		editController.setValue(null, "keyVerticalScrollbar", true);
		return container;
	}

	private TaxonomyContainerElement createSubContainer(AbstractDOMNode parent, String subTitle) {
		TaxonomyContainerElement container = new TaxonomyContainerElement();
		parent.addChild(domExecutionContext, container);
		applyLabels(container, subTitle);
		return container;
	}

	private void applyLabels(AbstractDOMNode node, String pre) {
		applyLabelsAndId(node, pre, true);
	}
	/**
	 * Adds one "label" entry per language with the value name plus " (id)", for example "Table 1
	 * (fr)". When setId is true, the identifier becomes "id_" plus the name with only spaces
	 * removed: "Table 1" gives "id_Table1", and two elements with the same name get the same id.
	 */
	private void applyLabelsAndId(AbstractDOMNode node, String pre, boolean setId) {
		for (DOMLanguage domLanguage : languages) {
			String langName = pre + " (" + domLanguage.getID() + ")";
			node.addAttributeMapValue(domExecutionContext, "label", domLanguage.getID(), langName);
		}
		if (setId) {
			node.setIdentifier(domExecutionContext, "id_" + pre.replace(" ", ""));
		}
	}

	private ConceptElement createConcept(AbstractDOMNode parentP, FieldType fieldType, String name, DataType dataType,
										 String nodeID) {
		return createConceptInGroup(parentP, fieldType, name, dataType, nodeID, null);
	}

	/**
	 * The identifier is nodeID + "_" + the constant name, for example
	 * "outside_cube_outside_Position_DECIMAL_NUMBER". Labels are then applied with setId false, so
	 * the display name does not replace that id. Choice types need enumElements to be non-empty,
	 * and a non-null group marks the concept as individually configurable in that group.
	 */
	private ConceptElement createConceptInGroup(AbstractDOMNode parentP, FieldType fieldType, String name, DataType dataType,
										 String nodeID, FieldGroupElement group) {
		ConceptElement node = new ConceptElement();
		node.getEditController().setValue(null, "keyFieldType", fieldType);
		node.getEditController().setValue(null, "keyDataType", dataType);
		if (dataType.isSingleOrMultipleChoice()) {
			node.getEditController().setValue(null, "keySelectionFromEnum", enumElements.get(0));
		}

		node.getEditController().setValue(null, "keyCaptionType", UIElement.TitleType.ElementName);
		node.getEditController().setValue(null, "keyTooltip", UIElement.TitleType.ElementName);
		if(group != null) {
			node.getEditController().setValue(null, "isIndividualConfigurable", true);
			node.getEditController().setValue(null, "fieldGroupElement", group);
		}
		node.getEditController().setValue(null, "keyPeriodType", PeriodTypeEnum.INSTANT_TYPE);
		node.setIconId(null, fieldType.getDefaultSymbol().getIconID());
		parentP.addChild(domExecutionContext, node);
		node.setIdentifier(null, nodeID + "_" + dataType.name());
		applyLabelsAndId(node, name, false);
		return node;
	}

	/**
	 * Creates six field groups: FieldGroup 1 and 2 at the root, 3 and 4 in Folder One, and 5 and 6
	 * in Folder Two, which is nested in Folder One. labelCount is passed by value, so the caller
	 * advances it after each batch.
	 */
	private void createFieldGroups(Taxonomy taxonomy) {
		int labelCount = 0;
		int fieldGroupCount = 2;
		FieldGroupRootElement domRoot = (FieldGroupRootElement) taxonomy.getChildByClassType(FieldGroupRootElement.class);
		createFieldGroupElements(domRoot, labelCount, fieldGroupCount);
		labelCount += fieldGroupCount;
		FieldGroupFolderElement folderElement = createFieldGroupFolder(domRoot, "Folder One");
		createFieldGroupElements(folderElement, labelCount, fieldGroupCount);
		labelCount += fieldGroupCount;
		folderElement = createFieldGroupFolder(folderElement, "Folder Two");
		createFieldGroupElements(folderElement, labelCount, fieldGroupCount);
		labelCount += fieldGroupCount;
	}

	private FieldGroupFolderElement createFieldGroupFolder(AbstractDOMNode domRootOrFolder, String name) {
		FieldGroupFolderElement folderElement = new FieldGroupFolderElement();
		domRootOrFolder.addChild(null, folderElement);
		applyLabels(folderElement, name);
		return folderElement;
	}

	/**
	 * The counter is incremented before labeling, so labels start at labelCounter+1. Groups are
	 * appended to fieldGroupElements in creation order.
	 */
	private void createFieldGroupElements(AbstractDOMNode parent, int labelCounter, int numberOfElements) {
		for (int i = 0; i < numberOfElements; i++) {
			FieldGroupElement fieldGroupElement = new FieldGroupElement();
			parent.addChild(null, fieldGroupElement);
			labelCounter += 1;
			applyLabels(fieldGroupElement, "FieldGroup " + labelCounter);
			this.fieldGroupElements.add(fieldGroupElement);
		}
	}

	/**
	 * Builds the currency from firstCurrencyElement and registers it with the collection. It then
	 * links a new GROUP_REPORTING instance document to that currency by identifier, names it,
	 * places it in the report-unit root folder, and adds its users.
	 */
	private void addCurrencyDocument(String name, GroupReportCollection parent) {
		InstanceDocumentCurrency instanceDocumentCurrency = new InstanceDocumentCurrency(this.firstCurrencyElement);
		InstanceDocumentCollectionCurrencyContainer container = new InstanceDocumentCollectionCurrencyContainer(
				instanceDocumentCurrency.getIdentifier(),
				instanceDocumentCurrency.getCurrencyName(), 2,
				1.0, 1.0, true);
		InstanceDocument instanceDocument = new InstanceDocument(container, TaxonomyWorkspaceType.GROUP_REPORTING);
		parent.addCurrency(instanceDocumentCurrency);
		instanceDocument.setCurrencyIdentifier(instanceDocumentCurrency.getIdentifier());
		instanceDocument.setName(Name.safeValueOf(name));
		parent.getReportUnitRootFolder().addChild(instanceDocument);
		addUsers(instanceDocument);

	}
	private void addUsers(InstanceDocument instanceDocument) {
		// Only the Master user is added, as editor and as watcher
		User user = SummaRoot.current().getUserModel().getUser("Master");
		instanceDocument.addUser(
				SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.UserTaskType.COLLECT,
				SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.UserType.EDITOR,
				user
		);

		instanceDocument.addUser(
				SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.UserTaskType.COLLECT,
				SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.UserType.WATCHER,
				user
		);
	}

	/**
	 * Looks up the folder by id, builds a tree with a new folder-node root that accepts only
	 * group-report children, and sets the folder as the tree's parent. createGroupReport later
	 * reads that folder's children through getParent. A missing id is wrapped in
	 * ServerAccessException, and a folder of another type would fail the cast.
	 */
	public Tree createTree(long folderID, Name name) throws ServerAccessException {
		try {
			AbstractFolder folder = (AbstractFolder) IdentifiableManager.current().getIdentifiable(folderID);
			TaskableFolderNode treeRoot = new TaskableFolderNode();
			treeRoot.setName(name);
			treeRoot.setSymbol(Symbol.SQUARE_YELLOW_16);
			treeRoot.setRowFormatID(Resources.FORMAT_FOLDER_1_BLUE);

			Tree tree = new Tree(treeRoot, false);
			tree.setName(name);
			tree.setSymbol(Symbol.FOLDER_RED_16);

			NodeID nodeType = NodeID.valueOf("groupreport", 2);

			tree.setAddableChildrenConfig(AddableChildrenConfig.of(nodeType));

			tree.setParent(folder);
			return tree;

		} catch (IdentifiableNotFoundException ex) {
			throw new ServerAccessException(ex);
		}
	}

	/**
	 * Returns its argument unchanged.
	 */
	private static ServerAccessException asAccessException(ServerAccessException ex) {
		return ex;
	}
}
