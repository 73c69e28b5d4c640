/*
 * Keeps one process-wide inbox of stored message items and syncs it with the server. Items live in
 * InboxStore, and each read through getItems first prunes expired entries and deletes their
 * downloaded files from app storage. fetchInbox runs an InboxSyncTask on the TaskExecutor. On
 * success it merges the retained new items into the stored list under the instance lock, saves the
 * list, and posts the result to the main thread. The callback comes from the store's listener, or
 * from an InboxNotifier when the store has none.
 */
package com.zallavex.spns.client.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

class DefaultInboxManager implements InboxManager {
    /**
     * Created once by getInstance, so the context passed on that first call is the one this
     * manager keeps.
     */
    private static DefaultInboxManager instance;

    private TaskExecutor taskRunner;
    private InboxStore inboxStorage;
    /**
     * Held weakly so the singleton does not keep an Activity alive; once it is collected
     * getContext returns null and callers skip their work.
     */
    private WeakReference<Context> contextRef;

    private DefaultInboxManager(Context context) {
        inboxStorage = InboxStore.getInstance(context);
        taskRunner = TaskExecutor.getInstance();
        contextRef = new WeakReference<>(context);
        // Pruning at construction means the first read already excludes expired items.
        removeExpiredItems();
    }

    private Context getContext() {
        Context context = null;

        if (contextRef != null) {
            context = contextRef.get();
        }
        return context;
    }

    /**
     * The file name is the request id, the same name InboxFileDownloadTask uses for its output
     * under getFilesDir.
     */
    private void deleteInboxFile(SPNSInboxItem inboxItem) {
        Context context = getContext();

        if (context != null) {
            context.deleteFile(String.valueOf(inboxItem.getRequestId()));
        } else {
            if (LogSettings.LOG_ENABLED) {
                String.format("Context not available, failed to delete file with id: %s", inboxItem.getRequestId());
            }
        }
    }

    private void saveItems(List<SPNSInboxItem> items) {
        inboxStorage.saveInboxItems(items);
    }

    /**
     * Only items flagged retain and not already in activeItems (by equals) are appended, and a
     * null or empty newItems leaves activeItems unchanged. Example: stored [A], result [A, B
     * retained, C not retained] gives [A, B].
     */
    private void addActiveItems(List<SPNSInboxItem> newItems, List<SPNSInboxItem> activeItems) {
        if (newItems == null || newItems.isEmpty()) {
            if (LogSettings.LOG_ENABLED) {
                String.format("No inbox message item(s) were retrieved from the server in current execution");
            }
            return;

        }

        for (SPNSInboxItem item : newItems) {
            if (item.isRetain() && !activeItems.contains(item)) {
                activeItems.add(item);
            }
        }
    }

    private synchronized void removeExpiredItems() {
        List<SPNSInboxItem> items = inboxStorage.getInboxItems();

        if (items.isEmpty()) {
            return;
        }

        boolean save = false;

        for (Iterator<SPNSInboxItem> it = items.iterator(); it.hasNext(); ) {
            SPNSInboxItem item = it.next();
            // An item expires when its expiry is before now, unless it is marked keep-forever.
            if (!item.isKeepForever() && item.getExpiry().before(new Date())) {
                it.remove();
                deleteInboxFile(item);
                save = true;
            }
        }
        // Storage is only rewritten when at least one item was actually removed.
        if (save) {
            saveItems(items);
        }
    }

    private synchronized void replaceItem(SPNSInboxItem item) {
        // NOTE:V Create a copy of the list in memory, as the original will be returned and thus unmodifiable.
        List<SPNSInboxItem> items = new ArrayList<>(getItems());

        // indexOf finds the stored entry equal to the given item, which set then overwrites in
        // place. If no entry matches, nothing is saved.
        int index = items.indexOf(item);
        if (index == -1) {
            if (LogSettings.LOG_ENABLED) {
                String.format("The requested inbox message file item does not exist. Item #" + item.getRequestId());
            }
            return;
        }

        items.set(index, item);
        saveItems(items);
    }

    /**
     * Synchronized so threads racing on the first call cannot create two instances.
     */
    static synchronized DefaultInboxManager getInstance(Context context) {
        if (instance == null) {
            instance = new DefaultInboxManager(context);
        }

        return instance;
    }

    @Override
    public void fetchInbox() {
        Context context = getContext();
        if (context == null) {
            if (LogSettings.LOG_ENABLED) {
                String.format("Failed to fetch inbox. No context is available");
            }
            return;
        }

        removeExpiredItems();

        // With in-app disabled there is no network call. The callback runs right away on the
        // calling thread, with an empty added list and the current items.
        if (!inboxStorage.isInAppEnabled()) {
            if (LogSettings.LOG_ENABLED) {
                String.format("InApp messaging is disabled on code-level. Contents cannot be fetched.");
            }

            InboxCallback callback = getCallback();

            // Existing items are still reported when in-app messaging is disabled.
            callback.onInboxLoaded(context,
                    Collections.unmodifiableList(Collections.<SPNSInboxItem>emptyList()),
                    getItems());


            return;
        }

        InboxSyncTask task = new InboxSyncTask(context, inboxStorage);
        taskRunner.executeTask(task, new ResultCallback<List<SPNSInboxItem>>() {

            private void notifyInboxError(Context context, Throwable cause) {
                InboxCallback callback = getCallback();
                callback.onInboxError(context, cause);
            }

            private void notifyInboxLoaded(Context context, List<SPNSInboxItem> loaded, List<SPNSInboxItem> active) {
                InboxCallback callback = getCallback();
                callback.onInboxLoaded(context,
                        Collections.unmodifiableList(loaded),
                        Collections.unmodifiableList(active));
            }

            @Override
            public void onSuccess(List<SPNSInboxItem> result) {
                // NOTE:V Create a copy of the list in memory, as the original will be returned and thus unmodifiable.
                List<SPNSInboxItem> activeItems;
                // Locks the same monitor that removeExpiredItems and replaceItem hold, so this
                // read-merge-save cannot interleave with them.
                synchronized (DefaultInboxManager.this) {
                    activeItems = new ArrayList<>(getItems());

                    addActiveItems(result, activeItems);
                    saveItems(activeItems);
                }
                // The store is marked updated even when the server returned no items.
                inboxStorage.markInboxUpdated();

                // addActiveItems already copes with null, so this only gives the callback a
                // non-null list.
                if (result == null) {
                    result = Collections.emptyList();
                }

                final List<SPNSInboxItem> loaded = result;
                final List<SPNSInboxItem> active = activeItems;

                // Posting to the main looper makes onInboxLoaded run on the UI thread, not the
                // executor thread.
                new Handler(Looper.getMainLooper()).post(() ->
                        notifyInboxLoaded(context, loaded, active));
            }

            @Override
            public void onFailure(Throwable exception) {
                // Failures reach onInboxError on the main thread as well.
                new Handler(Looper.getMainLooper()).post(() ->
                        notifyInboxError(context, exception));
            }
        });
    }

    @Override
    public List<SPNSInboxItem> getItems() {
        removeExpiredItems();
        return Collections.unmodifiableList(inboxStorage.getInboxItems());
    }

    public InboxCallback getCallback() {
        // The listener is looked up on each call, so a change in the store takes effect on the
        // next notification.
        InboxCallback callback = inboxStorage.createInboxListener();
        if (callback == null) {
            callback = new InboxNotifier();
        }
        return callback;
    }

    @Override
    public void updateItemState(SPNSInboxItem item, boolean isRead) {
        // The caller's own object is changed before replaceItem stores it.
        item.setRead(isRead);
        replaceItem(item);
    }
}
