/*
 * Drives the group-reporting client's jobs from the explorer tree down to the servlets and the
 * model. It covers creating books, folders and report units through their dialogs, accounting-area
 * units with their duplicate question, the dashboard helper for units, the unit editor, taxonomy
 * export and import, the information dialog, books built from templates, and contacts. Fields are
 * initialized in declaration order, so the fixture and its database exist before the book "Konzern
 * 2024" is created. JUnit makes a new instance for each test, so every test starts on its own
 * database with that book. User answers are scripted through HeadlessUser, and tearDown removes
 * the handler.
 */
package com.calnolio.lib.grouprep1_client;

import static com.calnolio.lib.grouprep1_client.GroupReportClientFixture.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.common.dom.base.DefaultDOMExecutionContext;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.ConceptRootElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionRootElement;
import com.calnolio.common.dom.taxonomy.elements.PartnerDimensionElementNode;
import com.calnolio.common.dom.taxonomy.elements.PartnerDimensionNode;
import com.calnolio.common.dom.taxonomy.elements.Taxonomy;
import com.calnolio.common.dom.taxonomy.elements.enums.DataType;
import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lib.grouprep1_client.useraction.show.ShowContactUserAction;
import com.calnolio.lib.grouprep1_client.useraction.show.ShowInstanceDocumentEditorUserAction;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.InstanceDocumentComment;
import com.calnolio.lib.grouprep1_imdb.AbstractInstanceDocument;
import com.calnolio.lib.grouprep1_imdb.InstanceDocumentCollection;
import com.calnolio.lib.grouprep1_shared.NodeIDs;
import com.calnolio.lib.grouprep1_shared.container.InstanceDocumentTaskUsersContainer;
import com.calnolio.lib.grouprep1_shared.container.TaxonomyTemplateInfoContainer;
import com.calnolio.lib.grouprep1_shared.container.TaxonomyWorkspaceType;
import com.calnolio.lib.grouprep1_shared.container.ValueOrDetailInformationContainer.ValueOrDetailInformationEnum;
import com.calnolio.lib.grouprep1_shared.datamodel.InstanceDocumentDelegatingDataModelGenerator;
import com.calnolio.lib.grouprep1_shared.datamodel.instancedocument.InstanceDocumentDataModel;
import com.calnolio.lib.grouprep1_shared.servlet.imdb.InstanceDocumentCollectionServlet;
import com.calnolio.lib.grouprep1_shared.treedatanodes.InstanceDocumentTreeDataNode;
import com.calnolio.lib.grouprep1_shared.treedatanodes.TaxonomyElementTreeDataNode;
import com.calnolio.lisa.applicationframe.section.detailpanel.DetailPanel;
import com.calnolio.lisa.panelwidgets.PanelLabel;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.ui.UIController;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.combobox.TreeSelectionField;
import com.calnolio.lisa.widgets.combobox.TreeSelectionFieldTreePath;
import com.calnolio.sarah.client.communication.framework.datamodel.DataModelAccess;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.client.view.DefaultDPSectionModel;
import com.calnolio.sarah.database.model.tree.Node;
import com.calnolio.summa.client.sections.fi.modelaccess.AbstractSummaFICategoryHelper;
import com.calnolio.summa.client.sections.script.ficategoryhelpers.utility.FICategoryHelperOIDUtility;
import com.calnolio.summa.client.sections.script.ficategoryhelpers.utility.FICategoryHelperProviderService;
import com.calnolio.summa.client.serveraccess.DimensionAccess;
import com.calnolio.summa.database.model.SummaRoot;
import com.calnolio.summa.database.model.fi.fi_conso2.accountingarea_module.businesslogic.PersistentAccountingArea;
import com.calnolio.summa.database.model.fi.fi_conso2.accountingarea_module.businesslogic.PersistentAccountingAreaFolder;
import com.calnolio.summa.shared.SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.InstanceDocumentCollectionState;
import com.calnolio.summa.shared.SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.TaskType;
import com.calnolio.user.database.model.UserModel;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import ln.base_data.identifier.OID;
import ln.base_data.other.UUID;
import ln.base_data.time.point.UTC;
import ln.ui_x.HeadlessUser;
import ln.ui_x.dialog.XDialog;
import ln.ui_x.optionpane.Answer;

