/*
 * Hosts a repository IDE panel in its own maximized frame and tracks the revision being edited. It
 * takes part in the application's edit control so that unsaved changes are handled before the
 * editor goes away. The constructor builds the frame and the IDE panel with its action, menu bar
 * and toolbar handlers, then registers the instance as an editing component. Closing the frame,
 * stopEditing and abortChanges all go through promptAndSave. That method may commit changes and
 * update the shared revision holder, then tears the editor down via dispose and stores user
 * settings with the lock given to setLock.
 */
package com.calnolio.lib.app_repository_client.chipbase;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDEPanel;
import com.calnolio.common.ide.IDEUserSettings;
import com.calnolio.common.ide.RevisionID;
import com.calnolio.common.ide.io.IDECommitResult;
import com.calnolio.common.ide.nodes.structure.IDERootNode;
import com.calnolio.common.ide.nodes.util.ObjectContainer;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lib.app_repository_client.RepositoryAccessor;
import com.calnolio.lisa.applicationframe.UIContainer;
import com.calnolio.lisa.applicationframe.editcontrol.Editable;
import com.calnolio.lisa.applicationframe.editcontrol.KeepsEditingException;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.ui.UIController;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.LNPanel;
import com.calnolio.lisa.widgets.field.datafield.DataFieldCellFormatFactory;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;
import com.calnolio.sarah.client.communication.framework.servlet.Lock;
import com.calnolio.sarah.client.sections.project.SummaClientSystemVariableInformation;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.summa.client.sections.project.SummaIDEExternalAccessManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import ln.base_data.Data;
import ln.base_data.DataContainer;
import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIText;
import ln.base_data.num.Int64;
import ln.base_data.text.Text;
import ln.base_log.Logger;
import ln.ui_data.geom.Point;
import ln.ui_x.XComponent;
import ln.ui_x.XWindow;
import ln.ui_x.frame.FrameBuilder;
import ln.ui_x.frame.XFrame;
import ln.ui_x.optionpane.Answer;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;

public final class EditorFrame implements Editable {

    private final IDEUserSettings userSettings;
    private final IdentifiableView view;

    private LNPanel panel;
    private XFrame frame;
    /**
     * Set to null by dispose; the close confirmation checks for null so that closing after
     * teardown does not prompt again.
     */
    private IDEPanel idePanel;

    private FormLayout layout;
    /**
     * Shared with RepositoryIDEActionHandler and the save path so both see the current revision;
     * it starts as RevisionID.EMPTY and is replaced after each successful commit.
     */
    private final ObjectContainer<RevisionID> revisionHolder = new ObjectContainer<>(RevisionID.EMPTY);

    /**
     * Stays null until setLock is called; it is passed along when user settings are stored.
     */
    private Lock lock;

    public EditorFrame(UIContext uiContext, IdentifiableView view, RevisionID revisionId,
                @NotNull Data title,
                IDERootNode rootNode, SummaIDEExternalAccessManager externalAccessManager, IDEUserSettings userSettings,
                boolean editable, Supplier<Boolean> closeListener) {

        this.panel = new LNPanel();
        this.userSettings = userSettings;
        this.view = view;
        this.revisionHolder.setValue(revisionId);

        // The new frame starts at the position of the calling window before it is maximized.
        Point pt = uiContext.getXWindow().getLocation();

        frame = new FrameBuilder().title(title).location(pt.x, pt.y).symbol(UIController.getInstance().getApplicationFrameSymbol()).size(1024, 768)
                .maximize().setContent(panel)
                .confirmClose(closingFrame -> {
                    if (idePanel != null) {
                        IDEContext ideContext = idePanel.getIDEContext();
                        promptAndSave(ideContext, view, this.revisionHolder);
                    }
                    // The callback returns false in every case; when promptAndSave succeeds it has
                    // already closed the frame through dispose.
                    return false;
                }).create();

        // The IDE backend gets the viewed object's ID wrapped as an Int64 script OID and an empty
        // module map.
        SummaClientSystemVariableInformation backendInformation = new SummaClientSystemVariableInformation.SummaClientSystemVariableInformationBuilder()
                .setScriptOID(new DataContainer(Int64.valueOf(view.getObjectID())))
                .setModuleMap(Collections.emptyMap()).build();

        RepositoryIDEActionHandler ideActionHandler = new RepositoryIDEActionHandler(this, view, this.revisionHolder,
                closeListener);

        this.idePanel = IDEPanel.createDefault(frame, uiContext, rootNode, externalAccessManager, ideActionHandler,
                new RepositoryIDEMenuBarHandler(), new RepositoryIDEToolbarHandler(), backendInformation, userSettings,
                editable, revisionId);

        // The IDE panel fills the single cell and may both grow and shrink with the frame.
        this.layout = FormLayout.createEmbeddedDefault(panel);
        layout.add(0, 0, idePanel, FormAlignment.BOTH_FILL);
        layout.addColumnToFillIfSpaceAvailable(0);
        layout.addRowToFillIfSpaceAvailable(0);
        layout.setColumnToCrunchIfNecessary(0, 0);
        layout.setRowToCrunchIfNecessary(0, 0);

        // Registration lets the edit control ask isEditing and stopEditing; dispose removes it
        // again.
        UIController.getInstance().getEditControl().addEditingComponent(this);
    }

