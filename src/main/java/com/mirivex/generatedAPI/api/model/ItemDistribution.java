/*
 * Parses a map cluster's centre, item count and scale level from JSON; any missing key yields
 * null, so callers must guard each boxed value before unboxing.
 */
package com.mirivex.generatedAPI.api.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

// A cluster of items on the map at one scale level.
public class ItemDistribution implements Serializable {

    protected Double latitude;
    protected Double longitude;
    protected Integer count;
    protected Integer scaleLevel;

    public ItemDistribution() {
    }

    public ItemDistribution(JSONObject json) throws JSONException {
        this.latitude = ModelJson.dbl(json, "latitude");
        this.longitude = ModelJson.dbl(json, "longitude");
        this.count = ModelJson.integer(json, "count");
        this.scaleLevel = ModelJson.integer(json, "scale_level");
    }

    public Double getLatitude(){ return this.latitude; }
    public Double getLongitude(){ return this.longitude; }
    public Integer getCount(){ return this.count; }
    /**
     * count is the only field with a setter; position and scale level stay as parsed.
     */
    public void setCount(Integer count){ this.count = count; }
    public Integer getScaleLevel(){ return this.scaleLevel; }
}
