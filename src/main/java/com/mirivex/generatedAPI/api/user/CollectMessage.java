/*
 * Sends a collect request naming a CollectType and a parameter id, and reads back a required
 * collected flag. getParams turns the enum into its constant name and skips nulls. updateWithJson
 * checks for the collected key before parsing it, then stamps the response time. Until a reply has
 * been parsed, isCollected returns null.
 */
package com.mirivex.generatedAPI.api.user;

import com.mirivex.generatedAPI.api.enums.CollectType;
import com.mirivex.generatedAPI.template.APIBase;
import com.mirivex.generatedAPI.template.APIDefinition;
import com.mirivex.generatedAPI.template.ParameterCheckFailException;

import java.io.File;
import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CollectMessage extends APIBase implements APIDefinition, Serializable {

    protected CollectType type;
    protected String parameterId;
    protected Boolean collected;

    @Override
    public void updateWithBinary( byte[] bytes ) throws Exception {
        throw new ParameterCheckFailException("this message does not have binary response");
    }

    @Override
    public void updateWithJson( JSONObject json ) throws Exception {
        // The presence check runs before any field is written, so a reply without collected throws
        // ParameterCheckFailException and leaves collected and _response_at as they were.
        if(!json.has("collected")) throw new ParameterCheckFailException("collected is missing in api Collect");
        this.collected = parseBoolean(json, "collected");
        _response_at = new Date();
    }

    public CollectMessage(CollectType type, String parameterId){
        this.type = type;
        this.parameterId = parameterId;
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<>();
        // The enum goes out as name(), the exact constant spelling, so renaming a CollectType
        // constant changes the value sent.
        if( type != null ) params.put("type", type.name());
        if( parameterId != null ) params.put("parameter_id", parameterId);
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
        return CollectMessage.getApi();
    }

    public Boolean isCollected(){ return this.collected; }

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
        return "v2_2/user/collect";
    }
}
