/*
 * Uploads a photo file with shooting and upload coordinates to v2_2/item/upload_flower_to_save
 * with an authenticated POST and parses the saved Item, its FlowerNameInfo list, a has-face flag
 * and an optional plant value. The file travels through getFiles while every other input goes
 * through getParams, each only when non-null. updateWithJson reads the reply in a fixed order and
 * throws on the first missing required key. The four result getters stay null until a reply has
 * parsed.
 */
package com.mirivex.generatedAPI.api.item;

import com.mirivex.generatedAPI.api.enums.PhotoFrom;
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

public class UploadFlowerToSaveMessage extends APIBase implements APIDefinition, Serializable {

    protected Item item;
    protected List<FlowerNameInfo> flowerNameInfos;
    protected Boolean hasFace;
    protected Double plantValue;
    protected Double shootLongitude;
    protected Double shootLatitude;
    protected Double uploadLongitude;
    protected Double uploadLatitude;
    /**
     * The only input not placed in getParams; it is handed over separately under the key file.
     */
    protected File file;
    protected Long time;
    protected PhotoFrom photoFrom;
    protected Boolean reShoot;
    protected Boolean wifi;

    @Override
    public void updateWithBinary( byte[] bytes ) throws Exception {
        throw new ParameterCheckFailException("this message does not have binary response");
    }

    @Override
    public void updateWithJson( JSONObject json ) throws Exception {
        // Checks run in sequence with assignments between them, so a reply holding item but
        // lacking flower_name_infos throws after item has already been replaced, leaving
        // flowerNameInfos, hasFace and plantValue from the earlier reply.
        if(!json.has("item")) throw new ParameterCheckFailException("item is missing in api UploadFlowerToSave");
        this.item = new Item(json.getJSONObject("item"));
        if(!json.has("flower_name_infos")) throw new ParameterCheckFailException("flowerNameInfos is missing in api UploadFlowerToSave");
        JSONArray flowerNameInfosArray = json.getJSONArray("flower_name_infos");
        this.flowerNameInfos = new ArrayList<>();
        for(int i = 0; i < flowerNameInfosArray.length(); i++){
            this.flowerNameInfos.add(new FlowerNameInfo(flowerNameInfosArray.getJSONObject(i)));
        }
        // Required like item and flower_name_infos; the value is read through the inherited
        // parseBoolean helper.
        if(!json.has("has_face")) throw new ParameterCheckFailException("hasFace is missing in api UploadFlowerToSave");
        this.hasFace = parseBoolean(json, "has_face");
        // Optional: an absent key clears plantValue to null, while a present non-numeric value
        // makes getDouble throw a JSONException.
        if( json.has("plant_value") )
            this.plantValue = json.getDouble("plant_value");
        else this.plantValue = null;
        // Set only after every required key has parsed.
        _response_at = new Date();
    }

    public UploadFlowerToSaveMessage(Double shootLongitude, Double shootLatitude, Double uploadLongitude, Double uploadLatitude, File file, Long time, PhotoFrom photoFrom, Boolean reShoot, Boolean wifi){
        this.shootLongitude = shootLongitude;
        this.shootLatitude = shootLatitude;
        this.uploadLongitude = uploadLongitude;
        this.uploadLatitude = uploadLatitude;
        this.file = file;
        this.time = time;
        this.photoFrom = photoFrom;
        this.reShoot = reShoot;
        this.wifi = wifi;
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<>();
        if( shootLongitude != null ) params.put("shoot_longitude", shootLongitude);
        if( shootLatitude != null ) params.put("shoot_latitude", shootLatitude);
        if( uploadLongitude != null ) params.put("upload_longitude", uploadLongitude);
        if( uploadLatitude != null ) params.put("upload_latitude", uploadLatitude);
        // Sent as a Long; null leaves the time key out entirely.
        if( time != null ) params.put("time", time);
        // The PhotoFrom constant is sent by name.
        if( photoFrom != null ) params.put("photo_from", photoFrom.name());
        if( reShoot != null ) params.put("re_shoot", reShoot);
        if( wifi != null ) params.put("wifi", wifi);
        return params;
    }

    @Override
    public Map<String, File> getFiles() {
        Map<String, File> files = new HashMap<>();
        // A null file gives an empty map, the same as calls that upload nothing.
        if( file != null ) files.put("file", file);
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
        return UploadFlowerToSaveMessage.getApi();
    }

    public Item getItem(){ return this.item; }
    public List<FlowerNameInfo> getFlowerNameInfos(){ return this.flowerNameInfos; }
    /**
     * Returns the boxed Boolean, which is null before a reply parses, so unboxing it to boolean at
     * that point throws a NullPointerException.
     */
    public Boolean isHasFace(){ return this.hasFace; }
    public Double getPlantValue(){ return this.plantValue; }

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
        return "v2_2/item/upload_flower_to_save";
    }
}
