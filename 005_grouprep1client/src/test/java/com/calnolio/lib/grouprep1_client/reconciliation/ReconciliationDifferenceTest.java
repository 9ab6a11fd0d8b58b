/*
 * Builds a small taxonomy with a receivables field and a payables field that are reconciled
 * against each other over a partner dimension. It enters parent and partner values for it and
 * opens the reconciliation detail section the way the dialog does. showReconciliation sets the
 * instance fields that the tests read: both fields, the reconciliation, its items toward the
 * subsidiary, the value manager and the section. Its data callback runs after the items exist and
 * before the section is created, so the section is built over those values. The tests then walk
 * the section's tree table model, run user actions, an assistant or a dialog on it, and check node
 * values or what the value manager stores.
 */
package com.calnolio.lib.grouprep1_client.reconciliation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JPanel;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

import com.calnolio.common.dom.base.DefaultDOMExecutionContext;
import com.calnolio.common.dom.dashboard.widgets.DefaultDOMDashboardTargetPanel;
import com.calnolio.common.dom.taxonomy.elements.AbstractReconciliationElement;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.ConceptRootElement;
import com.calnolio.common.dom.taxonomy.elements.CubeElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElementElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionRootElement;
import com.calnolio.common.dom.taxonomy.elements.PartnerDimensionNode;
import com.calnolio.common.dom.taxonomy.elements.ReconciliationElement;
import com.calnolio.common.dom.taxonomy.elements.ReconciliationFieldType;
import com.calnolio.common.dom.taxonomy.elements.ReconciliationRootElement;
import com.calnolio.common.dom.taxonomy.elements.Taxonomy;
import com.calnolio.common.dom.taxonomy.elements.enums.DataType;
import com.calnolio.common.dom.taxonomy.elements.enums.DetailOutlineEnum;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.FieldKey;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentCurrency;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lib.grouprep1_client.GroupReportClientFixture;
import com.calnolio.lib.grouprep1_shared.container.InstanceDocumentCollectionCurrencyContainer;
import com.calnolio.lib.grouprep1_shared.container.LocalCurrencyContainer;
import com.calnolio.lib.grouprep1_shared.container.ReconciliationContainer;
import com.calnolio.lib.grouprep1_shared.container.ReconciliationContainerItems;
import com.calnolio.lib.grouprep1_shared.container.ReconciliationItemContainerFactory;
import com.calnolio.lib.grouprep1_shared.container.SingleDocumentContainer;
import com.calnolio.lib.grouprep1_shared.container.SummaInstanceDocumentValueManager;
import com.calnolio.lib.grouprep1_shared.container.TaxonomyWorkspaceType;
import com.calnolio.lib.grouprep1_shared.container.ValueManagerCreationContainer;
import com.calnolio.lib.grouprep1_shared.container.ValuePerTransactionCurrencyContainer;
import com.calnolio.lib.grouprep1_shared.treedatanodes.InstanceDocumentTreeDataNode;
import com.calnolio.lisa.applicationframe.UIContainer;
import com.calnolio.lisa.applicationframe.context.DetailPanelContext;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSection;
import com.calnolio.lisa.applicationframe.section.explorer.Explorer;
import com.calnolio.lisa.util.FormattedNumber;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.treetable.LNTreeTable;
import com.calnolio.lisa.widgets.treetable.LNTreeTableCell;
import com.calnolio.sarah.client.communication.framework.servlet.Lock;

import ln.base_data.other.UUID;
import ln.base_data.text.Name;
import ln.base_data.time.point.Date;
import ln.base_data.uri.URIPath;
import ln.ui_x.HeadlessUser;
import ln.ui_x.dialog.XDialog;

/** G12: two partner report units report differing IC values; the reconciliation shows the difference and eliminates it. */
class ReconciliationDifferenceTest {

    /**
     * Two fixed currencies with distinct IDs. The value manager knows only EUR, while the section
     * is offered both. The pasted-row test relies on these same instances when it picks a row by
     * currency identity.
     */
    private static final InstanceDocumentCollectionCurrencyContainer EUR =
            new InstanceDocumentCollectionCurrencyContainer(UUID.fromString("00000000-0000-0000-0000-000000000001"), Name.valueOf("EUR"), 2, 1, 1, true);
    private static final InstanceDocumentCollectionCurrencyContainer USD =
            new InstanceDocumentCollectionCurrencyContainer(UUID.fromString("00000000-0000-0000-0000-000000000002"), Name.valueOf("USD"), 2, 0.9, 0.9, false);