    public XFrame getFrame() {
        return frame;
    }

    // region Editor Handling

    @Override
    public boolean isOwnedBy(XComponent comp) {
        // Only a UIContainer owns this editor, and only while at most one UI container exists.
        return comp instanceof UIContainer && UIController.getInstance().getUIContainerCount() <= 1;
    }

    @Override
    public boolean isEditing() {
        return this.idePanel.getIDEContext().getActionHandler().hasUnsavedChanges();
    }

    @Override
    public void stopEditing() throws KeepsEditingException {
        // A false result from a cancel or a failed save becomes KeepsEditingException, so the edit
        // control keeps the editor open.
        if (!promptAndSave(this.idePanel.getIDEContext(), this.view, this.revisionHolder)) {
            throw new KeepsEditingException();
        }
    }

    @Override
    public void abortChanges() throws KeepsEditingException {
        // Aborting is handled like stopping, so the user is still offered the chance to save.
        this.stopEditing();
    }

    public void setLock(Lock lock) {
        this.lock = lock;
    }

    /**
     * Asks whether unsaved changes should be saved, then closes the editor and stores the user settings.
     * @return false if the user cancelled or saving failed
     */
    @SneakyThrows
    boolean promptAndSave(IDEContext ideContext, IdentifiableView obj, ObjectContainer<RevisionID> revisionHolder) {
        IDEPanel ideFrame = ideContext.getIDEPanel();
        boolean unsavedChanges = false;
        // Pending edits in the panel are committed first so that hasUnsavedChanges takes them into
        // account.
        LNSwingUtilities.commitChanges(ideFrame);
        // A read-only context never counts as having unsaved changes, so no prompt is shown.
        if (ideContext.isEditable()) {
            unsavedChanges = ideContext.getActionHandler().hasUnsavedChanges();
        }
        boolean ok = true;
        if (unsavedChanges) {
            Answer ans = LNOptionPane.showYesNoCancelDialog(this.getFrame(),
                    UIText.DE("Beenden (DE:Schließen)"),
                    UIText.DE("Möchten Sie die Änderungen speichern?"));
            if (ans == Answer.YES) {
                IDECommitResult repositoryAccess = RepositoryAccessor.save(ideFrame, ideContext, obj,
                        (IDERootNode) ideFrame.propRootNode().get(), revisionHolder.getValue());

                ok = repositoryAccess.wasSuccessful();
                if (ok) {
                    // The new revision is stored so that later saves build on it.
                    RevisionID newID = repositoryAccess.getCommitRevision();
                    assert !newID.getRevisionNumber().isNIL();
                    revisionHolder.setValue(newID);
                }
            } else {
                // NO discards the changes and proceeds; any other answer leaves ok false and the
                // editor open.
                ok = (ans == Answer.NO);
            }
        }

        if (ok) {
            // Teardown happens whenever ok is true, before the settings are stored, so a settings
            // failure does not keep the editor open.
            dispose();
            try {
                // Settings are stored when no lock is held on the object, or when this editor has
                // a lock of its own to pass along.
                if (!RepositoryAccessor.isLockHeld(obj.getObjectID()) || lock != null) {
                    Map<String, Object> settings = new HashMap<>();
                    this.userSettings.storeUserSettings(settings);
                    if (!saveSettings(getFrame(), obj, settings)) {
                        // saveSettings has already shown the error to the user; this only logs it.
                        Logger.fatal(Text.valueOf("could not save settings"));
                    }
                }
            } catch (ServerAccessException ex) {
                // Errors from the lock check or the settings store are shown but do not change the
                // returned result.
                LNOptionPane.showErrorMessage(this.getFrame(),
                        UIText.DE("Fehler beim Speichern der Einstellungen!"),
                        LNException.getMessageDataFrom(ex));
            }
        }

        return ok;
    }


    private boolean saveSettings(XWindow parentWindow, IdentifiableView obj, Map<String, Object> settings) {
        try {
            // The lock may be null here if setLock was never called.
            RepositoryAccessor.saveUserSettings(obj.getObjectID(), settings, lock);
            return true;
        } catch (ServerAccessException e) {
            LNOptionPane.showErrorMessage(parentWindow, UIText.DE("Fehler beim Speichern der Einstellungen!"),
                    LNException.getMessageDataFrom(e));
            return false;
        }
    }

    /**
     * Deregisters from the edit control first, because idePanel becomes null below and the
     * Editable methods dereference it.
     */
    private void dispose() {
        UIController.getInstance().getEditControl().removeEditingComponent(this);
        idePanel.shutdown();
        // The cached formats are cleared while idePanel is still set, since its context is needed
        // for the call.
        DataFieldCellFormatFactory.clearCachedValues(idePanel.getIDEContext());
        layout.removeLayoutComponent(idePanel);
        this.idePanel = null;
        frame.close();
    }

    // endregion

}
