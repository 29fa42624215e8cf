/*
 * Asks "v2_2/user/check_email_exist" whether an email is already registered, and keeps the answer.
 * The email is the only parameter. updateWithJson requires an "exist" field, reads it leniently
 * through parseBoolean and only then stamps _response_at; isExist returns the stored value.
 * Sign-in is used when there is one but is not required.
 */
package com.mirivex.generatedAPI.api.user;

import com.mirivex.generatedAPI.template.APIBase;
import com.mirivex.generatedAPI.template.APIDefinition;
import com.mirivex.generatedAPI.template.ParameterCheckFailException;

import java.io.File;
import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class checkEmailExistMessage extends APIBase implements APIDefinition, Serializable {

    protected String email;
    /**
     * This stays null until a reply has parsed, and also stays null if the reply lacked the field.
     */
    protected Boolean exist;

    @Override
    public void updateWithBinary( byte[] bytes ) throws Exception {
        throw new ParameterCheckFailException("this message does not have binary response");
    }

    @Override
    public void updateWithJson( JSONObject json ) throws Exception {
        // The check runs first, so a reply without "exist" throws and leaves both exist and
        // _response_at unset.
        if(!json.has("exist")) throw new ParameterCheckFailException("exist is missing in api checkEmailExist");
        // Here true, 1 and "1" all read as true.
        this.exist = parseBoolean(json, "exist");
        _response_at = new Date();
    }

    public checkEmailExistMessage(String email){
        this.email = email;
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<>();
        if( email != null ) params.put("email", email);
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
        return false;
    }

    @Override
    public String api() {
        return checkEmailExistMessage.getApi();
    }

    public Boolean isExist(){ return this.exist; }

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
        return "v2_2/user/check_email_exist";
    }
}
