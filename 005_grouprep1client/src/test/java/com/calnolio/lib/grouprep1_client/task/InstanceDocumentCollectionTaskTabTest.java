/*
 * Drives the group book's task tab against the client fixture by building it into a detail section
 * for a book node and editing it like a user, through model setters or real table cell editors.
 * Committing the section writes panel data, which the tests read back as task containers keyed by
 * task type, with start and end days and descriptions. One test checks that a later collect end
 * pushes the approve and send tasks behind it, and that the IC adjustment flag and descriptions
 * are saved. The other checks that task nodes are created in the database for report units, for a
 * book copied from this one as a template, and for the copy's approve task once its folder is
 * chosen.
 */
package com.calnolio.lib.grouprep1_client.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lib.grouprep1_client.GroupReportClientFixture;
import com.calnolio.lib.grouprep1_imdb.InstanceDocumentTaskNode;
import com.calnolio.lib.grouprep1_shared.container.InstanceDocumentCollectionTaskContainer;
import com.calnolio.lib.grouprep1_shared.container.InstanceDocumentCollectionTaskContainerWithMediaDocumentSupport;
import com.calnolio.lib.grouprep1_shared.container.TaxonomyTemplateInfoContainer;
import com.calnolio.lib.grouprep1_shared.container.TaxonomyWorkspaceType;
import com.calnolio.lib.grouprep1_shared.container.ValueOrDetailInformationContainer;
import com.calnolio.lib.grouprep1_shared.servlet.imdb.InstanceDocumentCollectionServlet;
import com.calnolio.lisa.applicationframe.UIContainer;
import com.calnolio.lisa.applicationframe.context.DetailPanelContext;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSection;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.client.view.DefaultDPSectionModel;
import com.calnolio.sarah.servlet.communication.imdb.servlet.task.TaskProjectPanelServletImpl;
import com.calnolio.summa.shared.SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.TaskType;

import java.awt.Component;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import ln.base_data.text.Name;
import ln.base_data.time.point.Date;

/** G15: the book's task tab keeps collect, approve and send in order and saves their days and descriptions, the collect description to the book, and switches the IC adjustment on. */
class InstanceDocumentCollectionTaskTabTest {

    /** A section of the book's panel that holds only the tab. */
    public static class TaskSection extends DPSection {
    }

    /**
     * All days in these tests fall in March of one year, so they compare by day of the month
     * alone.
     */
    private static Date march(int day) {
        return Date.valueOf(2024, 3, day);
    }

    /**
     * Formats the saved task's start and end days so that one assertion checks both.
     */
    private static String days(Map<String, Object> panelData, String key) {
        InstanceDocumentCollectionTaskContainer task = (InstanceDocumentCollectionTaskContainer) panelData.get(key);
        return task.getStartDay() + "-" + task.getEndDay();
    }

    /** The book's panel section that holds only the tab. */
    private static DPSection open(GroupReportClientFixture fixture, TreeDataNode book, InstanceDocumentCollectionTaskTab tab) throws Exception {
        // The section's context presents the book as explorer node and the tab as detail panel;
        // the section class is created by its name.
        DPSection section = DPSection.create(TaskSection.class.getName(), new DetailPanelContext<IdentifiableView>() {
            @Override
            public IdentifiableView getCurrentExplorerNode() {
                return book;
            }

            @Override
            public Component getDetailPanel() {
                return tab;
            }

            @Override
            public UIContainer getUiContainer() {
                return fixture.context.getUiContainer();
            }
        });
        // The tab builds its widgets before it is bound to the section, so the bound section model
        // can reach the editors.
        tab.initUI();
        tab.initDPSection(section);
        return section;
    }

