// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.applicationframe.editcontrol;

/** The editing goes on: the user did not let it end. */
public class KeepsEditingException extends Exception {
}