import calnolio.api.dashboard.data.DashboardDataKey;
import calnolio.api.dashboard.fidataaccess.FICategory;
import calnolio.api.dashboard.fidataaccess.FICategoryHelper;

/** The group-reporting client's jobs from the explorer's tree down to the servlets (004) and the model (003). */
class GroupReportClientJobsTest {

    private final GroupReportClientFixture fixture = new GroupReportClientFixture();
    private final InstanceDocumentCollectionServlet servlet = ServletAccess.get(InstanceDocumentCollectionServlet.class);
    /**
     * Created while the instance is built; every test below starts from this book.
     */
    private final TreeDataNode book = fixture.createBook("Konzern 2024");

    /**
     * Needed only to declare the checked exception that the field initializers can throw.
     */
    GroupReportClientJobsTest() throws Exception {
    }

    @AfterEach
    void tearDown() {
        HeadlessUser.set(null);
    }

    /** The user clicks the link of the node's detail panel. */
    private static void clickLink(TreeDataNode node, String text) throws Exception {
        // Builds a fresh panel for the node and clicks every link with that text; each click's job
        // has run by the time this returns.
        find(new DetailPanel(node, point -> { }), LNHyperlink.class).stream().filter(link -> link.getText().equals(text)).forEach(AbstractButton::doClick);
    }

    /** G1, G2: the book with its root folders, a folder and report units, made through the create dialogs; a unit's panel shows its currency. */
    @Test
    void bookFolderAndReportUnitsAreCreatedFromTheTree() throws Exception {
        assertEquals(TaxonomyElementTreeDataNode.Type.COLLECTION, ((TaxonomyElementTreeDataNode) book).getType());
        assertEquals("Konzern 2024", servlet.readInstanceDocumentCollectionName(book.getObjectID()));
        // A new book comes with these three root folders, in this order.
        assertEquals("[Berichtseinheiten, Datenquellen, Zuordnungstabellen]", book.getChildren().toString());

        fixture.create(NodeIDs.INSTANCE_DOCUMENT_FOLDER, fixture.node("Konzern 2024", "Berichtseinheiten"),
                dialog -> find(dialog.getContent(), com.calnolio.lisa.widgets.field.datafield.DataField.class).get(0).getTextComponent().setText("Inland"));
        TreeDataNode folder = fixture.node("Konzern 2024", "Berichtseinheiten", "Inland");
        assertEquals(TaxonomyElementTreeDataNode.Type.INSTANCE_DOCUMENT_FOLDER, ((TaxonomyElementTreeDataNode) folder).getType());

        // The currency is typed in lower case for the first unit; the check below expects "EUR".
        fixture.createReportUnits(folder, "Mutter AG", "eur", "Tochter GmbH", "USD");
        TreeDataNode daughter = fixture.node("Konzern 2024", "Berichtseinheiten", "Inland", "Tochter GmbH");
        assertTrue(daughter instanceof InstanceDocumentTreeDataNode);
        // Sorted because the map's value order is not relied on.
        assertEquals(List.of("EUR", "USD"), new ArrayList<>(servlet.readCurrencyNameMap(book.getObjectID()).values()).stream().sorted().toList());

        List<String> labels = new ArrayList<>();
        // The unit's detail panel lists its currency among its labels.
        find(new DetailPanel(daughter, point -> { }), PanelLabel.class).forEach(label -> labels.add(label.getText()));
        assertTrue(labels.contains("USD"), labels::toString);
    }

