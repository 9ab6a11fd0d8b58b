/*
 * Builds the default toolbar as the repository save action, a separator entry, then all default
 * toolbar actions in their original order.
 */
package com.calnolio.lib.app_repository_client.chipbase;

import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.list.IListBuilder;
import com.calnolio.common.ide.toolbar.DefaultIDEToolbarHandler;

public class RepositoryIDEToolbarHandler extends DefaultIDEToolbarHandler {

  @Override
  public IList<String> getDefaultToolbarActions() {
    return IListBuilder.<String>of()
        .inject(RepositoryIDEActionHandler.SaveAction.ACTION_KEY)
        .inject("__SEPARATOR__")
        .injectAll(super.getDefaultToolbarActions())
        .build();
  }
}
