package com.zallavex.spns.client.android;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Holds inbox state values that extend the shared preferences used by {@link SPNSPreferences}.
 */
class InboxStore extends SPNSPreferencesBase {

    /**
     * Created by the first getInstance call with the context passed then; contexts passed later
     * are ignored.
     */
    private static InboxStore instance;

    private InboxStore(Context context) {
        super(context);
    }

    /**
     * Obtains the single instance of inbox store.
     *
     * @param context the application context
     * @return the {@link InboxStore} instance
     */
    static synchronized InboxStore getInstance(Context context) {
        if (instance == null) {
            instance = new InboxStore(context);
        }

        return instance;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends InboxCallback> resolveListenerClass(Class<?> incomingClass) {
        // Only concrete classes implementing InboxCallback qualify; interfaces and abstract
        // classes yield null.
        if (InboxCallback.class.isAssignableFrom(incomingClass)) {
            if (!Modifier.isAbstract(incomingClass.getModifiers())) {
                return (Class<? extends InboxCallback>) incomingClass;
            }
        }
        return null;
    }

    /**
     * Returns the cached inbox items.
     */
    @SuppressWarnings("unchecked")
    List<SPNSInboxItem> getInboxItems() {
        Serializable inboxItems = getSerializable("inboxItems", new ArrayList<SPNSInboxItem>());
        if (inboxItems != null) {
            // The cast is unchecked, so a different stored type fails only when its elements are
            // used.
            return (List<SPNSInboxItem>) inboxItems;
        }
        return new ArrayList<SPNSInboxItem>();
    }

    /**
     * Saves the list of inbox items to the local app store.
     *
     * @param inboxItems the list of inbox items
     */
    void saveInboxItems(List<SPNSInboxItem> inboxItems) {
        try {
            // Copying into an ArrayList makes the stored object Serializable whatever list the
            // caller passes. Items that are not serializable cause an IOException, which is
            // swallowed below.
            putSerializable("inboxItems", new ArrayList<SPNSInboxItem>(inboxItems));
            apply();
        } catch (IOException e) {
            // Saving is best effort; a failure leaves the stored inbox unchanged.
        }
    }

    InboxCallback createInboxListener() {
        // Holds a fully qualified class name. newInstance needs an accessible no-argument
        // constructor.
        String listenerClassName = getString("inboxManagerListener", null);
        if (TextUtils.isEmpty(listenerClassName)) {
            return null;
        }

        try {
            Class<?> listenerClazz = Class.forName(listenerClassName);
            Class<? extends InboxCallback> clazz = resolveListenerClass(listenerClazz);
            if (clazz != null) {
                return clazz.newInstance();
            } else {
                if (LogSettings.LOG_ENABLED) {
                    String message = "Inbox manager listener class is invalid: %s";
                    String.format(message, listenerClassName);
                }
            }
        } catch (ClassNotFoundException e) {
            if (LogSettings.LOG_ENABLED) {
                String.format("Inbox manager listener class not found: %s",
                        listenerClassName);
            }
        } catch (IllegalAccessException e) {
            if (LogSettings.LOG_ENABLED) {
                String message = "Inbox manager listener class or its nullary constructor is " +
                        "not accessible.: %s";
                String.format(message, listenerClassName);
            }
        } catch (InstantiationException e) {
            if (LogSettings.LOG_ENABLED) {
                String.format("Failed to instantiate inbox manager listener " +
                        "class: %s", listenerClassName);
            }
        }
        // Every failure leaves the inbox without a listener instead of throwing.
        return null;
    }

    Long getTimeSinceLastUpdate() {
        Date lastUpdateTime = getLastInboxUpdateTime();
        if (lastUpdateTime == null) {
            return null;
        }

        Date now = new Date();
        // Negative if the device clock moved back since the last update.
        return now.getTime() - lastUpdateTime.getTime();
    }

    /**
     * Returns the {@link Date} of the last inbox update. Returns null, if no update has been
     * done before.
     */
    Date getLastInboxUpdateTime() {
        return getDate("lastInboxUpdateTime", null);
    }

    void markInboxUpdated() {
        putCurrentDate("lastInboxUpdateTime");
        apply();
    }

}
