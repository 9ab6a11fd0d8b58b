/*
 * Puts the repository save action at the top of the project menu, ahead of the default project
 * entries.
 */
package com.calnolio.lib.app_repository_client.chipbase;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.menu.DefaultIDEMenuBarHandler;
import com.calnolio.lisa.widgets.menu.LNMenu;

public class RepositoryIDEMenuBarHandler extends DefaultIDEMenuBarHandler {

  @Override
  protected void fillProjectMenu(LNMenu menu, IDEContext ideContext) {
    addMenuItem(menu, ideContext, RepositoryIDEActionHandler.SaveAction.ACTION_KEY);

    super.fillProjectMenu(menu, ideContext);
  }
}
