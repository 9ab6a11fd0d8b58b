/*
 * Asks the user in a yes/no error dialog whether to switch to the data editing dialog. It tells
 * them that a field computed from several single values cannot be changed in this dialog.
 * askOpenDataEditor builds the content, shows the dialog, and returns the dialog's canceled state
 * once show() comes back.
 */
package com.calnolio.lib.grouprep1_client.reconciliation;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.MultiLineLabel;
import com.calnolio.lisa.widgets.layout.FormLayout;

import java.awt.Dimension;

import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.ui_x.dialog.DialogBuilder;
import ln.ui_x.dialog.XOKCancelDialog;

final class ComputedValueDialog
{
  private final FormPanel formPanel = new FormPanel(true);

  static boolean askOpenDataEditor(UIContext uiContext)
  {
    final ComputedValueDialog content = new ComputedValueDialog();
    XOKCancelDialog dialog = DialogBuilder.forOKCancel(uiContext)
                                          .owner(uiContext)
                                          .content(content.formPanel)
                                          .cancelButtonText(UIText.DE("Nein"))
                                          .okayButtonText(UIText.DE("Ja"))
                                          .title(UIText.DE("Fehler"))
                                          .create();
    dialog.show();
    return dialog.isCanceled();
  }

  private ComputedValueDialog()
  {
    // The panel is fixed at 600 by 200 so the German text wraps inside it. The label fills the row
    // horizontally and takes any extra column width.
    formPanel.setPreferredSize(new Dimension(600, 200));
    FormLayout layout = FormLayout.createDefault(formPanel);
    MultiLineLabel label = new MultiLineLabel(UITextBlock.DE("Da der Wert des Felds aus mehreren Einzelwerten berechnet" +
                                                             " wird, kann der Wert nicht in diesem Dialog ge\u00e4ndert werden." +
                                                             " M\u00f6chten Sie jetzt in den Dialog 'Daten bearbeiten' wechseln, um den Wert zu" +
                                                             " \u00e4ndern?"));
    layout.add(0, 0, label, FormLayout.HORIZONTAL_FILL);
    layout.addColumnToFillIfSpaceAvailable(label);
    label.setFakePreferredSize(true, false);
  }
}
