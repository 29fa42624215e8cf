/*
 * Asks v2_2/item/get_nearby_items for items around a longitude and latitude and parses two
 * optional lists from the reply: items and item distributions. The constructor stores position,
 * distance, scale level and page, and getParams forwards whichever are non-null. Unlike the other
 * item calls, updateWithJson throws for neither missing key; each list is set to null when its key
 * is absent. Both lists are read through their getters after a reply, and _response_at is stamped
 * once both are handled.
 */
package com.mirivex.generatedAPI.api.item;

import com.mirivex.generatedAPI.api.model.Item;
import com.mirivex.generatedAPI.api.model.ItemDistribution;
import com.mirivex.generatedAPI.template.APIBase;
import com.mirivex.generatedAPI.template.APIDefinition;
import com.mirivex.generatedAPI.template.ParameterCheckFailException;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetNearbyItemsMessage extends APIBase implements APIDefinition, Serializable {

    /**
     * Null when the last reply had no items key, an empty list when it had an empty array.
     */
    protected List<Item> items;
    /**
     * Set independently of items, so a reply may fill one list and leave the other null.
     */
    protected List<ItemDistribution> itemDistributions;
    protected Double longitude;
    protected Double latitude;
    protected Double distance;
    protected Integer scaleLevel;
    protected Integer page;

    @Override
    public void updateWithBinary( byte[] bytes ) throws Exception {
        throw new ParameterCheckFailException("this message does not have binary response");
    }

    @Override
    public void updateWithJson( JSONObject json ) throws Exception {
        // An absent key clears the field to null instead of keeping the previous reply's list, so
        // callers can tell "not sent" from "sent empty".
        if( json.has("items") ){
            JSONArray itemsArray = json.getJSONArray("items");
            this.items = new ArrayList<>();
            for(int i = 0; i < itemsArray.length(); i++){
                this.items.add(new Item(itemsArray.getJSONObject(i)));
            }
        } else this.items = null;
        // Same rule as items; a present key whose value is not an array still throws a
        // JSONException from getJSONArray.
        if( json.has("item_distributions") ){
            JSONArray itemDistributionsArray = json.getJSONArray("item_distributions");
            this.itemDistributions = new ArrayList<>();
            for(int i = 0; i < itemDistributionsArray.length(); i++){
                this.itemDistributions.add(new ItemDistribution(itemDistributionsArray.getJSONObject(i)));
            }
        } else this.itemDistributions = null;
        // Reached only when neither list's parsing threw; an exception partway leaves items
        // already replaced but the timestamp unchanged.
        _response_at = new Date();
    }

    public GetNearbyItemsMessage(Double longitude, Double latitude, Double distance, Integer scaleLevel, Integer page){
        this.longitude = longitude;
        this.latitude = latitude;
        this.distance = distance;
        this.scaleLevel = scaleLevel;
        this.page = page;
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<>();
        // Each coordinate is sent only if set; for example (longitude, latitude, null, 12, 1)
        // sends longitude, latitude, scale_level=12 and page=1 with no distance.
        if( longitude != null ) params.put("longitude", longitude);
        if( latitude != null ) params.put("latitude", latitude);
        if( distance != null ) params.put("distance", distance);
        if( scaleLevel != null ) params.put("scale_level", scaleLevel);
        if( page != null ) params.put("page", page);
        return params;
    }

    @Override
    public Map<String, File> getFiles() {
        Map<String, File> files = new HashMap<>();
        return files;
    }

    @Override
    public boolean binaryResponse() {
        return false;
    }

    @Override
    public boolean needAuth() {
        return true;
    }

    @Override
    public boolean mustAuth() {
        return true;
    }

    @Override
    public String api() {
        return GetNearbyItemsMessage.getApi();
    }

    public List<Item> getItems(){ return this.items; }
    public List<ItemDistribution> getItemDistributions(){ return this.itemDistributions; }

    @Override
    public String[] methods() {
        String[] methods = new String[1];
        methods[0] = "post";
        return methods;
    }

    @Override
    public boolean forceHttps() {
        return false;
    }

    public static String getApi(){
        return "v2_2/item/get_nearby_items";
    }
}
