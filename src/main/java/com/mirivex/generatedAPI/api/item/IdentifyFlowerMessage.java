/*
 * Sends an identification result for an item to v2_2/item/identify_flower with an authenticated
 * POST and keeps the Item the server returns. The constructor holds the item id, a name, a uid and
 * where the result came from, and getParams forwards the non-null ones. updateWithJson requires an
 * item in the reply and stamps _response_at only after building it.
 */
package com.mirivex.generatedAPI.api.item;

import com.mirivex.generatedAPI.api.enums.ResultFrom;
import com.mirivex.generatedAPI.api.model.Item;
import com.mirivex.generatedAPI.template.APIBase;
import com.mirivex.generatedAPI.template.APIDefinition;
import com.mirivex.generatedAPI.template.ParameterCheckFailException;

import java.io.File;
import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class IdentifyFlowerMessage extends APIBase implements APIDefinition, Serializable {

    protected Item item;
    protected Long itemId;
    protected String name;
    protected String uid;
    protected ResultFrom resultFrom;

    @Override
    public void updateWithBinary( byte[] bytes ) throws Exception {
        throw new ParameterCheckFailException("this message does not have binary response");
    }

    @Override
    public void updateWithJson( JSONObject json ) throws Exception {
        // Checked before assignment, so a failed parse keeps the previous item.
        if(!json.has("item")) throw new ParameterCheckFailException("item is missing in api IdentifyFlower");
        this.item = new Item(json.getJSONObject("item"));
        _response_at = new Date();
    }

    public IdentifyFlowerMessage(Long itemId, String name, String uid, ResultFrom resultFrom){
        this.itemId = itemId;
        this.name = name;
        this.uid = uid;
        this.resultFrom = resultFrom;
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<>();
        // Null fields are omitted; for example (7L, "rose", null, null) gives {item_id=7,
        // name=rose}.
        if( itemId != null ) params.put("item_id", itemId);
        if( name != null ) params.put("name", name);
        if( uid != null ) params.put("uid", uid);
        // Sent by enum constant name; a constant's name, not its position, is what the server
        // sees.
        if( resultFrom != null ) params.put("result_from", resultFrom.name());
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
        return IdentifyFlowerMessage.getApi();
    }

    public Item getItem(){ return this.item; }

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
        return "v2_2/item/identify_flower";
    }
}
