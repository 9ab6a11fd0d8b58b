// Stand-in for the host platform: only what this project calls.
package com.calnolio.changeevent.server;

import java.io.Serializable;

/** A detail of a change event. */
public abstract class ChangeEventParameter implements Serializable {
}
