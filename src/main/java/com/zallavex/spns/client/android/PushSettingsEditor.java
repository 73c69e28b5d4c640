package com.zallavex.spns.client.android;

import java.util.Set;

/**
 * The chained calls only queue changes. Nothing is stored or sent to the server until apply() is
 * called, and apply() submits even when nothing changed.
 */
public interface PushSettingsEditor {
    /**
     * Enables push notifications for this application.
     * @return this with changes queued for update and persistence.
     */
    PushSettingsEditor enablePush();

    /**
     * Disables push notifications for this application.
     * @return this with changes queued for update and persistence.
     */
    PushSettingsEditor disablePush();

    /**
     * Adds a tag to this application.
     * @param tag the tag being added.
     * @throws SPNSTagNameTooLongException when the provided tag name exceeds the accepted length.
     * @return this with changes queued for update and persistence.
     */
    PushSettingsEditor addTag(String tag) throws SPNSTagNameTooLongException ;

    /**
     * Removes a tag from this application.
     * @param tag the tag being removed.
     * @return this with changes queued for update and persistence.
     */
    PushSettingsEditor removeTag(String tag);

    /**
     * Replaces all tags associated with this application.
     * @param tags the new tags.
     * @throws SPNSTagNameTooLongException when any of the tags in provided set exceed the accepted length.
     * @return this with changes queued for update and persistence.
     */
    PushSettingsEditor setTags(Set<String> tags) throws SPNSTagNameTooLongException;

    /**
     * Persist changes to the shared preferences and apply them on the server.
     */
    void apply();
}
