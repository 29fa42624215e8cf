/*
 * Holds a title and content pair read from JSON; FlowerNameInfo and Item build lists of these from
 * their harm_info arrays, and either string is null when its key is missing.
 */
package com.mirivex.generatedAPI.api.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

public class Field implements Serializable {

    protected String title;
    protected String content;

    public Field() {
    }

    public Field(JSONObject json) throws JSONException {
        this.title = ModelJson.str(json, "title");
        this.content = ModelJson.str(json, "content");
    }

    public String getTitle(){ return this.title; }
    public String getContent(){ return this.content; }
}
