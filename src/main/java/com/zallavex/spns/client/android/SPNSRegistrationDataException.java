package com.zallavex.spns.client.android;

/**
 * Signals that an operation failed because the supplied registration data was invalid.
 */
public class SPNSRegistrationDataException extends SPNSException {
	/**
	 * Package-private, so only SDK code creates it; SPNSTagNameTooLongException extends it.
	 */
	SPNSRegistrationDataException(String message) {
		super(message);
	}
}
