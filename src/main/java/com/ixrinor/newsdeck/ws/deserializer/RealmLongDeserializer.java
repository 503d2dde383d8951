/*
 * Turns a JSON number or a numeric string into a RealmLong. Any other input gives a RealmLong
 * whose value was never set.
 */
package com.ixrinor.newsdeck.ws.deserializer;

import android.util.Log;

import com.ixrinor.newsdeck.bo.realm.RealmLong;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;

public class RealmLongDeserializer implements JsonDeserializer<RealmLong> {

    @Override
    public RealmLong deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        RealmLong value = new RealmLong();

        if (json.isJsonPrimitive()) {
            JsonPrimitive primitive = json.getAsJsonPrimitive();
            if (primitive.isNumber()) {
                // getAsLong truncates a fractional number, so 3.9 becomes 3.
                long number = primitive.getAsLong();
                value.setValue(number);
            } else if (primitive.isString()) {
                String number = primitive.getAsString();
                try {
                    // Long.valueOf accepts only a plain decimal with an optional sign: "42" gives
                    // 42, while " 42" and "4.2" throw.
                    Long parsedNumber = Long.valueOf(number);
                    value.setValue(parsedNumber);
                } catch (NumberFormatException e) {
                    // A bad string is logged at debug level and swallowed, so the caller gets an
                    // unset RealmLong instead of an exception.
                    Log.d("Deserializer", "Parsing failed");
                }
            }
        }


        // Arrays and objects also come back as a new RealmLong, not as null or an error.
        return value;
    }

}
