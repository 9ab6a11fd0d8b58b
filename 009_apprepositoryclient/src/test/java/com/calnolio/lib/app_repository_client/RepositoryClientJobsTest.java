/*
 * Runs the repository client jobs against a fresh fixture for every test. The jobs are creating a
 * repository through its dialog, refusing an unlicensed program file, checking out and saving with
 * a commit comment, building and downloading a program, and pushing from a branch. Dialog answers
 * go through HeadlessUser right before each action, since the answerer installed last handles
 * every question that action asks.
 */
package com.calnolio.lib.app_repository_client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.common.ide.ModuleContainer;
import com.calnolio.common.ide.RevisionContainer;
import com.calnolio.common.ide.RevisionID;
import com.calnolio.common.ide.io.IDECommitResult;
import com.calnolio.common.ide.io.IDESerializationUtil;
import com.calnolio.common.ide.nodes.mainclasses.IDEMainClass;
import com.calnolio.common.ide.nodes.structure.CheckoutNode;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lib.app_repository_client.action.CheckoutHeadAction;
import com.calnolio.lib.app_repository_client.action.PushAction;
import com.calnolio.lib.app_repository_client.build.BuildDPSectionConfiguration;
import com.calnolio.lib.app_repository_client.chipbase.CreateRepositoryUserAction;
import com.calnolio.lib.app_repository_shared.IDERepositoryServlet;
import com.calnolio.lib.app_repository_shared.NodeIDs;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSection;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.lisa.applicationframe.section.detailpanel.DetailPanel;
import com.calnolio.lisa.widgets.LNFileNameEditor;
import com.calnolio.lisa.widgets.processlogger.StringBufferProcessLogger;
import com.calnolio.sarah.client.apps.ExecutableProgramAccessor;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.shared.misc.NodeCreationConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;

import javax.swing.JRadioButton;
import javax.swing.JTextField;

