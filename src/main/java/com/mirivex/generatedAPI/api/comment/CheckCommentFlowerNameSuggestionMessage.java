/*
 * Sends an item id, user id, flower name and integer type as a POST flagged needAuth and mustAuth,
 * and keeps the item_suggestion object from the JSON reply. The constructor fixes the request
 * fields, and getParams copies the non-null ones under snake_case keys. updateWithJson replaces
 * itemSuggestion on every call, so a reply without the key clears a suggestion stored by an
 * earlier reply.
 */
package com.mirivex.generatedAPI.api.comment;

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

public class CheckCommentFlowerNameSuggestionMessage extends APIBase implements APIDefinition, Serializable {

    protected ItemSuggestion itemSuggestion;
    protected Long itemId;
    protected Long userId;
    protected String flowerName;
    protected Integer type;

    @Override
    public void updateWithBinary( byte[] bytes ) throws Exception {
        throw new ParameterCheckFailException("this message does not have binary response");
    }

    @Override
    public void updateWithJson( JSONObject json ) throws Exception {
        // The key must hold a JSON object. A present but null or non-object value makes
        // getJSONObject throw before _response_at is updated.
        if( json.has("item_suggestion") )
            this.itemSuggestion = new ItemSuggestion(json.getJSONObject("item_suggestion"));
        else this.itemSuggestion = null;
        _response_at = new Date();
    }

    public CheckCommentFlowerNameSuggestionMessage(Long itemId, Long userId, String flowerName, Integer type){
        this.itemId = itemId;
        this.userId = userId;
        this.flowerName = flowerName;
        this.type = type;
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<>();
        if( itemId != null ) params.put("item_id", itemId);
        if( userId != null ) params.put("user_id", userId);
        if( flowerName != null ) params.put("flower_name", flowerName);
        // type is passed as the Integer itself, so type 2 is sent as the number 2 rather than a
        // name. A null type omits the key.
        if( type != null ) params.put("type", type);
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
        return CheckCommentFlowerNameSuggestionMessage.getApi();
    }

    /**
     * Returns null until updateWithJson has run, and also after a reply that lacked
     * item_suggestion.
     */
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
        return "v2_2/comment/check_comment_flower_name_suggestion";
    }
}
