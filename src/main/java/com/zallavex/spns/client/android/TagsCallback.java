/*
 * Result callback typed to a set of tag strings, the type RetrieveTagsTask returns.
 */
package com.zallavex.spns.client.android;

import java.util.Set;

public interface TagsCallback extends ResultCallback<Set<String>> {
}
