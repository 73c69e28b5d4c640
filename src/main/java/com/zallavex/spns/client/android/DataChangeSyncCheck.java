/*
 * Decides at construction time whether the given push, in-app, tag and quiet-time settings differ
 * from the stored preferences. It reduces the comparison to a hasChanges flag plus two tag
 * difference sets. needsFullSync then returns true for any difference at all, or when the base
 * check already asks for a full sync.
 */
package com.zallavex.spns.client.android;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

/**
 * A sync check which compares the sync data related values to the values of the currently stored
 * {@link SPNSPreferences}. It creates no sync task of its own:
 * {@link #createSyncTask(Context, SPNSPreferences)} returns null.
 */
class DataChangeSyncCheck extends BaseSyncTask {

    private final Set<String> addedTags;
    private final Set<String> removedTags;
    private final boolean hasChanges;

    DataChangeSyncCheck(Context context, SPNSPreferences storedPreferences,
                        boolean pushEnabledSetting, boolean inAppEnabledSetting,
                        Set<String> tags, TimeWindow quietTime) {
        super(context, storedPreferences);

        boolean pushEnabled = storedPreferences.isPushEnabled();
        boolean inAppEnabled = storedPreferences.isInAppEnabled();
        Set<String> storedTags = storedPreferences.getTags();
        TimeWindow storedQuietTime = storedPreferences.getQuietTime();

        // addedTags holds stored tags missing from the new set; removedTags holds new tags not yet
        // stored. For example, stored {a,b} and new {b,c} give addedTags {a} and removedTags {c}.
        addedTags = diffSets(storedTags, tags);
        removedTags = diffSets(tags, storedTags);

        // hasChanges is true when a flag differs, when exactly one quiet time is null (the XOR),
        // when both are present but unequal, or when the two tag sets together hold two or more
        // entries. A single tag difference alone leaves it false.
        hasChanges = !(pushEnabled == pushEnabledSetting && inAppEnabled == inAppEnabledSetting &&
                !(storedQuietTime == null ^ quietTime == null) &&
                (storedQuietTime == null || storedQuietTime.equals(quietTime)) &&
                addedTags.size() + removedTags.size() <= 1);
    }

    /**
     * Copies first into a new HashSet before removing, so neither argument is modified. The result
     * is the elements of first that are absent from second.
     */
    private static <T> Set<T> diffSets(Set<T> first, Set<T> second) {
        Set<T> resultSet = new HashSet<T>(first);
        resultSet.removeAll(second);

        return resultSet;
    }

    @Override
    protected String getName() {
        return "Synchronization due to data changes";
    }

    @Override
    boolean needsFullSync(SPNSPreferences storedPreferences) {
        // The base class check runs first. Its result wins over the local comparison.
        if (super.needsFullSync(storedPreferences)) {
            return true;
        } else if (hasChanges) {
            return true;
        } else if (!addedTags.isEmpty() || !removedTags.isEmpty()) {
            return true;
        }

        return false;
    }

    @Override
    ApiRequestTask<?> createSyncTask(Context context, SPNSPreferences preferences) {
        return null;
    }

}
