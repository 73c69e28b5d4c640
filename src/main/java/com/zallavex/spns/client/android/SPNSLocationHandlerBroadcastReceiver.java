/*
 * Exposes LocationBroadcastReceiver under a public SPNS name and adds no behaviour of its own.
 */
package com.zallavex.spns.client.android;

public class SPNSLocationHandlerBroadcastReceiver extends LocationBroadcastReceiver { }
