// Stand-in for the host platform: only what this project calls.
package com.calnolio.identifiable.database.model;

/** A persistent object that clients address by its OID. */
public interface Identifiable {

    long getObjectID();

    com.calnolio.identifiable.shared.datamodel.IdentifiableView createIdentifiableView();

    ln.base_data.text.NameData getNameData();
}