    /** The user edits the table's cell with the field the editor shows there. */
    private static void edit(JTable table, int row, int column, Consumer<Component> user) {
        // The cell must accept editing, or the editor component below would not be the one for
        // this cell.
        assertTrue(table.editCellAt(row, column), "editable cell " + column);
        user.accept(table.getEditorComponent());
        // Some editors end editing on their own when the user acts, such as a combo box selection;
        // only one still editing is stopped, which commits the typed value to the model.
        if (table.isEditing()) {
            table.getCellEditor().stopCellEditing();
        }
    }

    @Test
    void laterCollectEndPushesApproveAndSendAndIsSaved() throws Exception {
        GroupReportClientFixture fixture = new GroupReportClientFixture();
        TreeDataNode book = fixture.createBook("Konzern 2024");
        InstanceDocumentCollectionTaskTab tab = new InstanceDocumentCollectionTaskTab();
        DPSection section = open(fixture, book, tab);
        // the tab's editors: collect, milestones, approve, send
        List<ListEditor> editors = GroupReportClientFixture.find(tab, ListEditor.class);
        InstanceDocumentCollectionTaskTab.TaskListEditorModel collect = (InstanceDocumentCollectionTaskTab.TaskListEditorModel) editors.get(0).getListEditorModel();
        InstanceDocumentCollectionTaskTab.TaskListEditorModel approve = (InstanceDocumentCollectionTaskTab.TaskListEditorModel) editors.get(2).getListEditorModel();
        InstanceDocumentCollectionTaskTab.TaskListEditorModel send = (InstanceDocumentCollectionTaskTab.TaskListEditorModel) editors.get(3).getListEditorModel();
        collect.setValue(0, 2, march(1));
        collect.setValue(0, 3, march(10));
        approve.setValue(0, 2, march(15));
        approve.setValue(0, 3, march(20));
        send.setValue(0, 2, march(21));
        send.setValue(0, 3, march(24));

        // Moving the collect end past the approve start and the send end must move both later
        // tasks to that day.
        collect.setValue(0, 3, march(25));
        collect.setValue(0, 4, MediaDocument.ofHTML("Erfassen bis M\u00e4rz"));
        approve.setValue(0, 4, MediaDocument.ofHTML("Freigeben"));
        send.setValue(0, 4, MediaDocument.ofHTML("Senden"));
        // The second checkbox of the tab is the IC adjustment switch checked below.
        GroupReportClientFixture.find(tab, PanelCheckBox.class).get(1).doClick();
        ((DefaultDPSectionModel) section.getDPSectionModel()).commitChanges();

        Map<String, Object> saved = DefaultDPSectionModel.readPanelData(book.getObjectID());
        assertEquals(march(1) + "-" + march(25), days(saved, "keyDataCollectionTaskContainer"));
        // Approve and send both start and end on the new collect end, because their former days
        // now lie before it.
        assertEquals(march(25) + "-" + march(25), days(saved, "keyApproveTaskContainer"));
        assertEquals(march(25) + "-" + march(25), days(saved, "keySendTaskContainer"));
        // the collect task's description is the book's; the description tab, left as it was, keeps it
        assertEquals(MediaDocument.ofHTML("Erfassen bis M\u00e4rz"), saved.get("descriptionMediaDocument"));
        assertEquals(MediaDocument.ofHTML("Freigeben"), ((InstanceDocumentCollectionTaskContainerWithMediaDocumentSupport) saved.get("keyApproveTaskContainer")).getDescriptionMediaDocument());
        assertEquals(MediaDocument.ofHTML("Senden"), ((InstanceDocumentCollectionTaskContainerWithMediaDocumentSupport) saved.get("keySendTaskContainer")).getDescriptionMediaDocument());
        assertEquals(true, saved.get("keyIsICAdjustmentActivated"));
    }

