package com.zallavex.spns.client.android;

import android.app.Notification;
import android.content.Context;

/**
 * This class creates delegate instance of {@link PushNotificationBuilder} at first method call, which will be used during object lifetime.
 * <p/>
 * During delegate creation, you should use {@link SPNSMessage} parameter to check if {@link PushNotificationBuilder} should be or not be created.
 * Based on availability of data, you should create one of the following:
 * <ol>
 *     <li>{@link NoPushNotificationBuilder} which won't display any notification or</li>
 *     <li>Your own implementation of {@link PushNotificationBuilder}</li>
 * </ol>
 */
public abstract class NotificationBuilderDelegate implements PushNotificationBuilder {

    /**
     * Guarded by this object's lock, and set at most once to a non-null value.
     */
    private PushNotificationBuilder delegate;

    /**
     * The fallback is not stored, so a new NoPushNotificationBuilder is returned on each call
     * while the delegate is null.
     */
    private synchronized PushNotificationBuilder getDelegate() {
        PushNotificationBuilder result = delegate;
        if (result == null) {
            result = new NoPushNotificationBuilder();
        }
        return result;
    }

    /**
     * createDelegate runs under the lock. A null result leaves the delegate unset, so the next
     * buildNotification call tries createDelegate again.
     */
    private synchronized PushNotificationBuilder getOrCreateDelegate(Context context, SPNSMessage message) {
        if (delegate == null) {
            delegate = createDelegate(context, message);
        }
        return getDelegate();
    }

    /**
     * Creates delegate instance based on provided data.
     * If you return null delegate, then {@link NoPushNotificationBuilder} is used.
     * <p/>
     * @see NoPushNotificationBuilder
     *
     * @param context the context.
     * @param message The object representing push notification data.
     * @return an instance of {@link PushNotificationBuilder}.
     */
    protected abstract PushNotificationBuilder createDelegate(Context context, SPNSMessage message);

    @Override
    public Notification buildNotification(Context context, SPNSMessage message) {
        return getOrCreateDelegate(context, message).buildNotification(context, message);
    }

    @Override
    public int getNextId(SPNSMessage message) {
        // Never creates the delegate. Before the first buildNotification, ids come from
        // NoPushNotificationBuilder.
        return getDelegate().getNextId(message);
    }
}
