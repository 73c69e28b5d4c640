/*
 * Reads and writes SKViewOrientation for Gson as a lowercase string, with vertical as the fallback
 * for anything it doesn't recognise.
 */
package com.fenravo.sanomakit.content.firstuse.parser;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.fenravo.sanomakit.content.firstuse.model.SKViewOrientation;

import java.lang.reflect.Type;
import java.util.Locale;

public class SKViewOrientationAdapter implements JsonDeserializer<SKViewOrientation>, JsonSerializer<SKViewOrientation> {

    @Override
    public SKViewOrientation deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext context) {
        // A JSON null maps to VERTICAL rather than to null.
        if (jsonElement.isJsonNull()) {
            return SKViewOrientation.VERTICAL;
        }
        String asString = jsonElement.getAsString();
        // The match is exact and case-sensitive: "horizontal" gives HORIZONTAL, while
        // "HORIZONTAL", "Horizontal" or any other text gives VERTICAL.
        return asString.equals("horizontal") ? SKViewOrientation.HORIZONTAL : SKViewOrientation.VERTICAL;
    }

    @Override
    public JsonElement serialize(SKViewOrientation src, Type typeOfSrc, JsonSerializationContext context) {
        // Written in the lowercase form that deserialize reads back.
        return new JsonPrimitive(src.name().toLowerCase(Locale.ROOT));
    }
}
