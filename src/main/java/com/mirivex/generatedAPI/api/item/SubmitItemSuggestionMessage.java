/*
 * Posts a suggestion about an item to v2_2/item/submit_item_suggestion with authentication,
 * carrying an item id, a name, an integer type and a confirm flag. getParams forwards only the
 * non-null values. The reply's item_suggestion is optional: updateWithJson sets it when present
 * and clears it to null when absent, then stamps _response_at.
 */
package com.mirivex.generatedAPI.api.item;

import com.mirivex.generatedAPI.api.model.ItemSuggestion;
import com.mirivex.generatedAPI.template.APIBase;
import com.mirivex.generatedAPI.template.APIDefinition;
import com.mirivex.generatedAPI.template.ParameterCheckFailException;

import java.io.File;
import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SubmitItemSuggestionMessage extends APIBase implements APIDefinition, Serializable {

    protected ItemSuggestion itemSuggestion;
    protected Long itemId;
    protected String name;
    protected Integer type;
    protected Boolean confirm;

    @Override
    public void updateWithBinary( byte[] bytes ) throws Exception {
        throw new ParameterCheckFailException("this message does not have binary response");
    }

    @Override
    public void updateWithJson( JSONObject json ) throws Exception {
        // An absent key clears the field rather than keeping an earlier suggestion, so after each
        // reply the getter reflects only that reply.
        if( json.has("item_suggestion") )
            this.itemSuggestion = new ItemSuggestion(json.getJSONObject("item_suggestion"));
        else this.itemSuggestion = null;
        _response_at = new Date();
    }

    public SubmitItemSuggestionMessage(Long itemId, String name, Integer type, Boolean confirm){
        this.itemId = itemId;
        this.name = name;
        this.type = type;
        this.confirm = confirm;
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<>();
        if( itemId != null ) params.put("item_id", itemId);
        if( name != null ) params.put("name", name);
        // Forwarded as the raw integer; no range is checked here.
        if( type != null ) params.put("type", type);
        // Only null is dropped, so confirm=false is still sent as false.
        if( confirm != null ) params.put("confirm", confirm);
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
        return SubmitItemSuggestionMessage.getApi();
    }

    public ItemSuggestion getItemSuggestion(){ return this.itemSuggestion; }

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
        return "v2_2/item/submit_item_suggestion";
    }
}