    /** G2: a report unit per chosen accounting area, named like it, in its currency; an area chosen again is shown as a duplicate and, refused there, not created twice. */
    @Test
    void accountingAreaReportUnitsAreCreatedOncePerArea() throws Exception {
        fixture.imdb.write(() -> {
            // One area with its own currency, written straight into the database.
            PersistentAccountingAreaFolder.root().addChild(new PersistentAccountingArea(ln.base_data.text.Name.valueOf("BK Nord"), "USD"));
            return null;
        });
        // The only area, used as the row of the create dialog.
        TreeDataNode area = DimensionAccess.getInstance().getAccountingAreaDataModel().getRoot().getChildren().get(0);
        TreeDataNode units = fixture.node("Konzern 2024", "Berichtseinheiten");
        fixture.create(NodeIDs.ACCOUNTING_AREA_INSTANCE_DOCUMENT, units,
                dialog -> find(dialog.getContent(), com.calnolio.lisa.widgets.listeditor.ListEditor.class).get(0).getListEditorModel().insertRow(0, area));
        assertTrue(fixture.node("Konzern 2024", "Berichtseinheiten", "BK Nord") instanceof InstanceDocumentTreeDataNode);
        // The new unit's currency is the area's, and it is the book's only one.
        assertEquals(List.of("USD"), new ArrayList<>(servlet.readCurrencyNameMap(book.getObjectID()).values()));

        List<String> warnings = new ArrayList<>();
        // The two dialogs are told apart by radio buttons: the create dialog has none, the
        // duplicate question has some. The create dialog gets the same area again and is
        // committed. The question's texts are recorded, its first option chosen and committed.
        // Once a warning is recorded, later dialogs are neither filled nor committed.
        HeadlessUser.set(question -> {
            XDialog dialog = (XDialog) question;
            if (warnings.isEmpty() && find(dialog.getContent(), com.calnolio.lisa.widgets.button.LNRadioButton.class).isEmpty()) {
                find(dialog.getContent(), com.calnolio.lisa.widgets.listeditor.ListEditor.class).get(0).getListEditorModel().insertRow(0, area);
                dialog.commit();
            } else if (warnings.isEmpty()) {
                find(dialog.getContent(), javax.swing.text.JTextComponent.class).forEach(text -> warnings.add(text.getText()));
                find(dialog.getContent(), com.calnolio.lisa.widgets.button.LNRadioButton.class).get(0).setSelected(true);
                dialog.commit();
            }
            return null;
        });
        // The action is built directly because fixture.create would replace the handler set above.
        new com.calnolio.lib.grouprep1_client.useraction.create.NewTaxonomyElementUserAction(fixture.context,
                new com.calnolio.sarah.shared.misc.NodeCreationConfig(NodeIDs.ACCOUNTING_AREA_INSTANCE_DOCUMENT, units)).actionPerformed(null);
        // The recorded warning names the area chosen twice.
        assertTrue(warnings.toString().contains("BK Nord"), warnings::toString);
        // The area's unit exists exactly once after the duplicate was refused.
        assertEquals(1, fixture.node("Konzern 2024", "Berichtseinheiten").getChildren().stream().filter(n -> n.toString().equals("BK Nord")).count());
    }

