/*
 * Turns JSONObject fields into boxed Java values, nested models and lists, so every model
 * constructor gets the same missing-means-null behaviour from one place. Each reader checks isNull
 * first and only then calls the matching getter, which throws JSONException when the value has the
 * wrong type.
 */
package com.mirivex.generatedAPI.api.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;

/**
 * Readers shared by the models: a missing or null key gives null.
 */
final class ModelJson {

    /**
     * Declares the checked JSONException, which lets model constructors such as User::new be
     * passed here where a java.util.function.Function could not throw it.
     */
    interface Parser<T> {
        T parse(JSONObject json) throws JSONException;
    }

    private ModelJson() {
    }

    static String str(JSONObject json, String key) throws JSONException {
        return json.isNull(key) ? null : json.getString(key);
    }

    static Long lng(JSONObject json, String key) throws JSONException {
        return json.isNull(key) ? null : json.getLong(key);
    }

    static Integer integer(JSONObject json, String key) throws JSONException {
        return json.isNull(key) ? null : json.getInt(key);
    }

    static Double dbl(JSONObject json, String key) throws JSONException {
        return json.isNull(key) ? null : json.getDouble(key);
    }

    static Boolean bool(JSONObject json, String key) throws JSONException {
        return json.isNull(key) ? null : json.getBoolean(key);
    }

    // dates travel as epoch milliseconds
    static Date date(JSONObject json, String key) throws JSONException {
        return json.isNull(key) ? null : new Date(json.getLong(key));
    }

    static <T> T obj(JSONObject json, String key, Parser<T> parser) throws JSONException {
        return json.isNull(key) ? null : parser.parse(json.getJSONObject(key));
    }

    /**
     * Returns null for a missing or null key but an empty list for [], so the two cases stay
     * distinguishable; every element must be a JSON object, and one bad element throws and
     * discards the whole list.
     */
    static <T> ArrayList<T> list(JSONObject json, String key, Parser<T> parser) throws JSONException {
        if (json.isNull(key)) return null;
        JSONArray array = json.getJSONArray(key);
        ArrayList<T> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(parser.parse(array.getJSONObject(i)));
        }
        return list;
    }

    /**
     * Follows the same null and empty rules as list, but reads each element with
     * JSONArray.getString.
     */
    static ArrayList<String> strings(JSONObject json, String key) throws JSONException {
        if (json.isNull(key)) return null;
        JSONArray array = json.getJSONArray(key);
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }

    // an opaque value is kept as its JSON text
    static String raw(JSONObject json, String key) throws JSONException {
        // For an object or array the text is its JSON form, so [1,2] gives "[1,2]", while a string
        // value comes back without quotes.
        return json.isNull(key) ? null : json.get(key).toString();
    }
}
