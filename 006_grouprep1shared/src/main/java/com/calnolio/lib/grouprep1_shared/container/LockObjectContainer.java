/*
 * Describes one lock: the locking user's name, the lock type, whether the lock is exclusive and
 * the ID of the locked object. All values are set once and are read-only.
 */
package com.calnolio.lib.grouprep1_shared.container;

import com.calnolio.summa.shared.SummaKeys;

import java.io.Serializable;

import ln.base_data.text.Name;

/**
 * A container for the lock object data.
 * 
 */
public class LockObjectContainer implements Serializable {
   private final Name userName;
   private final SummaKeys.Constants.LockType lockType;
   private final boolean exclusive;
   /**
    * A plain long ID rather than a reference, so the container names the locked object without
    * holding it.
    */
   private final long lockedObjectID;

   public LockObjectContainer(Name userName, SummaKeys.Constants.LockType lockType, boolean exclusive, long lockedObjectID) {
      this.userName = userName;
      this.lockType = lockType;
      this.exclusive = exclusive;
      this.lockedObjectID = lockedObjectID;
   }

   public SummaKeys.Constants.LockType getLockType() {
      return lockType;
   }

   public Name getUserName() {
      return userName;
   }

   public boolean isExclusive() {
      return exclusive;
   }

   public long getLockedObjectID() {
      return lockedObjectID;
   }
}
