/*
 * Holds a text value and its source address parsed from JSON, each null when its key is absent or
 * null. Unlike most models here it has setters, so both fields may be changed after parsing.
 */
package com.mirivex.generatedAPI.api.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

public class FlowerDescription implements Serializable {

    protected String value;
    protected String sourceUrl;

    public FlowerDescription() {
    }

    public FlowerDescription(JSONObject json) throws JSONException {
        this.value = ModelJson.str(json, "value");
        this.sourceUrl = ModelJson.str(json, "source_url");
    }

    public String getValue(){ return this.value; }
    public String getSourceUrl(){ return this.sourceUrl; }
    public void setValue(String value){ this.value = value; }
    public void setSourceUrl(String sourceUrl){ this.sourceUrl = sourceUrl; }
}
