// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.database.service;

import java.util.List;
import java.util.Map;

import com.calnolio.changeevent.server.PersistentChangeEventReadWriteHandler;
import com.calnolio.changeevent.server.legacy.ChangeEventLegacyUpdater;
import com.calnolio.sarah.server.model.xml.DefaultXMLSequence;
import com.calnolio.sarah.server.model.xml.LegacyXMLUpdateHandler;

/** A plug-in's part in the import of model XML. */
public interface XMLImportProviderService {

    LegacyXMLUpdateHandler.Updater getUpdater();

    Map<String, DefaultXMLSequence> getXMLSequenceMap();

    Map<String, DefaultXMLSequence> getRestoreXMLSequenceSubModelMap();

    List<ChangeEventLegacyUpdater> getChangeEventReadWriteHandler(PersistentChangeEventReadWriteHandler.XmlVersion version);

    /** Checks the imported model; a failed check throws. */
    void doAdditionalImportChecks();

    Map<String, String> getAdditionalXMLKeys();
}