    /** Where the duplicate question is cancelled, the dialog opens again and what is chosen there is created. */
    @Test
    void theReopenedAccountingAreaDialogCreatesItsOwnChoice() throws Exception {
        fixture.imdb.write(() -> {
            PersistentAccountingAreaFolder.root().addChild(new PersistentAccountingArea(ln.base_data.text.Name.valueOf("BK Nord"), "USD"));
            PersistentAccountingAreaFolder.root().addChild(new PersistentAccountingArea(ln.base_data.text.Name.valueOf("BK West"), "EUR"));
            return null;
        });
        List<TreeDataNode> areas = DimensionAccess.getInstance().getAccountingAreaDataModel().getRoot().getChildren();
        TreeDataNode units = fixture.node("Konzern 2024", "Berichtseinheiten");
        fixture.create(NodeIDs.ACCOUNTING_AREA_INSTANCE_DOCUMENT, units,
                dialog -> find(dialog.getContent(), com.calnolio.lisa.widgets.listeditor.ListEditor.class).get(0).getListEditorModel().insertRow(0, areas.get(0)));

        // BK Nord again, the duplicate question cancelled, then BK West in the reopened dialog
        int[] shown = {0};
        HeadlessUser.set(question -> {
            XDialog dialog = (XDialog) question;
            // Order of answers: the first create dialog gets area 0 again and the counter becomes
            // 1; the duplicate question is cancelled; the reopened dialog gets area 1 and the
            // counter becomes 2; any further dialog is cancelled.
            if (!find(dialog.getContent(), com.calnolio.lisa.widgets.button.LNRadioButton.class).isEmpty() || shown[0] == 2) {
                dialog.cancel();
            } else {
                find(dialog.getContent(), com.calnolio.lisa.widgets.listeditor.ListEditor.class).get(0).getListEditorModel().insertRow(0, areas.get(shown[0]++));
                dialog.commit();
            }
            return null;
        });
        new com.calnolio.lib.grouprep1_client.useraction.create.NewTaxonomyElementUserAction(fixture.context,
                new com.calnolio.sarah.shared.misc.NodeCreationConfig(NodeIDs.ACCOUNTING_AREA_INSTANCE_DOCUMENT, units)).actionPerformed(null);
        // Exactly the two units, with the first area's unit not made twice.
        assertEquals("[BK Nord, BK West]", fixture.node("Konzern 2024", "Berichtseinheiten").getChildren().toString());
    }

    /** A report unit without a name is refused in its dialog: nothing is created. */
    @Test
    void reportUnitWithoutNameIsRefused() throws Exception {
        // Kept so the dialog's state can be checked after create has committed it.
        List<XDialog> dialogs = new ArrayList<>();
        fixture.create(NodeIDs.INSTANCE_DOCUMENT, fixture.node("Konzern 2024", "Berichtseinheiten"), dialog -> {
            dialogs.add(dialog);
            // A row with an empty name.
            find(dialog.getContent(), com.calnolio.lisa.widgets.listeditor.ListEditor.class).get(0).getListEditorModel().insertRow(0, "");
        });
        // The dialog reports itself canceled after commit, and no currency is recorded, so no unit
        // was created.
        assertTrue(dialogs.get(0).isCanceled(), "the dialog stays open");
        assertEquals(Map.of(), servlet.readCurrencyNameMap(book.getObjectID()));
    }

    /** A report unit whose decimal digits the user cleared in its dialog keeps the default digits and is created. */
    @Test
    void reportUnitWithClearedDecimalDigitsIsCreated() throws Exception {
        fixture.create(NodeIDs.INSTANCE_DOCUMENT, fixture.node("Konzern 2024", "Berichtseinheiten"), dialog -> {
            var rows = find(dialog.getContent(), com.calnolio.lisa.widgets.listeditor.ListEditor.class).get(0).getListEditorModel();
            rows.insertRow(0, "Mutter AG");
            rows.setValue(0, 1, "EUR");
            // Clearing the decimal digits column reads back as 2 at once, as the next assertion
            // requires.
            rows.setValue(0, 2, "");
            assertEquals(2, rows.getValue(0, 2));
        });
        assertTrue(fixture.node("Konzern 2024", "Berichtseinheiten", "Mutter AG") instanceof InstanceDocumentTreeDataNode);
    }

