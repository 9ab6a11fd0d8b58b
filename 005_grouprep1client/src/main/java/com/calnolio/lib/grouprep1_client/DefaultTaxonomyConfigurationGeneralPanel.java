/*
 * Simplest taxonomy general panel: it adds a Name row under the type row and binds that field to
 * the model key "name". getHelpID returns null, so the base class adds no help button and the name
 * field spans one column.
 */
package com.calnolio.lib.grouprep1_client;

import com.calnolio.lib.grouprep1_shared.container.TaxonomyWorkspaceType;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.field.LNFormattedTextField;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import java.awt.Dimension;

import ln.base_data.i18n.UIText;
import ln.base_data.text.Name;

import org.jetbrains.annotations.Nullable;

public class DefaultTaxonomyConfigurationGeneralPanel extends AbstractTaxonomyConfigurationGeneralPanel {
  private final PanelDataField nameField = new PanelDataField(getUIContext(), Name.TYPE);

  public DefaultTaxonomyConfigurationGeneralPanel(UIContext uiContext, boolean dpSection, TaxonomyWorkspaceType workspaceType) {
    super(uiContext, dpSection, workspaceType);
    // Minimum width is borrowed from the month-of-relative-year field width; a height of 0 leaves
    // height to the layout.
    this.nameField.setMinimumSize(new Dimension(LNFormattedTextField.WIDTH_MONTH_OF_RELATIVE_YEAR_FIELD.getPixels(), 0));
    addGeneralPanelRow(UIText.DE("Name:"), FormAlignment.LABEL_WEST, nameField, FormAlignment.HORIZONTAL_FILL);
  }

  @Override
  public @Nullable HelpID getHelpID() {
    return null;
  }

  @Override
  public void setPanelModel(PanelModel panelModel) {
    super.setPanelModel(panelModel);
    nameField.setModelAndKey(panelModel, "name");
  }
}
