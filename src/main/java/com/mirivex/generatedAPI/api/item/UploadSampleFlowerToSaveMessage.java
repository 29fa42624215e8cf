/*
 * Describes one authenticated POST call that sends no files and an optional A/B test value, and
 * turns its JSON reply into an item, a list of flower name infos, a face flag and an optional
 * plant value. The caller builds the message with the test value, whose parameter map and method
 * list drive the request. Then updateWithJson fills the response fields and stamps the response
 * time. equals compares both request and response state, while requestEquals compares only what
 * was sent.
 */
package com.mirivex.generatedAPI.api.item;

import com.mirivex.generatedAPI.api.model.FlowerNameInfo;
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

public class UploadSampleFlowerToSaveMessage extends APIBase implements APIDefinition, Serializable {

    /**
     * The first four fields are response state and stay null until updateWithJson runs;
     * abtestVariable is the only request input.
     */
    protected List<FlowerNameInfo> flowerNameInfos;
    protected Boolean hasFace;
    protected Double plantValue;
    protected Item item;
    protected Long abtestVariable;

    @Override
    public void updateWithBinary( byte[] bytes ) throws Exception {
        // Always throws, matching binaryResponse returning false, so a reply to this call must go
        // through updateWithJson.
        throw new ParameterCheckFailException("this message does not have binary response");
    }

    @Override
    public void updateWithJson( JSONObject json ) throws Exception {
        // The required keys are checked in order: item, flower_name_infos, has_face. A missing
        // later key throws after earlier fields were already replaced, so a failed parse can leave
        // the message partly updated.
        if(!json.has("item")) throw new ParameterCheckFailException("item is missing in api UploadSampleFlowerToSave");
        Object itemJson = json.get("item");
        // an empty JSON array stands for an empty object
        if( itemJson instanceof JSONArray && ((JSONArray)itemJson).length() == 0){
            itemJson = new JSONObject();
        }
        this.item = new Item((JSONObject) itemJson);
        if(!json.has("flower_name_infos")) throw new ParameterCheckFailException("flowerNameInfos is missing in api UploadSampleFlowerToSave");
        // getJSONArray throws if the value is not an array; an empty array yields an empty list,
        // not null.
        JSONArray infoArray = json.getJSONArray("flower_name_infos");
        this.flowerNameInfos = new ArrayList<>();
        for(int i = 0; i < infoArray.length(); i++){
            Object infoJson = infoArray.get(i);
            // The empty-array rule applies per element, so [[], {...}] gives two infos, the first
            // built from an empty object.
            if( infoJson instanceof JSONArray && ((JSONArray)infoJson).length() == 0){
                infoJson = new JSONObject();
            }
            FlowerNameInfo info = new FlowerNameInfo( (JSONObject) infoJson);
            this.flowerNameInfos.add(info);
        }
        if(!json.has("has_face")) throw new ParameterCheckFailException("hasFace is missing in api UploadSampleFlowerToSave");
        this.hasFace = parseBoolean(json, "has_face");
        // plant_value is optional; assigning null when it is absent keeps a value from an earlier
        // parse from lingering.
        if( json.has("plant_value") )
            this.plantValue =  json.getDouble("plant_value");
        else this.plantValue = null;
        // The timestamp is set only after every required field parsed, so it marks a complete
        // response.
        _response_at = new Date();
    }

    public UploadSampleFlowerToSaveMessage(Long abtestVariable ){
        this.abtestVariable = abtestVariable;
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<>();
        // A null test value is left out entirely rather than sent as null, giving an empty map.
        if( abtestVariable != null ) params.put("abtest_variable", abtestVariable);
        return params;
    }

    @Override
    public Map<String, File> getFiles() {
        // A fresh empty map each call; this request uploads no files.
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
        return UploadSampleFlowerToSaveMessage.getApi();
    }

    public Item getItem(){ return this.item; }
    public List<FlowerNameInfo> getFlowerNameInfos(){ return this.flowerNameInfos; }
    public Boolean isHasFace(){ return this.hasFace; }
    public Double getPlantValue(){ return this.plantValue; }
    public void setAbtestVariable(Long abtestVariable){ this.abtestVariable = abtestVariable; }

    @Override
    public String[] methods() {
        // POST is the only allowed method.
        String[] methods = new String[1];
        methods[0] = "post";
        return methods;
    }

    @Override
    public boolean forceHttps() {
        return false;
    }

    @Override
    public boolean equals(Object o) {
        // Each field is compared null-safely: two nulls match, null against a value does not,
        // otherwise equals decides. Both request and response fields count.
        if( o == null )
            return false;
        if( !(o instanceof UploadSampleFlowerToSaveMessage) )
            return false;
        UploadSampleFlowerToSaveMessage message = (UploadSampleFlowerToSaveMessage)o;
        if( this.abtestVariable == null && message.abtestVariable != null )
            return false;
        if( this.abtestVariable != null && !this.abtestVariable.equals(message.abtestVariable) )
            return false;
        if( this.item == null && message.item != null )
            return false;
        if( this.item != null && !this.item.equals(message.item) )
            return false;
        if( this.flowerNameInfos == null && message.flowerNameInfos != null )
            return false;
        if( this.flowerNameInfos != null && !this.flowerNameInfos.equals(message.flowerNameInfos) )
            return false;
        if( this.hasFace == null && message.hasFace != null )
            return false;
        if( this.hasFace != null && !this.hasFace.equals(message.hasFace) )
            return false;
        if( this.plantValue == null && message.plantValue != null )
            return false;
        if( this.plantValue != null && !this.plantValue.equals(message.plantValue) )
            return false;
        return true;
    }

    @Override
    public boolean requestEquals(Object o) {
        if( o == null )
            return false;
        if( !(o instanceof UploadSampleFlowerToSaveMessage) )
            return false;
        UploadSampleFlowerToSaveMessage message = (UploadSampleFlowerToSaveMessage)o;
        if( this.abtestVariable == null && message.abtestVariable != null )
            return false;
        if( this.abtestVariable != null && !this.abtestVariable.equals(message.abtestVariable) )
            return false;
        return true;
    }

    public static String getApi(){
        // Static so the path is available without an instance; api() delegates here.
        return "v2_2/item/upload_sample_flower_to_save";
    }
}
