/*
 * Adds no behaviour of its own; all handling comes from LocationPushReceiver.
 */
package com.zallavex.spns.client.android;

public class SPNSBootHandlerReceiver extends LocationPushReceiver {
}
