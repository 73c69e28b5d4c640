/*
 * Converts SKColorCode to and from a single JSON string for Gson. Reading wraps the string in a
 * new SKColorCode, and writing emits the code's toString() as a JSON primitive.
 */
package com.fenravo.sanomakit.content.firstuse.parser;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.fenravo.sanomakit.content.firstuse.model.SKColorCode;

import java.lang.reflect.Type;

public class SKColorCodeAdapter implements JsonDeserializer<SKColorCode>, JsonSerializer<SKColorCode> {

    @Override
    public SKColorCode deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext context) {
        // A JSON null gives a null color and never reaches getAsString.
        if (jsonElement.isJsonNull()) {
            return null;
        }
        String asString = jsonElement.getAsString();
        return new SKColorCode(asString);
    }

    @Override
    public JsonElement serialize(SKColorCode src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src.toString());
    }
}
