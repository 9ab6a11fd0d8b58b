/*
 * Base class for a client action that keeps at most one editor dialog open per action. On the
 * first run, doExecute asks the subclass to build the dialog through doExecuteFinal and registers
 * this action with the optional SubDialogHolder. Later runs leave the existing dialog in place:
 * they call the dialogToFront hook and raise the window. Cancel and commit both deregister the
 * action from the holder and clear the stored dialog, so the next run builds a new one. A change
 * of the selected language repaints the open dialog.
 */
package com.calnolio.lib.grouprep1_client;

import com.calnolio.common.dom.base.DOMMenuController;
import com.calnolio.common.dom.base.DialogCallback;
import com.calnolio.common.dom.dashboard.widgets.DOMDashboardTarget;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueEntryListener;
import com.calnolio.lib.grouprep1_client.useraction.show.SubDialog;
import com.calnolio.lib.grouprep1_client.useraction.show.SubDialogHolder;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.sarah.client.useraction.ClientUserAction;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;

import javax.swing.AbstractButton;

import ln.base_data.Data;
import ln.ui_x.dialog.XDialog;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class InstanceDocumentEditorUserAction extends ClientUserAction
  implements DOMMenuController, DialogCallback<UIContext>, InstanceDocumentValueEntryListener, SubDialog
{
  private final DOMDashboardTarget dashboardTarget;
  /**
   * Set only in doExecute and cleared by dialogCanceled and dialogCommitted; while it is non-null,
   * further runs reuse this dialog instead of building another.
   */
  private XDialog dialog;
  @Nullable
  private final SubDialogHolder subDialogHolder;
  
  public InstanceDocumentEditorUserAction(UIContext context, @NotNull Data data, DOMDashboardTarget dashboardTarget)
  {
    this(context, data, dashboardTarget, null);
  }
  
  public InstanceDocumentEditorUserAction(UIContext context, @NotNull Data data, DOMDashboardTarget dashboardTarget, @Nullable SubDialogHolder subDialogHolder)
  {
    super(context, data);
    this.dashboardTarget = dashboardTarget;
    this.subDialogHolder = subDialogHolder;
  }
  
  protected final void doExecute(ActionEvent event)
  {
    if (dialog == null)
    {
      // If doExecuteFinal returns null, dialog stays null, so the next run calls doExecuteFinal
      // again.
      dialog = doExecuteFinal(event);
      if (subDialogHolder != null)
      {
        subDialogHolder.addSubDialog(this);
      }
    }
    else
    {
      // The subclass hook runs before the window is raised, so any state it prepares is already in
      // place when the dialog comes forward.
      dialogToFront();
      dialog.toFront();
    }
  }
  
  /**
   * Called by doExecute only when a dialog is already open, just before the window is raised;
   * subclasses override it to prepare the dialog.
   */
  public void dialogToFront()
  {
    // default: does nothing
  }
  
  @Override
  public void dialogCanceled()
  {
    removeThisFromParentsSubDialogs();
    dialog = null;
  }
  
  public boolean canCommit(UIContext context)
  {
    return true;
  }
  
  /**
   * Because this method is final, subclasses cannot skip the deregistration and reset that a
   * commit requires.
   */
  public final void dialogCommitted()
  {
    removeThisFromParentsSubDialogs();
    dialog = null;
  }
  
  @Override
  public void propertyChange(PropertyChangeEvent event)
  {
    super.propertyChange(event);
    // Only the selected-language property triggers a repaint; every event still reaches the
    // superclass first.
    if ((event.getPropertyName().equals("keySelectedLanguage")) 
      && (dialog != null))
    {
      dialog.repaint();
    }
  }
  
  @Nullable
  protected abstract XDialog doExecuteFinal(ActionEvent paramActionEvent);
  
  protected abstract void kill();
  
  public abstract AbstractButton getToolbarButton();
  
  @Override
  public void repaintDialog()
  {
    if (dialog != null) {
      dialog.repaint();
    }
  }
  
  protected XDialog getXDialog()
  {
    return dialog;
  }
  
  protected final DOMDashboardTarget getDashboardTarget()
  {
    return dashboardTarget;
  }
  
  /**
   * Does nothing when the action was built with the three-argument constructor, which passes no
   * holder.
   */
  protected void removeThisFromParentsSubDialogs()
  {
    if (subDialogHolder != null) {
      subDialogHolder.removeSubDialog(this);
    }
  }
}