    /**
     * A group-reporting report unit node; only the object ID and the name differ between the
     * parent and the subsidiary.
     */
    private static InstanceDocumentTreeDataNode unit(long oid, String name) {
        return new InstanceDocumentTreeDataNode(oid, 1, Name.valueOf(name), Name.valueOf("Konzern 2024"), null, TaxonomyWorkspaceType.GROUP_REPORTING, URIPath.NIL, false);
    }

    /**
     * Returns the first direct child of the given type and looks one level deep only; a missing
     * child fails with the type and the parent named, instead of a null later on.
     */
    private static <T extends TreeDataNode> T child(TreeDataNode parent, Class<T> type) {
        for (TreeDataNode child : parent.getChildren()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " below " + parent);
    }

    /**
     * Finds the first tree table by a depth-first search over the component tree and returns null
     * if there is none; the tests use it to reach the section's table model.
     */
    private static LNTreeTable treeTable(java.awt.Container container) {
        for (Component component : container.getComponents()) {
            if (component instanceof LNTreeTable) {
                return (LNTreeTable) component;
            }
            if (component instanceof java.awt.Container && treeTable((java.awt.Container) component) != null) {
                return treeTable((java.awt.Container) component);
            }
        }
        return null;
    }

    /**
     * Set by showReconciliation. JUnit makes a new instance for each test method, so nothing
     * carries over between tests.
     */
    private ConceptElement receivables;
    private ConceptElement payables;
    private ReconciliationElement reconciliation;
    private ReconciliationContainerItems items;
    private DimensionElementElement subsidiaryElement;
    private InstanceDocumentTreeDataNode subsidiary;
    private SummaInstanceDocumentValueManager values;
    private UIContainer uiContainer;
    private ReconciliationItemDPSection section;

    /** The reconciliation section of the parent toward the subsidiary, as the dialog makes it, over the values that data enters. */
    private void showReconciliation(AbstractReconciliationElement.DetailType detailType, Runnable data) throws Exception {
        DefaultDOMExecutionContext context = new DefaultDOMExecutionContext();
        Taxonomy taxonomy = new Taxonomy();
        ConceptRootElement concepts = new ConceptRootElement();
        taxonomy.addChild(context, concepts);
        DimensionRootElement dimensions = new DimensionRootElement();
        taxonomy.addChild(context, dimensions);
        // The partner dimension gets one member that stands for the subsidiary; the value keys
        // below are built from this member's UUID.
        PartnerDimensionNode partnerDimension = new PartnerDimensionNode();
        dimensions.addChild(context, partnerDimension);
        subsidiaryElement = new DimensionElementElement();
        partnerDimension.addChild(context, subsidiaryElement);
        ReconciliationRootElement reconciliations = new ReconciliationRootElement();
        taxonomy.addChild(context, reconciliations);
        // The reconciliation root is keyed to the partner dimension built above.
        reconciliations.getEditController().setValue(null, "keyPartnerDimension", partnerDimension);
        // The cube carries the partner dimension, and both fields are added to it, so their values
        // are keyed by a partner member.
        CubeElement cube = new CubeElement();
        cube.getDimensionList().add(partnerDimension);
        concepts.addChild(context, cube);
        receivables = new ConceptElement();
        payables = new ConceptElement();
        for (ConceptElement field : List.of(receivables, payables)) {
            // Both fields hold values in local currency.
            field.getEditController().setValue(null, "keyDataType", DataType.VALUE_IN_LOCAL_CURRENCY);
            cube.addChild(context, field);
        }
        reconciliation = new ReconciliationElement();
        // Receivables are the receiver side and payables the supplier side. The section is opened
        // on the receiver side, so the parent's receivables are the own values and the
        // subsidiary's payables are the other values.
        reconciliation.getEditController().setValue(null, "receiverFields", List.of(receivables));
        reconciliation.getEditController().setValue(null, "suppliereFields", List.of(payables));
        // The caller's detail type decides which node classes the table builds, as the tests show:
        // group-currency, document or transaction-currency nodes.
        reconciliation.getEditController().setValue(null, "keyDetailType", detailType);
        reconciliations.addChild(context, reconciliation);

        InstanceDocumentTreeDataNode parent = unit(41, "Mutter AG");
        subsidiary = unit(42, "Tochter GmbH");
        Map<IdentifiableView, UUID> partners = new HashMap<>();
        // Maps the subsidiary's unit to the partner member, so the value manager can relate the
        // subsidiary to that member's UUID.
        partners.put(subsidiary, subsidiaryElement.getUUID());
        // The value manager is built over this taxonomy with EUR as its only currency; the
        // remaining arguments are the same for every test.
        values = new SummaInstanceDocumentValueManager(new ValueManagerCreationContainer(new HashMap<>(), new HashMap<>(),
                new HashMap<>(), partners, List.of(EUR), EUR, null, true, false, true, ""), false, 0L, 0L, true, taxonomy);
        ReconciliationContainer container = new ReconciliationContainer(true);
        // The items hold the own and the partner values of this reconciliation toward the
        // subsidiary, and data adds to them and to the value manager.
        items = container.getOrCreateItem(reconciliation, subsidiary);
        // Runs after the items exist and before the section is made, so the section starts from
        // the values it enters.
        data.run();

        JPanel window = new JPanel();
        // A plain panel serves as the UI container's window, which is enough to host the section
        // without a frame.
        uiContainer = () -> window;
        DefaultDOMDashboardTargetPanel dashboard = new DefaultDOMDashboardTargetPanel(uiContainer.getUIContext(), new DefaultDOMDashboardTargetPanel.DefaultPanelConfig(taxonomy, null, null));
        dashboard.addDashboardContextProperty("keyIsICDataCompletedAndPartnerValueChangeable", false);
        // The detail context offers the reconciliation as the current explorer node and the panel
        // as the detail panel.
        DetailPanelContext<Object> detailContext = new DetailPanelContext<>() {
            @Override
            public Object getCurrentExplorerNode() {
                return reconciliation;
            }

            @Override
            public Component getDetailPanel() {
                return window;
            }

            @Override
            public UIContainer getUiContainer() {
                return uiContainer;
            }
        };
        List<InstanceDocumentCurrency> currencies = List.of(EUR, USD);
        // The section is created by class name, and its model is initialised on the receiver side
        // with both currencies, the value manager, the dashboard and a new lock.
        section = (ReconciliationItemDPSection) DPSection.create(ReconciliationItemDPSection.class.getName(), detailContext,
                model -> ((ReconciliationItemDPSectionModel) model).initialize(reconciliation, parent, container, ReconciliationFieldType.RECEIVER,
                        reconciliations, currencies, values, dashboard, false, new Lock()));

    }

