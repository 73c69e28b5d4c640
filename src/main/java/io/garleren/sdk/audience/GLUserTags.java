package io.garleren.sdk.audience;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The JSON response, i.e. user tags, to a request for user tags/audiences from the audience API.
 */
public class GLUserTags implements Serializable {

    /**
     * Only this map reaches listeners and the cache; the tags list is parsed but nothing here
     * reads it.
     */
    @Expose
    @SerializedName("mapping")
    protected HashMap<String, ArrayList<String>> mapping;

    @Expose
    @SerializedName("tags")
    protected ArrayList<String> tags;

    /**
     * Persisted by the requester and used as the next API base only if ApiUrlProvider accepts it.
     */
    @Expose
    @SerializedName("serviceurl")
    protected String serviceurl;

    /**
     *
     * @return The serviceurl
     */
    public String getServiceUrl() {
        return serviceurl;
    }

}
