/*
 * Model class named by EBalanceCollectionDPSection; it adds nothing to its abstract base.
 */
package com.calnolio.lib.grouprep1_client;

public class EBalanceCollectionDPSectionModel extends AbstractInstanceDocumentCollectionDPSectionModel {
}
