/*
 * Holds one thumbnail address read from a JSON object; the no-argument constructor leaves it null,
 * and a missing or null thumb_url also gives null.
 */
package com.mirivex.generatedAPI.api.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

public class CommentImage implements Serializable {

    protected String thumbUrl;

    public CommentImage() {
    }

    public CommentImage(JSONObject json) throws JSONException {
        this.thumbUrl = ModelJson.str(json, "thumb_url");
    }

    public String getThumbUrl(){ return this.thumbUrl; }
}
