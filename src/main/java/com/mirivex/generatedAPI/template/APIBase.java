/*
 * Shared base of the generated messages: it holds the reply time, a lenient boolean reader and
 * requestEquals.
 */
package com.mirivex.generatedAPI.template;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.Date;

/**
 * Base of every generated message; _response_at is stamped once a reply has parsed.
 */
public abstract class APIBase implements APIDefinition, Serializable {

    protected Date _response_at;

    public Date getResponseAt() {
        return _response_at;
    }

    /**
     * Accepts true/false as well as 1/0 and their text forms.
     */
    protected static Boolean parseBoolean(JSONObject json, String key) throws Exception {
        Object value = json.get(key);
        if (value instanceof Boolean) return (Boolean) value;
        // Numbers are truncated to int first, so 2 reads as true and 0.5 as false. Any other value
        // goes by its text: "TRUE" and "1" read as true, while "yes" and JSON null (text "null")
        // read as false.
        if (value instanceof Number) return ((Number) value).intValue() != 0;
        String text = String.valueOf(value);
        return "true".equalsIgnoreCase(text) || "1".equals(text);
    }

    @Override
    public boolean requestEquals(Object o) {
        // No message shown overrides equals, so two such messages match only when they are the
        // same object.
        return equals(o);
    }
}