    /** G20: the report-unit helper of dashboards shows a unit by its OID, and its field offers the units of the book, the current one chosen. */
    @Test
    void reportUnitCategoryHelperAnswersForTheBooksUnits() throws Exception {
        // Two units in the same currency.
        fixture.createReportUnits(fixture.node("Konzern 2024", "Berichtseinheiten"), "Mutter AG", "EUR", "Tochter GmbH", "EUR");
        long daughter = fixture.node("Konzern 2024", "Berichtseinheiten", "Tochter GmbH").getObjectID();
        // Picks the helper for the report-unit category out of all helpers, which use OIDs as
        // their keys.
        AbstractSummaFICategoryHelper<OID> helper = FICategoryHelperProviderService.getAllFICategoryHelpers(new FICategoryHelperOIDUtility())
                .get(FICategory.InstanceDocument);
        // The helper shows a unit's name when given its OID.
        assertEquals("Tochter GmbH", String.valueOf(helper.toDisplayValue(null, OID.valueOf(daughter))));

        // A helper with no reference node, passed to the selection component below.
        FICategoryHelper noReference = new FICategoryHelper() {
            @Override
            public AbstractDOMNode getRefNode() {
                return null;
            }

            @Override
            public FICategory getFICategory() {
                return FICategory.InstanceDocument;
            }

            @Override
            public DashboardDataKey createReferenceNodeKey() {
                return new DashboardDataKey(UUID.NIL, "");
            }
        };
        // Called with the book's OID and the daughter unit's OID as the current value; the result
        // is cast to a TreeSelectionField.
        TreeSelectionField field = (TreeSelectionField) helper.createSelectionComponent(fixture.context, null, OID.valueOf(book.getObjectID()),
                OID.valueOf(daughter), null, null, noReference, true);
        List<String> offered = new ArrayList<>();
        for (int i = 0; i < field.getItemCount(); i++) {
            // Item texts are trimmed so that whitespace around a name does not affect the
            // comparison.
            offered.add(String.valueOf(field.getItemAt(i)).trim());
        }
        assertTrue(offered.containsAll(List.of("Mutter AG", "Tochter GmbH")), offered::toString);
        // Folders of the book such as "Datenquellen" are not offered as units.
        assertFalse(offered.contains("Datenquellen"), offered::toString);
        // The selected item's tree path ends at the current unit's node.
        Object chosen = ((TreeSelectionFieldTreePath) ((JComboBox<?>) field).getSelectedItem()).getTreePath().getLastPathComponent();
        assertEquals(daughter, ((TreeDataNode) chosen).getObjectID());
    }

    /** G9: a new report unit's editor opens, and from it its rules and its documentation (the new book's taxonomy has their roots). */
    @Test
    void reportUnitEditorOpensItsRulesAndDocumentation() throws Exception {
        fixture.createReportUnits(fixture.node("Konzern 2024", "Berichtseinheiten"), "Tochter", "EUR");
        InstanceDocumentTreeDataNode unit = (InstanceDocumentTreeDataNode) fixture.node("Konzern 2024", "Berichtseinheiten", "Tochter");
        List<String> shown = new ArrayList<>();
        // Records every dialog title; only in the first dialog, the editor, are the rules and
        // documentation buttons clicked, so the dialogs they open are recorded but do not click
        // further.
        HeadlessUser.set(question -> {
            if (question instanceof XDialog) {
                shown.add(String.valueOf(((XDialog) question).getTitleData()));
                if (shown.size() == 1) {
                    find(((XDialog) question).getContent(), AbstractButton.class).stream()
                            .filter(button -> button.getText().startsWith("Regeln") || button.getText().equals("Dokumentation")).forEach(AbstractButton::doClick);
                }
            }
            return null;
        });
        // Registers the fixture's UI container with the controller before the editor is opened.
        UIController.getInstance().addUIContainer(fixture.context.getUiContainer());
        new ShowInstanceDocumentEditorUserAction(fixture.context, unit, TaxonomyWorkspaceType.GROUP_REPORTING, unit.getObjectID()).executeNow(null);
        // Titles arrive in order: editor, rules, documentation.
        assertEquals(List.of("Daten bearbeiten - Tochter", "Regeln - Tochter", "Dokumentation - Tochter"), shown);
    }

