/*
 * Reports the advertising id and apps_flyer_uid in a POST flagged needAuth and mustAuth. The reply
 * is not parsed, so a successful updateWithJson only stamps _response_at.
 */
package com.mirivex.generatedAPI.api.config;

import com.mirivex.generatedAPI.template.APIBase;
import com.mirivex.generatedAPI.template.APIDefinition;
import com.mirivex.generatedAPI.template.ParameterCheckFailException;

import java.io.File;
import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UpdateAdvertisingIdMessage extends APIBase implements APIDefinition, Serializable {

    protected String appsFlyerUid;
    protected String advertisingId;

    /**
     * Binary replies are refused with ParameterCheckFailException; binaryResponse returns false
     * for this message.
     */
    @Override
    public void updateWithBinary( byte[] bytes ) throws Exception {
        throw new ParameterCheckFailException("this message does not have binary response");
    }

    @Override
    public void updateWithJson( JSONObject json ) throws Exception {
        // Any JSON object, empty or not, is accepted.
        _response_at = new Date();
    }

    public UpdateAdvertisingIdMessage(String appsFlyerUid, String advertisingId){
        this.appsFlyerUid = appsFlyerUid;
        this.advertisingId = advertisingId;
    }

    @Override
    public Map<String, Object> getParams() {
        // Each id is sent only when non-null, so passing null for one still reports the other.
        // With both null, the request has no parameters.
        Map<String, Object> params = new HashMap<>();
        if( appsFlyerUid != null ) params.put("apps_flyer_uid", appsFlyerUid);
        if( advertisingId != null ) params.put("advertising_id", advertisingId);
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
        return UpdateAdvertisingIdMessage.getApi();
    }

    /**
     * A new array holding only post is built on every call.
     */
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
        return "v2_2/config/update_advertising_id";
    }
}
