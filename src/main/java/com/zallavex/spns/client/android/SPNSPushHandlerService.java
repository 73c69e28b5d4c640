/*
 * Empty PushMessagingService subclass; all behaviour comes from the superclass.
 */
package com.zallavex.spns.client.android;

public class SPNSPushHandlerService extends PushMessagingService {}