    @Test
    void differenceOfPartnerUnitsIsShownAndEliminated() throws Exception {
        // the parent reports receivables of 1000.00 toward the subsidiary, which reports payables of 800.00
        showReconciliation(AbstractReconciliationElement.DetailType.VALUE_PER_GROUP_CURRENCY, () -> {
            // The parent's stored receivables toward the subsidiary member: 100000 with two
            // decimals, that is 1000.00. The elimination later rewrites this stored value.
            values.write().setCalculationValue(InstanceDocumentValueManager.createFieldKey(receivables, List.of(subsidiaryElement.getUUID())), new FormattedNumber(100000, 2, false));
            // The same amount as the own item, and the partner's -800.00 as the other item.
            items.addOwnValue(new LocalCurrencyContainer(receivables.getElementID(), EUR.getCurrencyID(), 100000, 1));
            items.addOtherValue(new LocalCurrencyContainer(payables.getElementID(), EUR.getCurrencyID(), -80000, 1));
        });
        ReconciliationTableModel tableModel = (ReconciliationTableModel) treeTable(section).getModel();
        // The partner node directly under the root belongs to the subsidiary.
        GroupCurrencyNode partnerNode = child((TreeDataNode) tableModel.getRoot(), GroupCurrencyNode.class);
        assertEquals(subsidiary, partnerNode.getItems().getOtherDocument());
        GroupCurrencyTreeDataNode sum = child(partnerNode, GroupCurrencyTreeDataNode.class);
        // The sum adds own and other: 100000 + (-80000) = 20000, that is 200.00.
        assertEquals(new FormattedNumber(20000, 2, false), sum.getLocalValue(), "1000.00 received against 800.00 supplied");
        // Among the sum's children, the own row must carry the receivables field.
        FieldByGroupCurrencyTreeDataNode own = (FieldByGroupCurrencyTreeDataNode) sum.getChildren().stream()
                .filter(n -> n instanceof FieldByGroupCurrencyTreeDataNode && ((FieldByGroupCurrencyTreeDataNode) n).isOwnValue()).findFirst().orElseThrow();
        assertEquals(receivables, own.getField());

        // The loop does not stop at a match, so the last column that supports elimination is used;
        // column stays -1 only if none does.
        int column = -1;
        for (int c = 0; c < tableModel.getColumnCount(); c++) {
            if (tableModel.getColumnAt(c).supportsDifferenceElimination()) {
                column = c;
            }
        }
        assertTrue(column >= 0);
        // Eliminating on the own row's cell makes the own value equal the partner's amount: the
        // stored value goes from 100000 to 80000, so that 80000 + (-80000) = 0.
        new ReconciliationUserActions.EliminateDifferenceUserAction(section.getDPSectionModel(), tableModel, uiContainer.getUIContext(),
                new LNTreeTableCell(own, column)).executeNow(null);

        // Read back from the value manager under the key that was set, not from the table.
        Object stored = values.read().getCalculationValue(InstanceDocumentValueManager.createFieldKey(receivables, List.of(subsidiaryElement.getUUID())));
        assertNotNull(stored);
        assertEquals(80000, ((FormattedNumber) stored).longValue(), "the own value now matches the partner's");
    }

