/*
 * Adds repository save and close actions to an IDE: initializeActions registers both as key
 * accelerators, sharing one revision holder that records the base revision of the open checkout.
 * Saving commits the root CheckoutNode through RepositoryAccessor against that base and, on
 * success, stores the new revision in the holder, so later saves and getBaseRevisionNumber use it.
 * Closing hands the frame, view and holder to EditorFrame.promptAndSave. The ACTION_KEY constants
 * are how the menu and toolbar handlers refer to these actions.
 */
package com.calnolio.lib.app_repository_client.chipbase;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.RevisionID;
import com.calnolio.common.ide.action.AbstractIDEActionListener;
import com.calnolio.common.ide.action.DefaultIDEActionHandler;
import com.calnolio.common.ide.io.IDECommitResult;
import com.calnolio.common.ide.nodes.structure.CheckoutNode;
import com.calnolio.common.ide.nodes.util.ObjectContainer;
import com.calnolio.common.ide.shortcuts.AcceleratorCategory;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lib.app_repository_client.RepositoryAccessor;
import com.calnolio.lisa.widgets.LNKeyStroke;
import com.calnolio.lisa.widgets.LNOptionPane;

import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import ln.base_data.i18n.UIText;
import ln.base_data.num.Int32;
import ln.base_data.other.Symbol;

import org.jetbrains.annotations.NotNull;

public class RepositoryIDEActionHandler extends DefaultIDEActionHandler {
  private final EditorFrame editorFrame;
  private final IdentifiableView view;
  private final ObjectContainer<RevisionID> revisionHolder;
  /**
   * Asked before every save; when it answers false the save is refused with an error message.
   */
  private final Supplier<Boolean> unsavedChangesCheck;

  public RepositoryIDEActionHandler(
      EditorFrame editorFrame,
      IdentifiableView view,
      ObjectContainer<RevisionID> revisionHolder,
      Supplier<Boolean> unsavedChangesCheck) {
    this.editorFrame = editorFrame;
    this.view = view;
    this.revisionHolder = revisionHolder;
    this.unsavedChangesCheck = unsavedChangesCheck;
  }

  @Override
  public void initializeActions(IDEContext ideContext) {
    // Default actions are initialised first, then the two repository actions are registered.
    super.initializeActions(ideContext);

    ideContext
        .getAcceleratorManager()
        .registerKeyAccelerator(
            new RepositoryIDEActionHandler.SaveAction(
                ideContext, view, revisionHolder, unsavedChangesCheck));
    ideContext
        .getAcceleratorManager()
        .registerKeyAccelerator(
            new RepositoryIDEActionHandler.CloseAction(
                ideContext, editorFrame, view, revisionHolder));
  }

  @NotNull
  @Override
  public Int32 getBaseRevisionNumber() {
    // Reads the holder at call time, so after a successful save it returns the new commit's
    // revision number.
    return revisionHolder.getValue().getRevisionNumber();
  }

  public static class SaveAction extends AbstractIDEActionListener {
    /**
     * Key passed to the superclass and used by the menu and toolbar handlers to refer to this
     * action.
     */
    public static final String ACTION_KEY = "ACTION_SAVE";

    private final IDEContext ideContext;

    private final IdentifiableView view;
    private final ObjectContainer<RevisionID> revisionHolder;
    private final Supplier<Boolean> unsavedChangesCheck;

    private SaveAction(
        IDEContext ideContext,
        IdentifiableView view,
        ObjectContainer<RevisionID> revisionHolder,
        Supplier<Boolean> unsavedChangesCheck) {
      super(ideContext, ACTION_KEY, Symbol.SAVE_16);
      this.ideContext = ideContext;
      this.view = view;
      this.revisionHolder = revisionHolder;
      this.unsavedChangesCheck = unsavedChangesCheck;

      // The enabled state is fixed from ideContext.isEditable() when the action is built.
      setEnabled(ideContext.isEditable());
    }

    @NotNull
    @Override
    public AcceleratorCategory getAcceleratorCategory() {
      return AcceleratorCategory.GENERAL;
    }

    @NotNull
    @Override
    public UIText getShortDescription() {
      return UIText.DE("Projekt speichern");
    }

    @Override
    public UIText getLongDescription() {
      return UIText.DE("Speichert das Projekt.");
    }

    @NotNull
    @Override
    public List<LNKeyStroke> getDefaultAccelerators() {
      return Collections.singletonList(LNKeyStroke.SAVE);
    }

    @Override
    protected void execute(ActionEvent actionEvent) {
      if (!unsavedChangesCheck.get()) {
        LNOptionPane.showErrorMessage(
            ideContext.getIDEPanel(),
            UIText.DE("Fehler beim Speichern"),
            UIText.DE("Das Repository ist nicht gesperrt!"));
      } else {
        // The IDE panel's root node is expected to be a CheckoutNode; any other type makes this
        // cast throw ClassCastException.
        CheckoutNode checkoutRoot =
            (CheckoutNode) ideContext.getIDEPanel().propRootNode().get();

        // The holder's current revision is passed as the base the commit is made against.
        IDECommitResult commitResult =
            RepositoryAccessor.save(
                getIDEContext().getIDEPanel(),
                ideContext,
                view,
                checkoutRoot,
                revisionHolder.getValue());

        // On failure nothing below runs: the save point, holder and original modules stay as they
        // were.
        if (commitResult.wasSuccessful()) {
          ideContext.getActionHandler().markSavePoint();

          RevisionID newRevision = commitResult.getCommitRevision();
          assert (!newRevision.getRevisionNumber().isNIL());
          // Storing the new revision here makes it the base for the next save and for
          // getBaseRevisionNumber.
          revisionHolder.setValue(newRevision);

          // The module baseline and status bar are updated only after the holder has the new
          // revision.
          checkoutRoot.resetOriginalModules();
          ideContext.getIDEPanel().updateStatusBar(newRevision);
        }
      }
    }
  }

  public static class CloseAction extends AbstractIDEActionListener {
    public static final String ACTION_KEY = "ACTION_CLOSE";

    private final EditorFrame editorFrame;
    private final IdentifiableView view;
    private final ObjectContainer<RevisionID> revisionHolder;

    protected CloseAction(
        IDEContext ideContext,
        EditorFrame editorFrame,
        IdentifiableView view,
        ObjectContainer<RevisionID> revisionHolder) {
      super(ideContext, ACTION_KEY, Symbol.CLOSE_DOOR_16);
      this.editorFrame = editorFrame;
      this.view = view;
      this.revisionHolder = revisionHolder;
    }

    @NotNull
    @Override
    public AcceleratorCategory getAcceleratorCategory() {
      return AcceleratorCategory.GENERAL;
    }

    @NotNull
    @Override
    public UIText getShortDescription() {
      return UIText.DE("Beenden (DE:Schließen)");
    }

    @NotNull
    @Override
    public UIText getLongDescription() {
      return UIText.DE("Schließt das aktuelle Project.");
    }

    @NotNull
    @Override
    public List<LNKeyStroke> getDefaultAccelerators() {
      return Collections.singletonList(LNKeyStroke.CLOSE_FRAME);
    }

    @Override
    protected void execute(ActionEvent actionEvent) {
      // Delegates entirely to the editor frame, passing the holder with the current base revision.
      editorFrame.promptAndSave(getIDEContext(), view, revisionHolder);
    }
  }
}
