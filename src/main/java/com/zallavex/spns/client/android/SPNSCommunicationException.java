package com.zallavex.spns.client.android;

/**
 * Exception class to describe communication errors between the SDK and the servers
 */
@SuppressWarnings("SerializableClass")
public class SPNSCommunicationException extends SPNSException {

    /**
     * Package-private, so only code in this package can raise communication errors.
     */
    SPNSCommunicationException(String message) {
        super(message);
    }

    SPNSCommunicationException(String message, Throwable cause) {
        super(message, cause);
    }
}