    /** With tasks on, the folder and days are chosen and typed in the cells; a report unit in the root folder gets its task, and so does its copy in a book made from the book as template with other process steps, its approve task once that folder is chosen. */
    @Test
    void folderAndDaysEnteredInTheCellsAreSavedAndTheUnitsGetTheirTasks() throws Exception {
        GroupReportClientFixture fixture = new GroupReportClientFixture();
        TreeDataNode book = fixture.createBook("Konzern 2024");
        // A task project must exist before tasks can be switched on and folders chosen in the tab.
        fixture.imdb.write(() -> new TaskProjectPanelServletImpl().createTaskProjectModel(fixture.node().getObjectID(), Name.valueOf("Projekt")));
        InstanceDocumentCollectionTaskTab tab = new InstanceDocumentCollectionTaskTab();
        DPSection section = open(fixture, book, tab);
        // Task management is switched on through the model before the cells are edited.
        section.getDPSectionModel().set("keyActivateTaskManagement", true);
        JTable collect = GroupReportClientFixture.find(tab, JTable.class).get(0);
        // Column 0 is a combo box of folders; index 1 picks the first one after the initial entry.
        edit(collect, 0, 0, field -> ((JComboBox<?>) field).setSelectedIndex(1));
        edit(collect, 0, 2, field -> ((JTextField) field).setText("01.03.2024"));
        // The start is typed day-first with dots and the end in ISO form; both parse to the saved
        // days checked below.
        edit(collect, 0, 3, field -> ((JTextField) field).setText("2024-03-10"));
        // commitChanges returns true when the edits are saved.
        assertTrue(((DefaultDPSectionModel) section.getDPSectionModel()).commitChanges());

        // Creating a report unit in the book's root folder is what makes its collect task appear.
        fixture.createReportUnits(fixture.node("Konzern 2024", "Berichtseinheiten"), "Tochter", "EUR");
        assertEquals(march(1) + "-" + march(10), days(DefaultDPSectionModel.readPanelData(book.getObjectID()), "keyDataCollectionTaskContainer"));
        // Exactly one task node exists: the new unit's collect task.
        assertEquals(1, fixture.imdb.read(() -> fixture.imdb.getObjects().stream().filter(InstanceDocumentTaskNode.class::isInstance).count()));

        // the copy has other process steps: the approve task follows once its folder is chosen in the copy's tab
        ServletAccess.get(InstanceDocumentCollectionServlet.class).createAndInitElement(Name.valueOf("Konzern 2025"), fixture.node().getObjectID(), TaskType.CollectAndApprove,
                TaxonomyWorkspaceType.GROUP_REPORTING, null, TaxonomyTemplateInfoContainer.TaxonomyTemplateInfoContainerBuilder.create()
                        .setValueOrDetailInformationEnum(ValueOrDetailInformationContainer.ValueOrDetailInformationEnum.WITHOUT_VALUES).build(), book);
        // Copying the book as a template without values copies the unit, and its collect task
        // makes two task nodes.
        assertEquals(2, fixture.imdb.read(() -> fixture.imdb.getObjects().stream().filter(InstanceDocumentTaskNode.class::isInstance).count()));
        InstanceDocumentCollectionTaskTab copyTab = new InstanceDocumentCollectionTaskTab();
        DPSection copySection = open(fixture, fixture.node("Konzern 2025"), copyTab);
        // In the copy's tab the approve table is the third table, the same order as the editors.
        JTable approve = GroupReportClientFixture.find(copyTab, JTable.class).get(2);
        edit(approve, 0, 0, field -> ((JComboBox<?>) field).setSelectedIndex(1));
        edit(approve, 0, 2, field -> ((JTextField) field).setText("11.03.2024"));
        edit(approve, 0, 3, field -> ((JTextField) field).setText("20.03.2024"));
        assertTrue(((DefaultDPSectionModel) copySection.getDPSectionModel()).commitChanges());
        // Choosing the approve folder and days in the copy adds the copied unit's approve task,
        // making three task nodes.
        assertEquals(3, fixture.imdb.read(() -> fixture.imdb.getObjects().stream().filter(InstanceDocumentTaskNode.class::isInstance).count()));
    }
}
