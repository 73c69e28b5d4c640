package com.zallavex.spns.client.android;

import java.util.Locale;

/**
 * A tag name exceeds the name length limit.
 */
public class SPNSTagNameTooLongException extends SPNSRegistrationDataException {
	private final int limit;

	/**
	 * Locale.ROOT keeps the message format the same on every device locale. The limit is kept so
	 * callers can report it.
	 */
	SPNSTagNameTooLongException(String tag, int limit) {
		super(String.format(Locale.ROOT, "Tag name too long: \"%s\" shouldn't exceed %d characters",
							tag, limit));
		this.limit = limit;
	}

	/**
	 * Returns the maximum length of tag names supported by SPNS.
	 */
	public int getTagNameLengthLimit() {
		return limit;
	}
}
