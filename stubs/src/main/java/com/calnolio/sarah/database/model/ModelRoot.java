// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.database.model;

/** The root object of a model database. */
public interface ModelRoot {
}
