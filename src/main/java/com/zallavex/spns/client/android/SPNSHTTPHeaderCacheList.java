/*
 * Gives the list of header cache entries its own serializable ArrayList type with a fixed
 * serialVersionUID.
 */
package com.zallavex.spns.client.android;

import androidx.annotation.Keep;

import java.util.ArrayList;

/**
 * Collection of SPNSHTTPHeaderCache objects.
 */
@Keep
class SPNSHTTPHeaderCacheList extends ArrayList<SPNSHTTPHeaderCache> {

    private static final long serialVersionUID = -5251845405705240967L;

}
