/*
 * Downloads the inbox list through InboxDownloadTask, then, in list order, runs
 * InboxFileDownloadTask synchronously for each item flagged retain that has a zip URL. The
 * downloaded list is returned as it is, whatever the zip downloads do.
 */
package com.zallavex.spns.client.android;

import android.content.Context;

import java.io.IOException;
import java.util.List;

/**
 * Downloads Inbox messages and the zip files of the items that are to be retained.
 */
class InboxSyncTask extends BaseCallableTask<List<SPNSInboxItem>> {

    InboxSyncTask(Context context, InboxStore inboxStore) {
        super(context, inboxStore);
    }

    @Override
    public List<SPNSInboxItem> call() throws SPNSException {
        Context context = getContext();
        final List<SPNSInboxItem> inboxItems =
                new InboxDownloadTask(context, getPreferences()).call();

        // A null or empty result is returned unchanged, so callers still get null when the server
        // body was empty.
        if (inboxItems == null || inboxItems.isEmpty()) {
            return inboxItems;
        }

        for (SPNSInboxItem item : inboxItems) {
            if (!item.isRetain()) {
                continue;
            }

            // Only IOException and SPNSConfigurationException are caught for each item, so one
            // failed zip does not stop the others; any other exception from the file download
            // leaves call and ends the sync.
            try {
                downloadZipIfPresent(item);
            } catch (IOException | SPNSConfigurationException e) {
                // a failed zip download does not stop the other items
            }
        }

        return inboxItems;
    }

    private void downloadZipIfPresent(SPNSInboxItem inboxItem) throws SPNSException, IOException {
        if (!inboxItem.hasZipUrl()) {
            return;
        }
        Context context = getContext();
        InboxFileDownloadTask task = new InboxFileDownloadTask(context, getPreferences(), inboxItem);
        task.call();

    }

    @Override
    protected String getName() {
        return "Download inbox messages";
    }
}
