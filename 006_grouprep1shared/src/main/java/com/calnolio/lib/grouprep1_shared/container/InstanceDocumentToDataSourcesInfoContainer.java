/*
 * Reports how many data sources are available and whether at least one of them is editable by a
 * non-admin. It has no setters and compares field by field.
 */
package com.calnolio.lib.grouprep1_shared.container;

import java.io.Serializable;
import java.util.Objects;

/**
 * Silences the serialization warning, since the class declares no serialVersionUID.
 */
@SuppressWarnings("serial")
public class InstanceDocumentToDataSourcesInfoContainer implements Serializable {
   private int numberOfAvailableDataSources;

   private boolean atLeastOneAvailableDataSourceEditableByNonAdmin;

   public InstanceDocumentToDataSourcesInfoContainer(final int numberOfAvailableDataSources, final boolean atLeastOneAvailableDataSourceEditableByNonAdmin) {
      this.numberOfAvailableDataSources = numberOfAvailableDataSources;
      this.atLeastOneAvailableDataSourceEditableByNonAdmin = atLeastOneAvailableDataSourceEditableByNonAdmin;
   }

   public int getNumberOfAvailableDataSources() {
      return numberOfAvailableDataSources;
   }

   public boolean isAtLeastOneAvailableDataSourceEditableByNonAdmin() {
      return atLeastOneAvailableDataSourceEditableByNonAdmin;
   }

   @Override
   public boolean equals(final Object o) {
      if (this == o) return true;
      // Because this compares getClass, a subclass instance never equals an instance of this
      // class, even when all fields are equal.
      if (o == null || getClass() != o.getClass()) return false;
      final InstanceDocumentToDataSourcesInfoContainer that = (InstanceDocumentToDataSourcesInfoContainer) o;
      return numberOfAvailableDataSources == that.numberOfAvailableDataSources
            && atLeastOneAvailableDataSourceEditableByNonAdmin == that.atLeastOneAvailableDataSourceEditableByNonAdmin;
   }

   @Override
   public int hashCode() {
      // Hashes the same two fields that equals compares, so equal containers hash alike.
      return Objects.hash(numberOfAvailableDataSources, atLeastOneAvailableDataSourceEditableByNonAdmin);
   }
}
