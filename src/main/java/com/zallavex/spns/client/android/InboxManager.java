package com.zallavex.spns.client.android;

import java.util.List;

/**
 * The inbox of stored in-app messages; DefaultInboxManager implements it.
 */
public interface InboxManager {

    /**
     * Downloads the inbox from the server in the background and hands the result to the inbox
     * callback.
     */
    void fetchInbox();

    /**
     * @return the stored items that have not expired.
     */
    List<SPNSInboxItem> getItems();

    /**
     * Marks the item read or unread and stores it.
     */
    void updateItemState(SPNSInboxItem item, boolean isRead);
}
