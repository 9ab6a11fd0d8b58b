/*
 * Carries a product name together with a zipped taxonomy. Both are fixed at construction and are
 * only read back through getters.
 */
package com.calnolio.lib.grouprep1_shared.container;

import java.io.Serializable;

public class InstanceDocumentXBRLContainer implements Serializable {

   private final String productName;

   private final ZippedTaxonomy zippedTaxonomy;

   public InstanceDocumentXBRLContainer(final String productName, final ZippedTaxonomy zippedTaxonomy) {
      this.productName = productName;
      this.zippedTaxonomy = zippedTaxonomy;
   }

   public String getProductName() {
      return productName;
   }

   public ZippedTaxonomy getZippedTaxonomy() {
      return zippedTaxonomy;
   }
}
