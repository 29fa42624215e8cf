/*
 * Sends a device token and its DeviceType to v2_2/user/update_device_token as a POST, and records
 * only the time of the JSON reply. It carries the same device_token and device_type pair as the
 * login messages, but on its own and with mustAuth true.
 */
package com.mirivex.generatedAPI.api.user;

import com.mirivex.generatedAPI.api.enums.DeviceType;
import com.mirivex.generatedAPI.template.APIBase;
import com.mirivex.generatedAPI.template.APIDefinition;
import com.mirivex.generatedAPI.template.ParameterCheckFailException;

import java.io.File;
import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UpdateDeviceTokenMessage extends APIBase implements APIDefinition, Serializable {

    protected String deviceToken;
    protected DeviceType deviceType;

    @Override
    public void updateWithBinary( byte[] bytes ) throws Exception {
        throw new ParameterCheckFailException("this message does not have binary response");
    }

    @Override
    public void updateWithJson( JSONObject json ) throws Exception {
        // No key of the reply is checked.
        _response_at = new Date();
    }

    public UpdateDeviceTokenMessage(String deviceToken, DeviceType deviceType){
        this.deviceToken = deviceToken;
        this.deviceType = deviceType;
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<>();
        // A null token leaves device_token out rather than sending an empty value. device_type is
        // still sent if the type is set, so the two keys can appear independently.
        if( deviceToken != null ) params.put("device_token", deviceToken);
        if( deviceType != null ) params.put("device_type", deviceType.name());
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
        return UpdateDeviceTokenMessage.getApi();
    }

    @Override
    public String[] methods() {
        // A fresh one-element array is returned on each call, so a caller that changes it cannot
        // alter what later calls return.
        String[] methods = new String[1];
        methods[0] = "post";
        return methods;
    }

    @Override
    public boolean forceHttps() {
        return false;
    }

    public static String getApi(){
        return "v2_2/user/update_device_token";
    }
}