import ln.base_data.num.Int32;
import ln.base_data.text.Identifier;
import ln.base_data.text.Name;
import ln.ui_x.HeadlessUser;
import ln.ui_x.dialog.XDialog;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RepositoryClientJobsTest {

    /**
     * Replaced before each test, so every test starts from a new model database.
     */
    private RepositoryClientFixture fixture;

    @TempDir
    Path dir;

    @BeforeEach
    void newDatabase() throws Exception {
        fixture = new RepositoryClientFixture();
    }

    /**
     * Answers the create-repository dialog: the first text field gets the name, and radio button 0
     * picks empty mode while 1 picks file mode. The first file name editor gets the file, then the
     * action runs with a null event.
     */
    private void createRepositoryThroughDialog(boolean emptyMode, String name, File file) {
        HeadlessUser.set(question -> {
            // Casts every question to XDialog, so any other kind of question makes the test fail
            // with a ClassCastException.
            XDialog dialog = (XDialog) question;
            RepositoryClientFixture.find(dialog.getContent(), JTextField.class).get(0).setText(name);
            RepositoryClientFixture.find(dialog.getContent(), JRadioButton.class).get(emptyMode ? 0 : 1).setSelected(true);
            RepositoryClientFixture.find(dialog.getContent(), LNFileNameEditor.class).get(0).setFile(file);
            dialog.commit();
            return null;
        });
        new CreateRepositoryUserAction(fixture.context, new NodeCreationConfig(NodeIDs.REPOSITORY, fixture.root)).actionPerformed(null);
    }

    @Test
    void createsAnEmptyRepositoryFromTheDialog() throws Exception {
        createRepositoryThroughDialog(true, "Planung", null);

        // The new repository is expected to be the root's only child, named as typed.
        assertEquals(1, fixture.children().size());
        assertEquals("Planung", String.valueOf(fixture.children().get(0).getNameData()));
    }

    @Test
    void aProgramFileIsUploadedButItsLicenceIsRefused() throws Exception {
        // Writes a minimal program file holding a default checkout named "Plan" at revision 1, so
        // a real file goes through the upload path.
        File file = dir.resolve("plan.lnapp").toFile();
        CheckoutNode project = (CheckoutNode) CheckoutNode.DEFAULT.apply(Identifier.valueOf("Plan"));
        assertTrue(IDESerializationUtil.writeIDEProgramToFile(file, new StringBufferProcessLogger(), project, project.getUUID(), Int32.valueOf(1)));
        // The refusal message appears on standard error, so it is captured in a buffer. The
        // original stream comes back in finally even if the action throws.
        PrintStream err = System.err;
        ByteArrayOutputStream shown = new ByteArrayOutputStream();
        System.setErr(new PrintStream(shown, true));
        try {
            // Empty name, file mode, with the file just written.
            createRepositoryThroughDialog(false, "", file);
        } finally {
            System.setErr(err);
        }

        // Expects the refusal text among the captured output, which also serves as the failure
        // message, and no repository node created.
        assertTrue(shown.toString().contains("Die gew\u00e4hlte Datei ist nicht lizenziert!"), shown.toString());
        assertTrue(fixture.children().isEmpty());
    }

    @Test
    void checkoutHeadLocksAndSaveCommitsWithTheComment() throws Exception {
        IdentifiableView repository = fixture.createRepository("Planung");
        // Checking out the head takes the repository lock, which isLockHeld reports.
        new CheckoutHeadAction(fixture.section(repository)).execute();
        assertTrue(RepositoryAccessor.isLockHeld(repository.getObjectID()));

        // save checks out again, adds one module with a Main class and commits with the comment.
        IDECommitResult result = fixture.save(repository, "Erstes Modul", RepositoryClientFixture::addModule);

        assertTrue(result.wasSuccessful());
        RevisionContainer head = ServletAccess.get(IDERepositoryServlet.class).readHeadRevision(repository.getObjectID());
        // After the save, the head revision is the commit's revision and carries its comment.
        assertEquals(result.getCommitRevision(), head.getRevisionID());
        assertEquals("Erstes Modul", head.getCommitComment().stringValue());
        assertEquals(1, RepositoryAccessor.getModulesByRepository(fixture.context, repository, head.getRevisionID()).size());
    }

    @Test
    void aSaveWithoutCommentCommitsNothing() throws Exception {
        IdentifiableView repository = fixture.createRepository("Planung");
        RevisionID before = RepositoryAccessor.getHeadRevisionID(fixture.context, repository);

        // A blank comment of one space makes the save fail and leaves the head revision as it was.
        assertFalse(fixture.save(repository, " ", RepositoryClientFixture::addModule).wasSuccessful());
        assertEquals(before, RepositoryAccessor.getHeadRevisionID(fixture.context, repository));
    }

    @Test
    void buildsTheChosenRevisionAndDownloadsTheProgramFile() throws Exception {
        IdentifiableView repository = fixture.createRepository("Planung");
        // Commits first so there is a revision holding a main class to build.
        fixture.save(repository, "Programm", RepositoryClientFixture::addModule);
        DetailPanel panel = new DetailPanel(repository, point -> { });
        DPSection section = panel.getSections().get(0);
        DPSectionModel model = section.getDPSectionModel();
        // The section model's revision list ends with the head revision.
        List<?> revisions = (List<?>) model.get("revisionList");
        RevisionContainer head = (RevisionContainer) revisions.get(revisions.size() - 1);
        // Takes the first main class of the first module group.
        IDEMainClass main = ExecutableProgramAccessor.getMainClassesGroupingByModule(panel, repository, head).values().iterator().next().get(0);
        // The build settings are changed in edit mode and stored by save before building.
        panel.edit();
        model.set("keyBuildRevisionContainer", head);
        model.set("keyBuildMainClass", main.getUUID());
        panel.save();

        File target = dir.resolve("Planung.lnapp").toFile();
        // The file chooser gets the target file; with null text the other dialogs are just
        // committed.
        RepositoryClientFixture.answerDialogs(null, target);
        BuildDPSectionConfiguration configuration = new BuildDPSectionConfiguration(panel);
        configuration.initialise(section);
        configuration.createExecutable();

        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(target))) {
            // The downloaded file opens as an object stream whose first UTF string is "LNAPP".
            assertEquals("LNAPP", in.readUTF());
        }
    }

    @Test
    void aBranchPushesTwiceInARow() throws Exception {
        IdentifiableView repository = fixture.createRepository("Planung");
        fixture.save(repository, "Basis", RepositoryClientFixture::addModule);
        RevisionID base = RepositoryAccessor.getHeadRevisionID(fixture.context, repository);
        List<ModuleContainer> modules = RepositoryAccessor.getModulesByRepository(fixture.context, repository, base);
        // Pulls the base revision with all its modules into a branch repository named "Zweig"
        // under the root.
        RepositoryAccessor.pull(fixture.context.getUiContainer(), repository, base, new HashSet<>(modules), Name.valueOf("Zweig"),
                fixture.root.getObjectID());
        // The branch is the root's second child, after the original repository.
        IdentifiableView branch = fixture.imdb.read(() -> fixture.children().get(1).createIdentifiableView());

        // Each push adds one revision to the original, so after push n its head number is the base
        // number plus n. The second round checks that a branch can push again after its first
        // push.
        for (int push = 1; push <= 2; push++) {
            assertTrue(fixture.save(branch, "Zweig " + push, RepositoryClientFixture::addModule).wasSuccessful());
            // Push dialogs are answered by committing them without text or file.
            RepositoryClientFixture.answerDialogs(null, null);
            new PushAction(fixture.section(branch)).execute();
            assertEquals(base.getRevisionNumber().intValue() + push,
                    RepositoryAccessor.getHeadRevisionID(fixture.context, repository).getRevisionNumber().intValue(), "push " + push);
        }
    }
}
