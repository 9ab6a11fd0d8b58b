/*
 * Describes one currency used by an instance document collection: a fixed ID, a name, the number
 * of decimal digits, instant and duration conversion rates, and whether it is the group currency.
 * createNewCurrencyContainer draws a fresh ID and leaves both rates at 1 and the group flag off,
 * while the public constructor sets every value. Two containers are equal when ID, name and
 * decimal digits match, whatever their rates or group flag.
 */
package com.calnolio.lib.grouprep1_shared.container;

import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentCurrency;

import java.io.Serializable;

import ln.base_data.DataUtils;
import ln.base_data.other.UUID;
import ln.base_data.text.Name;

import org.jetbrains.annotations.NotNull;

public class InstanceDocumentCollectionCurrencyContainer implements Serializable, InstanceDocumentCurrency {

  /**
   * Predefined EUR currency with two decimal digits and a fixed ID, built through the
   * three-argument constructor, so its rates are 1 and it is not the group currency.
   */
  public static final InstanceDocumentCollectionCurrencyContainer
      E_BALANCE_CURRENCY_CONTAINER = new InstanceDocumentCollectionCurrencyContainer(
      UUID.fromString("D3879439-6F16-44E3-831C-D0AB282BB42E"), Name.valueOf("EUR"), 2);

  private final UUID currencyID;
  private Name currencyName;
  private int decimalDigits;
  private double instantConversionRate;
  private double durationConversionRate;
  /**
   * Package-private with no setter, so code outside this package can set it only through the
   * public constructor.
   */
  boolean groupCurrency;

  public static InstanceDocumentCollectionCurrencyContainer createNewCurrencyContainer(@NotNull Name currencyName, int decimalDigits) {
    UUID currencyID = DataUtils.createUUID();
    return new InstanceDocumentCollectionCurrencyContainer(currencyID, currencyName, decimalDigits);
  }

  public InstanceDocumentCollectionCurrencyContainer(UUID currencyID, @NotNull Name currencyName, int decimalDigits,
      double instantCurrencyConversionRate, double durationCurrencyConversionRate, boolean groupCurrency) {
    this.instantConversionRate = 1D;
    this.durationConversionRate = 1D;
    this.groupCurrency = false;
    this.currencyID = currencyID;
    this.decimalDigits = decimalDigits;
    this.currencyName = currencyName;
    this.instantConversionRate = instantCurrencyConversionRate;
    this.durationConversionRate = durationCurrencyConversionRate;
    this.groupCurrency = groupCurrency;
  }

  /**
   * Sets both rates to 1 and the group flag to false, the values that createNewCurrencyContainer
   * and the EUR constant rely on.
   */
  private InstanceDocumentCollectionCurrencyContainer(UUID currencyID, @NotNull Name currencyName, int decimalDigits) {
    this.instantConversionRate = 1D;
    this.durationConversionRate = 1D;
    this.groupCurrency = false;
    this.currencyID = currencyID;
    this.currencyName = currencyName;
    this.decimalDigits = decimalDigits;
  }

  public String toString() {
    return this.getCurrencyName().stringValue();
  }

  public Name getCurrencyName() {
    return this.currencyName;
  }

  public UUID getCurrencyID() {
    return this.currencyID;
  }

  public int getDecimalDigits() {
    return this.decimalDigits;
  }

  public void setDecimalDigits(int decimalDigits) {
    this.decimalDigits = decimalDigits;
  }

  public double getInstantCurrencyConversionRate() {
    return this.instantConversionRate;
  }

  public double getDurationCurrencyConversionRate() {
    return this.durationConversionRate;
  }

  public boolean isGroupCurrency() {
    return this.groupCurrency;
  }

  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    } else if (!(obj instanceof InstanceDocumentCollectionCurrencyContainer)) {
      return false;
    } else {
      InstanceDocumentCollectionCurrencyContainer that = (InstanceDocumentCollectionCurrencyContainer) obj;
      if (this.decimalDigits != that.decimalDigits) {
        return false;
      } else if (!this.currencyName.equals(that.currencyName)) {
        return false;
      } else {
        return this.currencyID.equals(that.currencyID);
      }
    }
  }

  /**
   * Combines the same three fields that equals compares: for example, an ID hash of 5, a name hash
   * of 7 and 2 digits give 31 * (31 * 5 + 7) + 2 = 5024.
   */
  public int hashCode() {
    int result = this.currencyID.hashCode();
    result = 31 * result + this.currencyName.hashCode();
    result = 31 * result + this.decimalDigits;
    return result;
  }
}
