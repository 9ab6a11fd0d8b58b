// Stand-in for the host platform: only what this project calls.
package com.calnolio.identifiable.shared.datamodel;

import java.io.Serializable;

import ln.base_data.text.NameData;

/** The client's view of a persistent object: its id and name. */
public interface IdentifiableView extends Updatable, Serializable {

    long getObjectID();

    NameData getNameData();
}
