/*
 * Holds a tag name and a list of strings read from a JSON object through ModelJson helpers, with
 * the no-argument constructor leaving both fields null.
 */
package com.mirivex.generatedAPI.api.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.List;

// One tagged section of an item's CMS text, e.g. tagName "Description".
public class CmsContent implements Serializable {

    protected String tagName;
    protected List<String> value;

    public CmsContent() {
    }

    public CmsContent(JSONObject json) throws JSONException {
        this.tagName = ModelJson.str(json, "tag_name");
        // The list is read from the value key; the getter returns this same list, not a copy.
        this.value = ModelJson.strings(json, "value");
    }

    public String getTagName(){ return this.tagName; }
    public List<String> getValue(){ return this.value; }
}
