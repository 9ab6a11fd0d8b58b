/*
 * Immutable value object recording whether template assignment tables and data sources are to be
 * transferred, and which value-or-detail option applies. Instances come only from
 * TaxonomyTemplateInfoContainerBuilder: create() gives an empty builder, the setters chain, and
 * build() copies the current settings into a new container. A Boolean left unset stays null, which
 * equals and hashCode treat as a value of its own.
 */
package com.calnolio.lib.grouprep1_shared.container;

import java.io.Serializable;
import java.util.Objects;

public class TaxonomyTemplateInfoContainer implements Serializable {

	/**
	 * Null when the builder setter was never called.
	 */
	private Boolean transferTemplateAssignmentTables;

	private Boolean transferTemplateDataSources;

	private ValueOrDetailInformationContainer.ValueOrDetailInformationEnum valueOrDetailInformationEnum;

	/**
	 * Copies the builder's fields, so later builder changes don't affect this instance and one
	 * builder can build several containers.
	 */
	private TaxonomyTemplateInfoContainer(TaxonomyTemplateInfoContainerBuilder builder) {
		transferTemplateAssignmentTables = builder.transferTemplateAssignmentTables;
		transferTemplateDataSources = builder.transferTemplateDataSources;
		valueOrDetailInformationEnum = builder.valueOrDetailInformationEnum;
	}

	public Boolean getTransferTemplateAssignmentTables() {
		return transferTemplateAssignmentTables;
	}

	public Boolean getTransferTemplateDataSources() {
		return transferTemplateDataSources;
	}

	public ValueOrDetailInformationContainer.ValueOrDetailInformationEnum getValueOrDetailInformationEnum() {
		return valueOrDetailInformationEnum;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// Compares getClass rather than using instanceof, so an instance of a subclass never
		// equals an instance of this class.
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		TaxonomyTemplateInfoContainer that = (TaxonomyTemplateInfoContainer) o;
		// The Booleans go through Objects.equals so that nulls compare; the enum is compared by
		// reference, which is exact for enum constants.
		return Objects.equals(transferTemplateAssignmentTables, that.transferTemplateAssignmentTables) &&
				Objects.equals(transferTemplateDataSources, that.transferTemplateDataSources) &&
				valueOrDetailInformationEnum == that.valueOrDetailInformationEnum;
	}

	@Override
	public int hashCode() {
		return Objects.hash(transferTemplateAssignmentTables, transferTemplateDataSources, valueOrDetailInformationEnum);
	}

	@Override
	public String toString() {
		// The text starts with "TaxonomyTemplateInfo{", not the full class name.
		return "TaxonomyTemplateInfo{" + "transferTemplateAssignmentTables=" +
				transferTemplateAssignmentTables + ", transferTemplateDataSources=" + transferTemplateDataSources +
				", valueOrDetailInformationEnum=" + valueOrDetailInformationEnum + '}';
	}

	public static class TaxonomyTemplateInfoContainerBuilder {

		private Boolean transferTemplateAssignmentTables;

		private Boolean transferTemplateDataSources;

		private ValueOrDetailInformationContainer.ValueOrDetailInformationEnum valueOrDetailInformationEnum;

		/**
		 * The only way to obtain a builder, since its constructor is private.
		 */
		public static TaxonomyTemplateInfoContainerBuilder create() {
			return new TaxonomyTemplateInfoContainerBuilder();
		}

		private TaxonomyTemplateInfoContainerBuilder() {
		}

		public TaxonomyTemplateInfoContainer build() {
			return new TaxonomyTemplateInfoContainer(this);
		}

		public TaxonomyTemplateInfoContainerBuilder setTransferTemplateAssignmentTables(Boolean transferTemplateAssignmentTables) {
			this.transferTemplateAssignmentTables = transferTemplateAssignmentTables;
			return this;
		}

		public TaxonomyTemplateInfoContainerBuilder setTransferTemplateDataSources(Boolean transferTemplateDataSources) {
			this.transferTemplateDataSources = transferTemplateDataSources;
			return this;
		}

		public TaxonomyTemplateInfoContainerBuilder setValueOrDetailInformationEnum(
				ValueOrDetailInformationContainer.ValueOrDetailInformationEnum valueOrDetailInformationEnum) {
			this.valueOrDetailInformationEnum = valueOrDetailInformationEnum;
			return this;
		}

	}

}
