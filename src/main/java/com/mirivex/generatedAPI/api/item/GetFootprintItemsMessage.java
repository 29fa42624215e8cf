/*
 * Builds one authenticated POST request to the v2_2/item/get_footprint_items endpoint and reads
 * its JSON reply into a list of Item. The constructor stores the optional user, offset and limit
 * filters, getParams turns the non-null ones into request parameters, and updateWithJson fills
 * items from the reply. The other overrides report fixed traits: no files, no binary reply,
 * authentication both needed and required, and HTTPS not forced. getItems returns null until a
 * reply has been parsed.
 */
package com.mirivex.generatedAPI.api.item;

import com.mirivex.generatedAPI.api.model.Item;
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

public class GetFootprintItemsMessage extends APIBase implements APIDefinition, Serializable {

    /**
     * Rebuilt as a new list on every parsed reply, so a second reply replaces the first instead of
     * appending to it.
     */
    protected List<Item> items;
    protected Integer userId;
    protected Integer offset;
    protected Integer limit;

    @Override
    public void updateWithBinary( byte[] bytes ) throws Exception {
        throw new ParameterCheckFailException("this message does not have binary response");
    }

    @Override
    public void updateWithJson( JSONObject json ) throws Exception {
        // Checked before anything is assigned, so a reply without items leaves the earlier list
        // and _response_at as they were. org.json's has() is also true for an explicit JSON null,
        // which then makes getJSONArray throw a JSONException.
        if(!json.has("items")) throw new ParameterCheckFailException("items is missing in api GetFootprintItems");
        JSONArray itemsArray = json.getJSONArray("items");
        this.items = new ArrayList<>();
        for(int i = 0; i < itemsArray.length(); i++){
            this.items.add(new Item(itemsArray.getJSONObject(i)));
        }
        _response_at = new Date();
    }

    public GetFootprintItemsMessage(Integer userId, Integer offset, Integer limit){
        this.userId = userId;
        this.offset = offset;
        this.limit = limit;
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<>();
        // Null fields are left out of the map rather than sent as null; for example (5, null, 20)
        // gives {user_id=5, limit=20}.
        if( userId != null ) params.put("user_id", userId);
        if( offset != null ) params.put("offset", offset);
        if( limit != null ) params.put("limit", limit);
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
        return GetFootprintItemsMessage.getApi();
    }

    public List<Item> getItems(){ return this.items; }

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
        return "v2_2/item/get_footprint_items";
    }
}
