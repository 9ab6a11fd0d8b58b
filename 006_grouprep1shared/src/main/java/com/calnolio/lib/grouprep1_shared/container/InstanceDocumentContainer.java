/*
 * Bundles the data for one instance document: user containers for the data collection, approval
 * and sending steps, a currency container and a report element name. Instances are built only
 * through the nested builder: create, then any setters, then build. Any value that is not set
 * stays null. The container offers getters only, so its references do not change after build.
 */
package com.calnolio.lib.grouprep1_shared.container;

import java.io.Serializable;
import java.util.Objects;

public class InstanceDocumentContainer implements Serializable {

  private InstanceDocumentTaskUsersContainer dataCollectionUsersContainer;
  private InstanceDocumentTaskUsersContainer approveUsersContainer;
  private InstanceDocumentTaskUsersContainer sendUsersContainer;
  private InstanceDocumentCollectionCurrencyContainer currencyContainer;
  private String reportElementName;

  /**
   * Reads the builder's current fields once; later setter calls on the same builder do not affect
   * containers already built, though the objects they refer to are shared.
   */
  private InstanceDocumentContainer(InstanceDocumentContainerBuilder builder) {
    this.dataCollectionUsersContainer = builder.dataCollectionUsersContainer;
    this.approveUsersContainer = builder.approveUsersContainer;
    this.sendUsersContainer = builder.sendUsersContainer;
    this.currencyContainer = builder.currencyContainer;
    this.reportElementName = builder.reportElementName;
  }

  public InstanceDocumentTaskUsersContainer getDataCollectionUsersContainer() {
    return dataCollectionUsersContainer;
  }

  public InstanceDocumentTaskUsersContainer getApproveUsersContainer() {
    return approveUsersContainer;
  }

  public InstanceDocumentTaskUsersContainer getSendUsersContainer() {
    return sendUsersContainer;
  }

  public InstanceDocumentCollectionCurrencyContainer getCurrencyContainer() {
    return currencyContainer;
  }

  public String getReportElementName() {
    return reportElementName;
  }

  /**
   * Compares the three user containers and the currency container with Objects.equals, so a null
   * field equals only null; an instance of a subclass never equals an instance of this class
   * because getClass must match.
   */
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    } else if (o != null && this.getClass() == o.getClass()) {
      InstanceDocumentContainer that = (InstanceDocumentContainer) o;
      return Objects.equals(this.dataCollectionUsersContainer, that.dataCollectionUsersContainer) &&
          Objects.equals(this.approveUsersContainer, that.approveUsersContainer) &&
          Objects.equals(this.sendUsersContainer, that.sendUsersContainer) &&
          Objects.equals(this.currencyContainer, that.currencyContainer);
    } else {
      return false;
    }
  }

  /**
   * Hashes the same four fields that equals compares, so equal containers hash alike.
   */
  public int hashCode() {
    return Objects.hash(new Object[]{this.dataCollectionUsersContainer, this.approveUsersContainer, this.sendUsersContainer, this.currencyContainer});
  }

  /**
   * Lists the same four fields that equals uses.
   */
  public String toString() {
    return "InstanceDocumentContainer{dataCollectionUsersContainer=" + this.dataCollectionUsersContainer + ", approveUsersContainer=" +
        this.approveUsersContainer + ", sendUsersContainer=" + this.sendUsersContainer + ", currencyContainer=" + this.currencyContainer + '}';
  }

  /**
   * Collects values before build; each setter returns the builder so calls can be chained, and one
   * builder can produce several containers.
   */
  public static class InstanceDocumentContainerBuilder {

    private InstanceDocumentTaskUsersContainer dataCollectionUsersContainer;
    private InstanceDocumentTaskUsersContainer approveUsersContainer;
    private InstanceDocumentTaskUsersContainer sendUsersContainer;
    private InstanceDocumentCollectionCurrencyContainer currencyContainer;
    private String reportElementName;

    /**
     * Private, so create is the only way to obtain a builder.
     */
    private InstanceDocumentContainerBuilder() {
    }

    public static InstanceDocumentContainerBuilder create() {
      return new InstanceDocumentContainerBuilder();
    }

    public InstanceDocumentContainer build() {
      return new InstanceDocumentContainer(this);
    }

    public InstanceDocumentContainerBuilder setDataCollectionUsersContainer(InstanceDocumentTaskUsersContainer dataCollectionUsersContainer) {
      this.dataCollectionUsersContainer = dataCollectionUsersContainer;
      return this;
    }

    public InstanceDocumentContainerBuilder setApproveUsersContainer(InstanceDocumentTaskUsersContainer approveUsersContainer) {
      this.approveUsersContainer = approveUsersContainer;
      return this;
    }

    public InstanceDocumentContainerBuilder setSendUsersContainer(InstanceDocumentTaskUsersContainer sendUsersContainer) {
      this.sendUsersContainer = sendUsersContainer;
      return this;
    }

    public InstanceDocumentContainerBuilder setCurrencyContainer(InstanceDocumentCollectionCurrencyContainer currencyContainer) {
      this.currencyContainer = currencyContainer;
      return this;
    }

    public InstanceDocumentContainerBuilder setReportElementName(String reportElementName) {
      this.reportElementName = reportElementName;
      return this;
    }

  }

}