    /** "IC-Abstimmung": back to a node selected under another view type selects that node again in the tree rebuilt for its view type. */
    @Test
    void backNavigationSelectsTheRecordedNodeInTheRebuiltTree() throws Exception {
        // No data is entered, because only the tree the dialog shows is needed.
        showReconciliation(AbstractReconciliationElement.DetailType.VALUE_PER_GROUP_CURRENCY, () -> { });
        ReconciliationItemDPSectionModel model = section.getDPSectionModel();
        // Answers the dialog that ReconciliationDialogCreator.show opens. The handler receives the
        // dialog as the question, drives its explorer, checks the selection and returns null.
        HeadlessUser.set(question -> {
            java.awt.Container content = (java.awt.Container) ((XDialog) question).getContent();
            Explorer explorer = GroupReportClientFixture.find(content, Explorer.class).get(0);
            // the supplier folder, then all values shown, then back
            TreeDataNode supplier = ((TreeDataNode) explorer.getModelRoot()).getChild(1);
            explorer.setCurrentExplorerNode(new TreePath(supplier.getPathToRoot()), 0);
            // Switching the view type rebuilds the explorer tree, so the recorded node is no
            // longer part of it.
            GroupReportClientFixture.find(content, ListSelectionField.class).get(0).setSelectedItem(ReconciliationDialogCreator.ViewType.All_RECONCILIATIONS);
            // The back button is found by its tooltip.
            GroupReportClientFixture.find(content, AbstractButton.class).stream().filter(b -> "Zur\u00fcck".equals(b.getToolTipText())).findFirst().orElseThrow().doClick();
            // the supplier folder of the tree rebuilt meanwhile, not the recorded node object
            TreeDataNode rebuilt = ((TreeDataNode) explorer.getModelRoot()).getChild(1);
            // The rebuilt folder has the recorded node's object ID, and the selection must be this
            // new object, so going back looks up the recorded node by ID in the current tree.
            assertEquals(supplier.getObjectID(), rebuilt.getObjectID());
            assertSame(rebuilt, explorer.getCurrentExplorerNode());
            return null;
        });
        try {
            ReconciliationDialogCreator.show(null, uiContainer.getUIContext(), model.getInstanceDocument(), model.getContainer(),
                    (ReconciliationRootElement) reconciliation.getParent(), model.getTransactionCurrencies(), null, model.getValueManager(),
                    model.getDashboardTarget(), false, model.getLock(), null);
        } finally {
            // Clears the handler, so later dialogs are not answered by this one.
            HeadlessUser.set(null);
        }
    }

    /**
     * Key of the receivables value toward the subsidiary member at the given document row. Rows
     * count from 0 in the order the tests write them.
     */
    private FieldKey documentRow(int row) {
        return InstanceDocumentValueManager.createFieldKey(receivables.getElementID(), List.of(subsidiaryElement.getUUID()), row);
    }

    /**
     * Finds the document child with the given name. Every child of the partner node is cast, so
     * this is only called on single-document trees.
     */
    private static DocumentTreeDataNode document(TreeDataNode partnerNode, String name) {
        return (DocumentTreeDataNode) partnerNode.getChildren().stream().filter(n -> ((DocumentTreeDataNode) n).getDocumentNameValue().equals(Name.valueOf(name))).findFirst().orElseThrow();
    }

