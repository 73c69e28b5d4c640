package com.zallavex.spns.client.android;

/**
 * The exception is thrown when there is an error related to the configuration of the SPNS SDK.
 */
public class SPNSConfigurationException extends SPNSException {

    /**
     * Package-private, so only SDK code can raise this exception.
     */
    SPNSConfigurationException(String s) {
        super(s);
    }

    SPNSConfigurationException(String s, Throwable throwable) {
        super(s, throwable);
    }
}
