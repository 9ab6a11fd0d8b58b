package com.calnolio.lib.grouprep1_client.ebalance;

/**
 * Bridge to access information required for the creation of XBRL context.
 *
 * @see ContextWriter#getContextInfo()
 */
interface ContextInfo {

	/**
	 * Retrieves the identifier of an instant context available in the document to be written.
	 * @return the identifier
	 */
	String getInstantIdentifier();

    /**
     * Retrieves the identifier of an duration context available in the document to be written.
     * @return the identifier
     */
    String getDurationIdentifier();

	/**
	 * Retrieves the start date of the document to be written.
	 * @return the start date
	 */
	String getStartDate();

	/**
	 * Retrieves the end date of the document to be written.
	 * @return the end date
	 */
	String getEndDate();

	/**
	 * Retrieves the tax Id of the user.
	 * @return the tax Id
	 */
	String getSteuerNummer();

	/**
	 * Retrieves the e-balance information object for the document to be written.
	 * @return the e-balance information
	 */
	EBalanceInfo getEBalanceInfo();

}