    /** G9: a unit of a closed book opens read-only: the day typed where the editor takes it is not saved by OK. */
    @Test
    void reportUnitOfClosedBookOpensReadOnly() throws Exception {
        fixture.createReportUnits(fixture.node("Konzern 2024", "Berichtseinheiten"), "Tochter", "EUR");
        InstanceDocumentTreeDataNode unit = (InstanceDocumentTreeDataNode) fixture.node("Konzern 2024", "Berichtseinheiten", "Tochter");
        fixture.imdb.write(() -> {
            InstanceDocumentCollection collection = IdentifiableManager.current().getIdentifiable(book.getObjectID());
            Taxonomy taxonomy = collection.getTaxonomyForEditing();
            // A date concept gives the editor a row to type into; the book is closed in the same
            // write.
            TestBook.concept(taxonomy.getChildByClassType(ConceptRootElement.class), "Stichtag", DataType.DATE, new DefaultDOMExecutionContext());
            collection.storeTaxonomy(taxonomy, false);
            collection.setDocumentCollectionState(InstanceDocumentCollectionState.Closed);
            return null;
        });
        HeadlessUser.set(question -> {
            javax.swing.JTable values = find(((XDialog) question).getContent(), javax.swing.JTable.class).get(0);
            // The value is typed only where the cell accepts it, but the dialog is committed
            // either way.
            if (values.isCellEditable(0, 1)) {
                values.setValueAt("31.12.2024", 0, 1);
            }
            ((XDialog) question).commit();
            return null;
        });
        ShowInstanceDocumentEditorUserAction editor = new ShowInstanceDocumentEditorUserAction(fixture.context, unit, TaxonomyWorkspaceType.GROUP_REPORTING, unit.getObjectID());
        editor.executeNow(null);
        // No value was stored, so OK on a closed book saves nothing.
        assertEquals(0, fixture.imdb.read(() -> IdentifiableManager.current().<AbstractInstanceDocument>getIdentifiable(unit.getObjectID()).getValueEntryMap().size()));
        assertTrue(editor.isReadOnly());
    }

    /** G4: a book's panel exports its taxonomy to a file, and another book's panel replaces its own by that file. */
    @Test
    void taxonomyFileOfOneBookReplacesAnothersTaxonomy() throws Exception {
        fixture.imdb.write(() -> {
            InstanceDocumentCollection collection = IdentifiableManager.current().getIdentifiable(book.getObjectID());
            Taxonomy taxonomy = collection.getTaxonomyForEditing();
            // One concept in the first book, expected to reach the second book through the file.
            TestBook.concept(taxonomy.getChildByClassType(ConceptRootElement.class), "Umsatz", DataType.VALUE_IN_LOCAL_CURRENCY, new DefaultDOMExecutionContext());
            collection.storeTaxonomy(taxonomy, false);
            return null;
        });
        TreeDataNode other = fixture.createBook("Konzern 2025");
        File file = File.createTempFile("taxonomy", ".lntax");
        // The temporary file is removed when the JVM exits.
        file.deleteOnExit();
        // File and String[] questions, the file choosers, get the temporary file; a String
        // question is answered YES; anything else gets null.
        HeadlessUser.set(question -> question instanceof File || question instanceof String[] ? file : question instanceof String ? Answer.YES : null);
        clickLink(book, "Exportieren");
        // Import runs after export, so it reads the file the export just wrote.
        clickLink(other, "Importieren");
        // Lists the concept identifiers of the second book's taxonomy; exactly the exported one is
        // expected.
        assertEquals("[Umsatz]", fixture.imdb.write(() -> ((InstanceDocumentCollection) IdentifiableManager.current().getIdentifiable(other.getObjectID()))
                .getTaxonomyForEditing().getChildByClassType(ConceptRootElement.class).getChildren().stream().map(concept -> ((ConceptElement) concept).getIdentifier()).toList().toString()));
    }

