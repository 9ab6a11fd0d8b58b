// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.database.model.spi;

/** A plug-in's root object below the model root. */
public interface SubModelRoot {
}
