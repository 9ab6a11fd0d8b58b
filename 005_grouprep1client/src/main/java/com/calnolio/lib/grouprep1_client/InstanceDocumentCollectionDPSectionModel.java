package com.calnolio.lib.grouprep1_client;

/**
 * The panel model for the {@link InstanceDocumentCollectionDPSection}.
 */
public class InstanceDocumentCollectionDPSectionModel extends AbstractInstanceDocumentCollectionDPSectionModel {
}