    /** G19: the book's information dialog shows the taxonomy's check sum and the statistics of its units. */
    @Test
    void informationDialogShowsCheckSumAndStatistics() throws Exception {
        List<String> tabs = new ArrayList<>();
        HeadlessUser.set(question -> {
            if (question instanceof XDialog) {
                // The information dialog's content is a tabbed pane; a tab that is a JLabel adds
                // its text after a colon.
                JTabbedPane pane = (JTabbedPane) ((XDialog) question).getContent();
                for (int i = 0; i < pane.getTabCount(); i++) {
                    Component tab = pane.getComponentAt(i);
                    tabs.add(pane.getTitleAt(i) + (tab instanceof JLabel ? ":" + ((JLabel) tab).getText() : ""));
                }
            }
            return null;
        });
        clickLink(book, "Informationen");
        // Exactly two tabs are expected.
        assertEquals(2, tabs.size(), tabs::toString);
        // The first tab must show the same checksum the servlet reports for the book.
        assertTrue(tabs.get(0).contains("checkSum: " + servlet.readCheckSum(book.getObjectID())), tabs::toString);
        assertEquals("Statistik", tabs.get(1));
    }

    /** G1: a book made from a template takes its report units with their values, and their comments where chosen so; the units are known to the clients and the copy's partner dimension stands for them alone. */
    @Test
    void bookFromTemplateTakesTheUnitsValuesAndTheChosenComments() throws Exception {
        TestBook template = new TestBook(TaxonomyWorkspaceType.GROUP_REPORTING);
        // Only the mother unit gets a value, for the revenue concept.
        template.importFacts("ReportUnitID\tFieldID\tValue", template.mother + "\t4400_Umsatz\t1000");
        template.imdb.write(() -> {
            InstanceDocumentCollection collection = IdentifiableManager.current().getIdentifiable(template.book);
            AbstractInstanceDocument mother = IdentifiableManager.current().getIdentifiable(template.mother);
            Taxonomy taxonomy = collection.getOrLoadTaxonomy();
            // A single comment on the value 1000 for the mother unit's revenue field.
            InstanceDocumentComment comment = new InstanceDocumentComment(List.of(new InstanceDocumentComment.Comment(0, UTC.now(), "1000", "gepr\u00fcft", null, null, null, null, null, false)));
            // Writes the unit back with that comment under the revenue field key, leaving its
            // values as they are.
            mother.toPersistent(collection, taxonomy, collection.getOrLoadTaxonomyDependencyCache(), taxonomy, collection.getOrLoadTaxonomyDependencyCache(), mother.getValueEntryMap(collection),
                    Map.of(), Map.of(InstanceDocumentValueManager.createFieldKey(template.revenue, List.of(), -1), comment), null, false, AbstractInstanceDocument.UpdateType.NOTHING_TO_UPDATE, false);
            return null;
        });
        // Root node under which the copies are created.
        long root = template.imdb.read(() -> SummaRoot.current().getRootNode().getObjectID());
        InstanceDocumentDataModel documents = DataModelAccess.get(InstanceDocumentDelegatingDataModelGenerator.class);
        // Two copies are made: one taking values only, one taking values and comments, each named
        // after its option.
        for (ValueOrDetailInformationEnum kind : List.of(ValueOrDetailInformationEnum.WITH_DETAIL_INFORMATION_AND_VALUES, ValueOrDetailInformationEnum.WITH_DETAIL_INFORMATION_VALUES_AND_COMMENTS)) {
            template.servlet.createAndInitElement(ln.base_data.text.Name.valueOf(kind.name()), root, TaskType.Collect, TaxonomyWorkspaceType.GROUP_REPORTING, null,
                    TaxonomyTemplateInfoContainer.TaxonomyTemplateInfoContainerBuilder.create().setValueOrDetailInformationEnum(kind).build(), template.view(template.book));
        }
        List<String> copied = template.imdb.read(() -> {
            List<String> units = new ArrayList<>();
            // Children 1 and 2 of the root node are read as the two copies, in the order they were
            // created.
            for (int i = 1; i <= 2; i++) {
                InstanceDocumentCollection copy = (InstanceDocumentCollection) SummaRoot.current().getRootNode().getChild(i);
                PartnerDimensionNode partners = ((DimensionRootElement) copy.getOrLoadTaxonomy().getChildByClassType(DimensionRootElement.class)).getPartnerDimension();
                // The number of partner elements in the copy's partner dimension.
                units.add(partners.getChildren().size() + " partners");
                // For each unit: its name, whether it has the revenue value, its comment count,
                // whether the documents model knows it, and whether a partner element has its UUID
                // and refers to its OID.
                copy.getInstanceDocumentIterator().forEachRemaining(unit -> units.add(unit.getNameAsString() + " " + unit.getValueEntryMap(copy).containsKey(template.revenue) + " "
                        + unit.getCommentMap(copy, copy.getOrLoadTaxonomy()).size() + " " + (documents.getInstanceDocument(OID.valueOf(unit.getObjectID())) != null) + " "
                        + partners.getChildren().stream().anyMatch(element -> element.getElementID().equals(unit.getPartnerDimensionElementUUID())
                                && ((PartnerDimensionElementNode) element).getReferencedObjectID() == unit.getObjectID())));
            }
            return units;
        });
        // Each copy has two partners; only the mother unit has the value, and only the copy with
        // comments has its one comment.
        assertEquals(List.of("2 partners", "100 Mutter AG true 0 true true", "200 Tochter GmbH false 0 true true", "2 partners", "100 Mutter AG true 1 true true", "200 Tochter GmbH false 0 true true"),
                copied);
    }

