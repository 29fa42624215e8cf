/*
 * Sends one authenticated POST to v2_2/item/hide_footprint_item carrying an item id. The reply
 * body carries nothing the class reads, so updateWithJson only records when the reply arrived and
 * there are no result getters.
 */
package com.mirivex.generatedAPI.api.item;

import com.mirivex.generatedAPI.template.APIBase;
import com.mirivex.generatedAPI.template.APIDefinition;
import com.mirivex.generatedAPI.template.ParameterCheckFailException;

import java.io.File;
import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HideFootprintItemMessage extends APIBase implements APIDefinition, Serializable {

    protected Long itemId;

    @Override
    public void updateWithBinary( byte[] bytes ) throws Exception {
        throw new ParameterCheckFailException("this message does not have binary response");
    }

    @Override
    public void updateWithJson( JSONObject json ) throws Exception {
        // The JSON content is ignored entirely; any object, even an empty one, counts as a parsed
        // reply and only the timestamp changes.
        _response_at = new Date();
    }

    public HideFootprintItemMessage(Long itemId){
        this.itemId = itemId;
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<>();
        // A null itemId yields an empty parameter map; nothing here rejects it.
        if( itemId != null ) params.put("item_id", itemId);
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
        return HideFootprintItemMessage.getApi();
    }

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
        return "v2_2/item/hide_footprint_item";
    }
}
