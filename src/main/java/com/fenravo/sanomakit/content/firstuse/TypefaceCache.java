package com.fenravo.sanomakit.content.firstuse;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/** Cache for font typefaces which are used in First Use Experience. */
public class TypefaceCache {

    /**
     * The map is static, so it is shared by all instances and outlives re-initialization. Callers
     * lock on it.
     */
    public static final Map<String, Typeface> typefaces = new HashMap<>();

    public Context context;

    public TypefaceCache(Context context) {
        this.context = context;
    }

}
