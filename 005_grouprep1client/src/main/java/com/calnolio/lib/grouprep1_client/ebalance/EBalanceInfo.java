/*
 * Holds the version strings an e-balance document is written with, fixed at construction, plus one
 * flag the document writer sets later.
 */
package com.calnolio.lib.grouprep1_client.ebalance;

/**
 * The versions an e-balance document is written for: the HGB taxonomy, the payload header of the
 * transfer and the namespace of the e-balance envelope. The capital account report is written in
 * the older (legacy) form where the taxonomy's report has a cube without dimensions; the document
 * writer finds that out while it collects the reports.
 */
class EBalanceInfo {

	private final String hgbTaxonomyVersion;
	private final String payloadHeaderVersion;
	private final String ebalanceNamespace;
	/**
	 * This is the only mutable field. It is false until setKkeLegacyMode is called, so it means
	 * something only after the reports have been collected.
	 */
	private boolean kkeLegacyMode;

	EBalanceInfo(String hgbTaxonomyVersion, String payloadHeaderVersion, String ebalanceNamespace) {
		this.hgbTaxonomyVersion = hgbTaxonomyVersion;
		this.payloadHeaderVersion = payloadHeaderVersion;
		this.ebalanceNamespace = ebalanceNamespace;
	}

	/**
	 * For example "6.0"; ContextWriter renames a dimension of the asset roll-forward for it.
	 */
	String getHGBTaxonomyVersion() {
		return hgbTaxonomyVersion;
	}

	String getPayloadHeaderVersion() {
		return payloadHeaderVersion;
	}

	String getEbalanceNamespace() {
		return ebalanceNamespace;
	}

	boolean isKkeLegacyMode() {
		return kkeLegacyMode;
	}

	void setKkeLegacyMode(boolean kkeLegacyMode) {
		this.kkeLegacyMode = kkeLegacyMode;
	}
}
