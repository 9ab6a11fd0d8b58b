/*
 * Combines the AWT desktop About and Quit handlers into one listener type.
 */
package com.calnolio.lib.platform;

import java.awt.desktop.AboutHandler;
import java.awt.desktop.QuitHandler;

public interface ApplicationListener extends AboutHandler, QuitHandler {
}
