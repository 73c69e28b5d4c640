package com.zallavex.spns.client.android;

/**
 * Base class for SPNS Exceptions
 */
public class SPNSException extends Exception {

    /**
     * Package-private, so only SDK code creates these; callers only catch them.
     */
    SPNSException(String s) {
        super(s);
    }

    SPNSException(String s, Throwable throwable) {
        super(s, throwable);
    }

}
