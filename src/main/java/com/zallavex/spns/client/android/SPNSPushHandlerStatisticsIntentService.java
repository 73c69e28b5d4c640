/*
 * Empty NotificationActionService subclass; its behaviour is entirely inherited from the
 * superclass.
 */
package com.zallavex.spns.client.android;

public class SPNSPushHandlerStatisticsIntentService extends NotificationActionService {}
