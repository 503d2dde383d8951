/*
 * A Gson deserializer that turns a JSON string into a Date with the ISO-8601 pattern and reports
 * every failure as a JsonParseException.
 */
package com.ixrinor.newsdeck.ws.deserializer;

import com.ixrinor.newsdeck.util.DateTimeUtils;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;
import java.util.Date;

/**
 * Reads the server's dates: a string in the ISO-8601 pattern of DateTimeUtils (with an offset,
 * e.g. "2017-05-03T14:30:00.000+02:00").
 */
public class DateDeserializer implements JsonDeserializer<Date> {

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // An object or array is refused here rather than read as text.
        if (json.isJsonPrimitive() == false) {
            throw new JsonParseException("Not a date: " + json);
        }
        final JsonPrimitive primitive = json.getAsJsonPrimitive();
        try {
            return DateTimeUtils.dateFromString(DateTimeUtils.PATTERN_ISO8601, primitive.getAsString());
        } catch (IllegalArgumentException e) {
            throw new JsonParseException("Cannot parse the date " + primitive.getAsString(), e);
        }
    }

}
