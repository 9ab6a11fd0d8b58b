package com.calnolio.lib.app_repository_imdb.revision.change;

import com.calnolio.lib.app_repository_imdb.revision.CheckoutHandler;

import ln.base_data.Data;
import ln.base_data.num.Int32;
import ln.base_data.other.UUID;

/**
 * Interface for a change of a single element.
 *
 */
public interface Change<T extends Change<T>> extends Data<T> {
  /** returns the ID of the changed element */
  UUID getChangedElementID();

  /**
   * returns the ID of the revision providing the value of {@link Change} before the change
   */
  Int32 getPreviousChangingRevisionID();

  /** reverts the change indicated by this {@link Change} */
  void revertChange(CheckoutHandler<?> checkout);
}
