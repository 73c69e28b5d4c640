package com.zallavex.spns.client.android;

/**
 * Declares no members; DefaultInboxManager implements it.
 */
public interface InboxManager {
}
