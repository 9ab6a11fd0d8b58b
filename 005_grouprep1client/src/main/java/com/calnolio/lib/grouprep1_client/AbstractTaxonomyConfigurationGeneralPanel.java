/*
 * Base Swing form for taxonomy configuration panels. An outer form layout stacks rows in column 0,
 * and the first row is a general FormPanel whose first row shows the element type. Subclasses
 * append rows through the add methods, each of which advances a row counter so the next call lands
 * one row lower. The dpSection flag chooses between a titled, toggleable panel and a plain one
 * with a help button. In the plain case, widgets span extra columns whenever getHelpID returns
 * non-null. setPanelModel binds the type label to the model under KEY_TYPE and OID_KEY.
 */
package com.calnolio.lib.grouprep1_client;

import com.calnolio.lib.grouprep1_shared.container.TaxonomyWorkspaceType;
import com.calnolio.lisa.help.HelpIDHolder;
import com.calnolio.lisa.help.HelpManager;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.panelwidgets.PanelTypeLabel;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import javax.swing.JComponent;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractTaxonomyConfigurationGeneralPanel extends InnerFormPanel implements Usable, Usable.Callback, HelpIDHolder {

  static final String OID_KEY = "oid";
  public static final String KEY_TYPE = "key_type";

  private final FormLayout mainLayout = FormLayout.createEmbeddedDefault(this);
  private final PanelTypeLabel typeLabel = PanelTypeLabel.createForElementConfiguration();

  private final FormPanel generalPanel;
  private final UIContext uiContext;
  /**
   * Next free row of the general panel; it is already 1 when the constructor finishes, because the
   * type row occupies row 0.
   */
  private int generalRow = 0;
  private int mainRow = 0;

  private PanelModel panelModel;
  private boolean usable;
  private final TaxonomyWorkspaceType workspaceType;
  private final boolean dpSection;

  protected AbstractTaxonomyConfigurationGeneralPanel (UIContext uiContext, boolean dpSection, TaxonomyWorkspaceType workspaceType) {
    this.uiContext = uiContext;
    this.dpSection = dpSection;

    if (dpSection) {
      this.generalPanel = new FormPanel(UIText.DE("Allgemein"), true, this);
      this.generalPanel.setFormPanelType(FormPanel.FormPanelType.GENERAL_PANEL);
      this.generalPanel.enableToggling("TaxonomyConfigurationGeneralPanel");
    }
    else {
      this.generalPanel = new FormPanel(true);
    }

    this.workspaceType = workspaceType;
    // Row 1 of the outer layout, the first row a subclass adds after the general panel, takes any
    // spare height.
    this.mainLayout.setLastRowToFillIfSpaceAvailable(1);
    this.mainLayout.addColumnToFillIfSpaceAvailable(0);
    this.generalPanel.addColToFillIfSpaceAvailable(1);
    addMainPanelRow(this.generalPanel, FormAlignment.BOTH_FILL);
    this.generalPanel.add(0, this.generalRow, LNLabel.createCaption(UIText.DE("Typ:")), FormAlignment.WEST);
    this.generalPanel.add(1, this.generalRow, this.typeLabel, FormAlignment.HORIZONTAL_FILL);
    this.generalRow += 1;


    if (!dpSection) {
      // The help button sits at column 3 of the type row; that is why non-DP widget rows span
      // three columns (1 to 3) when a help ID exists.
      HelpManager.addNewElementHelpButton(this, getUIContext(), this.generalPanel.getFormLayout(), this.generalPanel, 3, this.generalRow -1);
      this.generalPanel.setColToCrunchIfNecessary(1, 0);
    }
  }

  @Override
  public void setUsable(boolean usable) {
    // Stores the flag, then lets LNSwingUtilities push usability to the children, consulting
    // shouldSetUsable for each one.
    this.usable = usable;
    LNSwingUtilities.updateUsability(this, null, usable);
  }

  @Override
  public final boolean isUsable() {
    return this.usable;
  }

  @Override
  public boolean shouldSetUsable(Usable usable, boolean oldUsability) {
    // Hyperlinks get the inverted state, true while the panel is not usable; every other child
    // follows the panel.
    if (usable instanceof LNHyperlink) {
      return !isUsable();
    }
    return isUsable();
  }

  public boolean isDPSection() {
    return dpSection;
  }

  @Override
  public void activate() {

  }

  @Override
  public void deactivate() {

  }

  public void setPanelModel(PanelModel panelModel) {
    this.panelModel = panelModel;
    this.typeLabel.setModelAndKey(panelModel, KEY_TYPE, OID_KEY);
  }

  final PanelModel getPanelModel() {
    return this.panelModel;
  }

  protected final UIContext getUIContext() {
    return this.uiContext;
  }

  /**
   * A NIL label leaves column 0 empty, but the row is still consumed. The widget spans 3 columns
   * in a non-DP panel with a help ID, otherwise 1.
   */
  protected final void addGeneralPanelRow(@NotNull Data label, FormAlignment labelAlign, JComponent widget, FormAlignment widgetAlign) {
    if (!label.isNIL()) {
      this.generalPanel.add(0, this.generalRow, LNLabel.createCaption(label), labelAlign);
    }
    this.generalPanel.add(1, this.generalRow, !this.dpSection && getHelpID() != null ? 3 : 1, 1, widget, widgetAlign);
    this.generalRow += 1;
  }
  
  /**
   * Widget and overlaying component go into the same cell with the same span, so they lie on top
   * of each other; a null label is skipped.
   */
  protected final void addGeneralPanelRowWithOverlayingComponent(Data label, FormAlignment labelAlign, JComponent widget, JComponent overlayingComponent, FormAlignment widgetAlign) {
    if (label != null) {
      this.generalPanel.add(0, this.generalRow, LNLabel.createCaption(label), labelAlign);
    }
    this.generalPanel.add(1, this.generalRow, !this.dpSection && getHelpID() != null ? 3 : 1, 1, widget, widgetAlign);
    this.generalPanel.add(1, this.generalRow, !this.dpSection && getHelpID() != null ? 3 : 1, 1, overlayingComponent, widgetAlign);
    this.generalRow += 1;
  }
  
  protected final void addGeneralPanelRow(LNLabel l, FormAlignment labelAlign, JComponent widget, FormAlignment widgetAlign) {
    if (l != null) {
      this.generalPanel.add(0, this.generalRow, l, labelAlign);
    }
    this.generalPanel.add(1, this.generalRow,  !this.dpSection && getHelpID() != null ? 3 : 1, 1, widget, widgetAlign);
    this.generalRow += 1;
  }
  
  /**
   * Starts at column 0 and covers label and widget columns: 4 columns when the help button is
   * present, otherwise 2.
   */
  protected final void addGeneralPanelSpannedRow(JComponent widget, FormAlignment widgetAlign) {
    this.generalPanel.add(0, this.generalRow, !this.dpSection && getHelpID() != null ? 4 :2, 1, widget, widgetAlign);
    this.generalRow += 1;
  }

  protected final void addMainPanelRow (JComponent widget, FormAlignment widgetAlign) {
    this.mainLayout.add(0, this.mainRow, widget, widgetAlign);
    this.mainRow += 1;
  }
  
  TaxonomyWorkspaceType getWorkspaceType() {
    return this.workspaceType;
  }
}