    /** G1: a book made from a template in the create dialog keeps the process steps chosen there. */
    @Test
    void bookFromTemplateKeepsTheChosenProcessSteps() throws Exception {
        fixture.create(NodeIDs.GROUP_REPORT_COLLECTION, fixture.node(), dialog -> {
            find(dialog.getContent(), com.calnolio.lisa.widgets.field.datafield.DataField.class).get(0).getTextComponent().setText("Konzern 2025");
            // The task type, the template flag and the template book are set through the general
            // panel's model.
            PanelModel model = find(dialog.getContent(), InstanceDocumentCollectionGeneralPanel.class).get(0).getPanelModel();
            model.set("keyTaskType", TaskType.CollectAndApprove);
            model.set("useTemplate", true);
            model.set("templateCollection", book);
        });
        // The new book's stored panel data keeps the task type chosen in the dialog.
        assertEquals(TaskType.CollectAndApprove, DefaultDPSectionModel.readPanelData(fixture.node("Konzern 2025").getObjectID()).get("keyTaskType"));
    }

    /** G11: a report unit's contacts show its collect task's editor by the details the host keeps of the user. */
    @Test
    void contactsShowTheCollectEditor() throws Exception {
        fixture.createReportUnits(fixture.node("Konzern 2024", "Berichtseinheiten"), "Tochter", "EUR");
        TreeDataNode unit = fixture.node("Konzern 2024", "Berichtseinheiten", "Tochter");
        // The first user the model knows.
        IdentifiableView user = fixture.imdb.read(() -> UserModel.getUsers().iterator().next().createIdentifiableView());
        Map<String, Object> data = DefaultDPSectionModel.readPanelData(unit.getObjectID());
        // The user is placed in the container's first list and first set; the other two are left
        // empty.
        data.put("keyDataCollectionUsers", new InstanceDocumentTaskUsersContainer(List.of(user), Set.of(user), List.of(), Set.of()));
        fixture.imdb.write(() -> {
            // The changed panel data is stored on the unit's node in a write.
            IdentifiableManager.current().<Node>getIdentifiable(unit.getObjectID()).setPanelData(data);
            return null;
        });
        List<String> titles = new ArrayList<>();
        HeadlessUser.set(question -> {
            if (question instanceof XDialog) {
                // Collects the titles of the form panels in every dialog shown.
                find(((XDialog) question).getContent(), FormPanel.class).forEach(panel -> titles.add(String.valueOf(panel.getTitle())));
            }
            return null;
        });
        ShowContactUserAction.createForCollectUsers(fixture.context, unit).executeNow(null);
        // One panel is titled with the user's name.
        assertTrue(titles.contains(user.getName().toString()), titles::toString);
    }
}
