/*
 * Requests a profile by an optional numeric user id and parses the reply into a required User plus
 * two optional counts. updateWithJson requires user, then reads upload_count and unread_count when
 * present and sets them to null when absent, stamping the response time last. Callers should
 * expect null from getUploadCount and getUnreadCount.
 */
package com.mirivex.generatedAPI.api.user;

import com.mirivex.generatedAPI.api.model.User;
import com.mirivex.generatedAPI.template.APIBase;
import com.mirivex.generatedAPI.template.APIDefinition;
import com.mirivex.generatedAPI.template.ParameterCheckFailException;

import java.io.File;
import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ProfileMessage extends APIBase implements APIDefinition, Serializable {

    protected Long userId;
    protected User user;
    protected Integer uploadCount;
    protected Integer unreadCount;

    @Override
    public void updateWithBinary( byte[] bytes ) throws Exception {
        throw new ParameterCheckFailException("this message does not have binary response");
    }

    @Override
    public void updateWithJson( JSONObject json ) throws Exception {
        if(!json.has("user")) throw new ParameterCheckFailException("user is missing in api Profile");
        // getJSONObject throws JSONException if user is not an object. getInt below throws the
        // same way for a count that is not numeric, and by then user has already been replaced.
        this.user = new User(json.getJSONObject("user"));
        // The else branch clears the count on every update, so reusing this message for a second
        // reply never keeps a count from the first. For example, a reply holding user and
        // unread_count 3 gives uploadCount null and unreadCount 3.
        if( json.has("upload_count") )
            this.uploadCount = json.getInt("upload_count");
        else this.uploadCount = null;
        if( json.has("unread_count") )
            this.unreadCount = json.getInt("unread_count");
        else this.unreadCount = null;
        _response_at = new Date();
    }

    public ProfileMessage(Long userId){
        this.userId = userId;
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<>();
        // userId is sent as a Long object; when it is null, the params map is empty.
        if( userId != null ) params.put("user_id", userId);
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
        return ProfileMessage.getApi();
    }

    public User getUser(){ return this.user; }
    public Integer getUploadCount(){ return this.uploadCount; }
    public Integer getUnreadCount(){ return this.unreadCount; }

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
        return "v2_2/user/profile";
    }
}
