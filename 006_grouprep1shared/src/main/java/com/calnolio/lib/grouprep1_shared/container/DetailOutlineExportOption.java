/*
 * Lists where detail outlines go relative to the multidimensional outline in an export (nowhere,
 * above or below), each with its display text.
 */
package com.calnolio.lib.grouprep1_shared.container;

import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;

import org.jetbrains.annotations.NotNull;

public enum DetailOutlineExportOption {

  NONE(UIText.GLOBAL("-")),

  TOP(UIText.DE("Detailaufrisse oberhalb des multidimensionalen Aufrisses darstellen")),

  BOTTOM(UIText.DE("Detailaufrisse unterhalb des multidimensionalen Aufrisses darstellen"));

  private final UIText optionText;

  DetailOutlineExportOption(@NotNull UIText optionText) {
    this.optionText = optionText;
  }

  @NotNull
  public UIText getOptionText() {
    return this.optionText;
  }

  @Override
  public String toString() {
    return DisplayDataFormatContextManager.toDisplayString(this.getOptionText());
  }

  /**
   * Returns a new array holding only TOP and BOTTOM, so NONE is left out of the display choices
   * even though ExportValues uses it as the default when not exporting as PDF.
   */
  public static DetailOutlineExportOption[] getDisplayValues() {
    return new DetailOutlineExportOption[] {
      TOP,
      BOTTOM};
  }

}
