// Stand-in for the host platform: only what this project calls.
package com.calnolio.identifiable.database.model;

import com.calnolio.sarah.database.model.ModelRoot;

import ln.imdb.persistent.DefaultPersistentObject;

/** The base of model roots. */
public abstract class AbstractModelRoot extends DefaultPersistentObject implements ModelRoot {
}
