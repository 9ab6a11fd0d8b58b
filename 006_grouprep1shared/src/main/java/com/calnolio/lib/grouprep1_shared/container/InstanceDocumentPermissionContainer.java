/*
 * Holds one fixed permission mode for an instance document. The three modes run from NONE through
 * SHOW to EDIT_AND_SHOW.
 */
package com.calnolio.lib.grouprep1_shared.container;

import java.io.Serializable;

public class InstanceDocumentPermissionContainer implements Serializable {
   public static enum PermissionMode {
      NONE, SHOW, EDIT_AND_SHOW
   }

   private final PermissionMode permission;

   public InstanceDocumentPermissionContainer(final PermissionMode permission) {
      this.permission = permission;
   }

   public PermissionMode getPermission() {
      return permission;
   }
}
