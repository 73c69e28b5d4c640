/*
 * Signals cloud messaging errors; its constructors are package-private, so only code in this
 * package can create it.
 */
package com.zallavex.spns.client.android;

/**
 * Exception describing cloud messaging errors.
 */
public class SPNSCloudMessagingException extends SPNSException {

    SPNSCloudMessagingException(String message) {
        super(message);
    }

    SPNSCloudMessagingException(String message, Throwable time) {
        super(message, time);
    }

}
