/*
 * An LNException for an instance document whose XBRL cannot be written, made from a Data message
 * and, where another failure lies below, that failure as its cause.
 */
package com.calnolio.lib.grouprep1_client.ebalance;

import ln.base_data.Data;
import ln.base_data.exception.LNException;

/**
 * The XBRL document of an instance document cannot be written: its data or its taxonomy do not
 * allow it. A cause is set where another failure lies below.
 */
public class InstanceDocumentXBRLWriterException extends LNException {

	public InstanceDocumentXBRLWriterException(Data message) {
		super(message);
	}

	public InstanceDocumentXBRLWriterException(Data message, Throwable cause) {
		super(message);
		// The cause is attached after the super call because the LNException constructor used here
		// takes only the message, and initCause can set a cause only once per Throwable.
		initCause(cause);
	}
}
