package com.zallavex.spns.client.android;

import android.content.Context;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Class implements editor for changes in both push status as well as tags.
 *
 * <p>The setters for this class are not providing a result status directly. Instead, the changes
 * are collected and submitted as server calls for all cases even when no change has taken place.
 */
class DefaultPushSettingsEditor implements PushSettingsEditor {

    /**
     * Maximum allowed length of each separate tag name.
     */
    private static final int MAX_ALLOWED_TAG_LENGTH = 191;

    private final SPNSPreferences preferences;

    private final Context context;

    /**
     * Null means no change is queued; enable and disable overwrite each other, so the last call
     * wins.
     */
    private Boolean pushChange;

    private Boolean inAppChange;

    /**
     * Null until setTags is called; after that it replaces the stored tags at commit.
     */
    private Set<String> tagsToSet;

    private final Set<String> tagsToAdd = new HashSet<>();

    private final Set<String> tagsToRemove = new HashSet<>();


    DefaultPushSettingsEditor(Context context, SPNSPreferences preferences) {
        this.preferences = preferences;
        this.context = context;
    }

    /**
     * Sends the state read before the queued changes were written. A failure is only logged and
     * never reaches the caller.
     */
    private void runTagUpdate(boolean pushState, boolean inAppState, Set tags, TimeWindow quietTime) {
        try {
            BaseCallableTask task =
                    new DataChangeSyncCheck(
                            context,
                            preferences,
                            pushState,
                            inAppState,
                            tags,
                            quietTime);
            // call() is invoked directly, so the request runs on the thread that executes this
            // runnable.
            task.call();
        } catch (SPNSException e) {
            if (LogSettings.LOG_ENABLED) {
                String.format("Failed to update push status. Error %s", e.getMessage());
            }
        }
    }

    private static void logChange(String preamble, String body) {
        logChangeWithTags(preamble, body, null);
    }

    private static void logChangeWithTags(String preamble, String body, Collection<String> tags) {
        if (!LogSettings.LOG_ENABLED) {
            return;
        }

        StringBuilder sb = new StringBuilder();
        sb.append(preamble);
        sb.append(body);

        if (tags != null && !tags.isEmpty()) {
            sb.append(": ");
            Iterator<String> iterator = tags.iterator();
            sb.append(iterator.next());
            while (iterator.hasNext()) {
                sb.append(", ");
                sb.append(iterator.next());
            }
        }

        sb.toString();
    }

    /**
     * The limit counts UTF-16 chars: 191 passes, 192 throws.
     */
    static void validateTagLength(String tag) throws SPNSTagNameTooLongException {
        if (tag.length() > MAX_ALLOWED_TAG_LENGTH) {
            throw new SPNSTagNameTooLongException(tag, MAX_ALLOWED_TAG_LENGTH);
        }
    }

    private static void logNullTag(String message) {
        if (!LogSettings.LOG_ENABLED) {
            return;
        }

        String.format(message);
    }

    @Override
    public PushSettingsEditor enablePush() {
        queueEnablePush();
        return this;
    }

    @Override
    public PushSettingsEditor disablePush() {
        queueDisablePush();
        return this;
    }

    @Override
    public PushSettingsEditor addTag(String tag) throws SPNSTagNameTooLongException {
        queueAddTag(tag);
        return this;
    }

    @Override
    public PushSettingsEditor removeTag(String tag) {
        queueRemoveTag(tag);
        return this;
    }

    @Override
    public PushSettingsEditor setTags(Set<String> tags) throws SPNSTagNameTooLongException {
        queueSetTags(tags);
        return this;
    }

    @Override
    public void apply() {
        commitChanges(null);
    }

    /**
     * Add a tag to be added in the commit.
     * @param tag the tag to add.
     * @throws SPNSTagNameTooLongException if tag name is too long.
     * @note Adding the same tag that is also being queued to removal will override and keep the add operation.
     * @return the Editor for chaining.
     */
    public DefaultPushSettingsEditor queueAddTag(String tag) throws SPNSTagNameTooLongException {
        // A null tag is ignored rather than rejected.
        if (tag == null) {
            logNullTag("The tag is null, not adding");
        } else {
            validateTagLength(tag);

            if (tagsToRemove.contains(tag)) {
                tagsToRemove.remove(tag);
            }
            tagsToAdd.add(tag);
        }

        return this;
    }