    /** "Belege" (SINGLE_DOCUMENT): the partner's row below a document shows the partner's entry of it, and "Belege ausziffern" passes a balanced document and moves the entry of an own document to the partner's document whose difference matches with reversed sign. */
    @Test
    void documentsShowThePartnersEntriesAndTheAssistantClearsMatchingOnes() throws Exception {
        // One date shared by all partner documents.
        Date day = Date.valueOf(2024, 12, 31);
        // the parent's D1 500, D2 200 and D3 300 against the subsidiary's D1 -500, D2 -150 and D4 -300
        showReconciliation(AbstractReconciliationElement.DetailType.SINGLE_DOCUMENT, () -> {
            // Both fields are switched to single-document detail before any row is written.
            receivables.getEditController().setValue(null, "keyDetailOutline", DetailOutlineEnum.SINGLE_DOCUMENT);
            payables.getEditController().setValue(null, "keyDetailOutline", DetailOutlineEnum.SINGLE_DOCUMENT);
            // Own rows 0, 1 and 2 get D1, D2 and D3 with 500.00, 200.00 and 300.00 in EUR, with
            // the same amount written as transaction value and as calculation value.
            long[] own = {50000, 20000, 30000};
            for (int row = 0; row < own.length; row++) {
                values.write().setDetailReconciliationID(documentRow(row), Name.valueOf("D" + (row + 1)));
                values.write().setDetailTransactionCurrency(documentRow(row), EUR);
                values.write().setDetailTransactionCurrencyCalculationValue(documentRow(row), new FormattedNumber(own[row], 2, false));
                values.write().setCalculationValue(documentRow(row), new FormattedNumber(own[row], 2, false));
            }
            // The own items are built from what the value manager now holds for the key, so they
            // match the rows written above.
            ReconciliationItemContainerFactory.build(values, InstanceDocumentValueManager.createFieldKey(receivables, List.of(subsidiaryElement.getUUID()))).forEach(items::addOwnValue);
            // The subsidiary reports D1 -500.00, D2 -150.00 and D4 -300.00, all in EUR with the
            // same text, date and account.
            for (String[] other : new String[][]{{"D1", "-50000"}, {"D2", "-15000"}, {"D4", "-30000"}}) {
                items.addOtherValue(new SingleDocumentContainer(payables.getElementID(), EUR.getCurrencyID(), Long.parseLong(other[1]), EUR.getCurrencyID(), Long.parseLong(other[1]),
                        Name.valueOf(other[0]), "Darlehen", day.getDateAsInteger(), 1, "3310", null));
            }
        });
        // "Nur Differenzen anzeigen" unticked: the balanced D1 is listed too
        section.getDPSectionModel().setShowDifferencesOnly(false);
        RootNode root = (RootNode) ((ReconciliationTableModel) treeTable(section).getModel()).getRoot();
        // The children are rebuilt so the tree reflects the changed filter; without this the tree
        // built under the earlier setting would stay.
        root.setChildren(root.createChildren());
        // The partner node under the root holds one child per document.
        TreeDataNode partnerNode = child(root, SingleDocumentNode.class);
        // Under D2, the row that is not the own value is the partner's entry.
        DocumentFieldTreeDataNode partnerRow = (DocumentFieldTreeDataNode) document(partnerNode, "D2").getChildren().stream()
                .filter(n -> !((DocumentFieldTreeDataNode) n).isOwnValue()).findFirst().orElseThrow();
        // The partner's D2 shows -150.00 both as its value and in local currency, along with its
        // date and text.
        assertEquals(new FormattedNumber(-15000, 2, false), partnerRow.getLocalValue());
        assertEquals(new FormattedNumber(-15000, 2, false), partnerRow.getLocalCurrencyValue());
        assertEquals(day, partnerRow.getDate());
        assertEquals("Darlehen", partnerRow.getDescription());

        // The assistant passes D1, which balances (500.00 - 500.00 = 0). D2 differs by 50.00 and
        // has no matching counterpart. D3's own 300.00 and D4's partner -300.00 match with
        // reversed sign, so the own entry is moved to D4.
        new ClearDocumentAssistant(uiContainer.getUIContext(), ReconciliationFieldType.RECEIVER, reconciliation, root).clearDocument();
        // The moved entry lands in a new row 3 named D4 with 30000, while row 2, which held D3, is
        // left at 0.
        assertEquals(Name.valueOf("D4"), values.read().getDetailReconciliationID(documentRow(3)));
        assertEquals(30000, values.read().getLongValue(documentRow(3)), "the own D4 now matches the partner's");
        assertEquals(0, values.read().getLongValue(documentRow(2)), "and D3 no longer holds it");
    }

