/*
 * Lists the three ways a dimension's elements can be laid out in an export, as rows, as columns or
 * as table identifiers, each with German display text.
 */
package com.calnolio.lib.grouprep1_shared.container;

import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;

import org.jetbrains.annotations.NotNull;

public enum DimensionPresentationOption {

  ROW(UIText.DE("Dimensionselemente in Zeilen darstellen")),

  COLUMN(UIText.DE("Dimensionselemente in Spalten darstellen")),

  TABLE_IDENTIFIER(UIText.DE("Dimensionselemente als Bezeichner verwenden"));

  private final UIText optionText;

  DimensionPresentationOption(UIText optionText) {
    this.optionText = optionText;
  }

  @NotNull
  public UIText getOptionText() {
    return this.optionText;
  }

  /**
   * Returns the option text converted by DisplayDataFormatContextManager.toDisplayString rather
   * than the constant's name.
   */
  @Override
  public String toString() {
    return DisplayDataFormatContextManager.toDisplayString(this.getOptionText());
  }

}