    /**
     * Persists the queued changes to the preferences.
     * <p>Also schedules applying the configuration changes to the server via SPNS API call.
     */
    public void commitChanges(SuccessCallback callback) {
        // Locked on the shared preferences object, so two commits holding that lock do not
        // interleave their reads and writes.
        synchronized (preferences) {
            // Read before any change is written; these values go to runTagUpdate.
            boolean pushState = preferences.isPushEnabled();
            boolean inAppState = preferences.isInAppEnabled();
            Set tagState = preferences.getTags();
            TimeWindow quietTime = preferences.getQuietTime();

            if (pushChange != null) {
                logChange("Persisting change: ", pushChange ? "enabling push" : "disabling push");
                preferences.setPushEnabled(pushChange);
            }
            if (inAppChange != null) {
                logChange("Persisting change: ", inAppChange ? "enabling in-app" : "disabling in-app");
                preferences.setInAppEnabled(inAppChange);
            }

            Set tags;

            // Order matters: a replacement set becomes the base, then queued additions and
            // removals apply on top of it.
            if (tagsToSet != null) {
                logChangeWithTags("Persisting change: ", "setting tags", tagsToSet);
                tags = tagsToSet;
            } else {
                // Copied, so the set held by the preferences is not changed in place.
                tags = new HashSet<>(preferences.getTags());
            }

            if (!tagsToAdd.isEmpty()) {
                logChangeWithTags("Persisting change: ", "adding tags", tagsToAdd);
                tags.addAll(tagsToAdd);
            }

            if (!tagsToRemove.isEmpty()) {
                logChangeWithTags("Persisting change: ", "removing tags", tagsToRemove);
                tags.removeAll(tagsToRemove);
            }
            preferences.setTags(tags);

            // Scheduled inside the lock after the new values are written; callback may be null, as
            // apply() passes.
            TaskExecutor.getInstance().
                    executeTaskConditionallyAfterConfigUpdate(this.context, preferences,
                        () -> runTagUpdate(pushState, inAppState,tagState, quietTime),
                        null, callback);
        }
    }

    /**
     * Disables sending push.
     */
    public DefaultPushSettingsEditor queueDisablePush() {
        pushChange = Boolean.FALSE;

        return this;
    }

    /**
     * Enables sending push.
     */
    public DefaultPushSettingsEditor queueEnablePush() {
        pushChange = Boolean.TRUE;

        return this;
    }

    /**
     * Add a tag to be removed on the commit.
     * @param tag the tag to remove.
     * @note Removing the same tag that is also being queued to addition will override and keep the remove operation.
     * @return the Editor for chaining.
     */
    public DefaultPushSettingsEditor queueRemoveTag(String tag) {
        if (tag == null) {
            logNullTag("The tag is null, not removing");
        } else {
            if (tagsToAdd.contains(tag)) {
                tagsToAdd.remove(tag);
            }
            tagsToRemove.add(tag);
        }

        return this;
    }

    /**
     * Set the tags.
     * <p>This replaces the old tags and discards any queued additions and removals.
     * @throws SPNSTagNameTooLongException if any of the tags is too long.
     * @param tags is the list of tags
     * @return the Editor for chaining.
     */
    public DefaultPushSettingsEditor queueSetTags(Set<String> tags) throws SPNSTagNameTooLongException {
        if (tags == null) {
            logNullTag("The tags argument is null, not replacing");
        } else {
            // Every tag is checked before anything is cleared, so a too-long tag leaves the queue
            // untouched.
            for (String tag : tags) {
                validateTagLength(tag);
            }

            tagsToAdd.clear();
            tagsToRemove.clear();
            // Copied, so later changes to the caller's set are not picked up.
            tagsToSet = new HashSet<>(tags);
        }

        return this;
    }
}