    /** "Belege": a document's row pasted onto the partner merges into that document's row of its own currency, not into its rows of other currencies. */
    @Test
    void pastedDocumentRowMergesOnlyIntoItsCurrency() throws Exception {
        // the parent's D1 holds 500 EUR and 200 USD
        showReconciliation(AbstractReconciliationElement.DetailType.SINGLE_DOCUMENT, () -> {
            // Only the own field is switched to single-document detail; the partner has no values
            // here.
            receivables.getEditController().setValue(null, "keyDetailOutline", DetailOutlineEnum.SINGLE_DOCUMENT);
            // Rows 0 and 1 both belong to D1: one in EUR with 500.00 and one in USD with 200.00.
            InstanceDocumentCurrency[] currency = {EUR, USD};
            long[] own = {50000, 20000};
            for (int row = 0; row < own.length; row++) {
                values.write().setDetailReconciliationID(documentRow(row), Name.valueOf("D1"));
                values.write().setDetailTransactionCurrency(documentRow(row), currency[row]);
                values.write().setDetailTransactionCurrencyCalculationValue(documentRow(row), new FormattedNumber(own[row], 2, false));
                values.write().setCalculationValue(documentRow(row), new FormattedNumber(own[row], 2, false));
            }
            ReconciliationItemContainerFactory.build(values, InstanceDocumentValueManager.createFieldKey(receivables, List.of(subsidiaryElement.getUUID()))).forEach(items::addOwnValue);
        });
        section.getDPSectionModel().setShowDifferencesOnly(false);
        RootNode root = (RootNode) ((ReconciliationTableModel) treeTable(section).getModel()).getRoot();
        // Rebuilt after the filter change, as in the document test above.
        root.setChildren(root.createChildren());
        SingleDocumentNode partnerNode = child(root, SingleDocumentNode.class);
        // The EUR row is picked by the currency object itself, which works because the same EUR
        // instance was written.
        DocumentTreeDataNode euroRow = (DocumentTreeDataNode) partnerNode.getChildren().stream()
                .filter(n -> ((DocumentTreeDataNode) n).getTransactionCurrency() == EUR).findFirst().orElseThrow();

        // Pasting the EUR row onto the partner node may merge only into D1's EUR row; the USD row
        // at index 1 must stay at 20000.
        partnerNode.pasteNode(euroRow);
        assertEquals(20000, values.read().getLongValue(documentRow(1)), "the USD row of D1 keeps its value");
    }

    /** Per transaction currency: the partner's row shows the partner's value in that currency and in the partner's local currency. */
    @Test
    void transactionCurrencyRowOfThePartnerShowsItsLocalValue() throws Exception {
        // the parent's USD 1000 (EUR 900) against the subsidiary's USD -1000 (EUR -880)
        showReconciliation(AbstractReconciliationElement.DetailType.VALUE_PER_TRANSACTION, () -> {
            // Own: USD 100000 with EUR 90000 beside it, that is 1000.00 and 900.00; partner: USD
            // -100000 with EUR -88000.
            items.addOwnValue(new ValuePerTransactionCurrencyContainer(receivables.getElementID(), USD.getCurrencyID(), 100000, EUR.getCurrencyID(), 90000, 1));
            items.addOtherValue(new ValuePerTransactionCurrencyContainer(payables.getElementID(), USD.getCurrencyID(), -100000, EUR.getCurrencyID(), -88000, 1));
        });
        section.getDPSectionModel().setShowDifferencesOnly(false);
        RootNode root = (RootNode) ((ReconciliationTableModel) treeTable(section).getModel()).getRoot();
        root.setChildren(root.createChildren());
        // The partner's row is the non-own row under the transaction-currency node of the
        // per-transaction partner node.
        TransactionFieldTreeDataNode partnerRow = (TransactionFieldTreeDataNode) child(child(root, ValuePerTransactionNode.class), TransactionCurrencyTreeDataNode.class)
                .getChildren().stream().filter(n -> !((TransactionFieldTreeDataNode) n).isOwnValue()).findFirst().orElseThrow();
        // The row shows the partner's amount in the transaction currency (-1000.00). Its
        // local-currency value is the partner's own figure (-880.00), not -900.00 as the parent's
        // ratio of 0.9 would give.
        assertEquals(new FormattedNumber(-100000, 2, false), partnerRow.getLocalValue());
        assertEquals(new FormattedNumber(-88000, 2, false), partnerRow.getLocalCurrencyValue());
    }
}
