/*
 * Describes one authenticated POST to v2_2/payment/restore. The constructor stores a user id and
 * two strings, getParams sends the non-null ones, and updateWithJson replaces user and userSession
 * with what the reply holds. The other overrides report fixed settings: no files, no binary
 * response, POST only and no forced HTTPS.
 */
package com.mirivex.generatedAPI.api.payment;

import com.mirivex.generatedAPI.api.model.User;
import com.mirivex.generatedAPI.api.model.UserSession;
import com.mirivex.generatedAPI.template.APIBase;
import com.mirivex.generatedAPI.template.APIDefinition;
import com.mirivex.generatedAPI.template.ParameterCheckFailException;

import java.io.File;
import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RestoreMessage extends APIBase implements APIDefinition, Serializable {

    protected User user;
    protected UserSession userSession;
    protected Long userId;
    protected String data;
    protected String signature;

    @Override
    public void updateWithBinary( byte[] bytes ) throws Exception {
        throw new ParameterCheckFailException("this message does not have binary response");
    }

    @Override
    public void updateWithJson( JSONObject json ) throws Exception {
        // Only key presence is checked here, so an absent key clears the field and no value from
        // an earlier reply survives, while a key holding JSON null still reaches getJSONObject,
        // which throws JSONException.
        if( json.has("user") )
            this.user = new User(json.getJSONObject("user"));
        else this.user = null;
        if( json.has("user_session") )
            this.userSession = new UserSession(json.getJSONObject("user_session"));
        else this.userSession = null;
        // The timestamp is set only after both fields parse, so a failed parse leaves it at its
        // previous value.
        _response_at = new Date();
    }

    public RestoreMessage(Long userId, String data, String signature){
        this.userId = userId;
        this.data = data;
        this.signature = signature;
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<>();
        // Null arguments are left out of the map rather than sent as empty values, so new
        // RestoreMessage(null, d, s) sends only data and signature.
        if( userId != null ) params.put("user_id", userId);
        if( data != null ) params.put("data", data);
        if( signature != null ) params.put("signature", signature);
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
        return RestoreMessage.getApi();
    }

    public User getUser(){ return this.user; }
    public UserSession getUserSession(){ return this.userSession; }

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
        return "v2_2/payment/restore";
    }
}
